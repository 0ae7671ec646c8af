/*
 * Renders a theme as a group header in the tree list, whose children are one LevelContentItem per
 * activity of the theme. The header shows the title and an image that alternates with the theme's
 * order number. When the theme has a video, a tap opens VideoActivityDialog with a JZVideoBean
 * holding the title and video URL.
 */
package com.mibetia.mathfunm.adapter.tree;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.activity.VideoActivityDialog;
import com.mibetia.mathfunm.model.ActivityListResp;
import com.mibetia.mathfunm.model.JZVideoBean;
import com.mibetia.mathfunm.util.StringUtils;

import java.util.List;

public class LevelHeaderItem extends TreeItemGroup<ActivityListResp.ResultBean.ThemeActivityRespListBean> {
    @Override
    protected List<TreeItem> initChild(ActivityListResp.ResultBean.ThemeActivityRespListBean parent) {
        // ItemHelperFactory wraps each bean of getActivityRespList in a LevelContentItem with this
        // header as its parent.
        return ItemHelperFactory.createItems(parent.getActivityRespList(), LevelContentItem.class, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_level_header;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {
        final Context context = holder.itemView.getContext();
        final ActivityListResp.ResultBean.ThemeActivityRespListBean bean = getData();
        final int orderNo = bean.getOrderNo();
        ImageView headerImg = holder.getImageView(R.id.item_level_header_img);
        // Odd order numbers get header image 0 and even ones image 1; a negative odd number gives
        // remainder -1 in Java and so takes image 1.
        if (orderNo % 2 == 1) {
            headerImg.setImageResource(R.drawable.ic_level_header_0);
        } else {
            headerImg.setImageResource(R.drawable.ic_level_header_1);
        }
        holder.setText(R.id.item_level_header_tv, bean.getTitle());

        ImageView videoImg = holder.getImageView(R.id.item_level_header_video);
        // With no theme video the icon is hidden, and a listener from an earlier bind of a recycled
        // view is cleared.
        if(StringUtils.isNullOrEmpty(bean.getThemeVideo())){
            videoImg.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }else{
            videoImg.setVisibility(View.VISIBLE);
            // The whole header row, not only the video icon, is the tap target.
            holder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(context, VideoActivityDialog.class);
                JZVideoBean videoBean = new JZVideoBean();
                videoBean.setTitle(bean.getTitle());
                videoBean.setVideoUrl(bean.getThemeVideo());
                // The bean is sent under the literal key "KEY_VIDEO_BEAN", so the receiving
                // activity must read that same key.
                intent.putExtra("KEY_VIDEO_BEAN", videoBean);
                context.startActivity(intent);
            });
        }
    }
}
