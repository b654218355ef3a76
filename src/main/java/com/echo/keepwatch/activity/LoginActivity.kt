/*
 * Runs a combined login and registration screen backed by the LeanCloud AVUser API. setContentView
 * inflates the layout, binds the views and wires three handlers: two text watchers that strip
 * spaces and enable the submit button only when both fields hold text, and a link that switches
 * between login and sign-up modes. The three Boolean fields are the state these handlers share.
 * Tapping the button shows a loading indicator and calls doLR, which logs in or signs up in the
 * background and either opens NavMainActivity and finishes, or restores the button and shows an
 * error.
 */
package com.echo.keepwatch.activity

import android.content.Intent
import android.support.design.widget.TextInputEditText
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.LogInCallback
import com.avos.avoscloud.SignUpCallback
import com.echo.keepwatch.R
import com.echo.keepwatch.util.AndroidBug5497Workaround
import com.echo.navigationbar.utils.StatusBarMode
import com.echo.navigationbar.utils.UiUtils
import com.echo.navigationbar.view.UiNotifyView
import com.wang.avi.AVLoadingIndicatorView

class LoginActivity : BaseActivity() {
    private var ivLoginBg: ImageView? = null
    private var ivLogo: ImageView? = null
    private var tvTitle: TextView? = null
    private var etUsername: TextInputEditText? = null
    private var etPassword: TextInputEditText? = null
    private var tvChange: TextView? = null
    private var flGo: FrameLayout? = null
    private var tvGo: TextView? = null
    private var mScrollView: ScrollView? = null
    private var llBottomView: LinearLayout? = null
    private var aiv: AVLoadingIndicatorView? = null
    /**
     * Set by the username watcher; together with passwordInput it decides whether the submit
     * button is clickable.
     */
    private var usernameInput: Boolean = false
    private var passwordInput: Boolean = false
    /**
     * True means the submit button logs in, false means it registers; doLR branches on it and the
     * mode link flips it.
     */
    private var isLogin: Boolean = false


    /**
     * The screen always starts in login mode with both fields counted as empty.
     */
    init {
        usernameInput = false
        passwordInput = false
        isLogin = true
    }

    /**
     * Runs on every return to the screen, so the status bar style is reapplied and the keyboard is
     * hidden each time.
     */
    override fun onResume() {
        super.onResume()
        StatusBarMode.setLightMode(this)
        UiUtils.hideInputMethod(activity)
    }

