/*
 * Shows and edits the signed-in cloud user's account settings: username, bound phone, QQ link,
 * avatar, password and sign-out. initData reads the current AVUser into the rows and registers
 * this activity as the click listener for each row. It runs again on each resume and after a
 * successful avatar save, so the screen reflects the latest user record. An avatar change passes
 * through a storage permission check, the system image picker and a square uCrop step, then an
 * AVFile upload whose URL is stored in the user's headerUrl field. The isHasMobile flag set by
 * initData decides whether the phone and password rows act, and thirdPartyType, set when QQ
 * sign-in starts, makes onActivityResult hand results to the SNS library.
 */
package com.echo.keepwatch.activity

import android.graphics.Bitmap
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVFile
import com.avos.avoscloud.AVObject
import com.avos.avoscloud.AVUser
import com.avos.avoscloud.CountCallback
import com.avos.avoscloud.GetCallback
import com.avos.avoscloud.SaveCallback
import com.avos.sns.SNS
import com.avos.sns.SNSBase
import com.avos.sns.SNSCallback
import com.avos.sns.SNSException
import com.avos.sns.SNSType
import com.echo.keepwatch.R
import com.echo.keepwatch.util.BitmapHelper
import com.echo.keepwatch.util.FilesHelper
import com.echo.navigationbar.view.UiSheetView
import com.facebook.drawee.view.SimpleDraweeView
import com.yalantis.ucrop.UCrop

import java.io.File

class AccountSafeActivity : BaseActivity(), View.OnClickListener {

    private lateinit var tvUsername: TextView
    private lateinit var llUsername: LinearLayout
    private lateinit var ivPhoneArrow: ImageView
    private lateinit var tvPhoneNum: TextView
    private lateinit var llPhoneNumber: LinearLayout
    private lateinit var llQQ: LinearLayout
    private lateinit var tvQQ: TextView
    private lateinit var ivQQ: ImageView
    private lateinit var btnBundlingQQ: Button
    private lateinit var ivHeader: SimpleDraweeView
    private lateinit var llHeader: LinearLayout
    private lateinit var llPassword: LinearLayout
    private lateinit var llSingeOut: LinearLayout
    /**
     * True only when the user has a non-empty, verified mobile number; it is set in initData and
     * read by the phone and password rows in onClick.
     */
    private var isHasMobile: Boolean = false
    /**
     * Refreshed from AVUser.getCurrentUser() on every initData call; the username handler
     * dereferences it with !!.
     */
    var currentUser: AVUser? = null
    /**
     * Null until the QQ row is tapped; once set it stays set, so every later activity result,
     * including picker and crop results, is also handed to SNS.onActivityResult.
     */
    private var thirdPartyType: SNSType? = null
    //通过注册的第三方标识和第三方名称来关联用户的第三方
    private val snsCallback = object : SNSCallback() {
        // Runs when QQ sign-in finishes; on success it links the returned auth data to the current
        // user, only a failed link is shown to the user as a toast, and a sign-in error is only
        // printed.
        override fun done(obj: SNSBase, e: SNSException?) {
            if (e == null) {
                // 绑定成功，返回关联的平台对象，包含用户的基本信息和控制接口的对象

                println("------------第三方绑定结果：" + obj.userInfo())
                println("------------第三方绑定结果：" + obj.userName)
                println("------------第三方绑定结果：" + obj.userId)
                println("------------第三方绑定结果：" + obj.type())

                SNS.associateWithAuthData(AVUser.getCurrentUser(), obj.userInfo(), object : SaveCallback() {

                    override fun done(e: AVException?) {

                        if (e != null) {

                            Toast.makeText(this@AccountSafeActivity, "绑定失败，请重试", Toast.LENGTH_SHORT).show()
                        }
                    }
                })

            } else {

                e.printStackTrace()
            }
        }
    }

    /**
     * Inflates the layout, binds the views and fills them before returning the view to the base
     * class; initView must run before initData because initData writes into the lateinit views.
     */
    override fun setContentView(): View {

        val view = View.inflate(this, R.layout.activity_account_safe, null)

        setTitle("账户与安全")

        initView(view)

        initData()

        return view
    }


