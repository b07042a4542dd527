package com.pribevan.mars.view.adapter;

import android.content.Context;

import com.pribevan.mars.view.adapter.base.MenuAdapter;
import com.pribevan.mars.view.adapter.item.FanpageItem;

import java.util.List;

/**
 * List of fan pages; rows drawn by the renderer the frame sets.
 */
public class FanPageAdapter extends MenuAdapter<FanpageItem> {

    public FanPageAdapter(Context context, List<FanpageItem> items) {
        super(context, items);
    }
}
