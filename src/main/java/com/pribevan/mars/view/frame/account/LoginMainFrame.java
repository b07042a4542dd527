/*
 * Shows the main login screen. A large quick-login button is bound to one platform type, and a
 * scrolling list holds the other registered platform types. The constructor chooses the
 * quick-login type, builds the list without it and sets up orientation-specific sizing and scroll
 * arrows. Every login path goes through confirmAndLogin. It logs in at once when no login info is
 * saved; otherwise it asks for confirmation and clears the saved info first. loginByType then sets
 * the progress message and calls the matching LoginMgr login.
 */
package com.pribevan.mars.view.frame.account;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.CodeRegistry;
import com.pribevan.mars.LanguageDefine;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.view.FrameManager;
import com.pribevan.mars.view.adapter.LoginMenuAdapter;
import com.pribevan.mars.view.adapter.base.listener.ItemClickListener;
import com.pribevan.mars.view.adapter.base.ItemViewHolder;
import com.pribevan.mars.view.adapter.renderer.LoginMainMenuAdapter;
import com.pribevan.mars.view.adapter.item.PlatformMenuItem;
import com.pribevan.mars.view.frame.base.BaseFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame class for login main view.
 */
public class LoginMainFrame extends BaseFrame {

    private RecyclerView menuList;
    /**
     * Default quick-login type. The constructor switches it to 9 when type 3 is not registered,
     * and setQuickLoginMenu overwrites it.
     */
    private int currentMenuId = 3;
    private Button quickLoginButton = null;
    private Button switchAccountButton = null;
    private AppCompatTextView quickLoginText = null;

    private LoginMenuAdapter menuAdapter = null;

    /**
     * Orientation at construction time. The scroll listener compares against it because only this
     * orientation's arrows are looked up.
     */
    int orientation = 0;
    ImageView leftArrow;
    ImageView rightArrow;
    ImageView downArrow;



