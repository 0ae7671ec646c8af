/*
 * Login screen: by account and password, by phone and a code sent to it, or as the visitor. A
 * login stores the user in prefs and goes back to the home screen on its "me" tab.
 */
package com.mibetia.mathfunm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.base.BaseActivity;
import com.mibetia.mathfunm.model.CheckLoginResp;
import com.mibetia.mathfunm.retrofit.RequestObserver;
import com.mibetia.mathfunm.retrofit.api.RequestUrl;
import com.mibetia.mathfunm.retrofit.api.RequestUtils;
import com.mibetia.mathfunm.util.StringUtils;
import com.mibetia.mathfunm.util.TimeCountHelper;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
    /**
     * The purpose of a code sent for logging in, as the server knows it.
     */
    private static final int CODE_TYPE_LOGIN = 1;
    /**
     * Two forms share the screen: account with password, and phone with code.
     */
    private EditText etAccount, etPwd, etPhone, etCode;
    private Button btnSendCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar("登录");

        etAccount = findViewById(R.id.login_account);
        etPwd = findViewById(R.id.login_pwd);
        etPhone = findViewById(R.id.login_phone);
        etCode = findViewById(R.id.login_code);
        btnSendCode = findViewById(R.id.login_send_code_btn);
    }

    /**
     * The password form checks only that both fields are filled; the server judges the account and
     * password.
     */
    public void login(View v) {
        String account = etAccount.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(account) || StringUtils.isNullOrEmpty(pwd)) {
            toast("请输入账号和密码！");
            return;
        }
        checkLogin(account, pwd);
    }

    /**
     * The visitor uses fixed credentials from RequestUrl and goes through the same request and
     * handling as a typed login.
     */
    public void visitorLogin(View v) {
        checkLogin(RequestUrl.VISITOR_ACC, RequestUrl.VISITOR_PWD);
    }

    /**
     * Sends the pair under the keys "account" and "password"; every success reaches onLogin
     * through loginObserver.
     */
    private void checkLogin(String account, String pwd) {
        Map<String, Object> map = new HashMap<>();
        map.put("account", account);
        map.put("password", pwd);
        RequestUtils.checkLogin(this, map, loginObserver());
    }

    /**
     * The phone must pass isMobile before a login code of type 1 is requested. Once the code is
     * sent, the button counts down 120000 ms, two minutes.
     */
    public void sendCode(View v) {
        String phone = etPhone.getText().toString().trim();
        if (!StringUtils.isMobile(phone)) {
            toast("请输入正确的手机号！");
            return;
        }
        RequestUtils.sendPhoneVerCode(this, phone, CODE_TYPE_LOGIN, 3, new RequestObserver<Boolean>(this) {
            @Override
            public void onSuccess(Boolean sent) {
                toast("验证码已发送至您的手机");
                TimeCountHelper.countDownOn(btnSendCode, 120 * 1000);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                toast(errorMsg);
            }
        });
    }

    /**
     * As with the password form, only emptiness is checked before the request.
     */
    public void loginByCode(View v) {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(phone) || StringUtils.isNullOrEmpty(code)) {
            toast("请输入手机号和验证码！");
            return;
        }
        RequestUtils.loginByPhoneCode(this, phone, code, loginObserver());
    }

    /**
     * Both kinds of login answer a user: it is stored, or the server's message is shown.
     */
    private <T extends CheckLoginResp.ResultBean> RequestObserver<T> loginObserver() {
        // T is bounded by CheckLoginResp.ResultBean, so one observer serves both the password
        // login and the phone login, whose LoginPhoneResp.ResultBean extends it. T is inferred at
        // each call.
        return new RequestObserver<T>(this) {
            @Override
            public void onSuccess(T bean) {
                onLogin(bean);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                toast(errorMsg);
            }
        };
    }

    /**
     * Saves the token, ids, names and head icon one by one, and the whole answer as JSON, so later
     * readers of prefs can use either form.
     */
    private void onLogin(CheckLoginResp.ResultBean bean) {
        prefs.setUserInfo(new Gson().toJson(bean));
        prefs.setAccessToken(bean.getToken());
        prefs.setUserId(bean.getUserId());
        prefs.setUserName(bean.getUserName());
        prefs.setNickName(bean.getNickName());
        prefs.setPhoto(bean.getHeadIcon());
        toast("登录成功！");
        // Set before the start so the home screen selects tab 4, the me tab in App's numbering.
        App.checkedPosition = 4;
        // With CLEAR_TOP and SINGLE_TOP, an existing home screen in the task is reused and
        // everything above it is closed, instead of a second copy being pushed.
        startActivity(new Intent(this, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Needed when no home screen was below this one: then nothing was cleared, and this screen
        // would stay under the new one.
        finish();
    }

    public void toRegister(View v) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    public void toForgetPwd(View v) {
        startActivity(new Intent(this, ForgetPwdActivity.class));
    }
}
