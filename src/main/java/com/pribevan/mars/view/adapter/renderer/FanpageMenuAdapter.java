/*
 * Fills a fan-page row with the icon named for the item's type and with its title, and hides the
 * state label.
 */
package com.pribevan.mars.view.adapter.renderer;

import android.view.View;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.adapter.base.ItemViewHolder;
import com.pribevan.mars.view.adapter.item.FanpageItem;

/**
 * Row of the fan page menu (FanPageFrame): fan page icon and title.
 */
public class FanpageMenuAdapter implements ItemRenderer<FanpageItem> {

    @Override
    public void render(ItemViewHolder holder, FanpageItem item) {
        holder.iconView.setImageDrawable(UjTools.GetImageResource(FanpageItem.iconNameFor(item.type)));
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleView.setText(item.getTitle());
        // Set on every render, since a recycled holder keeps whatever visibility it was last
        // given.
        holder.stateView.setVisibility(View.GONE);
    }
}
