/*
 * Shows the account page: an avatar, a display name, the player ID with a copy button, the app
 * icon, and a menu whose entries CodeRegistry chooses. A menu click routes by item type to another
 * frame or to a platform panel. The busy flag blocks further clicks until onFrameShown clears it,
 * except for types 2, 4 and 5, which clear it at once. refreshUserInfo runs on each show and on
 * processData. It switches between a guest view with a warning bar and the bound platform's name
 * and badge.
 */
package com.pribevan.mars.view.frame.account;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.CodeRegistry;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.FrameManager;
import com.pribevan.mars.view.frame.base.BaseFrame;
import com.pribevan.mars.view.adapter.AccountMenuAdapter;
import com.pribevan.mars.view.adapter.item.PlatformMenuItem;
import com.pribevan.mars.view.adapter.item.UserCenterItem;
import com.pribevan.mars.view.adapter.base.ItemViewHolder;
import com.pribevan.mars.view.adapter.base.MenuItemDecoration;
import com.pribevan.mars.view.adapter.base.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class UserCenterFrameView extends BaseFrame
{
    private ImageView avatarView;
    private TextView userNameText;
    private ImageView scrollDownIcon;
    private TextView warningBar;
    /**
     * Set by every menu click. It is cleared in onFrameShown, and also right after types 2, 4 and
     * 5 are handled.
     */
    private boolean busy = false;
    private AccountMenuAdapter menuAdapter = null;

    /**
     * Copies the current player ID to the clipboard, passing the text_copy_account string
     * resource.
     */
    private View.OnClickListener copyAccountListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            UjTools.CopyToClipboard("", LoginMgr.Instance().GetPlayerID(), UjTools.GetStringResource("text_copy_account"));
        }
    };

    public UserCenterFrameView(Object[] arg)
    {
        super("view_user_center", arg);
        setTitle(UjTools.GetStringResource("title_user_center"));

        avatarView = (ImageView) findViewByName("imgUser");
        userNameText = (TextView)findViewByName("textUserName");
        warningBar = (TextView)findViewByName("textWarningBar");
        scrollDownIcon = (ImageView)findViewByName("imgDown");

        avatarView.setBackgroundColor(Color.TRANSPARENT);
        // getApplicationIcon throws NameNotFoundException when the package can't be found. That
        // exception is caught and printed, and the icon view is left unchanged.
        try
        {
            ImageView imgAppIcon = (ImageView) findViewByName("imgAppIcon");
            imgAppIcon.setImageDrawable(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
            UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The player ID is set only here; refreshUserInfo does not update this field.
        setTextViewText("textAccountValue", LoginMgr.Instance().GetPlayerID());
        setButtonClickListener("btnCopyAccount", copyAccountListener);

        // 讓 CodeRegistry 決定秀哪些選項
        List<UserCenterItem> allItems = new ArrayList<>();
        // Checks menu IDs 0 to 8 and adds only those CodeRegistry contains, in ID order. Items of
        // type 0 also get showRight set.
        for (int id = 0; id < 9; id++) {
            if (CodeRegistry.containsMenuId(id)) {
                UserCenterItem item = new UserCenterItem(id);
                if (item.itemType == 0){
                    item.showRight = true;
                }
                allItems.add(item);
            }
        }

        menuAdapter = new AccountMenuAdapter(MarsMain.Instance().GetContext(), allItems);
        menuAdapter.setOnItemClickListener(menuItemListener);
        // The landscape orientation uses an item ratio of .3; any other orientation uses .16.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            menuAdapter.setItemRatio(.3f);
        } else {
            menuAdapter.setItemRatio(.16f);
        }

        RecyclerView rv = (RecyclerView)findViewByName("list_menu");
        rv.addItemDecoration(new MenuItemDecoration(MarsMain.Instance().GetContext()));
        rv.setAdapter(menuAdapter);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
            }

            // 這個 callback 回傳 recycler view 是否有捲動與捲動的距離
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                if (rv.canScrollVertically(1)){
                    // Recycler view 還可以繼續捲動，顯示下捲箭頭
                    scrollDownIcon.setVisibility(View.VISIBLE);
                } else {
                    // Recycler view 已經捲到底，隱藏下捲箭頭
                    scrollDownIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        this.onShow();
    }

    private ItemClickListener menuItemListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, ItemViewHolder holder, int position) {
            // While busy is set, clicks are ignored, which stops a double tap from opening the
            // same frame twice.
            if (busy){
                return;
            }

            busy = true;
            UserCenterItem item = menuAdapter.getItem(position);
            // A type without a case here (for example 6 or 7) does nothing, and busy stays set
            // until onFrameShown.
            switch (item.itemType) {
                case 0: {
                    FrameManager.getInstance().openFrame(122);
                    break;
                }
                case 1: {
                    FrameManager.getInstance().openFrame(121);
                    break;
                }
                case 2: {
                    MarsPlatform.OpenNewsPanel();
                    break;
                }
                case 3: {
                    // The fan-page panel opens only when FAN_PAGE_URL is empty and CodeRegistry
                    // has fan-page URLs. In every other case FAN_PAGE_URL is opened, titled with
                    // item 3's title.
                    if (MarsDefine.FAN_PAGE_URL.isEmpty() && CodeRegistry.getFanPageUrls().size() > 0){
                        MarsPlatform.OpenFanPagePanel();
                    } else {
                        MarsPlatform.OpenURL(MarsDefine.FAN_PAGE_URL, true, new UserCenterItem(3).getTitle());
                    }
                    break;
                }
                case 4: {
                    // Not logged in: a hash-account login starts, with custom service queued as
                    // the action afterwards. Logged in: the web page opens with the shown user
                    // name and "5".
                    if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                        LoginMgr.Instance().SetIsUJLoginUI(true);
                        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_CUSTOM_SERVICE);
                        LoginMgr.Instance().LoginByHashAccountId();
                    } else {
                        PribevanPlatform.StartUJWeb((String) userNameText.getText(), "", "5", "");
                    }
                    break;
                }
                case 5: {
                    MarsPlatform.OpenFaqPanel();
                    break;
                }
                case 8: {
                    FrameManager.getInstance().openFrame(109);
                    break;
                }
            }
            // news, report and FAQ may open no frame of their own (web token, log in first): the menu stays usable
            if (item.itemType == 2 || item.itemType == 4 || item.itemType == 5) busy = false;
        }
    };

    /**
     * Guest: the avatar, name and warning bar are shown whenever no platform is bound.
     */
    private void refreshUserInfo()
    {
        //未登入可以聯繫客服,綁帳號跳出警告
        if(!LoginMgr.Instance().IsBindAnyPlatform())
        {
            avatarView.setImageDrawable(UjTools.GetImageResource("butn_15_01"));
            userNameText.setText(UjTools.GetStringResource("text_guest"));
            warningBar.setVisibility(View.VISIBLE);
        }
        else
        {
            UjLog.LogDebug("lastLoginPlatformType : " + LoginMgr.Instance().GetLastLoginPlatformType());
            // Bound: the name and badge come from the last login platform type, and the warning
            // bar is hidden.
            int platformType = LoginMgr.Instance().GetLastLoginPlatformType();
            userNameText.setText(LoginMgr.Instance().getPlatformDisplayName(platformType));
            avatarView.setImageDrawable(UjTools.GetImageResource(PlatformMenuItem.badgeNameFor(platformType)));
            warningBar.setVisibility(View.GONE);
        }

        // Rows are redrawn only when the adapter exists and has items.
        if (menuAdapter != null && menuAdapter.getItemCount() > 0){
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFrameShown() {
        busy = false;
        refreshUserInfo();
    }

    @Override
    protected void processData(Object[] arg){
        refreshUserInfo();
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }
}
