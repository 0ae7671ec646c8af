/*
 * Stand-in for the TreeRecyclerView library, which no registry serves: changes an adapter's items.
 */
package com.baozi.treerecyclerview.manager;

import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.item.TreeItem;

import java.util.List;

public class ItemManager {
    private TreeRecyclerAdapter adapter;

    public ItemManager(TreeRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    public void replaceAllItem(List<TreeItem> items) {
        adapter.setDatas(items);
    }
}