    fun initView(view: View) {

        tvUsername = view.findViewById<TextView>(R.id.tvUsername)

        llUsername = view.findViewById<LinearLayout>(R.id.llUsername)

        tvPhoneNum = view.findViewById<TextView>(R.id.tvPhone)

        ivPhoneArrow = view.findViewById<ImageView>(R.id.ivPhoneArrow)

        llPhoneNumber = view.findViewById<LinearLayout>(R.id.llPhoneNumber)

        tvQQ = view.findViewById<TextView>(R.id.tvQQ)
        ivQQ = view.findViewById<ImageView>(R.id.ivQQ)
        llQQ = view.findViewById<LinearLayout>(R.id.llQQ)
        btnBundlingQQ = view.findViewById<Button>(R.id.btnBundlingQQ)
        ivHeader = view.findViewById<SimpleDraweeView>(R.id.ivHeader)
        llHeader = view.findViewById<LinearLayout>(R.id.llHeader)
        llPassword = view.findViewById<LinearLayout>(R.id.llPassword)
        llSingeOut = view.findViewById<LinearLayout>(R.id.llSingeOut)

    }

    /**
     * When no user is signed in the activity finishes instead of filling the rows; because
     * onResume also calls this, a phone bound in BindPhoneActivity shows up on return.
     */
    fun initData() {

        currentUser = AVUser.getCurrentUser()

        if (currentUser != null) {

            tvUsername.setText(currentUser!!.username)

            val mobilePhoneNumber = currentUser!!.mobilePhoneNumber

            // A phone counts as bound only when it is non-empty and verified, so an unverified
            // number is shown as unbound and the row stays tappable.
            if (mobilePhoneNumber != null && mobilePhoneNumber.length > 0 && currentUser!!.isMobilePhoneVerified) {

                // Masks the middle digits: for 13812345678, front is 138 and back is 5678, giving
                // 138****5678.
                val front = mobilePhoneNumber.substring(0, 3)

                val back = mobilePhoneNumber.substring(mobilePhoneNumber.length - 4)

                tvPhoneNum.setText(front + "****" + back)

                // Hiding the arrow matches the isHasMobile check in onClick, where the phone row
                // does nothing once a verified number is bound.
                ivPhoneArrow.visibility = View.GONE

                isHasMobile = true

            } else {

                tvPhoneNum.setText("未绑定")

                isHasMobile = false
            }

            llHeader.setOnClickListener(this)
            llUsername.setOnClickListener(this)
            llPhoneNumber.setOnClickListener(this)
            llQQ.setOnClickListener(this)
            btnBundlingQQ.setOnClickListener(this)
            llPassword.setOnClickListener(this)
            llSingeOut.setOnClickListener(this)

            // The avatar comes from the custom headerUrl field written by the upload in
            // onActivityResult; a null or empty value falls back to a fixed default image.
            val url = currentUser!!.getString("headerUrl")

            if (url != null && url.length > 0) {

                ivHeader.setImageURI(Uri.parse(url))

            } else {

                ivHeader.setImageURI(Uri.parse("http://cdn.example/1508097ab64d9e84ae00.png"))
            }

        } else {
            finish()
        }

    }

