/*
 * Shows the account profile: the app icon, the player ID with a copy button, a guest or platform
 * badge and name, and a menu of user center items. The constructor builds the menu once from the
 * ids registered in CodeRegistry. updateContent refreshes the header from LoginMgr each time the
 * frame is shown or receives data. The menu items for mobile verification and quick-account
 * password change open their frame directly when logged in. Otherwise they set an after-login
 * action in LoginMgr and start a hash-account-id login first.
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
import com.pribevan.mars.view.FrameManager;
import com.pribevan.mars.view.adapter.AccountMenuAdapter;
import com.pribevan.mars.view.adapter.base.ItemViewHolder;
import com.pribevan.mars.view.adapter.base.MenuItemDecoration;
import com.pribevan.mars.view.adapter.base.listener.ItemClickListener;
import com.pribevan.mars.view.adapter.item.PlatformMenuItem;
import com.pribevan.mars.view.adapter.item.UserCenterItem;
import com.pribevan.mars.view.frame.base.BaseFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame class for account management view.
 */
public class AccountManagementFrame extends BaseFrame {

    private ImageView userImage;
    private TextView userNameText;
    private TextView warningText;

    private ImageView downArrow;

    private AccountMenuAdapter menuAdapter = null;

    /**
     * Constructor function.
     *
     * @param data a data object array.
     */
    public AccountManagementFrame(Object[] data) {
        super("view_account_management", data);

        setTitle(UjTools.GetStringResource("title_acc_profile"));

        userImage = (ImageView) findViewByName("imgUser");
        userNameText = (TextView) findViewByName("textUserName");
        warningText = (TextView) findViewByName("textWarningBar");

        downArrow = (ImageView) findViewByName("imgDown");

        userImage.setBackgroundColor(Color.TRANSPARENT);
        // getApplicationIcon throws NameNotFoundException if the package is not found. The
        // exception is only printed, the icon view keeps its layout image and the log line is
        // skipped.
        try {
            ImageView imageView = (ImageView) findViewByName("imgAppIcon");
            imageView.setImageDrawable(MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
            UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName() + " icon: " + MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setTextViewText("textAccountValue", LoginMgr.Instance().GetPlayerID());
        setButtonClickListener("btnCopyAccount", copyAccountClickListener);

        List<UserCenterItem> itemList = new ArrayList<>();
        // Scans ids 0 to 8 and keeps the registered ones in ascending order. For example, with ids
        // 2, 6 and 7 registered, the list holds three items and only the id-7 item has showRight
        // set.
        for (int i = 0; i < 9; i++) {
            if (CodeRegistry.containsManagementId(i)) {
                UserCenterItem item = new UserCenterItem(i);
                if (i == 7) {
                    item.showRight = true;
                }
                itemList.add(item);
            }
        }

        RecyclerView menuList = (RecyclerView) findViewByName("list_menu");

        menuAdapter = new AccountMenuAdapter(MarsMain.Instance().GetContext(), itemList);

        menuAdapter.setOnItemClickListener(menuClickListener);

        // Items get ratio 0.3 in landscape and 0.16 in portrait.
        if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            menuAdapter.setItemRatio(0.3f);
        }
        else {
            menuAdapter.setItemRatio(0.16f);
        }

        menuList.addItemDecoration(new MenuItemDecoration(MarsMain.Instance().GetContext()));
        menuList.setAdapter(menuAdapter);

        menuList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                    // The down arrow stays visible only while the list can scroll further down and
                    // hides once the bottom is reached.
                    downArrow.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
            }
        });

        onShow();
    }

    @Override
    public void onFrameShown() {
        // The show path and the data path run the same refresh, so the header tracks LoginMgr's
        // current binding state.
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

        // An account bound to no platform is shown as a guest with the warning bar. Once bound,
        // the last login platform type chooses the display name and badge, and the warning bar is
        // removed from the layout.
        if (!LoginMgr.Instance().IsBindAnyPlatform()) {
            userImage.setImageDrawable(UjTools.GetImageResource("butn_15_01"));
            userNameText.setText(UjTools.GetStringResource("text_guest"));
            warningText.setVisibility(View.VISIBLE);
        } else {
            UjLog.LogDebug("lastLoginPlatformType : " + LoginMgr.Instance().GetLastLoginPlatformType());
            int platformType = LoginMgr.Instance().GetLastLoginPlatformType();
            userNameText.setText(LoginMgr.Instance().getPlatformDisplayName(platformType));
            userImage.setImageDrawable(UjTools.GetImageResource(PlatformMenuItem.badgeNameFor(platformType)));
            warningText.setVisibility(View.GONE);
        }

        // An empty menu skips the redraw.
        if (menuAdapter != null && menuAdapter.getItemCount() > 0) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    //region Item Click Listener
    private ItemClickListener menuClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, ItemViewHolder holder, int position) {
            // Ignores positions past the current end of the list, such as a click that arrives
            // after the items changed.
            if(position >= menuAdapter.getItemCount()) return;

            switch (menuAdapter.getItem(position).itemType){
                // mobile verification
                case 7:{
                    // When not logged in, this sets the IsUJLoginUI flag and the
                    // mobile-verification action, then starts the hash-account-id login so
                    // LoginMgr can carry out the action afterwards. When logged in, frame 123
                    // opens directly.
                    if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)){
                        LoginMgr.Instance().SetIsUJLoginUI(true);
                        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE);
                        LoginMgr.Instance().LoginByHashAccountId();
                    }
                    else{
                        FrameManager.getInstance().openFrame(123);
                    }
                }break;
                // quick account password change
                case 6:{
                    // Follows the same pattern as case 7, with the quick-account password action
                    // and frame 119 as the direct route.
                    if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)){
                        LoginMgr.Instance().SetIsUJLoginUI(true);
                        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_MODIFY_QUICKACCOUNT_PASSWORD);
                        LoginMgr.Instance().LoginByHashAccountId();
                    }
                    else{
                        FrameManager.getInstance().openFrame(119);
                    }
                }break;
                case 8: {
                    // Opens frame 109 whatever the login state is. Any other item type does
                    // nothing on click.
                    FrameManager.getInstance().openFrame(109);
                }break;
            }
        }
    };
    //endregion

}