    /**
     * Returns the inflated root to BaseActivity; every view field is assigned here before any
     * listener can run, which the non-null assertions in the handlers rely on.
     */
    override fun setContentView(): View? {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val inflate = View.inflate(this, R.layout.activity_login, null)
        hideToolbar(false)
        tvTitle = inflate.findViewById(R.id.tv_title)
        ivLoginBg = inflate.findViewById(R.id.iv_login_bg)
        ivLogo = inflate.findViewById(R.id.iv_logo)
        etUsername = inflate.findViewById(R.id.tiet_username)
        etPassword = inflate.findViewById(R.id.tiet_password)
        tvChange = inflate.findViewById(R.id.tv_change)
        flGo = inflate.findViewById(R.id.fl_go)
        tvGo = inflate.findViewById(R.id.tv_go)
        mScrollView = inflate.findViewById(R.id.scrollView)
        llBottomView = inflate.findViewById(R.id.ll_bottom_view)
        aiv = inflate.findViewById(R.id.aiv)
        setPadding(inflate.findViewById(R.id.root))
        AndroidBug5497Workaround.assistActivity(this)
        etUsername!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The flag follows the current text on each change, so clearing the field disables
                // the button again.
                usernameInput = s != null && s != "" && s.length > 0
                // Removes every space. For example, "ab c" splits into ["ab", "c"] and becomes
                // "abc". setText fires this watcher again, but the new text has no space, so the
                // nested call only updates the flag and the button.
                if (s != null && s != "" && s.length > 0 && s.toString().contains(" ")) {
                    val split = s.split(" ")
                    var withoutSpaces = ""
                    for (i in split.indices) {
                        withoutSpaces += split[i]
                    }
                    etUsername!!.setText(withoutSpaces)
                    // Puts the cursor where the edit began. Typing a space after "ab" gives start
                    // 2, so the cursor stays after "ab".
                    etUsername!!.setSelection(start)
                }
                // The button needs both fields to be non-empty, and its background drawable
                // mirrors that state.
                tvGo!!.isClickable = usernameInput && passwordInput
                if (tvGo!!.isClickable) {
                    flGo!!.background = resources.getDrawable(R.drawable.bg_btn_reg)
                } else {
                    flGo!!.background = resources.getDrawable(R.drawable.bg_btn_reg_inactive)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        etPassword!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Same rule as the username watcher, applied to the password field.
                passwordInput = s != null && s != "" && s.length > 0
                if (s != null && s != "" && s.length > 0 && s.toString().contains(" ")) {
                    val split = s.split(" ")
                    var withoutSpaces = ""
                    for (i in split.indices) {
                        withoutSpaces += split[i]
                    }
                    etPassword!!.setText(withoutSpaces)
                    etPassword!!.setSelection(start)
                }
                tvGo!!.isClickable = usernameInput && passwordInput
                if (tvGo!!.isClickable) {
                    flGo!!.background = resources.getDrawable(R.drawable.bg_btn_reg)
                } else {
                    flGo!!.background = resources.getDrawable(R.drawable.bg_btn_reg_inactive)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })


        // Clearing both fields runs the watchers, which reset both flags and deactivate the button
        // before the mode and its labels flip.
        tvChange!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                etUsername!!.setText("")
                etUsername!!.isFocusable = true
                etUsername!!.isFocusableInTouchMode = true
                etUsername!!.requestFocus()
                etPassword!!.setText("")
                if (isLogin) {
                    isLogin = false
                    tvChange!!.text = "已有账号，去登录"
                    tvGo!!.text = "注 册"
                    tvTitle!!.text = "注册"
                } else {
                    isLogin = true
                    tvChange!!.text = "没有账号，去注册"
                    tvGo!!.text = "登 录"
                    tvTitle!!.text = "Welcome"
                }
            }

        })
        tvGo!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // While the indicator is visible, further taps do nothing, so only one request
                // runs at a time; the button is hidden until the callback restores it.
                if (!aiv!!.isShown) {
                    aiv!!.show()
                    tvGo!!.visibility = View.INVISIBLE
                    doLR()
                }
            }
        })
        // Android's setOnClickListener makes the view clickable, so the button is reset to
        // inactive here to match the empty fields.
        tvGo!!.isClickable = false
        return inflate
    }

    /**
     * 登录或者注册
     */
    private fun doLR() {
        // Reads both fields at tap time; the watchers have already removed any spaces.
        val username = etUsername!!.text.toString()
        val password = etPassword!!.text.toString()
        println(username)
        if (isLogin) {
            // On success, finish removes this screen so that Back from NavMainActivity does not
            // return to the login form.
            AVUser.logInInBackground(username, password, object : LogInCallback<AVUser?>() {
                override fun done(avUser: AVUser?, avException: AVException?) {
                    if (avException == null) {
                        startActivity(Intent(this@LoginActivity, NavMainActivity::class.java))
                        finish()
                    } else {
                        // Every failure shows the button again so the user can retry. A missing
                        // user and a wrong password get in-app tips; any other code shows the
                        // server's message in a toast.
                        aiv!!.hide()
                        tvGo!!.visibility = View.VISIBLE
                        if (avException.code == AVException.USER_DOESNOT_EXIST) {
                            UiNotifyView.makeTip(this@LoginActivity, "用户不存在", R.mipmap.icon_menu_about, 1).show()
                        } else if (avException.code == AVException.USERNAME_PASSWORD_MISMATCH) {
                            UiNotifyView.makeTip(this@LoginActivity, "密码错误，请重新输入", R.mipmap.icon_menu_about, 1).show()
                        } else {
                            Toast.makeText(this@LoginActivity, avException.message, Toast.LENGTH_SHORT).show()
                        }
                        println(avException.code.toString() + "-----" + avException.message)
                    }
                }
            })

        } else {
            // Sign-up builds a fresh AVUser from the same two fields; a successful sign-up goes
            // straight to NavMainActivity without a separate login call.
            val user: AVUser = AVUser()
            user.username = username
            user.password = password
            user.signUpInBackground(object : SignUpCallback() {
                override fun done(avException: AVException?) {
                    if (avException == null) {
                        Toast.makeText(this@LoginActivity, "注册成功", Toast.LENGTH_SHORT).show()
                        startActivity(Intent(this@LoginActivity, NavMainActivity::class.java))
                        finish()
                    } else {
                        aiv!!.hide()
                        tvGo!!.visibility = View.VISIBLE
                        // A username that is already taken gets its own message; any other failure
                        // shows the exception text.
                        if (avException.code == AVException.USERNAME_TAKEN) {
                            Toast.makeText(this@LoginActivity, "用户名已存在", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@LoginActivity, avException.message, Toast.LENGTH_SHORT).show()
                        }
                        println(avException.code.toString() + "-----" + avException.message)
                    }
                }
            })
        }
    }
}
