/*
 * Fills a login-menu row with the platform's badge and title; unlike the bind menu's renderer, it
 * hides the link-state label.
 */
package com.pribevan.mars.view.adapter.renderer;

import android.view.View;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.adapter.base.ItemViewHolder;
import com.pribevan.mars.view.adapter.item.PlatformMenuItem;

/**
 * Row of the login menu (LoginMainFrame): platform badge and title.
 */
public class LoginMainMenuAdapter implements ItemRenderer<PlatformMenuItem> {

    @Override
    public void render(ItemViewHolder holder, PlatformMenuItem item) {
        // An unknown type still gets the guest badge from badgeNameFor, next to an empty title.
        holder.iconView.setImageDrawable(UjTools.GetImageResource(item.getBadgeName()));
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleView.setText(item.getTitle());
        holder.stateView.setVisibility(View.GONE);
    }
}
