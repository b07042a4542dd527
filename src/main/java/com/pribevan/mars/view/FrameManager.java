/*
 * Singleton frame manager that maps numeric frame ids to concrete frame classes and routes posted
 * messages to handlers. In createFrame several ids share one class: 3 and 4 both give a WebFrame,
 * and 1 and 109 a LoginMainFrame. sendFrameMessage wraps string parameters in a MsgBody and posts
 * them to the base class's handler. The message type then selects an entry in messageHandlers: 0
 * closes all frames, 1 refreshes them, and 2 does nothing.
 */
package com.pribevan.mars.view;

import android.os.Message;

import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.core.view.FrameManager.MessageHandler;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.view.frame.WebFrame;
import com.pribevan.mars.view.frame.account.AccountBindingFrame;
import com.pribevan.mars.view.frame.account.AccountInfoFrame;
import com.pribevan.mars.view.frame.account.AccountLoginFrame;
import com.pribevan.mars.view.frame.account.AccountManagementFrame;
import com.pribevan.mars.view.frame.account.ChangePasswordFrame;
import com.pribevan.mars.view.frame.account.FanPageFrame;
import com.pribevan.mars.view.frame.account.LoginMainFrame;
import com.pribevan.mars.view.frame.account.MailCreateFrame;
import com.pribevan.mars.view.frame.account.MailForgotFrame;
import com.pribevan.mars.view.frame.account.MailLoginFrame;
import com.pribevan.mars.view.frame.account.MailModifyFrame;
import com.pribevan.mars.view.frame.account.PhoneVerifyFrame;
import com.pribevan.mars.view.frame.account.ReadmeFrameView;
import com.pribevan.mars.view.frame.account.UserCenterFrameView;
import com.pribevan.mars.view.frame.account.WebViewFrame;

public class FrameManager extends com.pribevan.mars.core.view.FrameManager {

    private static FrameManager instance = null;
    /**
     * Created on first call; the constructor is public, so other instances can also be built
     * directly.
     */
    public static FrameManager getInstance(){
        if (instance == null)
           instance = new FrameManager();
        return instance;
    }

    public FrameManager(){
        // These indices are the message types given to sendFrameMessage. The handler fields are
        // initialized before this constructor body runs, so none of the entries is null.
        messageHandlers[0] = closeAllListener;
        messageHandlers[1] = refreshListener;
        messageHandlers[2] = emptyListener;
    }

    @Override
    public FrameBase createFrame(int frameId, Object[] data) {
        FrameBase frame = null;
        // Ids without a case, such as 2 or 106, match nothing and return null, so callers must
        // handle a missing frame.
        switch (frameId) {
            case 3:
            case 4:
                frame = new WebFrame(data);
                break;
            case 1:
            case 109:
                frame = new LoginMainFrame(data);
                break;
            case 110:
                frame = new AccountInfoFrame(data);
                break;
            case 111:
                frame = new UserCenterFrameView(data);
                break;
            case 108:
            case 114:
                frame = new AccountLoginFrame(data);
                break;
            case 115:
                frame = new ReadmeFrameView(data);
                break;
            case 119:
                frame = new ChangePasswordFrame(data);
                break;
            case 120:
                frame = new WebViewFrame(data);
                break;
            case 121:
                frame = new AccountManagementFrame(data);
                break;
            case 122:
                frame = new AccountBindingFrame(data);
                break;
            case 123:
                frame = new PhoneVerifyFrame(data);
                break;
            case 124:
                frame = new FanPageFrame(data);
                break;
            case 101:
                frame = new MailCreateFrame(data);
                break;
            case 102:
                frame = new MailLoginFrame(data);
                break;
            case 103:
            case 104:
                frame = new MailForgotFrame(data);
                break;
            case 105:
                frame = new MailModifyFrame(data);
                break;
        }
        return frame;
    }

    public void sendFrameMessage(int messageType, String[] paramArray){
        MsgBody dataObj = new MsgBody(paramArray);
        // obtainMessage sets what to messageType and obj to the MsgBody. sendToTarget only queues
        // it, so the handler runs later on the handler's thread, not during this call.
        Message msg = getHandler().obtainMessage(messageType, dataObj);
        msg.sendToTarget();
    }

    // The login menu is opened over another frame (change-account items), not from the login entry
    public boolean isChangingAccount() {
        // Whether other frames sit behind the current one is decided entirely by the base class's
        // back-frame state.
        return hasBackFrames();
    }

    MessageHandler closeAllListener = new MessageHandler() {
        @Override
        public void onMessage(MsgBody bodyData) {
            closeAll();
        }
    };

    MessageHandler refreshListener = new MessageHandler() {
        @Override
        public void onMessage(MsgBody bodyData) {
            refreshFrames();
        }
    };

    /**
     * Type 2 is accepted and consumed without any effect.
     */
    MessageHandler emptyListener = new MessageHandler() {
        @Override
        public void onMessage(MsgBody bodyData) {
        }
    };
}
