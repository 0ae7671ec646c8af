/*
 * Stand-in for the TreeRecyclerView library, which no registry serves: shows a tree of items as a
 * flat list, each group followed by its children, honouring each item's span and offsets.
 */
package com.baozi.treerecyclerview.adpater;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.baozi.treerecyclerview.manager.ItemManager;

import java.util.ArrayList;
import java.util.List;

public class TreeRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {
    private List<TreeItem> shown = new ArrayList<>();
    private ItemManager itemManager = new ItemManager(this);

    /**
     * The type is ignored in this stub, so every group always shows all of its children; in the
     * library the type chooses whether groups start opened or closed.
     */
    public TreeRecyclerAdapter(TreeRecyclerType type) {
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    public void setDatas(List<TreeItem> items) {
        shown.clear();
        addAll(items);
        notifyDataSetChanged();
    }

    private void addAll(List<TreeItem> items) {
        for (TreeItem item : items) {
            shown.add(item);
            if (item instanceof TreeItemGroup) {
                addAll(((TreeItemGroup<?>) item).getChild());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return shown.get(position).getLayoutId();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        shown.get(position).onBindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return shown.get(position).getSpanSize(grid.getSpanCount());
                }
            });
        }
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position != RecyclerView.NO_POSITION) {
                    shown.get(position).getItemOffsets(outRect, (RecyclerView.LayoutParams) view.getLayoutParams(), 0);
                }
            }
        });
    }
}
