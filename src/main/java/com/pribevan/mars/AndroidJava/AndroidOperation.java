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
  private final MyHandler _Handler = new MyHandler(this);
  
  @Override
  public void SendMessage(String platformId, String command, String[] params) {
    if (!MarsDefine.SendMessages)
      return; 
    // dispatch the command to the platform selected by its id
    switch (platformId) {
      case "0":
        PermissionManager.Instance().DoMessageProcess(command, params);
        return;
      case "1":
        MarsPlatform.Instance().DoMessageProcess(command, params);
        return;
      case "2":
        GooglePlatform.Instance().DoMessageProcess(command, params);
        return;
      case "4":
        FacebookPlatform.Instance().DoMessageProcess(command, params);
        return;
      case "7":
        TelephoneVerifyPlatform.Instance().DoMessageProcess(command, params);
        return;
      case "8":
        InstagramPlatform.Instance().DoMessageProcess(command, params);
        return;
      case "9":
        MobileMailPlatform.Instance().DoMessageProcess(command, params);
        return;
      case "10":
        return;
      case "11":
        TelephoneLoginPlatform.Instance().DoMessageProcess(command, params);
        return;
      case "12":
        ExtendedPlatform.Instance().DoMessageProcess(command, params);
        return;
      default:
        return;
    } 
  }
  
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
