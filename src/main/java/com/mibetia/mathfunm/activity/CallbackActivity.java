/*
 * Sends the user's feedback to the server.
 */
package com.mibetia.mathfunm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.BaseActivity;
import com.mibetia.mathfunm.model.FeedBackResp;
import com.mibetia.mathfunm.retrofit.RequestObserver;
import com.mibetia.mathfunm.retrofit.api.RequestUtils;
import com.mibetia.mathfunm.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CallbackActivity extends BaseActivity {
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);
        initToolbar("意见反馈");
        etContent = findViewById(R.id.callback_content);
    }

    /**
     * Trims the typed text, stops with a toast if nothing is left, and otherwise sends it under
     * the "content" key. On success the user is thanked and the screen closes. On failure the
     * toast shows the server's message or RequestObserver's network message.
     */
    public void commit(View v) {
        String content = etContent.getText().toString().trim();
        // Text made only of spaces is empty after the trim above, so it is rejected here too.
        if (StringUtils.isNullOrEmpty(content)) {
            toast("请填写反馈内容！");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        RequestUtils.feedBack(this, map, new RequestObserver<FeedBackResp.ResultBean>(this) {
            @Override
            public void onSuccess(FeedBackResp.ResultBean bean) {
                toast("感谢您的反馈！");
                // Only success closes the screen, so after a failure the text stays for another
                // try.
                finish();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                toast(errorMsg);
            }
        });
    }
}
