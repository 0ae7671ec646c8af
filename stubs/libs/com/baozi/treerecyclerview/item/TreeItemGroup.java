/*
 * Stand-in for the TreeRecyclerView library, which no registry serves: an item with children.
 */
package com.baozi.treerecyclerview.item;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeItemGroup<D> extends TreeItem<D> {
    private List<TreeItem> child = new ArrayList<>();

    @Override
    public void setData(D data) {
        super.setData(data);
        child = initChild(data);
    }

    public List<TreeItem> getChild() {
        return child;
    }

    protected abstract List<TreeItem> initChild(D data);
}
