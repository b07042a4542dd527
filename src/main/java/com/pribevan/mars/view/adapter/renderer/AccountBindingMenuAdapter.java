/*
 * Fills a bind-menu row with the platform's badge and title, plus a state label saying whether
 * LoginMgr reports the platform as bound.
 */
package com.pribevan.mars.view.adapter.renderer;

import android.view.View;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.adapter.base.ItemViewHolder;
import com.pribevan.mars.view.adapter.item.PlatformMenuItem;

/**
 * Row of the bind menu (AccountBindingFrame): platform badge, title and whether the platform is linked.
 */
public class AccountBindingMenuAdapter implements ItemRenderer<PlatformMenuItem> {

    @Override
    public void render(ItemViewHolder holder, PlatformMenuItem item) {
        holder.iconView.setImageDrawable(UjTools.GetImageResource(item.getBadgeName()));
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleView.setText(item.getTitle());
        // The bound state is read from LoginMgr only when the row is rendered, so the label
        // changes only when the list renders that row again.
        holder.stateView.setText(UjTools.GetStringResource(
                LoginMgr.Instance().IsBindPlatform(item.type) ? "menu_bind_linked" : "menu_bind_unlinked"));
        holder.stateView.setVisibility(View.VISIBLE);
    }
}
