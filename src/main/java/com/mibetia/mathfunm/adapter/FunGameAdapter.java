/*
 * Binds a list of theme records into a RecyclerView grid. The tablet check in App picks the item
 * layout and the column count. The constructor fixes the usable width and columnCount once, and
 * onBindViewHolder reuses them to size each background image request. Binding also fills the
 * title, detail and level texts and forwards row taps to the listener set through
 * setOnClassItemClickListener. The list is kept by reference, so changes to it appear only after
 * the caller notifies the adapter.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.base.App;
import com.mibetia.mathfunm.model.ThemeListResp;
import com.mibetia.mathfunm.util.DensityUtil;
import com.mibetia.mathfunm.util.TextViewUtil;
import com.mibetia.mathfunm.view.ImageTextView;

import java.util.List;

/**
 * Adapter for the theme grid. Image size comes from the display width minus side padding, divided
 * by columnCount, the number of columns.
 */
public class FunGameAdapter extends RecyclerView.Adapter<FunGameAdapter.ViewHolder> implements Filterable {

    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnItemClickListener<ThemeListResp.ResultBean> itemClickListener;
    private Context context;
    private List<ThemeListResp.ResultBean> data;
    /**
     * Display width in pixels minus side padding, computed once at construction, so a later size
     * change is not picked up.
     */
    private int width;
    private int columnCount = 2;

    public FunGameAdapter(Context context, List<ThemeListResp.ResultBean> data) {
        this.context = context;
        this.data = data;
        // Tablets get 40dp of side padding and three columns, phones 20dp and two. Example: on a
        // 1080px phone where dip2px(20) gives 60px, width becomes 1020 with two columns.
        if (App.isTabletDevice()){
            width = DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(40);
            columnCount = 3;
        }else {
            width = DensityUtil.getDisplayWidth(context) - DensityUtil.dip2px(20);
            columnCount = 2;
        }
    }

    public void setOnClassItemClickListener(OnItemClickListener<ThemeListResp.ResultBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // This repeats the constructor's tablet check, so the inflated layout matches the chosen
        // column count. The view is inflated with no parent, so the root's layout_ attributes from
        // XML are not applied and RecyclerView assigns default params.
        if (App.isTabletDevice()){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_fun_game, null);
        }else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_fun_game_phone, null);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ThemeListResp.ResultBean bean = data.get(position);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvDescription.setText(bean.getDetail());
        holder.itvLevel.setText(String.format("%s关", bean.getActivityNum()));

        TextViewUtil.bold(holder.tvTitle);
        TextViewUtil.bold(holder.itvLevel);

        // Decodes the image at one column's width and a height of that width divided by 1.4. With
        // width 1020 and two columns that is 510 by (int)(1020 / 2.8) = 364 pixels.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(width / columnCount,(int) (width / (columnCount * 1.4f)));

        // Every row loads the same fixed address, whatever bean is bound.
        Glide.with(context)
                .load("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1605693583547&di=011d46af4e098b3b38793c159ad65001&imgtype=0&src=http%3A%2F%2Fa4.att.hudong.com%2F27%2F67%2F01300000921826141299672233506.jpg")
                .apply(options)
                .into(holder.imgBg);

        // The listener receives the position and bean captured at this bind. Rebinding the holder
        // replaces the previous listener.
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks the child views up once per holder. The ids are resolved the same way in both the
     * phone and tablet layouts.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout flContainer;
        private ImageView imgBg;
        private ImageView report;
        private TextView tvTitle;
        private TextView tvDescription;
        private ImageTextView itvLevel;


        public ViewHolder(View view) {
            super(view);
            imgBg = view.findViewById(R.id.item_fun_game_img);
            report = view.findViewById(R.id.item_fun_game_report);
            tvTitle = view.findViewById(R.id.item_fun_game_title);
            tvDescription = view.findViewById(R.id.item_fun_game_description);
            flContainer = view.findViewById(R.id.item_fun_game_fl);
            itvLevel = view.findViewById(R.id.item_fun_game_level);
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
