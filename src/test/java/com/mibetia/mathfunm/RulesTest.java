/*
 * Checks three rules under Robolectric: how RequestObserver routes a parsed BaseResponse or a
 * transport error to onSuccess or onFailure, that RankRankingAdapter neither repeats nor leaves
 * unmarked the logged-in user's own row, and which strings StringUtils accepts as an email or a
 * mobile account. The observer test records each callback into the got list, so its assertions
 * read results by call order.
 */
package com.mibetia.mathfunm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibetia.mathfunm.adapter.RankRankingAdapter;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.model.ChapterListResp;
import com.mibetia.mathfunm.model.RankingThemeResp.ResultBean.ListBean;
import com.mibetia.mathfunm.retrofit.BaseResponse;
import com.mibetia.mathfunm.retrofit.RequestObserver;
import com.mibetia.mathfunm.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the jobs rest on: the answer envelope, the ranking's own row, the account kind.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Callbacks append here in the order they fire, so index 0 is the first callback, index 1 the
     * second and so on.
     */
    private List<Object> got = new ArrayList<>();

    /**
     * The TypeToken keeps the generic element type that erasure would drop, so Gson builds result
     * as a list of ResultBean instead of untyped maps.
     */
    private <T> BaseResponse<T> answer(String json, TypeToken<BaseResponse<T>> type) {
        return new Gson().fromJson(json, type.getType());
    }

    @Test
    public void observerUnwrapsSuccessFailureAndErrors() {
        RequestObserver<List<ChapterListResp.ResultBean>> observer =
                new RequestObserver<List<ChapterListResp.ResultBean>>(App.getCtx()) {
                    @Override
                    public void onSuccess(List<ChapterListResp.ResultBean> list) {
                        got.add(list);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMsg) {
                        got.add(errorMsg);
                    }
                };
        TypeToken<BaseResponse<List<ChapterListResp.ResultBean>>> type =
                new TypeToken<BaseResponse<List<ChapterListResp.ResultBean>>>() {
                };
        // Code 0 with a result array is expected to reach onSuccess with the unwrapped list, not
        // the envelope.
        observer.onNext(answer("{\"code\":0,\"result\":[{\"chapterId\":\"c1\"}]}", type));
        // A non-zero code is expected to reach onFailure carrying the server's message text
        // unchanged.
        observer.onNext(answer("{\"code\":401,\"message\":\"登录已失效\"}", type));
        // A transport exception must yield the fixed network-failure message, not the exception's
        // own "refused" text.
        observer.onError(new IOException("refused"));
        assertEquals("c1", ((List<ChapterListResp.ResultBean>) got.get(0)).get(0).getChapterId());
        assertEquals("登录已失效", got.get(1));
        assertEquals("网络请求失败，请检查网络！", got.get(2));
    }

    /**
     * Only userId, orderNum and userName are set; every other field keeps its Gson default.
     */
    private static ListBean row(String userId, int order) {
        return new Gson().fromJson("{\"userId\":\"" + userId + "\",\"orderNum\":" + order + ",\"userName\":\"小明\"}", ListBean.class);
    }

    @Test
    public void ownRankingRowIsNotRepeatedAndIsHighlighted() {
        MockServer.login("me");
        // "me" already sits at position 1, so setting the mine bean below must not add a third
        // row.
        List<ListBean> withMe = new ArrayList<>(Arrays.asList(row("u1", 1), row("me", 2)));
        RankRankingAdapter present = new RankRankingAdapter(App.getCtx(), withMe);
        present.setMineBean(row("me", 2));
        assertEquals(2, present.getItemCount());

        RankRankingAdapter.ViewHolder holder = present.onCreateViewHolder(new FrameLayout(App.getCtx()), 0);
        present.onBindViewHolder(holder, 1);
        // Position 1 holds the logged-in user's row and is expected to get the blue gradient
        // background.
        assertEquals(R.drawable.bg_blue_radius_6_gradient, shadowOf(holder.itemView.getBackground()).getCreatedFromResId());
        present.onBindViewHolder(holder, 0);
        // Rebinding the same holder to position 0 (orderNum 1) must swap in the first-place
        // drawable, so backgrounds are set on every bind rather than kept from the last one.
        assertEquals(R.drawable.bg_yellow_radius_6_no_1, shadowOf(holder.itemView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void accountIsEmailOrMobile() {
        assertTrue(StringUtils.isEmail("xiao.ming@example.com"));
        // "12800138000" fails on its second digit and "1380013800" on having ten digits instead of
        // eleven.
        assertFalse(StringUtils.isEmail("13800138000"));
        assertTrue(StringUtils.isMobile("13800138000"));
        assertFalse(StringUtils.isMobile("12800138000"));
        assertFalse(StringUtils.isMobile("1380013800"));
    }
}
