package com.pribevan.mars.view.frame.account;

import android.view.View;
import android.widget.EditText;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.frame.base.BaseFrame;

/**
 * Frame 103: asks for a new password of a mail account, with the field of
 * MobileMailPlatform.ForgotEmailAccountPassword.
 */
public class MailForgotFrame extends BaseFrame {

    private EditText mailInput = null;

    public MailForgotFrame(Object[] data) {
        super("view_mail_forgot", data);
        setTitle(UjTools.GetStringResource("title_mail_forgot"));

        mailInput = (EditText) findViewByName("ipMail");

        setButtonClickListener("btnSend", sendClickListener);

        onShow();
    }

    @Override
    protected void onFrameShown() {
    }

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MobileMailPlatform.ForgotEmailAccountPassword(mailInput.getText().toString());
            // the platform call clears the login-UI mode (it is the game's call): from a frame the reply goes on in the frames
            LoginMgr.Instance().SetIsUJLoginUI(true);
        }
    };
}
