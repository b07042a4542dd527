package com.pribevan.mars.view.frame.account;

import android.view.View;
import android.widget.EditText;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.frame.base.BaseFrame;

/**
 * Frame 102: logs in with a mail account, with the fields of MobileMailPlatform.LoginEmailAccount;
 * data[0], when a caller passes it, is the account to fill in.
 */
public class MailLoginFrame extends BaseFrame {

    private EditText mailInput = null;
    private EditText passwordInput = null;

    public MailLoginFrame(Object[] data) {
        super("view_mail_login", data);
        setTitle(UjTools.GetStringResource("title_mail_login"));

        mailInput = (EditText) findViewByName("ipMail");
        passwordInput = (EditText) findViewByName("ipPwd");

        if (data != null && data.length > 0) {
            mailInput.setText((String) data[0]);
        }

        setButtonClickListener("btnSend", sendClickListener);

        onShow();
    }

    @Override
    protected void onFrameShown() {
    }

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MobileMailPlatform.LoginEmailAccount(mailInput.getText().toString(), passwordInput.getText().toString());
            // the platform call clears the login-UI mode (it is the game's call): from a frame the reply goes on in the frames
            LoginMgr.Instance().SetIsUJLoginUI(true);
        }
    };
}
