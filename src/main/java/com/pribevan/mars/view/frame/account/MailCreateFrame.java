package com.pribevan.mars.view.frame.account;

import android.view.View;
import android.widget.EditText;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.frame.base.BaseFrame;

/**
 * Frame 101: creates a mail account, with the fields of MobileMailPlatform.CreateEmailAccount.
 */
public class MailCreateFrame extends BaseFrame {

    private EditText mailInput = null;
    private EditText passwordInput = null;

    public MailCreateFrame(Object[] data) {
        super("view_mail_create", data);
        setTitle(UjTools.GetStringResource("title_mail_create"));

        mailInput = (EditText) findViewByName("ipMail");
        passwordInput = (EditText) findViewByName("ipPwd");

        setButtonClickListener("btnSend", sendClickListener);

        onShow();
    }

    @Override
    protected void onFrameShown() {
    }

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MobileMailPlatform.CreateEmailAccount(mailInput.getText().toString(), passwordInput.getText().toString());
            // the platform call clears the login-UI mode (it is the game's call): from a frame the reply goes on in the frames
            LoginMgr.Instance().SetIsUJLoginUI(true);
        }
    };
}
