package com.pribevan.mars.view.adapter.base.listener;

import android.view.View;

import com.pribevan.mars.view.adapter.base.ItemViewHolder;

/**
 * Click on one item of a menu list (MenuAdapter).
 */
public interface ItemClickListener {
    void onItemClick(View view, ItemViewHolder holder, int position);
}
