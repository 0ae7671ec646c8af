/*
 * Stand-in for the TreeRecyclerView library, which no registry serves: one item of a tree list.
 */
package com.baozi.treerecyclerview.item;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import com.baozi.treerecyclerview.base.ViewHolder;

public abstract class TreeItem<D> {
    private D data;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public abstract int getLayoutId();

    public abstract void onBindViewHolder(ViewHolder holder);

    /**
     * The space around this item in the list; none unless overridden.
     */
    public void getItemOffsets(Rect outRect, RecyclerView.LayoutParams lp, int margin) {
    }

    /**
     * How many of the grid's spans this item takes; the whole row unless overridden.
     */
    public int getSpanSize(int maxSpan) {
        return maxSpan;
    }
}
