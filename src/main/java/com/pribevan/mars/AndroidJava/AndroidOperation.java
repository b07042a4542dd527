/*
 * Routes a command and its parameters to one platform handler, chosen by a platform id string.
 * Each handler is reached through its Instance() singleton and receives the command and params
 * unchanged. All routing is switched off while MarsDefine.SendMessages is false. Unknown ids and
 * the real-time voice id are dropped silently. Each instance also creates a Handler subclass that
 * holds it only weakly.
 */
package com.pribevan.mars.AndroidJava;

import android.os.Handler;
import android.os.Message;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.ExtendedPlatform;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.TelephoneLoginPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

import java.lang.ref.WeakReference;

public class AndroidOperation extends OperationBase {
  /**
   * The no-argument Handler constructor binds to the looper of the constructing thread, so the
   * thread that creates an AndroidOperation must have a looper or construction throws.
   */
  private final MyHandler _Handler = new MyHandler(this);
  
  @Override
  public void SendMessage(String platformId, String command, String[] params) {
    // SendMessages is a public static field, so any code can change it at run time, and while it
    // is false every call returns here.
    if (!MarsDefine.SendMessages)
      return; 
    // dispatch the command to the platform selected by its id
    switch (platformId) {
      case PERMISSIONMANARGER_AGENT:
        PermissionManager.Instance().DoMessageProcess(command, params);
        return;
      case PLATFORM_MARS_AGENT:
        MarsPlatform.Instance().DoMessageProcess(command, params);
        return;
      case PLATFORM_GOOGLE_AGENT:
        GooglePlatform.Instance().DoMessageProcess(command, params);
        return;
      case PLATFORM_FACEBOOK_AGENT:
        FacebookPlatform.Instance().DoMessageProcess(command, params);
        return;
      case PLATFORM_TELEPHONE_VERIFY_AGENT:
        TelephoneVerifyPlatform.Instance().DoMessageProcess(command, params);
        return;
      case PLATFORM_INSTAGRAM_AGENT:
        InstagramPlatform.Instance().DoMessageProcess(command, params);
        return;
      case PLATFORM_MOBILEMAIL_AGENT:
        MobileMailPlatform.Instance().DoMessageProcess(command, params);
        return;
      // This id is accepted but reaches no handler.
      case PLATFORM_REAL_TIME_VOICE_AGENT:
        return;
      case PLATFORM_TELEPHONE_LOGIN_AGENT:
        TelephoneLoginPlatform.Instance().DoMessageProcess(command, params);
        return;
      case PLATFORM_EXTENDED_AGENT:
        ExtendedPlatform.Instance().DoMessageProcess(command, params);
        return;
      default:
        return;
    } 
  }
  
  /**
   * A static nested class carries no implicit reference to the outer object, and the weak
   * reference lets the operation be collected while messages are still queued; get() then returns
   * null.
   */
  private static class MyHandler extends Handler {
    private final WeakReference<AndroidOperation> mAndroidOperation;
    
    public MyHandler(AndroidOperation operation) {
      this.mAndroidOperation = new WeakReference<AndroidOperation>(operation);
    }
    
    @Override
    public void handleMessage(Message message) {
      AndroidOperation androidOperation = this.mAndroidOperation.get();
    }
  }
}
