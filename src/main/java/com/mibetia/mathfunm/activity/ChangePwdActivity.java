/*
 * Changes the logged-in user's password: the old one and the new one twice.
 */
package com.mibetia.mathfunm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.BaseActivity;
import com.mibetia.mathfunm.retrofit.RequestObserver;
import com.mibetia.mathfunm.retrofit.api.RequestUtils;
import com.mibetia.mathfunm.util.StringUtils;

public class ChangePwdActivity extends BaseActivity {
    private EditText etOld, etNew, etAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initToolbar("修改密码");

        etOld = findViewById(R.id.change_pwd_old);
        etNew = findViewById(R.id.change_pwd_new);
        etAgain = findViewById(R.id.change_pwd_again);
    }

    /**
     * The checks run in order: both old and new are filled in, then new equals the confirmation,
     * then new is 6 to 16 characters long inclusive. The first check that fails shows its toast,
     * and no request is sent.
     */
    public void commit(View v) {
        String oldPwd = etOld.getText().toString().trim();
        String newPwd = etNew.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(oldPwd) || StringUtils.isNullOrEmpty(newPwd)) {
            toast("请检查信息是否填写完整！");
            return;
        }
        // The confirmation needs no empty check of its own: newPwd is non-empty here, so a blank
        // confirmation fails this comparison.
        if (!newPwd.equals(etAgain.getText().toString().trim())) {
            toast("请确认两次输入密码相同！");
            return;
        }
        // Length is measured after trimming, so "  abc12  " counts as 5 characters and is
        // rejected, while 16 characters pass.
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            toast("密码长度为6-16位！");
            return;
        }
        RequestUtils.updatePwd(this, oldPwd, newPwd, new RequestObserver<String>(this) {
            @Override
            public void onSuccess(String s) {
                toast("密码修改成功！");
                // The screen finishes only on success, which leaves the fields filled when the
                // server refuses the change.
                finish();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                toast(errorMsg);
            }
        });
    }
}
