// Stand-in for the Facebook SDK's ShareDialog (the SDK is not to be had here). No dialog: the account registered on
// FacebookStandIn posts the content (recorded on FacebookStandIn.posts() under a post id the stand-in makes; no
// account: the user cancels), and the result reaches the activity's onActivityResult, whose CallbackManager hands
// it to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

/**
 * Unlike the SDK, whose canShow also checks what the device can open, canShow here answers by
 * content type alone. Show opens nothing and asks the user nothing; the outcome depends only on
 * the account set up on FacebookStandIn.
 */
public class ShareDialog {
    private static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public boolean canShow(SharePhotoContent content) {
        return canShow(content.getClass());
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        FacebookStandIn.register(callbackManager, REQUEST_CODE, new FacebookStandIn.ResultHandler() {
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        Bundle post = new Bundle();
        post.putString("contentUrl", content.getContentUrl() == null ? null : content.getContentUrl().toString());
        post(post, content.getContentUrl() == null ? "No link to share" : null);
    }

    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> photos = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            photos.add(photo.getBitmap());
        }
        Bundle post = new Bundle();
        post.putParcelableArrayList("photos", photos);
        post(post, photos.isEmpty() || photos.contains(null) ? "Cannot share a missing photo" : null);
    }

    private void post(Bundle post, String error) {
        if (!FacebookStandIn.hasAccount()) {
            FacebookStandIn.deliver(activity, REQUEST_CODE, Activity.RESULT_CANCELED, null);
        } else if (error != null) {
            FacebookStandIn.deliver(activity, REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("error", error));
        } else {
            String postId = FacebookStandIn.newId();
            post.putString("postId", postId);
            FacebookStandIn.posts().add(post);
            FacebookStandIn.deliver(activity, REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("postId", postId));
        }
    }
}
