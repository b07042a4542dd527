/*
 * Drives Facebook login, permission requests, sharing, friend and request lists, and app-event
 * logging by starting dedicated activities on the UI thread. It coordinates with those activities
 * through the shared FacebookConfig.loginStatus flag. Four public flows wrap three LoginStep
 * callbacks in a LoginTask. onPreExecute resets the flag to 0 and runs onBefore; the worker thread
 * runs onBackground, which starts a login or permission request and then polls every 10 ms until
 * the flag leaves 0 (1 success, 2 error, 3 cancel); onAfter then acts on the flag before it is
 * cleared again. The event-logging methods do nothing until initAppEventLogger has created the
 * logger.
 */
package com.pribevan.mars.facebook;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.GraphApi.FacebookRequestList;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.Arrays;

public class FacebookManager 
{
    private static FacebookManager instance;
    /**
     * Holds the last image given to sharePhoto, whose launch intent carries an empty extras
     * bundle, so the image is not part of the intent itself.
     */
    public static byte[] sharePhotoBytes;
    
    public static FacebookManager getInstance()
    {
        if(instance == null)
        {
            instance = new FacebookManager();
        }
        
        return instance;
    }
    
    /**
     * When a live token already exists, it skips the UI and dispatches the session at once.
     * Otherwise it clears the old login and opens FacebookLoginActivity, and the worker thread
     * waits until loginStatus leaves 0.
     */
    public void loginThenRun(final String[] permissions, final int platform)
    {
     	LoginStep action = new LoginStep()
    	{
			@Override
			public void onBefore()
			{
				// onBefore runs after onPreExecute has reset the flag, so setting 1 here sticks
				// and lets the polling loop in onBackground exit immediately.
				if(isLoggedIn())
				{
					FacebookConfig.loginStatus = 1;
					
					// Builds token, user id, name and a 960x960 picture URI joined by commas. With
					// no current profile the last three fields are empty, so a token T gives
					// "T,,,".
					String snsSession = AccessToken.getCurrentAccessToken().getToken() 
	    							   + "," + ((Profile.getCurrentProfile() != null)?(Profile.getCurrentProfile().getId()):("")) 
	    							   + "," + ((Profile.getCurrentProfile() != null)?(Profile.getCurrentProfile().getName()):("")) 
	    							   + "," + ((Profile.getCurrentProfile() != null)?(Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString()):(""));
	    				
					LoginMgr.Instance().RequestDispatcherSns(platform, snsSession);
				}
				else
				{
					// The expired token is cleared before a fresh login activity is started.
					FacebookManager.this.logOut();
					FacebookManager.getInstance().startLoginActivity(permissions, platform);
				}
			}

			@Override
			public void onBackground() 
			{
				try 
				{
					// Blocks the worker thread, checking every 10 ms, until loginStatus leaves 0.
					// onAfter runs only after that. An interrupt ends the wait through the catch
					// below.
					while(FacebookConfig.loginStatus == 0)
	                {
	                    Thread.sleep(10);
	                }
				} 
				catch (Exception e) 
				{
					UjLog.LogErr(this.getClass().getSimpleName(), e);
				}
			}

			@Override
			public void onAfter() 
			{
			}
    	};
    	
    	new LoginTask(action).execute();
    }
    
    public void logOut()
    {
        LoginManager.getInstance().logOut();
    }
    
