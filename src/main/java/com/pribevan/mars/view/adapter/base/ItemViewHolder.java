package com.pribevan.mars.view.adapter.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.common.utils.UjTools;

/**
 * The views of one menu row (layout view_item_menu): icon, title and a state text on the right.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView titleView;
    public TextView stateView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) findViewByName("imgItemIcon");
        titleView = (TextView) findViewByName("textItemTitle");
        stateView = (TextView) findViewByName("textItemState");
    }

    private View findViewByName(String name) {
        return itemView.findViewById(UjTools.GetResourceId("id", name));
    }
}
