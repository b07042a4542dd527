package com.pribevan.mars.view.adapter;

import android.content.Context;

import com.pribevan.mars.view.adapter.base.MenuAdapter;
import com.pribevan.mars.view.adapter.item.PlatformMenuItem;

import java.util.List;

/**
 * List of platforms (login menu, bind menu); rows drawn by the renderer the frame sets.
 */
public class LoginMenuAdapter extends MenuAdapter<PlatformMenuItem> {

    public LoginMenuAdapter(Context context, List<PlatformMenuItem> items) {
        super(context, items);
    }
}
