/*
 * Grid screen of themes backed by FunGameAdapter over the resultBeans list: two columns on phones
 * in portrait and three on tablets or in landscape. onViewCreated sets the orientation, layout
 * manager, spacing and item listener, and onConfigurationChanged rebuilds the grid when the
 * orientation changes. The fragment is registered with the default EventBus between onStart and
 * onStop. When the permission request with code 1 is granted, onRequestPermissionsResult opens the
 * app update download dialog.
 */
package com.mibetia.mathfunm.fragment;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import com.mibetia.mathfunm.adapter.FunGameAdapter;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.base.BaseFragment;
import com.mibetia.mathfunm.http.UpdateManager;
import com.mibetia.mathfunm.model.ThemeListResp;
import com.mibetia.mathfunm.util.DensityUtil;
import com.mibetia.mathfunm.util.PermissionCheckUtil;
import com.mibetia.mathfunm.util.StringUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeFragmentChild extends BaseFragment {
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private FunGameAdapter adapter;

    /**
     * Handed to FunGameAdapter, which is built over this same instance.
     */
    private List<ThemeListResp.ResultBean> resultBeans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_home_child, null);
        refreshLayout = inflate.findViewById(R.id.refreshLayout);
        recyclerView = inflate.findViewById(R.id.recycle_view);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setEnableLoadMore(false);
        adapter = new FunGameAdapter(getContext(), resultBeans);
        // Both branches below replace this manager and decide the final column count.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Tablets get sensor landscape and 3 columns, phones portrait and 2 columns; orientation
        // is requested only when it differs from the current request.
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
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            adapter.notifyDataSetChanged();
        }
        recyclerView.setAdapter(adapter);
        if(App.isTabletDevice()) {
            // On tablets 20 dp padding plus 10 dp around each item gives 20 dp between items and
            // 30 dp at the edges; phones use 10 dp and 5 dp, giving 10 dp and 15 dp.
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
        adapter.setOnClassItemClickListener(new FunGameAdapter.OnItemClickListener<ThemeListResp.ResultBean>() {
            @Override
            public void onItemClick(int position, ThemeListResp.ResultBean resultBean) {
            }

            @Override
            public void onReportClick(int position, ThemeListResp.ResultBean resultBean) {
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait rebuilds with 2 columns, landscape with 3; the adapter is notified even when
        // neither matches.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the calls balanced, since
        // EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 权限请求结果
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(
     *                     String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is handled as the storage permission request: the result count must equal
        // PERMISSIONS_STORAGE's length, and only the first result is checked for a grant.
        if (requestCode == 1) {
            if (grantResults.length == PermissionCheckUtil.PERMISSIONS_STORAGE.length && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The download URL and force flag are read from static fields of
                // PermissionCheckUtil; a null or empty URL skips the dialog, and isForce is passed
                // on to showDownloadDialog.
                if (!StringUtils.isNullOrEmpty(PermissionCheckUtil.downloadUrl)) {
                    UpdateManager updateManager = new UpdateManager(getActivity(), PermissionCheckUtil.downloadUrl);
                    updateManager.showDownloadDialog(PermissionCheckUtil.isForce);
                }
            }
        }
    }

    private int dpToPx(int dp) {
        // Every padding and item-offset value above goes through this dp-to-pixel conversion.
        return DensityUtil.dip2px( dp);
    }

}
