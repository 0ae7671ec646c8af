/*
 * Registration screen where the user enters a phone number or email, a verification code and a
 * password twice. sendVerCode checks the account, asks the server to send a code by email or by
 * phone, and on success starts a 120-second countdown that locks the send button. register
 * validates all four fields and then sends the registration request. On success a dialog leads to
 * LoginActivity. Both click handlers read the fields bound in initView, so initView must run in
 * onCreate before any click can arrive.
 */
package com.mibetia.mathfunm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.BaseActivity;
import com.mibetia.mathfunm.model.LoginPhoneResp;
import com.mibetia.mathfunm.retrofit.RequestObserver;
import com.mibetia.mathfunm.retrofit.api.RequestUtils;
import com.mibetia.mathfunm.util.DialogUtils;
import com.mibetia.mathfunm.util.StringUtils;
import com.mibetia.mathfunm.util.TimeCountHelper;

public class RegisterActivity extends BaseActivity {

    /**
     * Total countdown length in milliseconds (120000) for changeVercodeStatus; with a 1000 ms tick
     * the button counts down from about 120 seconds.
     */
    private static final int REGISTER_TIME = 2 * 60 * 1000;//注册系统最大限制120s

    private EditText etAccount; //手机号或邮箱或用户名
    private EditText etVerCode; //验证码
    private EditText etPwd; //密码
    private EditText etPwdAgain; //重复密码
    private Button btnSendCode; //验证码按钮

    private int times; //次数


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);

        initView();
    }

    /**
     * Must run after setContentView, because findViewById only finds views in the layout that has
     * already been inflated.
     */
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("注册");
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar was called on
        // the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow behaves the same as the system back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        etAccount = findViewById(R.id.register_user);
        etVerCode = findViewById(R.id.register_vercode_et);
        etPwd = findViewById(R.id.register_pwd);
        etPwdAgain = findViewById(R.id.register_pwd_again);
        btnSendCode = findViewById(R.id.register_send_code_btn);
    }

    /**
     * 注册检查是否有人信息填写不正确
     */
    public void register(View v) {
        // Input is trimmed, so whitespace-only fields count as empty, and spaces at the ends of a
        // password are dropped before it is compared and measured.
        String strAccount = etAccount.getText().toString().trim();
        String strVerCode = etVerCode.getText().toString().trim();
        String strPwd = etPwd.getText().toString().trim();
        String strPwdAg = etPwdAgain.getText().toString().trim();

        // Any empty field stops the method with a dialog before the other checks run.
        if (StringUtils.isNullOrEmpty(strAccount)
                || StringUtils.isNullOrEmpty(strVerCode)
                || StringUtils.isNullOrEmpty(strPwd)
                || StringUtils.isNullOrEmpty(strPwdAg)) {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "请检查信息是否填写完整！", 0);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss());
            dialog.show();
            return;
        }

        // The match check runs before the length check, so "abc" versus "abd" reports a mismatch
        // rather than a length problem.
        if (!strPwd.equals(strPwdAg)) {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "请确认两次输入密码相同！", 0);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss());
            dialog.show();
            return;
        }
        // The length is measured after trimming: "12345" (5) is rejected, while anything from 6 to
        // 16 characters passes.
        if (strPwd.length() < 6 || strPwd.length() > 16) {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "密码长度为6-16位！", 0);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss());
            dialog.show();
            return;
        }

        // 发起注册请求
        int type = StringUtils.isEmail(strAccount) ? 2 : 1; // 1：电话，2：email
        RequestUtils.registerUser(this, strVerCode, type, strAccount, strPwd,2, new RequestObserver<LoginPhoneResp.ResultBean>(this) {

            @Override
            public void onSuccess(LoginPhoneResp.ResultBean bean) {
                AlertDialog dialog = DialogUtils.createAlertDialog(RegisterActivity.this, "提示", "恭喜你注册成功，点击确定去登录", 0);
                // The user only goes to login after confirming the dialog; finish() then removes
                // this screen so back does not return to it.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    // 跳转登录页面
                    startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                    finish();
                });
                dialog.show();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // If the failure comes with an empty message, no dialog is shown at all.
                if (!StringUtils.isNullOrEmpty(errorMsg)) {
                    AlertDialog dialog = DialogUtils.createAlertDialog(RegisterActivity.this, "提示", errorMsg, 0);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss());
                    dialog.show();
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 获取验证码
     */
    public void sendVerCode(View v) {
        // The account is tested as an email first, then as a mobile number; input that is neither
        // gets an error dialog and no request is sent.
        String strAccount = etAccount.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(strAccount)) {
            AlertDialog dialog = DialogUtils.createAlertDialog(RegisterActivity.this, "提示", "请检查是否填写手机号或邮箱或用户名！", 0);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss());
            dialog.show();
            return;
        }

        if (StringUtils.isEmail(strAccount)) {
            RequestUtils.sendEmailVerCode(this, strAccount,2, 3, new RequestObserver<Boolean>(this) {

                @Override
                public void onSuccess(Boolean aBoolean) {
                    // The countdown starts only after the server confirms sending, so a failed
                    // request leaves the button clickable for another try.
                    changeVercodeStatus();
                    AlertDialog dialog = DialogUtils.createAlertDialog(RegisterActivity.this, "提示", "验证码将发送至您的邮箱，稍后请注意查看", 0);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss());
                    dialog.show();
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    // Unlike register's failure handler, this shows a dialog even when errorMsg is
                    // empty.
                    AlertDialog dialog = DialogUtils.createAlertDialog(RegisterActivity.this, "提示", errorMsg, 0);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss());
                    dialog.show();
                }
            });
        } else if (StringUtils.isMobile(strAccount)) {
            RequestUtils.sendPhoneVerCode(this, strAccount, 2, 3, new RequestObserver<Boolean>(this) {

                @Override
                public void onSuccess(Boolean aBoolean) {
                    // Same flow as the email branch, but it uses the phone request and a different
                    // success message.
                    changeVercodeStatus();
                    AlertDialog dialog = DialogUtils.createAlertDialog(RegisterActivity.this, "提示", "验证码将发送至您的手机，稍后请注意查看", 0);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss());
                    dialog.show();
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    AlertDialog dialog = DialogUtils.createAlertDialog(RegisterActivity.this, "提示", errorMsg, 0);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss());
                    dialog.show();
                }
            });
        } else {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "请检查您输入的邮箱或手机号是否正确！", 0);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss());
            dialog.show();
        }

    }

    /**
     * 改变验证码按钮的状态，120s之内不给变化，可点击状态
     */
    private void changeVercodeStatus() {
        // 使用计时器控制获取验证码的间隔
        TimeCountHelper.countDownOn(btnSendCode, REGISTER_TIME);
    }
}
