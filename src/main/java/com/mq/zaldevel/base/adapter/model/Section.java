/*
 * Groups Items under a headerId; the item list stays null until the first addItem call creates it.
 */
package com.mq.zaldevel.base.adapter.model;

import java.util.ArrayList;
import java.util.List;

public class Section {
    public int headerId = 0;
    public List<Item> items = null;

    public Section(int headerId) {
        this.headerId = headerId;
    }

    public void addItem(Item item) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items.add(item);
    }
}
