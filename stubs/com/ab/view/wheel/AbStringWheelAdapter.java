/*
 * Stand-in for the com.ab (AndBase) string wheel adapter, written for this project.
 */
package com.ab.view.wheel;

import java.util.List;

/** Wheel items from a list of strings; a null list has no items. */
public class AbStringWheelAdapter implements AbWheelAdapter {

    private final List<String> items;

    public AbStringWheelAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < getItemsCount() ? items.get(index) : null;
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            String item = items.get(i);
            if (item != null) {
                max = Math.max(max, item.length());
            }
        }
        return max;
    }
}
