/*
 * Binds a phone number to the signed-in user in two steps, both handled by one click listener. The
 * get-code button checks the number, stores it on the current user and saves it, and a successful
 * save is reported as the verification code being sent. The toolbar submit text then passes the
 * entered code to verifyMobilePhoneInBackground and, on success, refreshes the user before
 * closing. The get-code button is disabled while a code is pending and is re-enabled on failure or
 * on submit.
 */
package com.echo.keepwatch.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.SaveCallback;
import com.echo.keepwatch.R;

/**
 * 绑定手机
 */

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {


    private EditText etPhoneNumber;
    private EditText etCode;
    private Button btnGetCode;
    private TextView tvSubmit;

    @Override
    public View setContentView() {
        setTitle("绑定手机");
        tvSubmit = getToolbarTextView(2);
        tvSubmit.setText("提交");
        tvSubmit.setOnClickListener(this);
        View view = View.inflate(activity, R.layout.activity_bind_phone, null);
        etPhoneNumber = view.findViewById(R.id.et_bp_phone);
        etCode = view.findViewById(R.id.et_bp_code);
        btnGetCode = view.findViewById(R.id.btn_bp_get_code);
        btnGetCode.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btnGetCode)) {
            String phoneNumber = etPhoneNumber.getText().toString().trim();
            // The length check rejects anything shorter than 11 characters before the pattern is
            // applied.
            if (phoneNumber == null || phoneNumber.length() < 11 || (!phoneNumber.matches("^1[3,8]\\d{9}|14[5,7,9]\\d{8}|15[^4]\\d{8}|17[^2,4,9]\\d{8}$"))) {
                showTip("请输入正确的手机号");
                return;
            }
            btnGetCode.setText("正在获取验证码");
            btnGetCode.setClickable(false);
            // Requires a signed-in user; the number is saved on the user object itself, and the
            // result of that save decides which message is shown.
            AVUser.getCurrentUser().setMobilePhoneNumber(phoneNumber);
            AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        showTip("验证码发送成功");
                        btnGetCode.setText("验证码已发送");
                        // After a successful send, the button stays disabled until submit is
                        // tapped.
                        btnGetCode.setClickable(false);
                    }else {
                        btnGetCode.setText("获取验证码");
                        btnGetCode.setClickable(true);
                        showTip("验证码发送失败");
                        System.out.println("--------------验证码："+e.getCode()+"---"+e.getMessage());
                    }
                }
            });
        }

        if (view.equals(tvSubmit)) {
            // Submit re-enables the get-code button first, even when no code was entered, so a new
            // code can be requested.
            btnGetCode.setText("获取验证码");
            btnGetCode.setClickable(true);
            String code = etCode.getText().toString().trim();
            if (code != null && code.length()>0) {
                AVUser.verifyMobilePhoneInBackground(code, new AVMobilePhoneVerifyCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // finish runs whatever the refresh result is, so a failed refresh
                            // still closes the screen.
                            AVUser.getCurrentUser().refreshInBackground(new RefreshCallback<AVObject>() {
                                @Override
                                public void done(AVObject avObject, AVException e) {
                                    finish();
                                }
                            });

                        }else {
                            showTip("验证码不一致");
                        }
                    }
                });
            }else {
                showTip("请输入验证码");
            }

        }
    }
}
