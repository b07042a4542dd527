/*
 * Shows the Facebook share dialog for the link in the "appLinkUrl" extra. It reports the outcome
 * to the game through MarsMain.SendMessage on the Facebook agent channel, tagged with SHARER_API.
 * The dialog's result returns through onActivityResult, which forwards it to the CallbackManager
 * so the registered callback runs, then closes the activity. If the dialog cannot be shown, the
 * activity finishes without sending any message. An exception while building or showing the dialog
 * is reported as an error.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookSharerActivity extends Activity {

	private static FacebookSharerActivity instance;

	CallbackManager callbackManager;
	ShareDialog shareDialog;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        UjLog.LogInfo("Facebook SharingActivity onCreate");
        
        // The application id from FacebookConfig is set before the dialog is created.
        FacebookSdk.setApplicationId(FacebookConfig.appId);
        
        Bundle b = this.getIntent().getExtras();
        String appLinkUrl = b.getString("appLinkUrl");
        
        // Must exist before registerCallback; onActivityResult reuses it to route the dialog
        // result to the callback.
        callbackManager = CallbackManager.Factory.create();
        
        try {
           
           if (ShareDialog.canShow(ShareLinkContent.class)) {
        	      shareDialog = new ShareDialog(FacebookSharerActivity.this);
        	      shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>(){

					@Override
					public void onSuccess(Sharer.Result result) {
						
						// On success the post id travels as the second message argument.
						UjLog.LogInfo("Sharer onSuccess result: "+result.getPostId());
						
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
				                FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, 
				                new String[]{FacebookPlatform.SHARER_API , result.getPostId()});
					}

					@Override
					public void onCancel() {
						
						UjLog.LogInfo("Sharer onCancel");
						
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
								FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, 
								new String[]{FacebookPlatform.SHARER_API});
					}

					@Override
					public void onError(FacebookException error) {
						
						UjLog.LogErr(error.getMessage());
						
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
				                FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, 
				                new String[]{FacebookPlatform.SHARER_API , error.getMessage()});
						
						// An authorization failure also logs the user out, so a later flow starts
						// a fresh login.
						if (error instanceof FacebookAuthorizationException) {
				        	FacebookManager.getInstance().logOut();
						}
					}});
        	      
        	      ShareLinkContent content = new ShareLinkContent.Builder()
                      .setContentUrl(Uri.parse(appLinkUrl))
                      .build();
        	      
        	      shareDialog.show(content);
        	} else finish();
        	
           			
		} catch (Exception e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
	                FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, 
	                new String[]{FacebookPlatform.SHARER_API , e.toString()});
			finish();
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("FacebookSharerActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
       
        // The activity sets no content view of its own, so it finishes as soon as the share result
        // has been forwarded.
        this.finish();
	}


	@Override
    protected void onResume() {
        super.onResume();        
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
