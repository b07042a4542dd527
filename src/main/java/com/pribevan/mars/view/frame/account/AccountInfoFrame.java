/*
 * Shows the new player ID and its one-click password, offers a screenshot of them, and hands the
 * login result to the game. The password comes from args[0] when args has an element, and
 * otherwise from LoginMgr. Back and close buttons are hidden and isBackEnabled returns false. The
 * start button sends the access token, session and pass key as a success message through MarsMain,
 * then sends frame message 0, the same message the base frames' close paths send. The screenshot
 * button checks storage permissions first, explains why they are needed in a dialog, and requests
 * them only after the player confirms.
 */
package com.pribevan.mars.view.frame.account;

import android.Manifest;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameManager;
import com.pribevan.mars.view.frame.base.BaseFrame;

public class AccountInfoFrame extends BaseFrame {
    private TextView accountText = null;
    private TextView passwordText = null;
    private TextView warningText = null;
    private Button screenshotButton = null;
    String password = null;

    public AccountInfoFrame(Object[] args) {
        super("view_account_info", args);

        // args[0] must be non-null when present, since toString is called on it.
        if (args != null && args.length > 0) {
            password = args[0].toString();
        }

        accountText = (TextView) findViewByName("textAccountValue");
        passwordText = (TextView) findViewByName("textPwdValue");
        warningText = (TextView) findViewByName("textWarnMsg");
        // The warning stays visible only for accounts with no platform bound.
        if (LoginMgr.Instance().IsBindAnyPlatform()) {
            warningText.setVisibility(View.INVISIBLE);
        }
        setButtonClickListener("btnStartGame", startGameListener);
        screenshotButton = (Button) findViewByName("btnScreenshot");
        screenshotButton.setOnClickListener(screenshotListener);
        screenshotButton.setEnabled(true);
        accountText.setText(LoginMgr.Instance().GetPlayerID());
        // A password passed in args wins over the one kept in LoginMgr.
        passwordText.setText(password != null ? password : LoginMgr.Instance().GetOneClickPassword());
        setBackButtonVisibility(View.INVISIBLE);
        setCloseButtonVisibility(View.INVISIBLE);
        setTitle(UjTools.GetStringResource("main_quick_login"));
        onShow();
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onRelease() {
        // Drops the text views and the password. warningText and screenshotButton stay referenced.
        accountText = null;
        passwordText = null;
        password = null;
    }

    @Override
    public void onFrameShown() {
        // Clears the static flag each time this frame is shown.
        LoginMgr.ShowSuccessFrame = false;
    }

    @Override
    public void onHide() {
    }

    View.OnClickListener startGameListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The receiver gets the three values in the order access token, login session, pass
            // key.
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                    MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
                    new String[]{
                            LoginMgr.Instance().GetAccessToken(), LoginMgr.Instance().GetLoginSession(),
                            LoginMgr.Instance().GetPassKey()});
            UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
            FrameManager.getInstance().sendFrameMessage(0, null);
        }
    };

    View.OnClickListener screenshotListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            requestScreenshotPermission(permissions);
        }
    };

    /**
     * Runs on the UI thread because every path may disable the button or open a dialog. Below
     * Android M the storage permissions are not checked at runtime, so the screenshot is taken at
     * once. After any successful screenshot the button is disabled, so one screenshot is taken per
     * frame instance.
     */
    public void requestScreenshotPermission(final String[] permissions) {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    UjTools.Screenshot("", false);
                    screenshotButton.setEnabled(false);
                    UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                    return;
                } else if (PermissionManager.Instance().CheckPermissions(permissions)) {
                    UjTools.Screenshot("", false);
                    screenshotButton.setEnabled(false);
                    UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                } else {
                    // Called by PermissionManager with the request result. On a grant it takes the
                    // screenshot. On a denial it offers to open the system permission settings. On
                    // a cancel it only logs.
                    PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks() {
                        @Override
                        public void OnConfirm(String[] permissions) {
                            UjLog.LogInfo("permission request OnConfirm");
                            UjTools.Screenshot("", false);
                            screenshotButton.setEnabled(false);
                            UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                        }

                        @Override
                        public void OnDenied(String[] permissions) {
                            UjAlertDialog.Event event = new UjAlertDialog.Event() {
                                @Override
                                public void OnConfirm() {
                                    PermissionManager.Instance().OpenPermissionSetting();
                                }

                                @Override
                                public void OnCancel() {
                                }
                            };
                            UjAlertDialog.Instance().Create(UjTools.GetStringResource("gotopermissionsetting"), event);
                        }

                        @Override
                        public void OnCancel(String[] permissions) {
                            UjLog.LogInfo("permission request OnCancel");
                        }
                    };
                    // Shows the "needpermission" explanation first, and the system request starts
                    // only when the player confirms it. Cancelling leaves the button enabled so
                    // the player can try again.
                    if (!PermissionManager.Instance().CheckPermissions(permissions)) {
                        UjAlertDialog.Event event = new UjAlertDialog.Event() {
                            @Override
                            public void OnConfirm() {
                                PermissionManager.Instance().RequestPermissions(permissions, callbacks, true);
                            }

                            @Override
                            public void OnCancel() {
                            }
                        };
                        UjAlertDialog.Instance().Create(UjTools.GetStringResource("needpermission"), event);
                    } else {
                        UjTools.Screenshot("", false);
                        screenshotButton.setEnabled(false);
                        UjTools.SafeToast(UjTools.GetStringResource("warning_msg"));
                    }
                }
            }
        });
    }

    @Override
    protected void processData(Object[] data) {

    }
}
