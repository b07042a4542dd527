/*
 * Runs a Facebook login asking for extra read or publish permissions, started by
 * FacebookManager.requestMissingPermissions with "type" and "permission" extras and an optional
 * "isLogin" flag. Its callback records the result in FacebookConfig.loginStatus (1 success, 2
 * error, 3 cancel), which releases the LoginTask waiting in FacebookManager. It reports the
 * outcome on the Facebook agent channel and, when isLogin is set, also completes or fails the game
 * login on the Mars agent channel. onActivityResult forwards the login result to the
 * CallbackManager and finishes. If the activity is destroyed without a result, onDestroy pushes a
 * cancelled result through the callback manager and logs out.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameManager;

import java.util.Arrays;

public class RequestExtendedPermissionActivity extends Activity{
	
	private static RequestExtendedPermissionActivity instance;
	
	CallbackManager callbackManager;
	AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;
	/**
	 * Set from the optional "isLogin" extra. When true, the callbacks also send a Mars login
	 * success or error.
	 */
	boolean loginRequested = false;
	/**
	 * Becomes true in onActivityResult. onDestroy uses it to tell a normal finish from one with no
	 * login result.
	 */
	private Boolean resultDelivered = false;
	
	public static RequestExtendedPermissionActivity getInstance(){
    	
    	if(instance == null){
    		
    		instance = new RequestExtendedPermissionActivity();
    	}
    	
    	return instance;
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        UjLog.LogInfo("Facebook ExtendedPermission Activity onCreate");
        
        // getInstance returns this activity here because instance was just assigned. The trackers
        // it creates therefore belong to this activity and are stopped in onDestroy.
        getInstance().initFacebookSdk();
        
        Bundle b = this.getIntent().getExtras();
        String[] permission = null;
        int type = b.getInt("type");
        permission = b.getStringArray("permission");
        if (b.containsKey("isLogin")) {
            loginRequested = b.getBoolean("isLogin");
        }
        

        callbackManager = CallbackManager.Factory.create();
        
        // Without permissions, no login starts and no callback is registered.
        if (permission == null) {
        	UjLog.LogErr("Facebook Login Need Permissions");
        	return;
    	}
        
        UjLog.LogInfo("permissions : " + Arrays.toString(permission));
        
        // 1: read permissions, 2: publish permissions
        if(type == 1)
        {
        	LoginManager.getInstance().logInWithReadPermissions(
			         this, 
			         Arrays.asList(permission));
        }
        else if(type == 2)
        {
        	LoginManager.getInstance().logInWithPublishPermissions(
        			RequestExtendedPermissionActivity.this, 
			         Arrays.asList(permission));
        }
        
        // The callback is registered after the login call. The result reaches it only later, when
        // onActivityResult forwards it.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
   		 @Override
   		    public void onSuccess(LoginResult loginResult) {
   		      UjLog.LogInfo("Facebook LoginResult: " + loginResult.toString());
   		      UjLog.LogInfo("Facebook UserId: " + loginResult.getAccessToken().getUserId());
   		      
   		      // Stores the signed-in token and profile before loginStatus becomes 1, so a waiting
   		      // onAfter can read them.
   		      FacebookManager.getInstance().storeSignedInUser();
   		      UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());
   		      FacebookConfig.loginStatus = 1;
   		      
   		      MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
   	                	  FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, 
   	                	  new String[]{FacebookPlatform.REQUEST_PERMISSION_API , loginResult.getAccessToken().getUserId()});
   		      
   		      //繼續登入
		      if(loginRequested)
		      {
		    	  // Continuing the game login reuses the token, session and pass key LoginMgr
		    	  // already holds and sends them as the Mars success message. It then shows a
		    	  // toast and sends frame message 0.
		    	  String accessToken = LoginMgr.Instance().GetAccessToken();
		    	  String loginSession = LoginMgr.Instance().GetLoginSession();
		    	  String passKey = LoginMgr.Instance().GetPassKey();
		    	  
		    	  MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
	    	  			MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, 
                		new String[]{accessToken, loginSession, passKey});
		    	  
		    	  UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
		    	  
		    	  FrameManager.getInstance().sendFrameMessage(0, null); 
		      }
   		    }

   		    @Override
   		    public void onCancel() {
   		    	
   		    	UjLog.LogInfo("ExtendedPermission onCancel");
   		    	
   		    	WaitProgress.Instance().DismissProgress();
   		    	UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
   		    	
   		    	MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
   	                	  FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, 
   	                	  new String[]{FacebookPlatform.REQUEST_PERMISSION_API});
   		    	
   		    	// 3 marks a cancel and ends any FacebookManager wait loop.
   		    	FacebookConfig.loginStatus = 3;
   		    	
   		    	//繼續登入
			      if(loginRequested)
			      {
			    	  // When continuing a login, a cancel is reported to the Mars agent as an
			    	  // error with code "31", the same as in onError.
			    	  MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
		    	  			MarsPlatform.MARS_PLATFORM_MSG_ERROR,
	                		new String[]{"31"});
			      }
   		    }

   		    @Override
   		    public void onError(FacebookException error) {
   		    	
   		    	UjLog.LogErr(error.getMessage());
   		    	WaitProgress.Instance().DismissProgress();
   		    	MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
   	                			FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, 
   	                  	  		new String[]{FacebookPlatform.REQUEST_PERMISSION_API , error.getMessage()});
   		    	
   		    	// 2 marks an error and ends any FacebookManager wait loop.
   		    	FacebookConfig.loginStatus = 2;
   		    	
   		    	//繼續登入
			      if(loginRequested)
			      {
			    	  MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
		    	  			MarsPlatform.MARS_PLATFORM_MSG_ERROR,
	                		new String[]{"31"});
			      }
   		    	
   		    	// An authorization failure while a token is still present logs the user out.
   		    	if (error instanceof FacebookAuthorizationException) {
   		    		
		        	if (AccessToken.getCurrentAccessToken() != null) {
		        		UjLog.LogErr("自動登出");
		        		FacebookManager.getInstance().logOut();
		        	}
		        }
   		    }
   		});
    } 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("RequestExtendedPermissionActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Set after forwarding, so onDestroy does not push a second, cancelled result.
        resultDelivered = true;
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
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		// The trackers exist even when onCreate returned early, because initFacebookSdk runs
		// before the extras are checked.
		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();
	
		// No result came back: report a cancel to the callback and log out
		if (!resultDelivered) {
			// Hands the callback manager a cancelled result with no data under this fixed request
			// code, then logs out.
			callbackManager.onActivityResult(64206, Activity.RESULT_CANCELED, null);
			FacebookManager.getInstance().logOut();
		}
	}
    
    /**
     * Sets the app id and creates profile and token trackers that only log changes, starting each
     * only if it is not already tracking. Any exception is printed, and completion is still
     * logged.
     */
    public void initFacebookSdk() 
    {
        try 
        {
        	FacebookSdk.setApplicationId(FacebookConfig.appId);
        	
        	profileTracker = new ProfileTracker() {
 		        @Override
 		        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
 		           
 		        	UjLog.LogInfo("[FacebookLoginActivity] onCurrentProfileChanged");
 		        	
 		        }
 		    };
		    
		    accessTokenTracker = new AccessTokenTracker() {
 		        @Override
 		        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
 		        	UjLog.LogInfo("[FacebookLoginActivity] onCurrentAccessTokenChanged");
 		        }
 		    };
		    if(profileTracker.isTracking() == false)
		    {
		    	profileTracker.startTracking();
		    }
		    if(accessTokenTracker.isTracking() == false)
		    {
		    	accessTokenTracker.startTracking();
		    }
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
        
        UjLog.LogInfo("Inited_FacebookSDK");
    }
}
