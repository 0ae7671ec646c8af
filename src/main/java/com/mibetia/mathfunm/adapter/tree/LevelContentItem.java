/*
 * Renders one activity of a theme as a tree-list cell, either a text card or an image card with a
 * title, and opens that activity on tap. getLayoutId picks the layout from whether the bean has a
 * background image path and stores the choice in isImgLevel, which onBindViewHolder reads, so the
 * layout must be chosen before binding. Binding sizes the background image from the screen width
 * and getSpanSize, renders the title as HTML and picks a border from the finished state. A click
 * either shows a notice for "program" activities or starts WebChildActivity with a built URL.
 */
package com.mibetia.mathfunm.adapter.tree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.model.ActivityListResp;
import com.mibetia.mathfunm.util.DensityUtil;
import com.mibetia.mathfunm.util.DialogUtils;
import com.mibetia.mathfunm.util.Prefs;
import com.mibetia.mathfunm.util.StringUtils;
import com.mibetia.mathfunm.view.TextImageGetter;
import com.mibetia.mathfunm.web.WebChildActivity;

public class LevelContentItem extends TreeItem<ActivityListResp.ResultBean.ThemeActivityRespListBean.ActivityRespListBean> {
    /**
     * Set only by getLayoutId; true when the bean has a non-empty background, which selects the
     * image layout and its view ids in onBindViewHolder.
     */
    private boolean isImgLevel = false;

    /**
     * @return 获取item的布局ID
     */
    @Override
    public int getLayoutId() {
        // A null or empty background path means a text-only card.
        if (StringUtils.isNullOrEmpty(getData().getActivityBackground())) {
            isImgLevel = false;
            return R.layout.item_level_content_tv;
        } else {
            isImgLevel = true;
            return R.layout.item_level_content_img;
        }
    }

    /**
     * 绑定ViewHolder
     *
     * @param holder {@link ViewHolder}
     */
    @Override
    public void onBindViewHolder(ViewHolder holder) {
        final Context context = holder.itemView.getContext();
        final ActivityListResp.ResultBean.ThemeActivityRespListBean.ActivityRespListBean bean = getData();
        TextView titleTv;
        if (isImgLevel) {
            ImageView img = holder.getImageView(R.id.item_level_content_img);
            titleTv = holder.getTextView(R.id.item_level_content_name);

            //使用Glide加载并适配大小
            //1).屏幕宽度(/2)
            int contentWidth;
            // Tablets subtract 40 dp of margin, phones 20 dp; for example a 1080 px wide phone
            // where dip2px(20) is 60 px gives 1020, so getSpanSize yields 510 and the image is
            // requested at 510 x 357.
            if (App.isTabletDevice()) {
                contentWidth = DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(40);
            } else {
                contentWidth = DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(20);
            }
            //2).设置图片占比
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(getSpanSize(contentWidth), (int) (getSpanSize(contentWidth) * 0.7f));
            // The background is a path relative to the web server URL, joined with a slash; the
            // Glide options above keep both source and resized images in the disk cache.
            String imgUrl = Prefs.getPrefs().getWebServerUrl() + "/" + bean.getActivityBackground();
            Glide.with(context).load(imgUrl).apply(requestOptions).into(img);
        } else {
            titleTv = holder.getTextView(R.id.item_level_content_tv_name);
        }
        String activityTitle = bean.getActivityTitle();
        // From API 24 Html.fromHtml takes a mode flag; both branches pass TextImageGetter as the
        // image getter for img tags in the title and no tag handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleTv.setText(Html.fromHtml(activityTitle, Html.FROM_HTML_MODE_COMPACT, new TextImageGetter(titleTv, context), null));
        } else {
            titleTv.setText(Html.fromHtml(activityTitle, new TextImageGetter(titleTv, context), null));
        }


        // A finished activity gets the yellow border; unfinished ones get blue on text cards and
        // white on image cards. Every branch sets a background, so a recycled view never keeps the
        // previous cell's border.
        if (bean.isIsFinish()) {
            holder.itemView.setBackgroundResource(R.drawable.bg_yellow_radius_10_stroke_2);
        } else {
            if(!isImgLevel) {
                holder.itemView.setBackgroundResource(R.drawable.bg_tv_blue_radius_10_stroke_2);
            }else{
                holder.itemView.setBackgroundResource(R.drawable.bg_white_radius_10_stroke_2);
            }
        }

        holder.itemView.setOnClickListener(view -> {
            // Activities whose answer type is "program" are not opened here; a dialog says so and
            // the click handler returns.
            if("program".equals(bean.getActivityAnswer())){
                AlertDialog confirmDialog = DialogUtils.createAlertDialog(context, "提示", "亲爱的同学你好, 本关是编程体验关卡, 请在PC端登录趣味数学体验编程关卡吧.", 0);
                confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());
                confirmDialog.show();
                return;
            }
            // activityUrl is appended to the server URL with no separator, unlike the image path,
            // then the ids go in as query parameters, e.g. server + "/a/b" +
            // "?activityId=7&chapterId=3".
            String webServerUrl = Prefs.getPrefs().getWebServerUrl() + bean.getActivityUrl();
            webServerUrl += "?activityId=" + bean.getActivityId();
            webServerUrl += "&chapterId=" + bean.getChapterId();

            Intent intent = new Intent(context, WebChildActivity.class);
            intent.putExtra(WebChildActivity.KEY_URL, webServerUrl);
            intent.putExtra(WebChildActivity.KEY_PORTRAIT, false);
            context.startActivity(intent);
        });
    }

    @Override
    public void getItemOffsets(Rect outRect, RecyclerView.LayoutParams lp, int margin) {
        super.getItemOffsets(outRect, lp, margin);
        // Replaces what the parent computed with a fixed 10 px gap on every side; these are raw
        // pixels, not dp.
        outRect.set(10, 10, 10, 10);
    }

    /**
     * 占比
     */
    @Override
    public int getSpanSize(int width) {
        // Returns a quarter of the width on tablets and half on phones, with integer division
        // dropping any remainder (1021 / 2 = 510); onBindViewHolder uses it as the image width.
        if (App.isTabletDevice()) {
            return width / 4;
        } else {
            return width / 2;
        }
    }
}
