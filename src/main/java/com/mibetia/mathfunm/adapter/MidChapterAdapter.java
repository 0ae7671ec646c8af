/*
 * Binds chapter records into a RecyclerView using one item layout, with three columns on tablets
 * and a single column on phones. The constructor fixes width and columnCount. onBindViewHolder
 * uses them to size the background image request and the expandable description. The image address
 * is the web server address from Prefs joined to the bean's backgroundImg path. Row taps go to the
 * listener set through setOnClassItemClickListener.
 */
package com.mibetia.mathfunm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.model.ChapterListResp;
import com.mibetia.mathfunm.util.DensityUtil;
import com.mibetia.mathfunm.util.Prefs;
import com.mibetia.mathfunm.util.TextViewUtil;
import com.mibetia.mathfunm.view.ImageTextView;

import java.util.List;

public class MidChapterAdapter extends RecyclerView.Adapter<MidChapterAdapter.ViewHolder> implements Filterable {

    private OnItemClickListener<ChapterListResp.ResultBean> itemClickListener;
    private Context context;
    private List<ChapterListResp.ResultBean> data;
    private int width;
    private int columnCount = 2;

    public MidChapterAdapter(Context context, List<ChapterListResp.ResultBean> data) {
        this.context = context;
        this.data = data;
        // With a single column on phones, each image and description spans the full padded width.
        // Example: a 1080px display where dip2px(20) gives 60px yields width 1020 and one column.
        if (App.isTabletDevice()){
            width = DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(40);
            columnCount = 3;
        }else {
            width = DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(20);
            columnCount = 1;
        }
    }

    public void setOnClassItemClickListener(OnItemClickListener<ChapterListResp.ResultBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both device kinds inflate item_fun_game; only the sizes and margins set during binding
        // differ. The null parent means the root's XML layout_ attributes are not applied.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fun_game, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChapterListResp.ResultBean bean = data.get(position);
        holder.tvTitle.setText(bean.getTitle());
        holder.itvLevel.setText(String.format("%s关", bean.getActivityNum()));

        TextViewUtil.bold(holder.tvTitle);
        TextViewUtil.bold(holder.itvLevel);

        // A height ratio of 1.8 gives flatter images than the theme grid. On the phone example the
        // size is 1020 wide and (int)(1020 / 1.8) = 566 high; a tablet width of 1520 gives 506 by
        // 281.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(width / columnCount,(int) (width / (columnCount * 1.8f)));
        // The server address and the relative path are joined with a slash. An empty backgroundImg
        // yields the server address followed by a slash.
        String imageUrl =  Prefs.getPrefs().getWebServerUrl() + "/" + bean.getBackgroundImg();
        Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .into(holder.imgBg);
        // Each bind replaces the image's layout params with new wrap-content params and a bottom
        // margin of 105dp on tablet or 80dp on phone. Because the params are new each time, any
        // size or gravity set on this view in XML is dropped.
        if (App.isTabletDevice()){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,0,0,DensityUtil.dip2px(105));
            holder.imgBg.setLayoutParams(params);
        }else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,0,0,DensityUtil.dip2px(80));
            holder.imgBg.setLayoutParams(params);
        }



        // Captures this bind's position and bean for the listener; without a listener, taps do
        // nothing.
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, bean);
            }
        });

        // Hands the expandable text the remark and the column width in pixels. This lets it lay
        // out its collapsed lines for this reused row without waiting for its own measured width.
        holder.tvDescription.updateForRecyclerView(bean.getRemark(), width / columnCount);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the child views of item_fun_game. The description id is read as an ExpandableTextView,
     * so in that layout the id must belong to that type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgBg;
        private ImageView report;
        private TextView tvTitle;
        private ExpandableTextView tvDescription;
        private ImageTextView itvLevel;
        private LinearLayout llDes;


        public ViewHolder(View view) {
            super(view);
            imgBg = view.findViewById(R.id.item_fun_game_img);
            report = view.findViewById(R.id.item_fun_game_report);
            tvTitle = view.findViewById(R.id.item_fun_game_title);
            tvDescription = view.findViewById(R.id.item_fun_game_description);
            itvLevel = view.findViewById(R.id.item_fun_game_level);
            llDes = view.findViewById(R.id.chapter_desc_ll);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                return null;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            }
        };
    }

    public interface OnItemClickListener<T> {

        void onItemClick(int position, T model);

        void onReportClick(int position, T model);
    }
}