    override fun onClick(v: View?) {

        // Dispatches on the tapped view's id; the listeners for these ids are all registered in
        // initData with this activity.
        when (v!!.id) {

            R.id.llUsername -> {

                val layoutEditView = View.inflate(activity, R.layout.layout_edit_view, null)

                val text = layoutEditView.findViewById<EditText>(R.id.edit_text)

                text.setText(tvUsername.text)

                // The sheet holds an edit box prefilled with the current name, with cancel and
                // confirm buttons.
                var dialog = UiSheetView(activity, 0)

                dialog.setTitle("请输入新用户名")
                dialog.setView(layoutEditView)
                dialog.setCancelable(true)
                dialog.setNegativeButton("取消", object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        dialog.dismiss()
                    }
                })
                dialog.setPositiveButton("确定", object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        showLoading()

                        // The dialog closes at once while the loading indicator stays up; each
                        // branch of the count and save callbacks calls hideLoading.
                        dialog.dismiss()

                        val newName = text.text.toString()

                        // Counts users already holding the new name before saving; an unchanged
                        // name matches the current user's own record, so it is also reported as
                        // taken.
                        val query = AVObject.getQuery(AVUser::class.java)
                        query.whereEqualTo("username", newName)

                        query.countInBackground(object : CountCallback() {

                            override fun done(count: Int, e: AVException?) {

                                if (e == null) {

                                    if (count > 0) {

                                        hideLoading()

                                        Toast.makeText(this@AccountSafeActivity, "用户名已存在", Toast.LENGTH_SHORT).show()

                                    } else {

                                        // The local user object is renamed first and then
                                        // persisted; the label is updated only inside the success
                                        // branch of the save.
                                        currentUser!!.username = newName

                                        currentUser!!.saveInBackground(object : SaveCallback() {
                                            override fun done(e: AVException?) {

                                                hideLoading()

                                                if (e == null) {

                                                    tvUsername.setText(text.text)

                                                    Toast.makeText(this@AccountSafeActivity, "修改成功", Toast.LENGTH_SHORT).show()

                                                } else {

                                                    Toast.makeText(this@AccountSafeActivity, "修改失败，请重试", Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                        })
                                    }

                                } else {

                                    hideLoading()

                                    Toast.makeText(this@AccountSafeActivity, "修改失败，请重试", Toast.LENGTH_SHORT).show()
                                }
                            }

                        })

                    }
                })
                dialog.setOnDismissListener(object : UiSheetView.OnDismissListener {
                    override fun onDismiss() {

                        dialog.dismiss()
                    }

                })

                dialog.show()
            }

            R.id.llPhoneNumber -> {

                // Tapping the phone row opens the binding screen only while no verified phone is
                // bound; otherwise the tap does nothing.
                if (!isHasMobile) {

                    this.startActivity(Intent(activity, BindPhoneActivity::class.java))
                }
            }

            R.id.llPassword -> {

                // Password reset is offered only after a phone is bound; without one a tip is
                // shown instead.
                if (!isHasMobile) {

                    showTip("请先绑定手机号")
                } else {
                    //跳转到修改密码Activity中
                    this.startActivity(Intent(activity, ResetPwdActivity::class.java))
                }
            }

            R.id.llQQ -> {

                try {
                    // Recording the platform lets onActivityResult forward the sign-in result;
                    // setupPlatform registers the QQ credentials and callback URL before
                    // loginWithCallback starts the sign-in, and snsCallback receives the outcome.
                    thirdPartyType = SNSType.AVOSCloudSNSQQ
                    SNS.setupPlatform(activity, SNSType.AVOSCloudSNSQQ, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_SECRET", "https://leancloud.cn/1.1/sns/callback/YOUR_CALLBACK_ID")

                    SNS.loginWithCallback(activity, SNSType.AVOSCloudSNSQQ, snsCallback);

                } catch (e: AVException) {
                    e.printStackTrace()
                }
            }

            R.id.btnBundlingQQ -> {

                // Removes the qq auth data from the current user, shows the outcome, then
                // refetches the user from the server whether or not the removal succeeded.
                AVUser.dissociateAuthData(AVUser.getCurrentUser(), "qq", object : SaveCallback() {

                    override fun done(e: AVException?) {

                        Toast.makeText(activity, if (e == null) "解绑QQ" else "解绑失败，请重试", Toast.LENGTH_LONG).show()

                        AVUser.getCurrentUser().fetchInBackground(object : GetCallback<AVObject>() {

                            override fun done(`object`: AVObject?, e: AVException?) {

                            }

                        })

                    }
                })

            }

            R.id.llHeader -> {

                //判断是否有权限
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // The picker opens only once storage write permission is held; otherwise the
                    // request's outcome arrives in onRequestPermissionsResult under
                    // REQUEST_PERMISSION.
                    ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_PERMISSION)
                } else {

                    this.choosePic()
                }

            }

