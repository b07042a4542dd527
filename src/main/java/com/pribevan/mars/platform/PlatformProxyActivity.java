/*
 * Shares an image file through another installed app, or opens that app's store page when the app
 * is missing. The activity is started with extras appPackage, imgPath and protocol, and onCreate
 * passes them to ShareByApp. ShareByApp launches the share intent, using protocol as the request
 * code. onActivityResult reports the outcome for that request code: it shows toasts for Twitter
 * and Facebook, sends messages to the Instagram agent through MarsMain, and then finishes the
 * activity. The static _activity holds the most recently created instance, and ShareByApp starts
 * its activities from it.
 */
package com.pribevan.mars.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;

import java.io.File;
import java.util.List;

public class PlatformProxyActivity extends Activity {
	/**
	 * Target app package names, passed in as appPackage and checked by VerificateApp.
	 */
	public static final String FACEBOOK = "com.facebook.katana";
	public static final String INSTAGRAM = "com.instagram.android";
	public static final String TWITTER = "com.twitter.android";
	/**
	 * Request codes; protocol should be 1, 2 or 3 so onActivityResult can match it, and 0 is used
	 * for the store redirect.
	 */
	public static final int INSTALL_APP = 0;
	public static final int INSTAGRAM_SHAREPHOTO = 1;
	public static final int FACEBOOK_SHAREPHOTO = 2;
	public static final int TWITTER_SHAREPHOTO = 3;
	
	private static Activity _activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_activity = this;
		// A missing protocol extra reads as 0, which equals INSTALL_APP, so that share's result
		// lands in the final else branch.
		Bundle bundle = getIntent().getExtras();
		ShareByApp(bundle.getString("appPackage"), bundle.getString("imgPath"), bundle.getInt("protocol"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// For Twitter and Facebook, a result code of 1 equals Activity.RESULT_FIRST_USER and is
		// only logged and toasted.
		if(TWITTER_SHAREPHOTO == requestCode)
		{
			if(RESULT_OK == resultCode)
			{
				UjLog.LogInfo("Twitter SharePhoto Success");
				UjTools.SafeToast( "Twitter SharePhoto Success");
				if(null != data) {
					UjLog.LogInfo("data:" + data.getDataString());
				}
			}
			else if(RESULT_CANCELED == resultCode) 
			{
				UjLog.LogInfo("Twitter SharePhoto Cancel");
				UjTools.SafeToast( "Twitter SharePhoto Cancel");
				if(null != data) {
					UjLog.LogInfo("data:" + data.getDataString());
				}
			}
			else if(1 == resultCode)
			{
				UjLog.LogInfo("Twitter SharePhoto first user");
				UjTools.SafeToast( "Twitter SharePhoto first user");
				if(null != data) {
					UjLog.LogInfo("data:" + data.getDataString());
				}
			}
		}
		else if(FACEBOOK_SHAREPHOTO == requestCode)
		{
			if(RESULT_OK == resultCode)
			{
				UjLog.LogInfo("Facbook SharePhoto Success");
				UjTools.SafeToast( "Facbook SharePhoto Success");
				if(null != data) {
					UjLog.LogInfo("data:" + data.getDataString());
				}
			}
			else if(RESULT_CANCELED == resultCode)
			{
				UjLog.LogInfo("Facbook SharePhoto Cancel");
				UjTools.SafeToast( "Facbook SharePhoto Cancel");
				if(null != data) {
					UjLog.LogInfo("data:" + data.getDataString());
				}
			}
			else if(1 == resultCode)
			{
				UjLog.LogInfo("Facbook SharePhoto first user");
				UjTools.SafeToast("Facbook SharePhoto first user");
				if(null != data) {
					UjLog.LogInfo("data:" + data.getDataString());
				}
			}
		}
		else if(INSTAGRAM_SHAREPHOTO == requestCode)
		{
			// For Instagram, both OK and cancel send the success message, while result code 1
			// sends nothing.
			if(RESULT_OK == resultCode)
			{
				UjLog.LogInfo("Instagram SharePhoto Success");
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_INSTAGRAM_AGENT, InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{InstagramPlatform.SharePhoto_API});
				if(null != data) {
					UjLog.LogInfo("data:" + data.getDataString());
				}
			}
			else if(RESULT_CANCELED == resultCode)
			{
				UjLog.LogInfo("Instagram SharePhoto Cancel, but there is no success event, so send success message");
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_INSTAGRAM_AGENT, InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{InstagramPlatform.SharePhoto_API});
				if(null != data) {
					UjLog.LogInfo("data:" + data.getDataString());
				}
			}
			else if(1 == resultCode)
			{
				UjLog.LogInfo("Instagram SharePhoto first user");
				if(null != data) {
					UjLog.LogInfo("data:" + data.getDataString());
				}
			}
		}
		else {
			// Reached for INSTALL_APP and any unknown code; an error message goes to the Instagram
			// agent only when the target package was Instagram.
			UjLog.LogErr("requestCode =" + requestCode + ",resultCode=" + resultCode);
			if (INSTAGRAM.equals(getIntent().getStringExtra("appPackage")))
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_INSTAGRAM_AGENT, InstagramPlatform.INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{InstagramPlatform.SharePhoto_API});
		}
		// Runs for every result, so each activity instance handles one share or store round and
		// then closes.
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
	
	public void ShareByApp(String pPackageName, String pPath, int protocol) {
		// Goes to the store instead of sharing when the package is not installed; the image path
		// is not used in that case.
		if (VerificateApp(pPackageName) == false) {
			_activity.startActivityForResult(StoreIntent(pPackageName), INSTALL_APP);
		}
		else
		{
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				File imageFile = new File(pPath);
				String authority = getApplicationContext().getPackageName()+".provider";
				Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), authority, imageFile);
				// The query runs before setPackage, so every app that can take an image
				// ACTION_SEND is granted read and write access, not just the target.
				List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					UjLog.LogInfo("[grantUriPermission] for [" + packageName + "]permission: Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION");
					grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				UjLog.LogInfo("Caminho download image path," + pPath);
				UjLog.LogInfo("Caminho download image file uri," + Uri.parse("file://" + pPath));
				UjLog.LogInfo("Caminho download image content uri," + Uri.parse("content://" + pPath));
				UjLog.LogInfo("Caminho download image FileProvider uri," + imageUri);
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				shareIntent.setPackage(pPackageName);
				_activity.startActivityForResult(shareIntent, protocol);
			}else{
				UjLog.LogInfo("Caminho download image path," + pPath);
				UjLog.LogInfo("Caminho download image file uri," + Uri.parse("file://" + pPath));
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pPath));
				shareIntent.setPackage(pPackageName);
				_activity.startActivityForResult(shareIntent, protocol);
			}
		}	
	}
	public static Intent StoreIntent(String pPackageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent start from a non-activity context, since this method is static.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("market://details?id=" + pPackageName));
		return intent;
	}
	/**
	 * Uses the MarsMain context rather than this activity; NameNotFoundException is the only
	 * signal that the package is absent.
	 */
	public static boolean VerificateApp(String pPackageName) {
		boolean isInstalled = true;

		try {
			MarsMain.Instance().GetContext().getPackageManager().getApplicationInfo(pPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}

		return isInstalled;
	}
}
