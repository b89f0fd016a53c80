/*
 * A list row holding an index and an isLast flag, false until set.
 */
package com.mq.zaldevel.base.adapter.model;

public class Item {
    public int index = 0;
    public boolean isLast = false;

    public Item(int index) {
        this.index = index;
    }
}
