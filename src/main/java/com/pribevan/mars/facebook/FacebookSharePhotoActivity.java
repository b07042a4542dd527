/*
 * Shares one photo, decoded from FacebookManager.sharePhotoBytes, through the share dialog.
 * Success (with the post id), cancel and error are sent to the platform agent with the share-photo
 * API id, and authorization errors also log out. The dialog result returns through
 * onActivityResult, which forwards it to callbackManager, clears the shared bytes and finishes.
 * Null bytes, or a dialog that cannot show, finish without a message; an exception sends an error
 * message and then finishes.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookSharePhotoActivity extends Activity {
    private static FacebookSharePhotoActivity instance;
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        UjLog.LogInfo("Facebook SharingActivity onCreate");
        FacebookSdk.setApplicationId(FacebookConfig.appId);
        // Created before the dialog so its callback can be registered against it.
        callbackManager = CallbackManager.Factory.create();

        try{
            // The static byte array is this activity's only input; without it there is nothing to
            // decode, so the activity finishes at once.
            if(FacebookManager.sharePhotoBytes == null){
                UjLog.LogErr("FacebookSharePhotoActivity Image byte is null");
                finish();
                return;
            }

            // decodeByteArray returns null when the bytes are not a decodable image.
            Bitmap photoImage = BitmapFactory.decodeByteArray(FacebookManager.sharePhotoBytes, 0, FacebookManager.sharePhotoBytes.length);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(photoImage)
                    .build();

            if(ShareDialog.canShow(SharePhotoContent.class)) {
                shareDialog = new ShareDialog(this);
                // Registered before show so the dialog result reaches these callbacks through
                // callbackManager.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        UjLog.LogInfo("[SharePhoto onSuccess] result: " + result.getPostId());
                        // The post id is forwarded as the success payload.
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, FacebookPlatform.SHAREPHOTO_API, result.getPostId());
                    }

                    @Override
                    public void onCancel() {
                        UjLog.LogInfo("[SharePhoto onCancel]");
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, FacebookPlatform.SHAREPHOTO_API);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        UjLog.LogErr("[SharePhoto onError] " + error.getMessage());
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, FacebookPlatform.SHAREPHOTO_API, error.getMessage());
                        // Only authorization errors end the session; other errors keep it.
                        if (error instanceof FacebookAuthorizationException) {
                            FacebookManager.getInstance().logOut();
                        }
                    }
                });

                SharePhotoContent photoContent = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();

                if (shareDialog.canShow(photoContent)) {
                    shareDialog.show(photoContent);
                } else finish();

            } else finish();
        }catch(Exception e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
            // Any exception in setup is reported to the agent as an error carrying the exception
            // text, then the activity closes.
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, FacebookPlatform.SHAREPHOTO_API, e.toString());
            finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        UjLog.LogInfo("FacebookSharerActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding runs one of the callbacks above before the bytes are cleared.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Cleared only after the callbacks have run, so they can still read the bytes.
        FacebookManager.sharePhotoBytes = null;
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

}
