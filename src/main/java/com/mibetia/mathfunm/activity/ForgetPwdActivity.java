/*
 * First step of a password reset: the account (phone or e-mail) is checked, a code is sent to it,
 * and the code is checked. The server's key then opens ResetPwdActivity with the account.
 */
package com.mibetia.mathfunm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.BaseActivity;
import com.mibetia.mathfunm.model.ValidAccountAndCodeResp;
import com.mibetia.mathfunm.model.ValidAccountResp;
import com.mibetia.mathfunm.retrofit.RequestObserver;
import com.mibetia.mathfunm.retrofit.api.RequestUtils;
import com.mibetia.mathfunm.util.StringUtils;
import com.mibetia.mathfunm.util.TimeCountHelper;

public class ForgetPwdActivity extends BaseActivity {
    /**
     * The purpose of a code sent for a password reset, as the server knows it.
     */
    private static final int CODE_TYPE_RESET = 3;
    /**
     * The account field feeds both the send step and the next step, and its text is read again
     * each time.
     */
    private EditText etAccount, etCode;
    /**
     * Handed to TimeCountHelper for a countdown once a code has been sent.
     */
    private Button btnSendCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initToolbar("找回密码");

        etAccount = findViewById(R.id.forget_account);
        etCode = findViewById(R.id.forget_code);
        btnSendCode = findViewById(R.id.forget_send_code_btn);
    }

    /**
     * Three steps run, each waiting on the one before: the local format check, the server's
     * account check, then sending the code by e-mail or to the phone. Only a sent code starts the
     * button's countdown of 120 * 1000 = 120000 ms, two minutes.
     */
    public void sendVerCode(View v) {
        String account = etAccount.getText().toString().trim();
        if (!StringUtils.isEmail(account) && !StringUtils.isMobile(account)) {
            toast("请检查您输入的邮箱或手机号是否正确！");
            return;
        }
        RequestUtils.validAccount(this, account, new RequestObserver<ValidAccountResp.ResultBean>(this) {
            @Override
            public void onSuccess(ValidAccountResp.ResultBean bean) {
                // Built inside the account check's success, so no code goes out for an account the
                // server rejected. ForgetPwdActivity.this is needed because a plain this here is
                // the outer observer.
                RequestObserver<Boolean> sent = new RequestObserver<Boolean>(ForgetPwdActivity.this) {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        toast("验证码已发送，请注意查收");
                        TimeCountHelper.countDownOn(btnSendCode, 120 * 1000);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMsg) {
                        toast(errorMsg);
                    }
                };
                // The same test as the format check picks the channel. An e-mail address gets the
                // e-mail code; anything else has already passed isMobile and gets the phone code.
                if (StringUtils.isEmail(account)) {
                    RequestUtils.sendEmailVerCode(ForgetPwdActivity.this, account, CODE_TYPE_RESET, 3, sent);
                } else {
                    RequestUtils.sendPhoneVerCode(ForgetPwdActivity.this, account, CODE_TYPE_RESET, 3, sent);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                toast(errorMsg);
            }
        });
    }

    /**
     * Only checks that both fields are filled, not the account's format; the server's check of
     * account and code decides.
     */
    public void next(View v) {
        String account = etAccount.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(account) || StringUtils.isNullOrEmpty(code)) {
            toast("请填写账号和验证码！");
            return;
        }
        // Anything not shaped like an e-mail is sent as type 1, so a phone number and a mistyped
        // address both go as phone.
        int type = StringUtils.isEmail(account) ? 2 : 1; // 1：电话，2：email
        RequestUtils.validAccountAndCode(this, code, CODE_TYPE_RESET, type, account,
                new RequestObserver<ValidAccountAndCodeResp.ResultBean>(this) {
                    @Override
                    public void onSuccess(ValidAccountAndCodeResp.ResultBean bean) {
                        Intent intent = new Intent(ForgetPwdActivity.this, ResetPwdActivity.class);
                        intent.putExtra(ResetPwdActivity.KEY_DATA, bean.getKey());
                        intent.putExtra(ResetPwdActivity.KEY_ACCOUNT, account);
                        startActivity(intent);
                        // Finishing after the start removes this screen from the back stack, so
                        // going back from the reset screen does not land here.
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMsg) {
                        toast(errorMsg);
                    }
                });
    }
}
