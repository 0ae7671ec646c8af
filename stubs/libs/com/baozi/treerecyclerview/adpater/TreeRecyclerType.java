/*
 * Stand-in for the TreeRecyclerView library, which no registry serves: how a tree is shown.
 */
package com.baozi.treerecyclerview.adpater;

public enum TreeRecyclerType {
    /**
     * Every group with all of its children below it.
     */
    SHOW_ALL
}
