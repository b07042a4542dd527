/*
 * Runs Google sign-in, sign-out or access revocation in a short-lived activity, chosen by the
 * "action" extra. On sign-in, onActivityResult copies the account's name, email, id, photo and
 * type into GooglePlatform, passes "id,name,photo" to LoginMgr and sends the success event.
 * Otherwise it reports cancel or failure through toasts, dialogs and agent events. The static
 * activity and client are shared between instances. Sign-out and revoke swap in a plain client,
 * use it, then clear it so that the next getSignInClient call rebuilds the full one.
 */
package com.pribevan.mars.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PlatformMgr;

public class GoogleLoginProxyActivity extends Activity
{
	/**
	 * Set in each onCreate and used by getSignInClient as the client's context, so an instance
	 * must be created before getSignInClient is called.
	 */
	public static Activity activity;
    private static GoogleSignInClient signInClient;
	
    private GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
    /**
     * Set on every path that finishes on purpose. If it is still false in onDestroy, the progress
     * shown by startLogin is dismissed there.
     */
    private Boolean loginHandled = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		activity = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			String action = extras.getString("action");
			// A missing or unknown action does nothing and leaves the activity open.
			if (action != null && action.equals("Login"))
			{
				startLogin();
			}
			else if (action != null && action.equals("Logout"))
			{
				signOutAndFinish();
			}
			else if (action != null && action.equals("RevokeAccess"))
			{
				revokeAccessAndFinish();
			}
		}
	}

    /**
     * Builds the client once and reuses it until a sign-out or revoke clears the static field. Its
     * options request id, email and profile on top of the default games sign-in.
     */
    public static GoogleSignInClient getSignInClient(){
		if (signInClient == null){
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
					.requestId()
					.requestEmail()
					.requestProfile()
					.build();

			signInClient =  GoogleSignIn.getClient(activity, gso);
		}

		return signInClient;
	}

	/**
	 * The progress stays up until onActivityResult or onDestroy dismisses it.
	 */
	private void startLogin(){
		WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("Authing"));
		WaitProgress.Instance().ShowProgress();
        // Request code 1 is the one onActivityResult checks for the sign-in result.
        startActivityForResult(getSignInClient().getSignInIntent(), 1);
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
	{
		UjLog.LogInfo("[GoogleLoginProxyActivity] requestCode:" + requestCode + " resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, returnIntent);

		// Results under any other request code skip straight to the finish at the end.
		if(requestCode == 1)
		{
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(returnIntent);
			// no result (the screen returned no data): the user left it, as a cancel
			int statusCode = result != null ? result.getStatus().getStatusCode() : GoogleSignInStatusCodes.SIGN_IN_CANCELLED;
			String statusCodeText = Integer.toString(statusCode);
			String googleSignInStatusCodeString = GoogleSignInStatusCodes.getStatusCodeString(statusCode);
			UjLog.LogInfo("[GoogleLoginProxyActivity] getStatusCode:"+statusCodeText);

			// Dismissed before branching, so every outcome, including the dialogs below, runs
			// without the wait progress.
			WaitProgress.Instance().DismissProgress();

			if(result != null && result.isSuccess())
			{
                GoogleSignInAccount googleSignInAccount = result.getSignInAccount();
				if(googleSignInAccount!= null){
					// An expired account is signed out instead of used. The return skips the
					// finish below, because signOutAndFinish already finishes.
					if(googleSignInAccount.isExpired())
					{
						UjLog.LogErr("[GoogleLoginProxyActivity] result isExpired, do signout");
						signOutAndFinish();
						return;
					}
					GooglePlatform.Instance().SetGoogleAccountDisplayName( googleSignInAccount.getDisplayName() );
					GooglePlatform.Instance().SetSysGoogleAccountDisplayName(googleSignInAccount.getDisplayName());
					GooglePlatform.Instance().SetGoogleAccountEmail( googleSignInAccount.getEmail() );
					GooglePlatform.Instance().SetSysGoogleAccountEmail(googleSignInAccount.getEmail());
					GooglePlatform.Instance().SetGoogleAccountUID( googleSignInAccount.getId() );
					GooglePlatform.Instance().SetSysGoogleAccountUID( googleSignInAccount.getId() );
					GooglePlatform.Instance().SetGoogleAccountUID( googleSignInAccount.getId() );
					if (googleSignInAccount.getPhotoUrl() != null){
						GooglePlatform.Instance().SetGoogleAccountPhotoUri( googleSignInAccount.getPhotoUrl().toString() );
						GooglePlatform.Instance().SetSysGoogleAccountPhotoUri( googleSignInAccount.getPhotoUrl().toString() );
					}

					if(googleSignInAccount.getAccount() != null){
						GooglePlatform.Instance().SetGoogleAccountType(googleSignInAccount.getAccount().type);
						GooglePlatform.Instance().SetSysGoogleAccountType(googleSignInAccount.getAccount().type);
					}

					// Joins id, display name and photo URL with commas, leaving the last part
					// empty when there is no photo; for example, id 42 and name Player give
					// "42,Player,".
					String sns = googleSignInAccount.getId()+","+
							googleSignInAccount.getDisplayName()+","+
							(googleSignInAccount.getPhotoUrl()!=null?googleSignInAccount.getPhotoUrl().toString():"");
					
					LoginMgr.Instance().RequestDispatcherSns(3, sns);

					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT,
							GooglePlatform.GOOGLE_LOGIN_SUCCESS_MSG , new String[] { statusCodeText , googleSignInStatusCodeString });
				}
				else{
					// With no account, the failure event and the sign-out wait until the user
					// confirms the dialog, by which time this activity has already finished below.
					UjAlertDialog.Event event = new UjAlertDialog.Event()
					{
						@Override
						public void OnConfirm()
						{
							UjLog.LogErr("[GoogleLoginProxyActivity] GoogleSignInResult is success but signedInAccount is Null" );
							UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError")+":"+statusCodeText);
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT, GooglePlatform.GOOGLE_LOGIN_FAIL_MSG, new String[] { statusCodeText, "GoogleSignInResult is success but signedInAccount is Null" });
							signOutAndFinish();
						}

						@Override
						public void OnCancel() {}
					};
					String message = UjTools.GetStringResource("CommunityCertification_FrontString") + " Google " + UjTools.GetStringResource("CommunityCertification_MiddleString") + statusCodeText + UjTools.GetStringResource("CommunityCertification_LastString"); 
					UjAlertDialog.Instance().Create(message, event, UjAlertDialog.Type.ConfirmOnly);
				}
			}
			else
			{
				// Comparing the text forms gives the same answer as comparing the integers. A
				// missing result was mapped to SIGN_IN_CANCELLED above, so it lands here.
				if (statusCodeText.equals(Integer.toString(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
				{
					UjLog.LogErr("[GoogleLoginProxyActivity] " + "canceled");
					UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT, GooglePlatform.GOOGLE_LOGIN_CANCEL_MSG, new String[] { statusCodeText, googleSignInStatusCodeString });
				}
				else if(statusCodeText.equals(Integer.toString(GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS))){
					// A sign-in already in progress is not reported: this activity closes and the
					// last platform's Login runs again with its last arguments. The return skips
					// the sign-out.
					loginHandled = true;
					finish();
					PlatformMgr.Instance().Get(LoginMgr.Instance().get_lastPlatformID()).Login(LoginMgr.Instance().get_lastPlatformArgs());
					return;
				}
				else
				{
					UjLog.LogErr("[GoogleLoginProxyActivity] is not success");
					UjAlertDialog.Event event = new UjAlertDialog.Event()
					{
						@Override
						public void OnConfirm()
						{
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT, GooglePlatform.GOOGLE_LOGIN_FAIL_MSG, new String[] { statusCodeText, googleSignInStatusCodeString });
						}

						@Override
						public void OnCancel() {}
					};
					String message = UjTools.GetStringResource("CommunityCertification_FrontString") + " Google " + UjTools.GetStringResource("CommunityCertification_MiddleString") + statusCodeText + UjTools.GetStringResource("CommunityCertification_LastString"); 
					UjAlertDialog.Instance().Create(message, event, UjAlertDialog.Type.ConfirmOnly);
				}
				// Cancel and failure both end in sign-out, while the failure dialog stays up for
				// the user to confirm.
				signOutAndFinish();
			}
		}
		loginHandled = true;
		finish();
	}		

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(!loginHandled)
			WaitProgress.Instance().DismissProgress();
	}

	private void signOutAndFinish()
	{
		// The full client is replaced by one with plain games options before use. The field is
		// cleared afterwards so that the next getSignInClient builds the id, email and profile
		// client again.
		signInClient = GoogleSignIn.getClient(activity ,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
						.build());
		// signOut returns a task; its listener only logs, and the activity finishes without
		// waiting for it.
		getSignInClient().signOut().addOnCompleteListener(this, new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(@NonNull Task<Void> task)
			{
				UjLog.LogInfo("[GoogleSignInClient SignOut] onComplete");
			}
		});
		signInClient = null;
		loginHandled = true;
		finish();
	}

	private void revokeAccessAndFinish(){

		// Same swap as in signOutAndFinish. The revoke event is sent to the agent when the task
		// completes, whatever its outcome.
		signInClient = GoogleSignIn.getClient(activity ,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
						.build());
		getSignInClient().revokeAccess()
				.addOnCompleteListener(this, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT, GooglePlatform.GOOGLE_REVOKE_ACCESS_MSG, new String[] {  });
					}
				});

		signInClient = null;
		loginHandled = true;
		finish();
	}
}
