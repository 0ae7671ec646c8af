/*
 * Shows a ranking list in which the top three orders get a medal icon and colored backgrounds, and
 * the signed-in user's row gets a highlighted background. The constructor scans the list once for
 * the user id stored in Prefs. setMineBean then appends the user's own entry, but only when that
 * scan found nothing and the list does not already hold it, and it notifies the adapter. The
 * adapter writes into the list it was given, so the caller's list grows too. Binding sets the
 * rank, backgrounds, photo and texts again each time.
 */
package com.mibetia.mathfunm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.model.RankingThemeResp;
import com.mibetia.mathfunm.util.ImageUtil;
import com.mibetia.mathfunm.util.Prefs;
import com.mibetia.mathfunm.util.StringUtils;
import com.mibetia.mathfunm.view.CircleImageView;

import java.util.List;

public class RankRankingAdapter extends RecyclerView.Adapter<RankRankingAdapter.ViewHolder> {

    private Context context;
    private List<RankingThemeResp.ResultBean.ListBean> data;
    private RankingThemeResp.ResultBean.ListBean mineBean = null;
    /**
     * Computed once in the constructor; appending through setMineBean does not change it.
     */
    private boolean hasSelf = false;
    private Prefs prefs = Prefs.getPrefs();

    public RankRankingAdapter(Context context, List<RankingThemeResp.ResultBean.ListBean> data) {
        this.context = context;
        this.data = data;
        this.hasSelf = checkDataHasSelf();
    }

    /**
     * The user's entry goes after the ranked rows, and its own orderNum still sets the number it
     * shows. List.contains compares using ListBean's equals, so repeated calls with the same entry
     * add it only once.
     */
    public void setMineBean(RankingThemeResp.ResultBean.ListBean mineBean) {
        this.mineBean = mineBean;
        if (!hasSelf) {
            if (!data.contains(mineBean)) {
                data.add(mineBean);
                notifyDataSetChanged();
            }
        }

    }

    @Override
    public RankRankingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ranking, parent, false);
        return new RankRankingAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RankRankingAdapter.ViewHolder holder, int position) {
        RankingThemeResp.ResultBean.ListBean bean = data.get(position);
        int orderNum = bean.getOrderNum();
        // These defaults apply to ranks beyond three. An orderNum of 0 or less also keeps them: it
        // enters the top-three branch but matches no case, so it shows the no. 1 icon on blue.
        int itemBgRes = R.drawable.bg_blue_radius_6_normal;
        int rankBgHalfRes = R.drawable.bg_blue_half_radius_6_normal;
        if (orderNum <= 3) {
            holder.rankPosition.setVisibility(View.VISIBLE);
            holder.rankPositionImg.setVisibility(View.VISIBLE);
            int rankIconRes = R.drawable.ic_rank_no_1;
            // Case 1 keeps the default no. 1 icon and changes only the colors.
            switch (orderNum) {
                case 1: {
                    rankBgHalfRes = R.drawable.bg_yellow_half_radius_6_no_1;
                    itemBgRes = R.drawable.bg_yellow_radius_6_no_1;
                    break;
                }

                case 2: {
                    rankIconRes = R.drawable.ic_rank_no_2;
                    rankBgHalfRes = R.drawable.bg_green_half_radius_6_no_2;
                    itemBgRes = R.drawable.bg_green_radius_6_no_2;
                    break;
                }

                case 3: {
                    rankIconRes = R.drawable.ic_rank_no_3;
                    rankBgHalfRes = R.drawable.bg_orange_half_radius_6_no_3;
                    itemBgRes = R.drawable.bg_orange_radius_6_no_3;
                    break;
                }
            }
            holder.rankPositionImg.setImageResource(rankIconRes);
        } else {
            // The number text is visible for every row. Hiding the medal image here stops a
            // recycled top-three view from showing it on a lower rank.
            holder.rankPosition.setVisibility(View.VISIBLE);
            holder.rankPositionImg.setVisibility(View.GONE);
        }

        // The current user's own row is highlighted
        if (bean.getUserId().equals(prefs.getUserId())) {
            // This overrides only the full-row background, so a top-three user keeps the colored
            // badge behind the number.
            itemBgRes = R.drawable.bg_blue_radius_6_gradient;
        }
        holder.rankPosition.setText(String.format("%s", orderNum));
        holder.rankPositionBg.setBackgroundResource(rankBgHalfRes);

        holder.itemView.setBackgroundResource(itemBgRes);

        // Rows without a head icon decode the bundled default drawable; otherwise Glide loads the
        // icon address into the circular view.
        if (StringUtils.isNullOrEmpty(bean.getHeadIcon())) {
            holder.photo.setImageBitmap(ImageUtil.readBitMap(context, R.drawable.tx));
        } else {
            Glide.with(context).load(bean.getHeadIcon()).into(holder.photo);
        }

        // An empty name clears the text, so a recycled view does not show the previous row's name.
        if (!StringUtils.isNullOrEmpty(bean.getUserName())) {
            String userName = bean.getUserName();
            // The name is not shown as stored but passed through StringUtils.hiddenStr with
            // arguments 1, 0 and null.
            holder.userName.setText(StringUtils.hiddenStr(userName, 1,0,null));
        } else {
            holder.userName.setText("");
        }

        // The level label puts the activity count inside fixed text.
        holder.level.setText(String.format("已通过%s关", bean.getActivityNum()));
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout rankPositionBg;
        ImageView rankPositionImg;
        TextView rankPosition;
        CircleImageView photo;
        TextView userName;
        TextView level;

        public ViewHolder(View itemView) {
            super(itemView);
            rankPositionImg = itemView.findViewById(R.id.item_rank_position_img);
            rankPosition = itemView.findViewById(R.id.item_rank_position);
            photo = itemView.findViewById(R.id.item_rank_user_photo);
            userName = itemView.findViewById(R.id.item_rank_user_name);
            level = itemView.findViewById(R.id.item_rank_user_lv);
            rankPositionBg = itemView.findViewById(R.id.item_rank_position_bg);
        }
    }

    /**
     * Scans the rows in order and compares each row's user id with the stored one; an empty list
     * returns false. It runs only from the constructor, before setMineBean can add anything.
     */
    private boolean checkDataHasSelf() {
        for (int i = 0; i < data.size(); i++) {
            RankingThemeResp.ResultBean.ListBean bean = data.get(i);
            if (bean.getUserId().equals(Prefs.getPrefs().getUserId())) {
                return true;
            }
        }
        return false;
    }

}
