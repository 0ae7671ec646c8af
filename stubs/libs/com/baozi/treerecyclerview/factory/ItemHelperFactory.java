/*
 * Stand-in for the TreeRecyclerView library, which no registry serves: makes items from data.
 */
package com.baozi.treerecyclerview.factory;

import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemHelperFactory {

    @SuppressWarnings("unchecked")
    public static TreeItem createItem(Object data, Class<? extends TreeItem> itemClass) {
        try {
            TreeItem item = itemClass.newInstance();
            item.setData(data);
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The parent is ignored in this stub, so no item made here knows its group; the library
     * records the parent group on each item it creates.
     */
    public static List<TreeItem> createItems(List<?> list, Class<? extends TreeItem> itemClass, TreeItemGroup parent) {
        List<TreeItem> items = new ArrayList<>();
        if (list != null) {
            for (Object data : list) {
                items.add(createItem(data, itemClass));
            }
        }
        return items;
    }
}
