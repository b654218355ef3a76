/*
 * Resets the signed-in user's password through an SMS code. The code button asks the backend to
 * text a reset code to the current user's stored mobile number, and it stays locked until that
 * request fails or a submit is tapped. The toolbar action checks the new password, its
 * confirmation and the code, then sends the code and password together. A successful reset signs
 * the user out and closes this screen.
 */
package com.echo.keepwatch.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.echo.keepwatch.R;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvSubmit;
    private EditText etPwdNew;
    private EditText etPwdConfirm;
    private Button btnGetCode;
    private EditText etCode;

    @Override
    public View setContentView() {
        setTitle("重置密码");
        // This toolbar text view acts as the submit button; it and btnGetCode share this activity
        // as their click listener.
        tvSubmit = getToolbarTextView(2);
        tvSubmit.setText("修改");
        tvSubmit.setOnClickListener(this);

        View view = View.inflate(activity, R.layout.activity_reset_pwd,null);
        etPwdNew = view.findViewById(R.id.et_pwd_new);
        etPwdConfirm = view.findViewById(R.id.et_pwd_new2);
        etCode = view.findViewById(R.id.et_pwd_code);
        btnGetCode = view.findViewById(R.id.btn_pwd_get_code);
        btnGetCode.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The two branches are separate ifs; a click matches at most one of the two views.
        if(v.equals(btnGetCode)){
            btnGetCode.setText("正在获取验证码");
            // Disabled at once so repeated taps do not fire several SMS requests while the first
            // one is pending.
            btnGetCode.setClickable(false);
            //该方法是直接向用户的手机发送验证码
            AVUser.requestPasswordResetBySmsCodeInBackground(AVUser.getCurrentUser().getMobilePhoneNumber(), new RequestMobileCodeCallback() {
                @Override
                public void done(AVException e) {
                    // 展示结果
                    if (e == null) {
                        showTip("验证码发送成功");
                        btnGetCode.setText("验证码已发送");
                        // Stays disabled after success; only a later submit click or a failed
                        // request re-enables it.
                        btnGetCode.setClickable(false);
                    }else{
                        e.printStackTrace();
                        showTip("验证码发送失败");
                        btnGetCode.setText("获取验证码");
                        btnGetCode.setClickable(true);
                    }
                }
            });
        }

        if(v.equals(tvSubmit)){
            // Re-enabled before validation, so even a submit that the checks below reject lets the
            // user request a new code.
            btnGetCode.setText("获取验证码");
            btnGetCode.setClickable(true);
            //获取并验证输入的值
            String pwdNew = etPwdNew.getText().toString().trim();
            String pwdConfirm = etPwdConfirm.getText().toString().trim();
            String code = etCode.getText().toString().trim();

            if (pwdNew == null || pwdNew.length()==0){
                showTip("请输入新密码");
                return;
            }

            if (pwdConfirm == null || pwdConfirm.length()==0){
                showTip("请确认新密码");
                return;
            }

            if (code == null || code.length()==0){
                showTip("请输入验证码");
                return;
            }

            // Both values were trimmed, so entries differing only in leading or trailing spaces
            // count as equal, and the trimmed form is the one that gets set.
            if (!pwdNew.equals(pwdConfirm)){
                showTip("两次密码不一致");
                return;
            }

            //修改密码
            AVUser.resetPasswordBySmsCodeInBackground(code, pwdNew, new UpdatePasswordCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null){
                        Toast.makeText(activity, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();

                        AVUser.logOut();//重置密码后需要重新登录
                        finish();
                    }else {
                        e.printStackTrace();
                        // On failure the fields keep their contents and the code button stays
                        // enabled from the submit click, so the user can correct the input or
                        // fetch a new code and retry.
                        showTip("密码修改失败，请重试");
                    }
                }
            });
        }

    }
}
