package com.pribevan.mars.GooglePlay;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.AgentManager;

/**
 * Holds the app's single Google Play Games client in static fields and runs achievement calls only
 * while it is connected. initClient starts GooglePlayAPIProxyActivity on the UI thread, which
 * builds and connects the client and forwards its connection events to the static callbacks here.
 * A failed connection either starts a resolution on that proxy or shows the Google Play services
 * error dialog.
 */
public class GooglePlayService
{
	private static GooglePlayService instance;
    /**
     * Written by GooglePlayAPIProxyActivity and read here, so it stays null until a proxy has run.
     */
    public static  GoogleApiClient client;
   
    public static GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
		
		@Override
		public void onConnected(Bundle connectionHint) {
			UjLog.LogInfo("[GooglePlayService]onConnected");
			try
			{
				// Only logs the games app id; an exception is printed and nothing else changes.
				String appId = Games.getAppId(client);
				UjLog.LogInfo("[GooglePlayService]google_appid="+appId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void onConnectionSuspended(int cause) 
		{
			UjLog.LogInfo("[GooglePlayService]onConnectionSuspended: " +cause);
		}
	};
	
	public static GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener()
	{
		
		@Override
		public void onConnectionFailed(ConnectionResult result)
		{
			UjLog.LogInfo("[GooglePlayService]onConnectionFailed : result="+result.toString());
			if (result.hasResolution()) 
	        {
	          try
	          {
	        	  // The proxy's result for request code 9000 decides whether to connect again.
	        	  result.startResolutionForResult(GooglePlayAPIProxyActivity.proxyActivity, 9000);
	          }
	          catch (IntentSender.SendIntentException e)
	          {
	        	  UjLog.LogInfo("[GooglePlayService]onConnectionFailed  Do reconnect");
	        	  // If the resolution cannot be started, the client simply tries to connect again.
	        	  client.connect();
	          }
	        }
	        else
	        {
	        	// getErrorDialog returns a dialog for the error code or null, and only a non-null
	        	// dialog is shown.
	        	Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(MarsMain.Instance().GetActivity(), result.getErrorCode(), 0);
	        	if (errorDialog != null)
	        		errorDialog.show();
	        }
		}
	};

	
	public static GooglePlayService getInstance()
	{
		if (instance == null)
			instance = new GooglePlayService();
		return instance;
	}
	
	public void initClient()
	{
		// Without network nothing is started and the client stays as it was.
		if (!AgentManager.getInstance().checkNetwork())
		{
			return;
		}
		UjLog.LogInfo("[GooglePlayAPI] InitGoogleApiClient->MarsView:"+MarsMain.Instance().MainLayout().getRootView());
		if(client == null)
		{
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(MarsMain.Instance().GetActivity(), GooglePlayAPIProxyActivity.class);
					MarsMain.Instance().GetActivity().startActivity(intent);
				}
			});
		}
		else if (client != null && !client.isConnected())
		{
			// the client answers the proxy that built it, finished by now, where no resolution can come back:
			// a new proxy builds and connects a new client
			client = null;
			// The recursive call finds client null and starts a new proxy, so the recursion goes
			// at most one level deep.
			initClient();
		}
		
	}
	
	public void unlockAchievement(String achievementId, boolean hidden)
	{
		if (isSignedIn())
		{
			UjLog.LogInfo("[UnlockAchievement] IsSignedIn:"+isSignedIn());
			Games.Achievements.unlock(client, achievementId);
		}
	}
	
	public void incrementAchievement(String achievementId, int numSteps)
	{
		if (isSignedIn())
		{
			UjLog.LogInfo("[IncrementAchievements] IsSignedIn:"+isSignedIn());
			Games.Achievements.increment(client, achievementId, numSteps);
		}
	}
	
	public void showAchievements()
	{
		if (isSignedIn())
		{
			UjLog.LogInfo("[ShowArchievemet] IsSignedIn:"+isSignedIn());
			// The result for request code 1000 goes to the host activity's onActivityResult.
			MarsMain.Instance().GetActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(client), 1000);
		}
	}
	
	public boolean isSignedIn()
	{
		if (client != null && client.isConnected())
		{
			return true;
		}
		return false;
	}
}
