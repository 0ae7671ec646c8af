/*
 * Home screen that lists chapters in a grid backed by MidChapterAdapter over the resultBeans list:
 * one column on phones in portrait and three on tablets or in landscape. onViewCreated locks
 * orientation, builds the grid, spacing and click handling, wires pull-to-refresh and starts the
 * first load. getChapterList refills the list on success and ends the refresh spinner on success
 * and on failure. Tapping a chapter opens LevelActivity with its chapter id.
 */
package com.mibetia.mathfunm.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.activity.LevelActivity;
import com.mibetia.mathfunm.adapter.MidChapterAdapter;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.base.BaseFragment;
import com.mibetia.mathfunm.model.ChapterListResp;
import com.mibetia.mathfunm.retrofit.RequestObserver;
import com.mibetia.mathfunm.retrofit.api.RequestUtils;
import com.mibetia.mathfunm.util.DensityUtil;
import com.mibetia.mathfunm.util.StringUtils;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private MaterialHeader materialHeader;
    private MidChapterAdapter adapter;

    /**
     * The adapter holds this same list instance, so results are cleared and refilled in place
     * rather than the field being reassigned.
     */
    private List<ChapterListResp.ResultBean> resultBeans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against a
        // container.
        View inflate = inflater.inflate(R.layout.fragment_home, null);
        refreshLayout = inflate.findViewById(R.id.refresh_layout);
        materialHeader = inflate.findViewById(R.id.material_header);
        recyclerView = inflate.findViewById(R.id.recycle_view_home);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setEnableLoadMore(false);
        // The adapter starts over the still-empty list; rows appear once getChapterList fills it.
        adapter = new MidChapterAdapter(getContext(), resultBeans);
        // Same rule as BaseActivity: tablets get sensor landscape and 3 columns, phones portrait
        // and 1 column, with orientation requested only when it differs.
        if(App.isTabletDevice()){
            if(getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            adapter.notifyDataSetChanged();
        }else {
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
            adapter.notifyDataSetChanged();
        }
        recyclerView.setAdapter(adapter);
        if(App.isTabletDevice()) {
            // Padding plus item offsets: on tablets 20 dp padding and 10 dp around each item give
            // 20 dp between items and 30 dp at the edges; phones use 10 dp and 5 dp, giving 10 dp
            // and 15 dp.
            recyclerView.setPadding(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(20));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
                }
            });
        }else{
            recyclerView.setPadding(dpToPx(10), dpToPx(0), dpToPx(10), dpToPx(10));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
                }
            });
        }
        adapter.setOnClassItemClickListener(new MidChapterAdapter.OnItemClickListener<ChapterListResp.ResultBean>() {
            @Override
            public void onItemClick(int position, ChapterListResp.ResultBean bean) {
                // Only the chapter id is passed, under LevelActivity.KEY_ID.
                Intent intent = new Intent(getContext(), LevelActivity.class);
                intent.putExtra(LevelActivity.KEY_ID, bean.getChapterId());
                startActivity(intent);
            }

            @Override
            public void onReportClick(int position, ChapterListResp.ResultBean bean) {
            }
        });

        // Load-more is disabled above, so pull-to-refresh rerunning the same request is the only
        // way to reload.
        refreshLayout.setOnRefreshListener(refresh -> getChapterList());
        getChapterList();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid with 1 column in portrait or 3 in landscape; other orientation values
        // keep the current manager, and the adapter is notified in every case.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        }
        adapter.notifyDataSetChanged();
    }

    private int dpToPx(int dp) {
        return DensityUtil.dip2px(dp);
    }

    /**
     * 获取关卡信息
     */
    private void getChapterList() {
        // Each success replaces the whole list rather than appending to it.
        RequestUtils.getChapterList(this, new RequestObserver<List<ChapterListResp.ResultBean>>(getContext()) {
            @Override
            public void onSuccess(List<ChapterListResp.ResultBean> resultBeans) {
                refreshLayout.finishRefresh();
                HomeFragment.this.resultBeans.clear();
                HomeFragment.this.resultBeans.addAll(resultBeans);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // A null or empty message shows no toast; the spinner is stopped either way, so a
                // failed refresh does not stay spinning.
                if (!StringUtils.isNullOrEmpty(errorMsg)) {
                    toast(errorMsg);
                }
                refreshLayout.finishRefresh();
            }
        });
    }
}