    /**
     * Constructor function.
     *
     * @param data a data object array.
     */
    public LoginMainFrame(Object[] data) {
        super("view_login_main", data);

        menuList = (RecyclerView) findViewByName("list_menu");

        quickLoginText = (AppCompatTextView) findViewByName("textQuickLogin");
        quickLoginButton = (Button) findViewByName("btnQuickLogin");
        // quick login uses type 3 when available, otherwise type 9
        if (!CodeRegistry.containsPlatformId(3))
            currentMenuId = 9;
        setQuickLoginMenu(currentMenuId);

        switchAccountButton = (Button) findViewByName("btnSwitchAccount");
        switchAccountButton.setOnClickListener(switchAccountClickListener);
        // ORs the underline flag into the existing paint flags, so the other flags are kept.
        switchAccountButton.setPaintFlags(switchAccountButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // For English, Japanese and Korean, the label is squeezed to 90% width.
        if (UjTools.GetSDKLanguage() == LanguageDefine.English || UjTools.GetSDKLanguage() == LanguageDefine.Japanese || UjTools.GetSDKLanguage() == LanguageDefine.Korean) {
            switchAccountButton.setTextScaleX(0.9f);
        }

        if (!FrameManager.getInstance().isChangingAccount()) {
            setTitle(UjTools.GetStringResource("main_title"));
        } else {
            setTitle(UjTools.GetStringResource("main_changeaccount"));
        }

        List<PlatformMenuItem> itemList = new ArrayList<>();
        // Type 9 goes first when it is registered and is not the quick-login type. The loop then
        // adds the other registered types from 0 to 24 in ascending order, skipping the
        // quick-login type and 9. For example, registering 1, 3 and 9 gives quick login 3 and list
        // [9, 1]. Registering 1 and 9 without 3 gives quick login 9 and list [1].
        if (CodeRegistry.containsPlatformId(9) &&
            currentMenuId != 9)
            itemList.add(new PlatformMenuItem(9));
        for (int i = 0; i < 25; i++) {
            if( i != currentMenuId &&
                CodeRegistry.containsPlatformId(i) &&
                i != 9 )
                itemList.add(new PlatformMenuItem(i));
        }

        menuAdapter = new LoginMenuAdapter(MarsMain.Instance().GetContext(), itemList);
        menuAdapter.setRenderer(new LoginMainMenuAdapter());

        // Landscape uses an item width ratio of 0.22 with left and right arrows, and portrait uses
        // an item ratio of 0.6 with a down arrow. The arrows of the other orientation stay null.
        if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            menuAdapter.setItemWidthRatio(0.22f);
            leftArrow = (ImageView)findViewByName("imgLeft");
            rightArrow = (ImageView)findViewByName("imgRight");
        }
        else {
            menuAdapter.setItemRatio(0.6f);
            downArrow = (ImageView)findViewByName("imgDown");
        }
        menuAdapter.setOnItemClickListener(menuClickListener);
        menuList.setAdapter(menuAdapter);

        menuList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Returns early when the orientation differs from the one recorded at
                // construction, since the arrows for the new orientation were never looked up.
                if(orientation != UjTools.getOrientation()) return;

                if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    // The right arrow shows while more items lie to the right. The left arrow
                    // shows once the list has scrolled away from its start.
                    rightArrow.setVisibility(recyclerView.canScrollHorizontally(1) ? View.VISIBLE : View.INVISIBLE);
                    leftArrow.setVisibility(recyclerView.canScrollHorizontally(-1) ? View.VISIBLE : View.INVISIBLE);
                }
                else {
                    downArrow.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });

        orientation = UjTools.getOrientation();

        onShow();
    }

    @Override
    public void onFrameShown() {
        // The back button is visible only when login info exists and the account is being changed.
        // Otherwise it is hidden but keeps its space.
        setBackButtonVisibility(LoginMgr.Instance().HasInfoForLogin() && FrameManager.getInstance().isChangingAccount() ? View.VISIBLE : View.INVISIBLE);
    }

    private void setQuickLoginMenu(final int menuId) {
        // Records the type before the constructor builds the menu list, which leaves this type
        // out.
        this.currentMenuId = menuId;
        PlatformMenuItem item = new PlatformMenuItem(menuId);
        quickLoginText.setCompoundDrawablesRelativeWithIntrinsicBounds(UjTools.GetImageResource(item.getBadgeName()), null, null, null);
        if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            // Negative padding pulls the badge onto the text: -10 in landscape and -20 in
            // portrait.
            quickLoginText.setCompoundDrawablePadding(-10);
        }
        else {
            quickLoginText.setCompoundDrawablePadding(-20);
        }

        quickLoginText.setText(item.getTitle());
        // The listener captures menuId, so this button keeps starting this type even if
        // currentMenuId changes later.
        quickLoginButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                confirmAndLogin(menuId);
            }
        });
    }

    private void confirmAndLogin(final int menuId) {
        // With no saved login info, the chosen login starts at once.
        if(!LoginMgr.Instance().HasInfoForLogin()) {
            loginByType(menuId);
            return;
        }

        UjAlertDialog.Event event = new UjAlertDialog.Event() {
            @Override
            public void OnConfirm() {
                // Hides the back button once the saved info is cleared, matching onFrameShown,
                // which shows it only while login info exists. Cancelling does nothing.
                LoginMgr.Instance().ClearMarsInfoForLogin();
                setBackButtonVisibility(View.INVISIBLE);

                loginByType(menuId);
            }

            @Override
            public void OnCancel() {
            }
        };

        // An account bound to no platform gets the switch-account warning, and a bound one gets
        // the clear-login-info message.
        if(!LoginMgr.Instance().IsBindAnyPlatform()){
            UjAlertDialog.Instance().Create(UjTools.GetStringResource("switch_account_warning_content"), event);
        }else {
            UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), event);
        }
    }

    View.OnClickListener quickLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Always uses type 9, whatever currentMenuId holds.
            confirmAndLogin(9);
        }
    };

    View.OnClickListener switchAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens frame 114.
            FrameManager.getInstance().openFrame(114);
        }
    };

    @Override
    public void onHide() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    protected void processData(Object[] data) {

    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    //region Item Click Listener
    private ItemClickListener menuClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, ItemViewHolder holder, int position) {
            // The item's type, not its position, chooses the login.
            PlatformMenuItem item = menuAdapter.getItem(position);
            int type = item.type;
            confirmAndLogin(type);
        }
    };
    //endregion

    private void loginByType(int type) {
        // 1: Facebook, 3: Google Play, 9: one-click login
        switch (type) {
            // The MarsDefine.USE_PRIBEVAN_FACEBOOK flag chooses between the two login calls for
            // type 1.
            case 1: {
                // Each handled type sets the progress message before it starts its login.
                WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
                if(MarsDefine.USE_PRIBEVAN_FACEBOOK)
                    LoginMgr.Instance().LoginByPribevanFacebook();
                else
                    LoginMgr.Instance().LoginByFacebook();
            }
            break;

            case 3: {
                WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
                LoginMgr.Instance().LoginByGooglePlay();
            }
            break;

            // Type 6 and any type not listed start no login and set no progress message.
            case 6: {
            }
            break;

            case 9: {
                WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
                LoginMgr.Instance().LoginByOneClickV2(109);
            }
            break;
        }

    }

}
