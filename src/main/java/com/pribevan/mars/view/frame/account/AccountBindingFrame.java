/*
 * Shows which login platforms the current account is linked to and lets the player link or unlink
 * them from a scrolling menu. The constructor finds the header views, fills in the account ID,
 * builds one PlatformMenuItem per registered platform id, wires the adapter, and ends with onShow,
 * which leads to refreshStatus through onFrameShown. A tap on a menu row goes to bindPlatform, or,
 * for an already bound platform, to a confirmation dialog and then unbindPlatform. Both act only
 * on platform types 1 and 3. When the login state is not LOGIN_SUCCESS, they store a pending
 * ActionAfterLogin and call LoginByHashAccountId instead of calling the bind or unbind method
 * directly.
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
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.view.adapter.LoginMenuAdapter;
import com.pribevan.mars.view.adapter.base.ItemViewHolder;
import com.pribevan.mars.view.adapter.base.MenuItemDecoration;
import com.pribevan.mars.view.adapter.base.listener.ItemClickListener;
import com.pribevan.mars.view.adapter.renderer.AccountBindingMenuAdapter;
import com.pribevan.mars.view.adapter.item.PlatformMenuItem;
import com.pribevan.mars.view.frame.base.BaseFrame;

import java.util.ArrayList;
import java.util.List;

public class AccountBindingFrame extends BaseFrame{
    private TextView userNameText;
    private ImageView userImage;
    private TextView warningText;
    private ImageView downArrow;
    /**
     * Stays null until the constructor builds it; refreshStatus checks for null before using it.
     */
    private LoginMenuAdapter adapter = null;
    public AccountBindingFrame(Object[] args){
        super("view_account_binding",args);
        this.setTitle(UjTools.GetStringResource("title_bind_account"));
        userImage = (ImageView) findViewByName("imgUser");
        userNameText = (TextView) findViewByName("textUserName");
        warningText = (TextView) findViewByName("textWarningBar");
        downArrow = (ImageView) findViewByName("imgDown");
        // Clears any background colour so only the drawable chosen in refreshStatus shows.
        userImage.setBackgroundColor(Color.TRANSPARENT);
        // Looks up the launcher icon of this app's own package. On NameNotFoundException the stack
        // trace is printed and imgAppIcon keeps its layout drawable.
        try {
            ImageView imageView = (ImageView)findViewByName("imgAppIcon");
            imageView.setImageDrawable( MarsMain.Instance().GetContext().getPackageManager().getApplicationIcon(MarsMain.Instance().GetContext().getPackageName()));
            UjLog.LogInfo(MarsMain.Instance().GetContext().getPackageName()+" icon: "+MarsMain.Instance().GetContext().getPackageManager().getDefaultActivityIcon().getCurrent().toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The same player ID is what copyAccountListener puts on the clipboard.
        setTextViewText("textAccountValue", LoginMgr.Instance().GetPlayerID());
        setButtonClickListener("btnCopyAccount", copyAccountListener);
        final List<PlatformMenuItem> items = new ArrayList<>();
        // Scans ids 0 to 24 in order and keeps only those CodeRegistry knows. For example, if the
        // registry holds 1, 3 and 9, the menu ends up as [1, 3].
        for(int i=0; i<25; i++){
            // Platform 9 is skipped
            if((i != 9) && CodeRegistry.containsPlatformId(i)){
                items.add(new PlatformMenuItem(i));
            }
        }

        final RecyclerView menuList = (RecyclerView) findViewByName("list_menu");

        // The renderer and click listener are set before attachTo and setAdapter, so rows are laid
        // out with both in place.
        adapter = new LoginMenuAdapter(MarsMain.Instance().GetContext(), items);
        adapter.setRenderer(new AccountBindingMenuAdapter());
        adapter.setOnItemClickListener(itemClickListener);
        adapter.attachTo(menuList);
        // Each row takes 0.3 of the ratio base in landscape and 0.16 otherwise.
        if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            adapter.setItemRatio(0.3f);
        else
            adapter.setItemRatio(0.16f);
        menuList.addItemDecoration(new MenuItemDecoration(MarsMain.Instance().GetContext()));
        menuList.setAdapter(adapter);
        menuList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is true while more rows lie below, so the down arrow
                // hides once the list reaches its end. It changes only on scroll events, so before
                // the first scroll the arrow keeps its layout visibility.
                downArrow.setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Must come last, because onShow runs refreshStatus, which uses the views and the adapter
        // set up above.
        onShow();
    }

    @Override
    public void onFrameShown() {
        this.refreshStatus();
    }

    @Override
    protected void processData(Object[] data) {
        this.refreshStatus();
    }

    /**
     * Called both when the frame is shown and when it receives data. It picks the guest badge and
     * warning when no platform is bound, and otherwise shows the name and badge of the platform
     * last used to log in.
     */
    private void refreshStatus(){
        UjLog.LogDebug(" DoUpdate");
        if(!LoginMgr.Instance().IsBindAnyPlatform()){
            userImage.setImageDrawable(UjTools.GetImageResource("butn_15_01"));
            userNameText.setText(UjTools.GetStringResource("text_guest"));
            warningText.setVisibility(View.VISIBLE);
        }else{
            int platformType = LoginMgr.Instance().GetLastLoginPlatformType();
            userNameText.setText(LoginMgr.Instance().getPlatformDisplayName(platformType));
            userImage.setImageDrawable(UjTools.GetImageResource(PlatformMenuItem.badgeNameFor(platformType)));
            warningText.setVisibility(View.GONE);
        }

        // Redraws every row so the menu matches the binding state just read. An empty adapter is
        // skipped.
        if (adapter != null && adapter.getItemCount() > 0){
            adapter.notifyDataSetChanged();
        }
    }

    View.OnClickListener copyAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UjTools.CopyToClipboard("", LoginMgr.Instance().GetPlayerID(), UjTools.GetStringResource("text_copy_account"));
        }
    };

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, ItemViewHolder itemViewHolder, final int position) {
            // Ignores positions past the end of the list, for example a click that arrives after
            // the list has shrunk.
            if(position >= adapter.getItemCount()){
                return;
            }
            PlatformMenuItem item = adapter.getItem(position);
            final int type = item.type;
            // A bound platform needs the player to confirm before unbindPlatform runs, and
            // cancelling does nothing. An unbound platform is bound right away.
            if (LoginMgr.Instance().IsBindPlatform(type)) {
                UjAlertDialog.Event event = new UjAlertDialog.Event()
                {
                    @Override
                    public void OnConfirm()
                    {
                        unbindPlatform(type);
                    }

                    @Override
                    public void OnCancel()
                    {

                    }
                };
                UjAlertDialog.Instance().Create(UjTools.GetStringResource("user_center_already_linked_msg"), event);
            } else {
                bindPlatform(type);
            }
        }
    };

    /**
     * Only types 1 and 3 are handled. Any other type only writes the debug log.
     * SetIsUJLoginUI(true) is set on both branches before the call to LoginMgr.
     */
    private void bindPlatform(int platform) {
        UjLog.LogDebug("doBindPlatform : " + platform);

        switch (platform) {
            case 1: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByFacebook();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDFACEBOOK);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 3: {
                // Signs out of Google before both the direct bind and the login-first branch.
                GooglePlatform.Instance();
                GooglePlatform.SignOut();

                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByGooglePlay();
                }
                // Not logged in yet: log in first, then bind
                else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDGOOGLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Mirrors bindPlatform, but uses the unbind calls and the UNBIND pending actions. Types other
     * than 1 and 3 do nothing.
     */
    private void unbindPlatform(int platform) {
        UjLog.LogDebug("doUnBindPlatform : " + platform);

        switch (platform) {
            case 1: {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindFacebook();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDFACEBOOK);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 3: {
                GooglePlatform.Instance();
                GooglePlatform.SignOut();

                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS)) {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindGooglePlay();
                } else {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDGOOGLE);

                    LoginMgr.Instance().LoginByHashAccountId();
                }

                break;
            }
            default:
                break;
        }
    }
}
