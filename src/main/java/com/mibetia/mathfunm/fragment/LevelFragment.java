/*
 * Shows one chapter's activities in a grid and lets the user open the chapter video and a ranking
 * dialog. The chapter id comes from the arguments bundle in onCreate, and getActivityInfo is
 * called from onViewCreated, from onResume when an access token is stored, and from
 * pull-to-refresh. When that request succeeds, it fills the grid, the title and the video link,
 * then calls getRankingThemeInfo. That second request fills the shared ranking fields that
 * showLevelRankDialog reads later, so the dialog shows whatever the last ranking response left
 * there.
 */
package com.mibetia.mathfunm.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.adpater.TreeRecyclerType;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.activity.VideoActivityDialog;
import com.mibetia.mathfunm.adapter.RankRankingAdapter;
import com.mibetia.mathfunm.adapter.tree.LevelHeaderItem;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.base.BaseFragment;
import com.mibetia.mathfunm.model.ActivityListResp;
import com.mibetia.mathfunm.model.JZVideoBean;
import com.mibetia.mathfunm.model.RankingThemeResp;
import com.mibetia.mathfunm.retrofit.RequestObserver;
import com.mibetia.mathfunm.retrofit.api.RequestUtils;
import com.mibetia.mathfunm.util.StringUtils;
import com.mibetia.mathfunm.view.ImageTextView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the last chapter and ranking responses in fields so the dialog can be built from them
 * without sending a new request.
 */
public class LevelFragment extends BaseFragment {

    /**
     * Bundle key for the chapter id; newInstance writes it and onCreate reads it back.
     */
    private static final String KEY_ID = "KEY_ID";
    private ImageView imgClose;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created once with the fragment and reused across refreshes; each successful load replaces
     * all of its items.
     */
    private TreeRecyclerAdapter adapter = new TreeRecyclerAdapter(TreeRecyclerType.SHOW_ALL);
    private ImageView imgVideo;
    private LinearLayout llVideo;
    private ImageTextView rank;
    /**
     * Created on the first tap and kept, so a tap while it is showing returns early; its content
     * view is rebuilt each time it opens.
     */
    private Dialog dialog;
    private TextView title;

    private String chapterId;
    /**
     * Starts empty so the dialog tip has text before the first load, then takes the name from each
     * successful activity response.
     */
    private String chapterName = "";

    /**
     * Filled only by getRankingThemeInfo; until that succeeds, the list is empty and the dialog
     * shows a toast instead of opening.
     */
    private List<RankingThemeResp.ResultBean.ListBean> rankingThemeList = new ArrayList<>();
    private RankingThemeResp.ResultBean.ListBean mineBean;
    /**
     * Sum of time across participants, divided by totalNum to get the average shown in the dialog.
     */
    private int totalTime;
    private int totalNum;

    /**
     * Made through newInstance, so the chapter id travels in the arguments bundle, which a
     * fragment the system makes again with this constructor keeps.
     */
    public LevelFragment() {
    }

    /**
     * Puts the id into the arguments bundle so it is still there when the system recreates the
     * fragment with the empty constructor.
     */
    public static LevelFragment newInstance(String id) {
        LevelFragment levelFragment = new LevelFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, id);
        levelFragment.setArguments(bundle);
        return levelFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, chapterId stays null, and that null goes into both request maps.
        if (getArguments() != null) {
            chapterId = getArguments().getString(KEY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level, null);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycle_view_level);
        imgClose = view.findViewById(R.id.level_close);
        title = view.findViewById(R.id.level_title);
        imgVideo = view.findViewById(R.id.level_video);
        llVideo = view.findViewById(R.id.level_ll);
        rank = view.findViewById(R.id.level_rank);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Closing finishes the whole host activity, not only this fragment.
        imgClose.setOnClickListener(v -> getActivity().finish());

        rank.setOnClickListener(v -> showLevelRankDialog());

        // Only pull-to-refresh is used; each refresh reloads the chapter, and a successful chapter
        // load in turn reloads the ranking.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refresh -> getActivityInfo());
        // Four columns on tablets, two otherwise.
        if (App.isTabletDevice()) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
        recyclerView.setAdapter(adapter);

        getActivityInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen while a token is stored; on first display this
        // comes after the load that onViewCreated has already started.
        if (!StringUtils.isNullOrEmpty(prefs.getAccessToken())) {
            getActivityInfo();
        }
    }

    /**
     * Shows the ranking dialog of this chapter.
     */
    private void showLevelRankDialog() {
        try {
            if (dialog == null) {
                dialog = new Dialog(getContext(), R.style.ActivityDialogStyle);
            } else {
                if (dialog.isShowing())
                    return;
            }
            // Checked after the dialog object exists, so with no ranking data a dialog is created
            // but never shown.
            if (rankingThemeList.size() == 0) {
                toast("\u6682\u65e0\u6392\u884c\u6570\u636e!");
                return;
            }
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_rank_ranking, null);
            ImageView imgClose = contentView.findViewById(R.id.dialog_rank_ranking_close);
            TextView tips = contentView.findViewById(R.id.dialog_rank_tips);
            TextView total = contentView.findViewById(R.id.dialog_rank_total);
            TextView time = contentView.findViewById(R.id.dialog_rank_total_time);
            RecyclerView recyclerView = contentView.findViewById(R.id.dialog_rank_ranking_rv);

            tips.setText(String.format("\uff08%s\uff09", chapterName));

            // average time per participant
            int avgTime = 0;
            // Integer division, so totalTime 125 over totalNum 10 gives 12 and the remainder is
            // dropped; with zero participants the average stays 0 instead of dividing by zero.
            if (totalNum != 0) {
                avgTime = totalTime / totalNum;
            }
            total.setText(String.format("\u5df2\u6709%s\u4eba\u53c2\u4e0e", totalNum));
            time.setText(String.format("\u5e73\u5747\u7528\u65f6%s", StringUtils.getFormatTime(avgTime)));

            // Adds 5 pixels above and below each row; the RecyclerView is inflated anew on each
            // opening, so decorations do not pile up.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.set(0, 5, 0, 5);
                }
            });

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            RankRankingAdapter adapter = new RankRankingAdapter(getContext(), rankingThemeList);
            // Without a stored own entry, the adapter is given none.
            if (mineBean != null) {
                adapter.setMineBean(mineBean);
            }
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            imgClose.setOnClickListener(view -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(contentView);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the chapter and its activities.
     */
    private void getActivityInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("chapterId", chapterId);

        RequestUtils.getActivityInfo(this, map, new RequestObserver<ActivityListResp.ResultBean>(getContext()) {

            @Override
            public void onSuccess(ActivityListResp.ResultBean resp) {
                // The refresh indicator is stopped first, so it ends even when the result is null.
                refreshLayout.finishRefresh();
                List<TreeItem> list = new ArrayList<>();
                // A null result still replaces the grid, here with an empty list.
                if (resp != null) {
                    title.setText(resp.getChapterName());
                    // With no video URL, the icon is hidden and the row loses its click listener,
                    // so a listener from an earlier response does not remain.
                    if (StringUtils.isNullOrEmpty(resp.getChapterVideo())) {
                        imgVideo.setVisibility(View.GONE);
                        llVideo.setOnClickListener(null);
                    } else {
                        imgVideo.setVisibility(View.VISIBLE);
                        // The listener captures this response, so the next load replaces it with
                        // the newer title and URL.
                        llVideo.setOnClickListener(view -> {
                            Intent intent = new Intent(getContext(), VideoActivityDialog.class);
                            JZVideoBean videoBean = new JZVideoBean();
                            videoBean.setTitle(resp.getChapterName());
                            videoBean.setVideoUrl(resp.getChapterVideo());

                            intent.putExtra("KEY_VIDEO_BEAN", videoBean);
                            startActivity(intent);
                        });
                    }

                    // Each theme activity becomes one grid item, built by ItemHelperFactory as a
                    // LevelHeaderItem.
                    if (resp.getThemeActivityRespList() != null && resp.getThemeActivityRespList().size() > 0) {
                        for (ActivityListResp.ResultBean.ThemeActivityRespListBean listBean : resp.getThemeActivityRespList()) {
                            list.add(ItemHelperFactory.createItem(listBean, LevelHeaderItem.class));
                        }

                    }
                    chapterName = resp.getChapterName();

                    // The ranking is fetched only after a non-null chapter response, so a failed
                    // or null load keeps the old ranking data.
                    getRankingThemeInfo();
                }
                adapter.getItemManager().replaceAllItem(list);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // On failure, the grid and the ranking fields keep their previous contents.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Loads the ranking of this chapter.
     */
    private void getRankingThemeInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("chapterId", chapterId);
        // Asks for 10 ranking entries through the limit parameter.
        map.put("limit", 10);

        RequestUtils.getRankingTheme(this, map, new RequestObserver<RankingThemeResp.ResultBean>(getContext()) {
            @Override
            public void onSuccess(RankingThemeResp.ResultBean resp) {
                if (resp != null) {
                    totalNum = resp.getTotalNum();
                    totalTime = resp.getTotalTime();
                    // A missing own entry keeps the one from the previous response.
                    if (resp.getMine() != null) {
                        mineBean = resp.getMine();
                    }
                    // An empty list leaves the earlier entries in place rather than clearing them.
                    if (resp.getList().size() > 0) {
                        rankingThemeList.clear();
                        rankingThemeList.addAll(resp.getList());
                    }
                }
            }

            // Failures change nothing, and the dialog keeps using whatever was loaded before.
            @Override
            public void onFailure(Throwable e, String errorMsg) {
            }
        });

    }

}