    /**
     * Posts the launch to the UI thread with the permissions and platform as extras. Exceptions
     * raised while posting are only printed.
     */
    public void startLoginActivity(final String[] permissions, final int platform)
    {
        try 
        {
            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() 
            {
                public void run() 
                {
                    Intent i = new Intent(MarsMain.Instance().GetActivity(), FacebookLoginActivity.class);
                    Bundle extras = new Bundle();
                    extras.putStringArray("permission", permissions);
                    extras.putInt("platform", platform);
                    i.putExtras(extras);
                    MarsMain.Instance().GetActivity().startActivity(i);
                }
            });
        } 
        catch (Exception e) 
        {
           e.printStackTrace();
        }
    }
    
    /**
     * Sets loginStatus to 1 when the current token has every requested permission, where an empty
     * array counts as all granted, and to 0 otherwise. In the 0 case it logs out and opens
     * RequestExtendedPermissionActivity, whose callback later moves the flag to 1, 2 or 3.
     */
    public void requestMissingPermissions(final int type, final String[] permissions)
    {
        boolean permissionCheck = true;
        for(String p : permissions)
        {
        	if(hasPermission(p) == false)
        	{
        		permissionCheck = false;
        		break;
        	}
        }
        
        if(permissionCheck)
        	FacebookConfig.loginStatus = 1;
        else
        	FacebookConfig.loginStatus = 0;
        
        if(!permissionCheck)
    	{
        	UjLog.LogInfo("[RequestExtendedPermission permissionCheck = false , ForceLogOut]");
        	logOut();
	    	try 
	        {
	            // Posted to the UI thread because the LoginTask flows call this from their worker
	            // thread.
	            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() 
	            {
	                public void run() 
	                {
	                    Intent i = new Intent(MarsMain.Instance().GetActivity(), RequestExtendedPermissionActivity.class);
	                    Bundle extras = new Bundle();
	                    extras.putInt("type", type);
	                    extras.putStringArray("permission", permissions);
	                    i.putExtras(extras);
	                    MarsMain.Instance().GetActivity().startActivity(i);
	                }
	            });
	        } 
	        catch (Exception e) 
	        {
	           e.printStackTrace();
	        }
    	}
    }
    
    // the signed-in user's token and identity, read by GetGameFBUserID and Get(Sys)Facebook*
    public void storeSignedInUser()
    {
        // FacebookTokenStore records the key "FB_Game_token" in its dictionary, so removeAllTokens
        // can delete it later.
        FacebookTokenStore.getInstance().saveAccessToken("FB_Game_token", AccessToken.getCurrentAccessToken());
        // Requires a current profile. The plain and Sys setters receive the same name, id and
        // 960x960 picture URI.
        FacebookPlatform.SetFacebookDisplayName(Profile.getCurrentProfile().getName());
        FacebookPlatform.SetSysFacebookDisplayName(Profile.getCurrentProfile().getName());
        FacebookPlatform.SetFacebookUID(Profile.getCurrentProfile().getId());
        FacebookPlatform.SetSysFacebookUID(Profile.getCurrentProfile().getId());
        FacebookPlatform.SetFacebookPhotoUri(Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString());
        FacebookPlatform.SetSysFacebookPhotoUri(Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString());
    }
    
    /**
     * True only for a non-null, unexpired token that lists the permission. A missing permission on
     * an existing token is also logged with the full granted list. A null token returns false
     * without logging.
     */
    public boolean hasPermission(final String permission)
    {
    	AccessToken accessToken = AccessToken.getCurrentAccessToken();
    	if(accessToken != null && accessToken.getPermissions().contains(permission) == false)
    	{
    		UjLog.LogErr("[HasContainPermission Error] Permission:[" + permission + "] not found in :" + Arrays.toString(accessToken.getPermissions().toArray()));
    	}
    	
        return (accessToken != null && accessToken.getPermissions().contains(permission) && !accessToken.isExpired());
    }
    
    /**
     * Checks only that a current token exists and has not expired; permissions are not considered.
     */
    boolean isLoggedIn()
	{
		if(AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired())
			return true;
		else
			return false;
	}
    
    /**
     * Opens FacebookSharerActivity on the UI thread with the link under "appLinkUrl". The outcome
     * is reported by that activity, not returned here.
     */
    public void shareLink(final String link)
    {
    	MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                Intent i = new Intent(MarsMain.Instance().GetActivity(), FacebookSharerActivity.class);
                Bundle extras = new Bundle();
                extras.putString("appLinkUrl", link);
                i.putExtras(extras);
                MarsMain.Instance().GetActivity().startActivity(i);
            }
        });
    }
    
    /**
     * A null image is logged and ignored, leaving any previously stored bytes in place.
     */
    public void sharePhoto(final byte[] imageByte)
	{
    	if(imageByte == null)
    	{
    		UjLog.LogErr("DoSharePhotoWithAPI Image byte is null");
    		return;
    	}
    	
    	sharePhotoBytes = imageByte;
    	
    	MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() 
    	{
    		public void run() 
    		{
    			Intent i = new Intent(MarsMain.Instance().GetActivity(), FacebookSharePhotoActivity.class);
    			Bundle extras = new Bundle();
    			i.putExtras(extras);
    			MarsMain.Instance().GetActivity().startActivity(i);
    		}
    	});
	}
    
    /**
     * Returns silently without network. Otherwise it ensures public_profile and user_friends,
     * waits for the permission flow, and requests the friend list only on success.
     */
    public void fetchFriendList()
    {
    	final String[] permissions = new String[]{"public_profile", "user_friends"};
    	
    	if(AgentManager.getInstance().checkNetwork() == false)
    	{
    		return;
    	}
    	
     	LoginStep action = new LoginStep()
    	{
			@Override
			public void onBefore() 
			{
			}

			@Override
			public void onBackground() 
			{
				try 
				{
		           // Ensure the user has the correct permissions
		        	   FacebookManager.getInstance().requestMissingPermissions(1, permissions);
		        	   while(FacebookConfig.loginStatus == 0)
		               {
		                    Thread.sleep(10);
		               }
				} 
				catch (Exception e) 
				{
					UjLog.LogErr(this.getClass().getSimpleName(), e);
				}
			}

			@Override
			public void onAfter() 
			{
				if(FacebookConfig.loginStatus == 1)
				{
			    	   // Status 1 set by the permission activity does not prove user_friends was
			    	   // granted, so it is checked again. A toast replaces the request when it is
			    	   // missing.
			    	   if(hasPermission("user_friends") == false)
			    	   {
			    		   UjTools.SafeToast(UjTools.GetStringResource("PermissionError"));
			    		   return;
			    	   }
			    	   
			    	   FacebookFriendList.RequestFriendList();
				}
			}
    	};
    	
    	new LoginTask(action).execute();
    }
    
    /**
     * Needs only public_profile. On status 1 it opens FacebookGameRequestActivity with the title,
     * message and repeatInvite extras; any other status ends silently.
     */
    public void sendGameRequest(final String title, final String message, final boolean repeatInvite)
    {
    	if(AgentManager.getInstance().checkNetwork() == false)
    	{
    		return;
    	}
    	
     	LoginStep action = new LoginStep()
    	{
			@Override
			public void onBefore() 
			{
			}

			@Override
			public void onBackground() 
			{
				try 
				{
		           // Ensure the user has the correct permissions
		        	   FacebookManager.getInstance().requestMissingPermissions(1, new String[] { "public_profile" });
		        	   while(FacebookConfig.loginStatus == 0)
		               {
		        		   //wait
		                    Thread.sleep(10);
		               }
				} 
				catch (Exception e) 
				{
					UjLog.LogErr(this.getClass().getSimpleName(), e);
				}
			}

			@Override
			public void onAfter() 
			{
				if(FacebookConfig.loginStatus != 1)
					return;
				
				MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() 
			    {
			        public void run() 
			        {
			            Intent i = new Intent(MarsMain.Instance().GetActivity(), FacebookGameRequestActivity.class);
			            i.putExtra("title", title);
			            i.putExtra("message", message);
			            i.putExtra("repeatInvite", repeatInvite);
			            MarsMain.Instance().GetActivity().startActivity(i);
			        }
			    });
			}
    	};
    	
    	new LoginTask(action).execute();
    	
    }
    
    /**
     * Uses the same permission wait as sendGameRequest, then fetches pending requests through
     * FacebookRequestList only when loginStatus is 1.
     */
    public void fetchRequestList()
    {
    	if(AgentManager.getInstance().checkNetwork() == false)
    	{
    		return;
    	}
    	
    	LoginStep action = new LoginStep()
    	{
			@Override
			public void onBefore() 
			{
			}

			@Override
			public void onBackground() 
			{
				try 
				{
		           // Ensure the user has the correct permissions
					FacebookManager.getInstance().requestMissingPermissions(1, new String[] { "public_profile" });
					while(FacebookConfig.loginStatus == 0)
					{
						//wait
		                Thread.sleep(10);
					}
		            
				} 
				catch (Exception e) 
				{
					UjLog.LogErr(this.getClass().getSimpleName(), e);
				}
			}

			@Override
			public void onAfter() 
			{
				if(FacebookConfig.loginStatus == 1)
					FacebookRequestList.GetRequestList();
			}
    	};
    	
    	new LoginTask(action).execute();
    	
    }
    
    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * This lets onBefore and onAfter touch the UI while onBackground may block.
     */
    private class LoginTask extends AsyncTask<Void, Void, Integer>
    {
    	LoginStep action;
    	
    	private LoginTask(LoginStep action)
    	{
    		this.action = action;
    	}
    	
    	@Override
    	protected Integer doInBackground(Void... params) 
    	{
            action.onBackground();
            
            return 1;
        }
    	
    	@Override
    	protected void onPreExecute()
    	{
    		// Reset before onBefore so a status left by an earlier flow cannot end this flow's
    		// wait early.
    		FacebookConfig.loginStatus = 0;
    		action.onBefore();
    	}
    	
    	@Override
        protected void onPostExecute(Integer integer) 
    	{
    		finishWork(integer);
    	}
    	
    	protected void finishWork(Integer integer)
    	{
    		action.onAfter();
    		// Clears the result once onAfter has read it.
    		FacebookConfig.loginStatus = 0;
    	}
    }
    
    /**
     * Created once by initAppEventLogger. While it is null, the three logEvent methods drop
     * events.
     */
    private AppEventsLogger appEventsLogger = null;
    
    public void initAppEventLogger()
    {
    	// Falls back to explicit initialization when the SDK has not started on its own, so
    	// activateApp and newLogger below run on an initialized SDK.
    	if(FacebookSdk.isInitialized() == false)
    	{
    		UjLog.LogWarn("Facebook SDK not auto initialized before calling InitAppEventLogger, use deprecated initialize api");
    		FacebookSdk.sdkInitialize(MarsMain.Instance().GetActivity());
    	}
    	
    	// activateApp runs on every call, but the logger is created only the first time.
    	AppEventsLogger.activateApp(MarsMain.Instance().GetActivity().getApplication());
    	
    	if(appEventsLogger == null)
     	{	
     		appEventsLogger = AppEventsLogger.newLogger(MarsMain.Instance().GetContext());
     	}
    }
    
    public void logEvent(final String eventName)
    {
    	if(appEventsLogger != null)
    	{
    		appEventsLogger.logEvent(eventName);
    	}
    }
    
    public void logEventWithParams(final String eventName, final Bundle params)
    {
    	if(appEventsLogger != null)
    	{
    		appEventsLogger.logEvent(eventName, params);
    	}
    }
    
    public void logEventWithValue(final String eventName, double valueToSum, Bundle parameters)
    {
    	if(appEventsLogger != null)
    	{
    		appEventsLogger.logEvent(eventName, valueToSum, parameters);
    	}
    }
    
    /**
     * onBefore runs on the UI thread before the worker starts, onBackground on the worker, and
     * onAfter on the UI thread after onBackground returns.
     */
    interface LoginStep
    {
    	public void onBefore();
    	public void onBackground();
    	public void onAfter();
    }
}
