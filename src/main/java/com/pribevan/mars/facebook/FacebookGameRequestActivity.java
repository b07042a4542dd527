/*
 * Shows a game request dialog whose title and message come from the intent extras. By default it
 * is limited to people who do not use the app; repeatInvite lifts that filter. The result returns
 * through onActivityResult into the CallbackManager, which fires the registered callback. Each
 * outcome is sent to the platform agent through MarsMain, tagged with the game-request API id, and
 * then the activity finishes. If the dialog cannot be shown, the activity finishes at once and
 * sends nothing.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookGameRequestActivity extends Activity {
    private static FacebookGameRequestActivity instance;
    CallbackManager callbackManager;
    GameRequestDialog requestDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The app id is set before the callback manager and the dialog are created.
        FacebookSdk.setApplicationId(FacebookConfig.appId);
        callbackManager = CallbackManager.Factory.create();

        try{
            if (GameRequestDialog.canShow()) {
                // A missing extras bundle throws here and is caught below, where it is only
                // logged.
                String title = getIntent().getExtras().getString("title");
                String message = getIntent().getExtras().getString("message");
                // getBoolean yields false when the key is absent, so the non-users filter is the
                // default.
                Boolean repeatInvite = getIntent().getExtras().getBoolean("repeatInvite");
                GameRequestContent content;

                if(repeatInvite)
                    content = new GameRequestContent.Builder()              //for already use game user can request again
                            .setTitle(title)
                            .setMessage(message)
                            .build();
                else
                    content = new GameRequestContent.Builder()
                            .setTitle(title)
                            .setMessage(message)
                            .setFilters(GameRequestContent.Filters.APP_NON_USERS)    // for non-already use game user
                            .build();

                requestDialog = new GameRequestDialog(this);
                // Registered before show so the dialog's result is routed to these callbacks.
                requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>()
                {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        UjLog.LogInfo("success!!"+result.toString());

                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, FacebookPlatform.SEND_GAME_REQUEST_API);
                    }

                    @Override
                    public void onCancel() {
                        UjLog.LogInfo("game request cancel");
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, FacebookPlatform.SEND_GAME_REQUEST_API);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        UjLog.LogInfo("error!!"+error.toString());
                        // The error text is passed along with the API id.
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, FacebookPlatform.SEND_GAME_REQUEST_API, error.getMessage());
                    }

                });
                requestDialog.show(content);
            } else finish();
        }catch(Exception e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets callbackManager run one of the three callbacks above before the activity
        // finishes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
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