            R.id.llSingeOut -> {

                // Confirmation sheet whose confirm action logs the user out, closes the sheet and
                // finishes this activity.
                showSheetView("退出登录", "点击退出后您的追剧信息不会在本地显示", "点错了", null, "退出", object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        AVUser.logOut()

                        uiSheetView.dismiss()

                        finish()

                    }
                })

            }

        }

    }

    /**
     * Starts the system picker for any image type; the chosen image comes back to onActivityResult
     * under CHOOSE_PIC.
     */
    fun choosePic() {

        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"

        startActivityForResult(intent, CHOOSE_PIC)
    }


    /**
     * Request code passed to requestPermissions in onClick and matched in
     * onRequestPermissionsResult.
     */
    val REQUEST_PERMISSION = 0

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        when (requestCode) {

            REQUEST_PERMISSION -> {

                // An empty grantResults, as when the request is interrupted, is treated the same
                // as a denial.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    this.choosePic()

                } else {

                    Snackbar.make(llHeader, "没有权限选取您的图片哦", Snackbar.LENGTH_LONG).show()
                }
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    /**
     * Request codes for the picker and crop steps; uCrop's own result arrives under
     * UCrop.REQUEST_CROP instead.
     */
    val CHOOSE_PIC = 1
    val CROP_PIC = 2

    /**
     * Opens uCrop on the picked image with a locked 1:1 ratio, PNG output at quality 100 and a cap
     * of 1024 by 1024 pixels; the output path in the app file directory is the username plus
     * -header.png, so every crop for the same user targets the same path.
     */
    fun cropPic(uri: Uri) {

        val options = UCrop.Options()

        options.setToolbarColor(resources.getColor(R.color.colorMainStart))
        options.setStatusBarColor(resources.getColor(R.color.colorMainStart))
        options.setToolbarTitle("裁剪图片")

        options.setHideBottomControls(false)
        options.setCompressionFormat(Bitmap.CompressFormat.PNG)

        options.setCompressionQuality(100)
        options.setFreeStyleCropEnabled(false)

        UCrop.of(
                uri,
                Uri.fromFile(File(FilesHelper.getAppFilePath(activity), AVUser.getCurrentUser().username + "-header.png")))
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(1024, 1024)
                .withOptions(options)
                .start(this)
    }

    /**
     * The checks below are separate ifs rather than a chain, so a single result may match more
     * than one of them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Results with no data Intent skip the picture steps, so a cancelled pick only reaches the
        // sign-in forwarding and the super call.
        if (data != null) {

            val uri = data.getData()

            // A picked image goes straight into cropping; only the presence of data is checked
            // here, not the result code.
            if (requestCode == CHOOSE_PIC) {

                cropPic(uri)
            }

            // A successful crop is read back as a bitmap, turned into bytes by BitmapHelper and
            // uploaded as an AVFile named after the username.
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

                println("++++++++++++++++++++++++++裁剪成功")

                val croppedFileUri = UCrop.getOutput(data)

                showLoading()

                val avUser = AVUser.getCurrentUser()

                val fileName = avUser.username + "-header.png"

                val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, croppedFileUri)

                val byte = BitmapHelper.getBitmapByte(bitmap)

                val file = AVFile(fileName, byte)

                file.saveInBackground(object : SaveCallback() {
                    override fun done(e: AVException?) {

                        if (e == null) {

                            val user = AVUser.getCurrentUser()

                            // The file URL is stored on the user only after the upload succeeds,
                            // and initData then reloads the avatar from that field.
                            user.put("headerUrl", file.url)

                            user.saveInBackground(object : SaveCallback() {
                                override fun done(e: AVException?) {

                                    hideLoading()

                                    if (e == null) {

                                        initData()

                                    } else {

                                        Toast.makeText(this@AccountSafeActivity, "上传失败，请重试", Toast.LENGTH_SHORT).show()
                                    }

                                }
                            })

                        } else {

                            hideLoading()

                            Toast.makeText(this@AccountSafeActivity, "上传失败，请重试", Toast.LENGTH_SHORT).show()
                        }
                    }
                })


            }

            // A crop error is only printed; no message is shown to the user.
            if (resultCode == UCrop.RESULT_ERROR) {

                println("++++++++++++++++++++++++++裁剪错误")

            }

            // For a CROP_PIC result the returned uri is shown in the avatar view directly, with no
            // upload.
            if (requestCode == CROP_PIC) {

                ivHeader.setImageURI(uri)

            }

        }

        // The QQ sign-in started from the llQQ row returns here; the library completes it and
        // calls snsCallback only when the result is handed on.
        if (thirdPartyType != null) {
            SNS.onActivityResult(requestCode, resultCode, data, thirdPartyType)
        }

        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Refreshing here keeps the rows in step with changes made on other screens, such as binding a
     * phone.
     */
    override fun onResume() {
        super.onResume()

        initData()
    }

}
