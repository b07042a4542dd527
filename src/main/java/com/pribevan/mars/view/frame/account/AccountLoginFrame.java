/*
 * Shows a login form for a player ID and password, checks both fields and passes them to LoginMgr
 * to log in by player ID. The constructor looks up the views, styles both inputs, fills in the
 * account from the data array and wires up the send and show-password buttons. The static
 * passwordVisible flag controls password masking. The toggle listener flips it and onFrameShown
 * reapplies it, so all instances share one visibility state. When login info already exists, the
 * login runs only after the user confirms a dialog that clears it.
 */
package com.pribevan.mars.view.frame.account;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameManager;
import com.pribevan.mars.view.frame.base.BaseFrame;

/**
 * Frame class for account login view.
 */
public class AccountLoginFrame extends BaseFrame {

    private AppCompatTextView accountTitleText = null;
    private AppCompatTextView passwordTitleText = null;
    private EditText accountInput = null;
    private EditText passwordInput = null;
    /**
     * Static, so the choice outlives this frame and the next instance picks it up in onFrameShown.
     */
    private static boolean passwordVisible = false;
    /**
     * Static and overwritten only when a frame is built with data.
     */
    private static String presetAccount= "";
    private Button showPasswordButton = null;


    /**
     * Constructor function.
     *
     * @param data a data object array.
     */
    public AccountLoginFrame(Object[] data) {
        super("view_account_login", data);
        UjLog.LogErr("!!!!! InputFrameView construct ");
        setTitle(UjTools.GetStringResource("title_acc_login"));

        accountTitleText = (AppCompatTextView) findViewByName("textAccountTitle");
        passwordTitleText = (AppCompatTextView) findViewByName("textPwdTitle");

        showPasswordButton = (Button) findViewByName("btn_show_password");
        // The button is optional in the layout. Without it, the password keeps the masked input
        // type set below and cannot be toggled.
        if(showPasswordButton != null)
            showPasswordButton.setOnClickListener(togglePasswordListener);

        accountInput = (EditText) findViewByName("ipAccount");
        accountInput.setTypeface(Typeface.MONOSPACE);
        accountInput.setHintTextColor(Color.LTGRAY);
        // Wraps the layout's hint in two small tags, so Html.fromHtml renders it two steps
        // smaller. The concatenation turns the hint into plain text first.
        accountInput.setHint(Html.fromHtml("<small><small>"+ accountInput.getHint()+"</small></small>"));

        passwordInput = (EditText) findViewByName("ipPwd");
        passwordInput.setTypeface(Typeface.MONOSPACE);
        passwordInput.setHintTextColor(Color.LTGRAY);
        // The field always starts with input type 129, the value used while passwordVisible is
        // false, even if the shared flag is true. onFrameShown brings the field in line with the
        // flag.
        passwordInput.setInputType(129);
        passwordInput.setHint(Html.fromHtml("<small><small>"+ passwordInput.getHint()+"</small></small>"));

        if (data != null && data.length > 0) {
            // data[0] must be a String; any other type fails the cast with ClassCastException. A
            // null or empty array leaves the field as the layout set it.
            presetAccount = (String)data[0];
            accountInput.setText(presetAccount);
        }

        setButtonClickListener("btnSend", loginClickListener);

        onShow();
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onRelease() {
        accountInput = null;
        passwordInput = null;
    }

    @Override
    public void onFrameShown() {
        // Applies the shared flag without flipping it. When false, the button gets butn_40 and the
        // field gets type 129; when true, it gets butn_39 and type 145.
        if(showPasswordButton != null) {
            if(!passwordVisible) {
                showPasswordButton.setBackgroundResource(UjTools.GetResourceId("drawable", "butn_40"));
                passwordInput.setTypeface(Typeface.MONOSPACE);
                passwordInput.setHintTextColor(Color.LTGRAY);
                passwordInput.setInputType(129);
            }else {
                showPasswordButton.setBackgroundResource(UjTools.GetResourceId("drawable", "butn_39"));
                passwordInput.setTypeface(Typeface.MONOSPACE);
                passwordInput.setHintTextColor(Color.LTGRAY);
                passwordInput.setInputType(145);
            }
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    protected void processData(Object[] data) {

    }

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both values are read up front, so the dialog callback below can capture them as
            // final copies.
            final String account = accountInput.getText().toString();
            final String password = passwordInput.getText().toString();

            // The account is checked first. If both fields are bad, only the account-format toast
            // appears and nothing is sent.
            if (!UjTools.CheckPlayerIdFormat(account)) {
                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
                return;
            }

            if (!UjTools.CheckPasswordFormat(password)) {
                UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
                return;
            }

            // Saved login info must be cleared before a new login, so this path goes through a
            // confirmation dialog. Cancelling leaves everything as it was.
            if(LoginMgr.Instance().HasInfoForLogin()) {
                UjAlertDialog.Event event = new UjAlertDialog.Event() {
                    @Override
                    public void OnConfirm() {
                        LoginMgr.Instance().ClearMarsInfoForLogin();
                        LoginMgr.Instance().LoginByPlayerIDWithPassword(account, password);
                    }

                    @Override
                    public void OnCancel() {
                    }
                };

                // The dialog text depends on binding. An account bound to no platform gets the
                // switch-account warning and a bound one gets the clear-login-info message. Both
                // confirm through the same event.
                if(!LoginMgr.Instance().IsBindAnyPlatform()){
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("switch_account_warning_content"), event);
                }else {
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), event);
                }
            }
            else {
                LoginMgr.Instance().LoginByPlayerIDWithPassword(account, password);
            }
        }
    };

    /**
     * Goes back to the previous frame when login info exists, otherwise opens the platform login
     * panel.
     */
    private View.OnClickListener openAccountPanelListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Did login
            if (LoginMgr.Instance().HasInfoForLogin()) {
                FrameManager.getInstance().popBackFrame();
            }
            else {
                MarsPlatform.OpenLoginAccountPanel();
            }
        }
    };

    private View.OnClickListener switchAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FrameManager.getInstance().sendFrameMessage(0, null);
        }
    };

    private View.OnClickListener togglePasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(showPasswordButton != null) {
                // Flips the shared flag before applying the new look, so a masked field becomes
                // visible on the first tap.
                passwordVisible = !passwordVisible;
                if(!passwordVisible) {
                    showPasswordButton.setBackgroundResource(UjTools.GetResourceId("drawable", "butn_40"));
                    passwordInput.setTypeface(Typeface.MONOSPACE);
                    passwordInput.setHintTextColor(Color.LTGRAY);
                    passwordInput.setInputType(129);
                }else {
                    showPasswordButton.setBackgroundResource(UjTools.GetResourceId("drawable", "butn_39"));
                    passwordInput.setTypeface(Typeface.MONOSPACE);
                    passwordInput.setHintTextColor(Color.LTGRAY);
                    passwordInput.setInputType(145);
                }
            }
        }
    };
}
