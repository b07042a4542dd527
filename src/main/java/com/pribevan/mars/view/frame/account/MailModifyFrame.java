package com.pribevan.mars.view.frame.account;

import android.view.View;
import android.widget.EditText;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.frame.base.BaseFrame;

/**
 * Frame 105: changes the password of a mail account, with the fields of
 * MobileMailPlatform.ModifyEmailAccountPassword.
 */
public class MailModifyFrame extends BaseFrame {

    private EditText mailInput = null;
    private EditText passwordInput = null;
    private EditText newPasswordInput = null;

    public MailModifyFrame(Object[] data) {
        super("view_mail_modify", data);
        setTitle(UjTools.GetStringResource("title_mail_modify"));

        mailInput = (EditText) findViewByName("ipMail");
        passwordInput = (EditText) findViewByName("ipPwd");
        newPasswordInput = (EditText) findViewByName("ipNewPwd");

        setButtonClickListener("btnSend", sendClickListener);

        onShow();
    }

    @Override
    protected void onFrameShown() {
    }

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MobileMailPlatform.ModifyEmailAccountPassword(mailInput.getText().toString(), passwordInput.getText().toString(), newPasswordInput.getText().toString());
            // the platform call clears the login-UI mode (it is the game's call): from a frame the reply goes on in the frames
            LoginMgr.Instance().SetIsUJLoginUI(true);
        }
    };
}
