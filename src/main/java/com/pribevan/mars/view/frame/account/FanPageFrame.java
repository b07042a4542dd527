/*
 * Shows the fan page list under the same account header as the profile frame: the app icon, the
 * player ID with a copy button, and a guest or platform badge. The list holds one item for each
 * fan page id from 0 to 2 that has a URL in CodeRegistry. Tapping an item opens that URL, titled
 * with user center item 3. updateContent refreshes the header from LoginMgr on every show and on
 * new data. The scroll listener keeps the down arrow in step with whether more rows lie below.
 */
package com.pribevan.mars.view.frame.account;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.CodeRegistry;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.adapter.FanPageAdapter;
import com.pribevan.mars.view.adapter.base.ItemViewHolder;
import com.pribevan.mars.view.adapter.base.MenuItemDecoration;
import com.pribevan.mars.view.adapter.base.listener.ItemClickListener;
import com.pribevan.mars.view.adapter.renderer.FanpageMenuAdapter;
import com.pribevan.mars.view.adapter.item.FanpageItem;
import com.pribevan.mars.view.adapter.item.UserCenterItem;
import com.pribevan.mars.view.frame.base.BaseFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame class for fan page view.
 */
public class FanPageFrame extends BaseFrame {

    private ImageView userImage;
    private TextView userNameText;
    private TextView warningText;

    private ImageView downArrow;

    private FanPageAdapter fanPageAdapter;

    /**
     * Constructor function.
     *
     * @param data a data object array.
     */
    public FanPageFrame(Object[] data) {
        super("view_fanpage", data);
        setTitle(UjTools.GetStringResource("title_fan_page"));

        userImage = (ImageView) findViewByName("imgUser");
        userNameText = (TextView) findViewByName("textUserName");
        warningText = (TextView) findViewByName("textWarningBar");

        downArrow = (ImageView) findViewByName("imgDown");

        userImage.setBackgroundColor(Color.TRANSPARENT);
        // If getApplicationIcon throws NameNotFoundException, the exception is only printed, the
        // icon keeps its layout image and the log line is skipped.
        try {
            ImageView imageView = (ImageView) findViewByName("imgAppIcon");
            imageView.setImageDrawable(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
            UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setTextViewText("textAccountValue", LoginMgr.Instance().GetPlayerID());
        setButtonClickListener("btnCopyAccount", copyAccountClickListener);

        List<FanpageItem> itemList = new ArrayList<>();
        // Positions and types can differ. For example, if only ids 0 and 2 have URLs, the items at
        // positions 0 and 1 have types 0 and 2.
        for (int i = 0; i < 3; i++)
            if(CodeRegistry.hasFanPageUrl(i))
                itemList.add(new FanpageItem(i));

        RecyclerView menuList = (RecyclerView) findViewByName("list_menu");

        fanPageAdapter = new FanPageAdapter(MarsMain.Instance().GetContext(), itemList);

        // The renderer and click listener are set on the adapter before it is attached to the
        // list.
        fanPageAdapter.setRenderer(new FanpageMenuAdapter());
        fanPageAdapter.setOnItemClickListener(fanPageClickListener);
        fanPageAdapter.attachTo(menuList);

        // Items get ratio 0.3 in landscape and 0.16 in portrait.
        if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            fanPageAdapter.setItemRatio(0.3f);
        }
        else {
            fanPageAdapter.setItemRatio(0.16f);
        }

        menuList.addItemDecoration(new MenuItemDecoration(MarsMain.Instance().GetContext()));
        menuList.setAdapter(fanPageAdapter);

        menuList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);



                    // The down arrow shows only while more rows lie below.
                    downArrow.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
            }
        });

        onShow();
    }

    @Override
    public void onFrameShown() {
        updateContent();
    }

    @Override
    protected void processData(Object[] data) {
        updateContent();
    }

    View.OnClickListener copyAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Copy to clipboard
            UjTools.CopyToClipboard("", LoginMgr.Instance().GetPlayerID(), UjTools.GetStringResource("text_copy_account"));
        }
    };

    private void updateContent() {
        UjLog.LogDebug(" DoUpdate");

        // An account bound to no platform is shown as a guest with the warning bar. Otherwise the
        // last login platform type chooses the name and the icon via FanpageItem.iconNameFor, and
        // the warning bar is removed from the layout.
        if (!LoginMgr.Instance().IsBindAnyPlatform()) {
            userImage.setImageDrawable(UjTools.GetImageResource("butn_15_01"));
            userNameText.setText(UjTools.GetStringResource("text_guest"));
            warningText.setVisibility(View.VISIBLE);
        } else {
            int platformType = LoginMgr.Instance().GetLastLoginPlatformType();
            userNameText.setText(LoginMgr.Instance().getPlatformDisplayName(platformType));
            userImage.setImageDrawable(UjTools.GetImageResource(FanpageItem.iconNameFor(platformType)));
            warningText.setVisibility(View.GONE);
        }

        // An empty list skips the redraw.
        if (fanPageAdapter != null && fanPageAdapter.getItemCount() > 0) {
            fanPageAdapter.notifyDataSetChanged();
        }
    }

    //region Item Click Listener
    private ItemClickListener fanPageClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, ItemViewHolder holder, int position) {
            // Ignores positions past the current end of the list.
            if(position >= fanPageAdapter.getItemCount()) return;

            FanpageItem item = fanPageAdapter.getItem(position);
            // open the registered URL for the item type, titled with user center item 3
            switch (item.type){
                case 0:{
                    MarsPlatform.OpenURL(CodeRegistry.getFanPageUrls().get(0), true, new UserCenterItem(3).getTitle());
                }break;
                case 1:
                case 2:{
                    MarsPlatform.OpenURL(CodeRegistry.getFanPageUrls().get(item.type), true, new UserCenterItem(3).getTitle());
                }break;
            }
        }
    };
    //endregion

}
