/*
 * Last step of a password reset. The key and account arrive as Intent extras from the screen that
 * launches it, and the user types the new password twice. resetCommit checks the two entries and
 * sends the key, account and password in one map. A response with code 0 shows a dialog that leads
 * to LoginActivity; any other code shows the server message if there is one.
 */
package com.mibetia.mathfunm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.BaseActivity;
import com.mibetia.mathfunm.model.BaseResp;
import com.mibetia.mathfunm.retrofit.RequestObserver;
import com.mibetia.mathfunm.retrofit.api.RequestUtils;
import com.mibetia.mathfunm.util.DialogUtils;
import com.mibetia.mathfunm.util.StringUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdActivity extends BaseActivity {

    /**
     * Extra names the launching screen must use; if an extra is missing, key or account stays null
     * and is sent that way.
     */
    public static final String KEY_DATA = "KEY_DATA";
    public static final String KEY_ACCOUNT = "KEY_ACCOUNT";
    private String key; // 使用key重置密码
    private String account;

    private EditText etOne;
    private EditText etTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getStringExtra(KEY_DATA);
        account = getIntent().getStringExtra(KEY_ACCOUNT);
        setContentView(R.layout.activity_reset_pwd_phone);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("重置密码");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());


        etOne = findViewById(R.id.reset_pwd_one);
        etTwo = findViewById(R.id.reset_pwd_two);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void resetCommit(View v) {
        String strOne = etOne.getText().toString().trim();
        String strTwo = etTwo.getText().toString().trim();
        // Both entries are trimmed first, so whitespace alone counts as empty.
        if (StringUtils.isNullOrEmpty(strOne) || StringUtils.isNullOrEmpty(strTwo)) {
            toast("请填写您要设置的密码！");
            return;
        }
        // Only a minimum of 6 characters is enforced here; unlike registration there is no upper
        // limit.
        if (strOne.length() < 6 || strTwo.length() < 6) {
            toast("密码长度不能少于6位！");
            return;
        }
        // The equality check runs after the length checks, so two short, different passwords
        // report the length error.
        if (!(strOne.equals(strTwo))) {
            toast("两次输入的密码不一致！");
            return;
        }
        // 确定访问网络重置密码
        Map<String, Object> map = new HashMap<>();
        // These map keys are the field names the reset request sends to the server.
        map.put("key", key);
        map.put("phoneEmail", account);
        map.put("password", strOne);

        // onNext acts on the result and onError tells the user the request failed; onSubscribe and
        // onComplete are empty.
        RequestUtils.resetPassword(this, map, new Observer<BaseResp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResp baseResp) {
                // The account is saved as the user name before the code is checked, so it is
                // stored even when the reset fails.
                prefs.setUserName(account);
                // A code of 0 is treated as success; any other value takes the message branch.
                if (baseResp.getCode() == 0) {
                    AlertDialog dialog = DialogUtils.createAlertDialog(ResetPwdActivity.this, "提示", "恭喜你密码修改成功，点击确定去登录", 0);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                        // 跳转登录页面
                        startActivity(new Intent(ResetPwdActivity.this, LoginActivity.class));
                        finish();
                    });
                    dialog.show();
                } else {
                    // If a failure code comes with an empty message, no dialog is shown.
                    if (!StringUtils.isNullOrEmpty(baseResp.getMessage())) {
                        AlertDialog dialog = DialogUtils.createAlertDialog(ResetPwdActivity.this, "提示", baseResp.getMessage(), 0);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss());
                        dialog.show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                toast(RequestObserver.NETWORK_ERROR);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
