package com.pribevan.mars.view.adapter.renderer;

import com.pribevan.mars.view.adapter.base.ItemViewHolder;

/**
 * Fills one menu row with an item (MenuAdapter.setRenderer).
 */
public interface ItemRenderer<T> {
    void render(ItemViewHolder holder, T item);
}
