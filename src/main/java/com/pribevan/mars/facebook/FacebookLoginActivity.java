/*
 * Runs a read-permission login using the permissions and platform code from the intent. On success
 * it polls until the current profile is loaded. It then joins the token, profile id, name and a
 * 960x960 picture URI with commas, hands that to LoginMgr, sets FacebookConfig.loginStatus to 1
 * and notifies the agent. Cancel sets status 3; an error or a profile timeout sets 2, messages the
 * agent and dismisses the wait progress. Missing permissions set 2 and finish without a message.
 * onDestroy stops the trackers and, if no activity result arrived, replays a cancel and logs out.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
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

import java.util.Arrays;

public class FacebookLoginActivity extends Activity {
	private static FacebookLoginActivity instance;
	CallbackManager callbackManager;
	AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;
	/**
	 * Overwritten from the extras in onCreate and read by the poll runnable when it calls
	 * RequestDispatcherSns.
	 */
	private static int platform = 16;
	/**
	 * Set when onActivityResult arrives; onDestroy uses it to tell a delivered login result from
	 * an abandoned one.
	 */
	private Boolean loginFinished = false;

	/**
	 * Returns the instance recorded by the latest onCreate; it only builds one with new if none
	 * exists yet.
	 */
	public static FacebookLoginActivity getInstance() {
		if (instance == null) {
			instance = new FacebookLoginActivity();
		}
		return instance;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		UjLog.LogInfo("Facebook activity onCreate");
		// Both trackers must exist before onDestroy, which calls isTracking on them.
		getInstance().initFacebookSdk();
		Bundle bundle = getIntent().getExtras();
		String[] permissions = bundle.getStringArray("permission");
		// getInt yields 0 when the key is absent.
		platform = bundle.getInt("platform");
		callbackManager = CallbackManager.Factory.create();

		if (permissions == null) {
			UjLog.LogErr("Facebook Login Need Permissions");
			FacebookConfig.loginStatus = 2;
			finish();
			return;
		} else {
			UjLog.LogInfo("permissions : " + Arrays.toString(permissions));
		}

		// The result arrives later through onActivityResult, so registering the callback just
		// after starting the login is still in time.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permissions));
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult data) {
				UjLog.LogInfo("Facebook UserId: " + data.getAccessToken().getUserId());
				UjLog.LogInfo("Used Facebook Permissions: " + data.getAccessToken().getPermissions());

				// polls until the profile has been loaded, for at most 30 s
				Handler profileHandler = new Handler();
				// new Handler() binds to the calling thread's Looper. The first check runs after
				// 100 ms, and the runnable reposts while ++polls < 300, so it checks 300 times
				// before giving up.
				profileHandler.postDelayed(new Runnable() {
					int polls = 0;

					public void run() {
						if (Profile.getCurrentProfile() != null) {
							// The fields are token, profile id, name and picture URI, in that
							// order.
							String snsUserInfo = data.getAccessToken().getToken() + ","
									+ (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getId() : "")
									+ "," + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getName() : "")
									+ ","
									+ (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString() : "");
							// The user is stored and dispatched before the status is set and the
							// agent is told, with the user id.
							FacebookManager.getInstance().storeSignedInUser();
							LoginMgr.Instance().RequestDispatcherSns(platform, snsUserInfo);
							FacebookConfig.loginStatus = 1;
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, FacebookPlatform.LOGIN_API, data.getAccessToken().getUserId());
							return;
						}

						if (++polls < 300) {
							profileHandler.postDelayed(this, 100);
							return;
						}
						// the profile never came (e.g. no network): the login fails
						UjLog.LogErr("Facebook profile not loaded");
						FacebookConfig.loginStatus = 2;
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, FacebookPlatform.LOGIN_API, "Profile not loaded");
						WaitProgress.Instance().DismissProgress();
						FacebookManager.getInstance().logOut();
					}
				}, 100);
			}

			@Override
			public void onCancel() {
				UjLog.LogInfo("FacebookLoginActivity onCancel");
				WaitProgress.Instance().DismissProgress();
				FacebookConfig.loginStatus = 3;
				UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, FacebookPlatform.LOGIN_API);
			}

			@Override
			public void onError(FacebookException error) {
				UjLog.LogErr(error.getMessage());
				FacebookConfig.loginStatus = 2;
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, FacebookPlatform.LOGIN_API, error.getMessage());
				WaitProgress.Instance().DismissProgress();
				// Authorization errors also clear the session; other errors keep it.
				if (error instanceof FacebookAuthorizationException) {
					FacebookManager.getInstance().logOut();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		UjLog.LogInfo("FacebookLoginActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// Set before finish so onDestroy skips its cancel path.
		this.loginFinished = true;
		finish();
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
		if (profileTracker.isTracking()) {
			profileTracker.stopTracking();
		}
		if (accessTokenTracker.isTracking()) {
			accessTokenTracker.stopTracking();
		}
		// No result was delivered, so a cancelled result is replayed into the callback manager and
		// the session is logged out.
		if (!this.loginFinished) {
			// 64206 is the Facebook login request code
			callbackManager.onActivityResult(64206, Activity.RESULT_CANCELED, null);
			FacebookManager.getInstance().logOut();
		}
	}

	/**
	 * The trackers only log changes; they are started at once, and any exception is only printed.
	 */
	public void initFacebookSdk() {
		try {
			profileTracker = new ProfileTracker() {
				@Override
				protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
					UjLog.LogInfo("[FacebookLoginActivity] onCurrentProfileChanged");
				}
			};

			accessTokenTracker = new AccessTokenTracker() {
				@Override
				protected void onCurrentAccessTokenChanged(final AccessToken oldTokenData, final AccessToken newTokenData) {
					UjLog.LogInfo("[FacebookLoginActivity] onCurrentAccessTokenChanged");
				}
			};
			if (!profileTracker.isTracking()) {
				profileTracker.startTracking();
			}

			if (!accessTokenTracker.isTracking()) {
				accessTokenTracker.startTracking();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		UjLog.LogInfo("Inited_FacebookSDK");
	}

}
