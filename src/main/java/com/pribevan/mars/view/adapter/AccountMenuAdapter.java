/*
 * Binds each user center row itself rather than through a renderer: it hides the icon, sets the
 * title, and gives items with showRight a linked or unlinked state text. Because onBindViewHolder
 * is overridden without calling super, a renderer set on this adapter is never used.
 */
package com.pribevan.mars.view.adapter;

import android.content.Context;
import android.view.View;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.view.adapter.base.ItemViewHolder;
import com.pribevan.mars.view.adapter.base.MenuAdapter;
import com.pribevan.mars.view.adapter.item.UserCenterItem;

import java.util.List;

/**
 * List of user center / account management items: title, and for items with showRight the link state
 * (bind: any platform linked; telephone verify: phone linked).
 */
public class AccountMenuAdapter extends MenuAdapter<UserCenterItem> {

    public AccountMenuAdapter(Context context, List<UserCenterItem> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        UserCenterItem item = getItem(position);
        holder.iconView.setVisibility(View.GONE);
        holder.titleView.setText(item.getTitle());
        if (item.showRight) {
            // Type 7 reads its state from TelephoneVerifyPlatform; every other type reads whether
            // LoginMgr has any platform bound.
            boolean linked = (item.itemType == 7) ? TelephoneVerifyPlatform.Instance().IsBind() : LoginMgr.Instance().IsBindAnyPlatform();
            holder.stateView.setText(UjTools.GetStringResource(linked ? "menu_bind_linked" : "menu_bind_unlinked"));
            holder.stateView.setVisibility(View.VISIBLE);
        } else {
            // Recycled holders keep the visibility set for an earlier item, so the state view must
            // be hidden on rows without showRight.
            holder.stateView.setVisibility(View.GONE);
        }
    }
}
