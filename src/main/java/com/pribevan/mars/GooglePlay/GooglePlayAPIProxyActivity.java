/*
 * Builds and connects the shared Google Play Games client from inside its own activity, so that
 * connection resolutions have an activity to return to. Connection events are logged and forwarded
 * to the static callbacks in GooglePlayService. On failure those callbacks may start a resolution
 * on proxyActivity under request code 9000. Its result returns to onActivityResult here, which
 * either connects again or disconnects and closes.
 */
package com.pribevan.mars.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

public class GooglePlayAPIProxyActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Set in each onCreate; GooglePlayService reads it as the activity passed to
	 * startResolutionForResult.
	 */
	public static Activity proxyActivity;
	
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		proxyActivity = this;
		try
		{
			// A missing client is built with this activity as the listener for both callbacks. An
			// existing client that is not connected is only told to connect again and keeps the
			// listeners it was built with.
			if (GooglePlayService.client == null)
			{
				GooglePlayService.client = new GoogleApiClient.Builder(this)
						.addApi(Games.API).addScope(Games.SCOPE_GAMES)
						.setViewForPopups(MarsMain.Instance().MainLayout().getRootView())
						.setGravityForPopups(49)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.build();
				GooglePlayService.client.connect();
			}
			else if (GooglePlayService.client != null && !GooglePlayService.client.isConnected()) 
				GooglePlayService.client.connect();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		UjLog.LogInfo("[GooglePlayAPIProxyActivity]onConnected");
		GooglePlayService.connectionCallbacks.onConnected(connectionHint);
		// Only a successful connection closes the activity; a suspension or failure leaves it open
		// for a resolution result.
		finish();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		UjLog.LogInfo("[GooglePlayAPIProxyActivity]onConnectionSuspended: " +cause);
		GooglePlayService.connectionCallbacks.onConnectionSuspended(cause);
	}
	
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result)
	{
		UjLog.LogInfo("[GooglePlayAPIProxyActivity]onConnectionFailed : result="+result.toString());
		GooglePlayService.connectionFailedListener.onConnectionFailed(result);
	}
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		UjLog.LogInfo("[GooglePlayAPIProxyActivity] resultcode:" + requestCode +" responseCode:"+responseCode);
		// 9000 matches the code GooglePlayService passes to startResolutionForResult.
		if (requestCode != 9000) // request code used for connection resolution
		{
			UjLog.LogInfo("[GooglePlayAPIProxyActivity] result: request code not meant for us. Ignoring.");
			return;
		}
		else if (responseCode == Activity.RESULT_OK)
		{
			UjLog.LogInfo("[GooglePlayAPIProxyActivity] result: Resolution was RESULT_OK, so connecting current client again.");
			GooglePlayService.client.connect();
		}
		else if (responseCode == 10001)
		{
			UjLog.LogInfo("[GooglePlayAPIProxyActivity] result: Resolution was RECONNECT_REQUIRED, so reconnecting.");
			GooglePlayService.client.connect();
		}
		else if (responseCode == Activity.RESULT_CANCELED)
		{
			// A cancelled resolution is the one failure path that also closes this activity.
			UjLog.LogInfo("[GooglePlayAPIProxyActivity] result: Got a cancellation result, so disconnecting.");
			GooglePlayService.client.disconnect();
			finish();
		}
		else
		{
			UjLog.LogInfo("[GooglePlayAPIProxyActivity] result: responseCode=" + responseCode);
		}
	}
}
