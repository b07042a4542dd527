/*
 * Hosts one Google purchase flow in its own activity. onCreate sets the plugin's purchase status
 * to 2 and passes the sku, token, playerId and developerId extras, with itself, to
 * GoogleIABPlugin.launchPurchaseFlow. onActivityResult then hands the outcome to the plugin and
 * finishes. purchaseHandled records that the flow ended with a result; if the activity is
 * destroyed without one, onDestroy reports a cancel under request code 10001 and asks the plugin
 * to recheck its product list.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.AgentManager;

public class GoogleIABProxyActivity extends Activity
{
	private Boolean resetOnDestroy = true;
	private Boolean purchaseHandled = false;		

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	

		// Status 2 is the value each instance stores while its flow runs. If it is already set,
		// this instance closes at once, reports nothing and, with resetOnDestroy false, leaves the
		// value alone.
		int status = GoogleIABPlugin.getInstance().getPurchaseStatus();
		if(status == 2){
			purchaseHandled = true;
			resetOnDestroy = false;
			finish();
			return;
		}
		GoogleIABPlugin.getInstance().setPurchaseStatus(2);

		if (MarsMain.Instance().GetActivity() != null && AgentManager.getInstance().checkNetwork()){
			// Replaced on each launch and cleared in onStop, so the plugin can close only the
			// instance that is in front.
			GoogleIABPlugin.listener = new GoogleIABPlugin.ActionCallback() {
				@Override
				public void onAction() {
					purchaseHandled = true;
					finish();
				}
			};

			try {
				String sku = getIntent().getExtras().getString("sku");
				String token = getIntent().getExtras().getString("token");
				String playerId = getIntent().getExtras().getString("playerId");
				String developerId = getIntent().getExtras().getString("developerId");

				UjLog.LogInfo("GoogleIABProxyActivity:launchPurchaseFlow sku=" + sku + " token=" + token + ", player=" + playerId);
				GoogleIABPlugin.getInstance().launchPurchaseFlow(this, sku, token, playerId, developerId);
			}
			catch (Exception e)
			{
				UjLog.LogWarn("GoogleIABProxyActivity: " + e.getMessage());
				// A missing extras bundle also lands here, since getExtras() then returns null.
				// The failure is reported as the same cancel that onDestroy sends.
				GoogleIABPlugin.getInstance().handleActivityResult(10001, Activity.RESULT_CANCELED, null);
				purchaseHandled = true;
				finish();
			}
		}
		else
		{
			purchaseHandled = true;
			finish();
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		GoogleIABPlugin.listener = null;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(resetOnDestroy)
			GoogleIABPlugin.getInstance().setPurchaseStatus(0);
		if(!purchaseHandled)
		{
			UjLog.LogWarn("finish Google IAB when activity is destroyed");
			GoogleIABPlugin.getInstance().handleActivityResult(10001, Activity.RESULT_CANCELED, null);
			GoogleIABPlugin.getInstance().recheckProductList();
		}
	}
	
	@Override
	public void onActivityResult(int actRequestCode, int responseCode, Intent intent)
	{
		UjLog.LogInfo("GoogleIABProxyActivity:onActivityResult requestCode=" + actRequestCode + " resultCode=" + responseCode + " " + ((intent == null ? "data=null" : "")));
		if (!GoogleIABPlugin.getInstance().handleActivityResult(actRequestCode, responseCode, intent))
			super.onActivityResult(actRequestCode, responseCode, intent);
		purchaseHandled = true;
		finish();
	}		

}
