/*
 * Checks and requests Android runtime permissions for the activity taken from MarsMain, and
 * reports each result to a PermissionRequestCallbacks object. Every request method first checks
 * that each permission is declared in the app manifest. If all are already granted it reports
 * confirmation at once; otherwise it starts PermissionProxyActivity for a result, and the dialog
 * variants ask the user through an alert before doing so. Result codes go through
 * DoMessageProcess, are posted to a Handler, and are dispatched by message type through a
 * processor array to the current callback. The callback and activity are static, so the latest
 * callback set receives every later result.
 */
package com.pribevan.mars.core.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class PermissionManager {
    /**
     * DoMessageProcess accepts these string codes, and each one maps to the MESSAGE_ constant with
     * the same number.
     */
    public static final String PERMISSION_MSG_ONCANCEL = "0";
    public static final String PERMISSION_MSG_ONCONFIRM = "1";
    public static final String PERMISSION_MSG_USRDENIED = "2";
    //Event
    private static int EVENT_COUNT = 3;

    //Permission Request Status
    public static final int PERMISSION_NONE = 0;
    public static final int PERMISSION_PREPARE = 1;
    public static final int PERMISSION_PROCESSING = 2;
    public static final int PERMISSION_EXIST = 3;
    public static final int PERMISSION_DENIE = 4;
    public static final int PERMISSION_CANCEL = 5;
    public static int PERMISSION_REQUEST_STATUS = PERMISSION_NONE;


    /**
     * The same request code is used for the proxy activity and for the settings screen, so their
     * results cannot be told apart by code.
     */
    public static final int REQUEST_ANDROID_PERMISSION = 1;
    private static PermissionManager _instance = null;
    /**
     * Shared by every instance, and each request method that takes a callback overwrites it.
     */
    private static PermissionRequestCallbacks _callback = null;
    /**
     * Taken from MarsMain in the constructor, so a plugin must be set before the first Instance()
     * call.
     */
    private static Activity _activity = null;

    /**
     * Fallback that only logs an error; the constructor puts it in every slot and then replaces
     * all three slots.
     */
    protected PermissionProcesser _default = new PermissionProcesser() {
        @Override
        public void process(PermissionMessage msg) {
            UjLog.LogErr("You should override PermissionProcesser!");
        }
    };
    //----------------------------------------------------------------
    PermissionProcesser _msgProcesser_OnConfirm = new PermissionProcesser() {
        @Override
        public void process(PermissionMessage msg) {
            GetCallback().OnConfirm(msg.getPermissions());
        }
    };
    //----------------------------------------------------------------
    PermissionProcesser _msgProcesser_OnCancel = new PermissionProcesser() {
        @Override
        public void process(PermissionMessage msg) {
            GetCallback().OnCancel(msg.getPermissions());
        }
    };
    //----------------------------------------------------------------
    PermissionProcesser _msgProcesser_OnDenied = new PermissionProcesser() {
        @Override
        public void process(PermissionMessage msg) {
            GetCallback().OnDenied(msg.getPermissions());
        }
    };
    //----------------------------------------------------------------
    protected PermissionProcesser[] _msgProcessers;
    /**
     * These values are both Message.what codes and indexes into _msgProcessers, so each must stay
     * below EVENT_COUNT.
     */
    public static final int MESSAGE_ONCANCEL = 0;
    public static final int MESSAGE_ONCONFIRM = 1;
    public static final int MESSAGE_ONDENIED = 2;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it. The
     * first Instance() call must therefore come from a thread with a Looper, and the processors
     * run on that thread.
     */
    private final CallbackHandler _handler = new CallbackHandler(this);

    /**
     * Holds the manager through a WeakReference, so queued messages do not keep it alive; messages
     * that arrive after it is collected are ignored.
     */
    private static class CallbackHandler extends Handler {
        private final WeakReference<PermissionManager> managerRef;

        public CallbackHandler(PermissionManager manager) {
            managerRef = new WeakReference<PermissionManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            final PermissionManager manager = managerRef.get();
            if (manager != null) {
                PermissionManager.PermissionMessage message = (PermissionManager.PermissionMessage) msg.obj;
                // msg.what must be one of the three MESSAGE_ constants, because any other value
                // falls outside the three-slot array.
                manager._msgProcessers[msg.what].process(message);
            }
        }
    }

    /**Constructors
     *
     */
    public PermissionManager() {
        _activity = MarsMain.Instance().GetActivity();
        // Every slot is first filled with the default and then overwritten by index, so a new
        // event type without a processor would still have one.
        _msgProcessers = new PermissionProcesser[EVENT_COUNT];
        for (int i = 0; i < EVENT_COUNT; ++i) {
            _msgProcessers[i] = _default;
        }
        _msgProcessers[MESSAGE_ONCONFIRM] = _msgProcesser_OnConfirm;
        _msgProcessers[MESSAGE_ONCANCEL] = _msgProcesser_OnCancel;
        _msgProcessers[MESSAGE_ONDENIED] = _msgProcesser_OnDenied;
    }

    public Handler GetHandler() {
        return this._handler;
    }

    public static PermissionManager Instance() {
        if (_instance == null) {
            _instance = new PermissionManager();
        }
        return _instance;
    }

    /**Functions
     *
     */
    public boolean CheckPermission(String permission) {
        // Compares the result against PERMISSION_GRANTED using the shared static activity.
        return ContextCompat.checkSelfPermission(_activity
                , permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false at the first permission that is missing from the manifest or not granted, and
     * shows a toast only for a manifest miss; an empty array returns true.
     */
    public boolean CheckPermissions(String[] permissions) {
        for (String permission : permissions) {
            if(!PermissionInManifest(permission)) {
                UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
                UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
                return false;
            }
            if (!CheckPermission(permission)) return false;
        }
        return true;
    }

    /**
     * When no callback has been set, lazily creates one that only logs warnings, so the processors
     * never get null.
     */
    public static PermissionRequestCallbacks GetCallback() {
        if (_callback == null) {
            _callback = new PermissionRequestCallbacks(){
                @Override
                public void OnConfirm(String[] permissions) {
                    UjLog.LogWarn("PermissionRequestCallbacks OnConfirm not Overrided");
                }
                @Override
                public void OnCancel(String[] permissions) {
                    UjLog.LogWarn("PermissionRequestCallbacks OnCancel not Overrided");
                }
                @Override
                public void OnDenied(String[] permissions) {
                    UjLog.LogWarn("PermissionRequestCallbacks OnDenied not Overrided");
                }
            };
        }
        return _callback;
    }

    /**
     * Posts the message instead of calling the callback directly, so the callback runs later on
     * the handler's thread, not inside this call.
     */
    public void SendMessageToPermissionManager(int msgType, String[] params) {
        PermissionManager.PermissionMessage message = new PermissionManager.PermissionMessage(params);
        GetHandler().obtainMessage(msgType, message).sendToTarget();
    }

    /**
     * Works in two steps: for example, msg "2" becomes MESSAGE_ONDENIED, is posted to the handler,
     * and reaches OnDenied(params). An unknown code leaves event at -1 and is only logged.
     */
    public void DoMessageProcess(String msg, String[] params) {

        //event
        int event = -1;
        switch (msg) {
            case PERMISSION_MSG_ONCANCEL:
                event = PermissionManager.MESSAGE_ONCANCEL;
                break;
            case PERMISSION_MSG_ONCONFIRM:
                event = PermissionManager.MESSAGE_ONCONFIRM;
                break;
            case PERMISSION_MSG_USRDENIED:
                event = PermissionManager.MESSAGE_ONDENIED;
                break;
            default:
                break;
        }

        switch (event) {
            case PermissionManager.MESSAGE_ONCANCEL:
                // Posts through the singleton rather than this, which matters only if the object
                // was built directly with new.
                PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCANCEL, params);
                break;
            case PermissionManager.MESSAGE_ONCONFIRM:
                PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCONFIRM, params);
                break;
            case PermissionManager.MESSAGE_ONDENIED:
                PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONDENIED, params);
                break;
            default:
                UjLog.LogErr("PermissionProocess DoMessage msg:" + msg + " , not defined");
                break;
        }
    }

    /**
     * Compares the requested-permission names with exact string matching. Any exception, such as a
     * missing package, is printed and the method returns false.
     */
    public boolean PermissionInManifest(String permission) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = MarsMain.Instance().GetContext().getPackageManager()
                    .getPackageInfo(MarsMain.Instance().GetContext().getPackageName()
                            , PackageManager.GET_PERMISSIONS);
            if(packageInfo.requestedPermissions!=null) {
                for (String name : packageInfo.requestedPermissions) {
                    if ( name.equals(permission)) {
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * Leaves the stored callback unchanged. An already granted permission is reported as a confirm
     * code sent through MarsMain to the permission-manager agent, not posted to the handler.
     */
    public void RequestPermission(String permission) {
        if(!PermissionInManifest(permission)) {
            UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
            UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
            return;
        }

        if(!CheckPermission(permission)) {
            Intent intent = new Intent(_activity, PermissionProxyActivity.class);
            intent.putExtra("permission", permission);
            // Sends true only when the plugin's class is exactly AndroidPlugin.
            intent.putExtra("IsNative", MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE);
            _activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        }
        else {
            MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PERMISSION_MSG_ONCONFIRM, new String[] {permission});
        }
    }

    public void RequestPermission(String permission, PermissionRequestCallbacks callback) {
        if(!PermissionInManifest(permission)) {
            UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
            UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
            return;
        }
        // The callback is stored only after the manifest check, so a missing permission leaves the
        // earlier callback in place.
        _callback = callback;

        if(!CheckPermission(permission)) {
            Intent intent = new Intent(_activity, PermissionProxyActivity.class);
            intent.putExtra("permission", permission);
            intent.putExtra("IsNative", MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE);
            _activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        }
        else {
            MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PERMISSION_MSG_ONCONFIRM, new String[] {permission});
        }
    }

    /**
     * Only ungranted permissions go to the proxy activity, and the first manifest miss ends the
     * method without launching or reporting anything. For example, with ["CAMERA","RECORD_AUDIO"]
     * and CAMERA granted, the intent carries only RECORD_AUDIO. When every permission is granted,
     * the whole input array is reported as confirmed.
     */
    public void RequestPermissions(String[] permissions) {
        ArrayList<String> permissionsToProcess = new ArrayList<String>();
        for (String permission : permissions) {
            if(!PermissionInManifest(permission)) {
                UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
                UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
                return;
            }
            if (!CheckPermission(permission)) {
                permissionsToProcess.add(permission);
            }
        }
        if(permissionsToProcess.size() > 0) {
            String[] permissionsList = new String[permissionsToProcess.size()];
            // toArray with an array of the right size fills that array and returns it.
            permissionsList = permissionsToProcess.toArray(permissionsList);
            Intent intent = new Intent(_activity, PermissionProxyActivity.class);
            intent.putExtra("permissions", permissionsList);
            intent.putExtra("IsNative", MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE);
            _activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        }
        else {
            MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PERMISSION_MSG_ONCONFIRM, permissions);
        }
    }

    public void RequestPermissions(String[] permissions, PermissionRequestCallbacks callback) {
        // Sets the IsNative flag from the plugin type, just as the single-permission methods do.
        RequestPermissions(permissions, callback, MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE);
    }

    public void RequestPermissions(String[] permissions, PermissionRequestCallbacks callback, boolean isNative) {
        ArrayList<String> permissionsToProcess = new ArrayList<String>();
        // In this overload the callback is replaced before the manifest checks, so it changes even
        // when the method returns early.
        _callback = callback;
        for (String permission : permissions) {
            if(!PermissionInManifest(permission)) {
                UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
                UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
                return;
            }
            if (!CheckPermission(permission)) {
                permissionsToProcess.add(permission);
            }
        }
        if(permissionsToProcess.size() > 0) {
            String[] permissionsList = new String[permissionsToProcess.size()];
            permissionsList = permissionsToProcess.toArray(permissionsList);

            Intent intent = new Intent(_activity, PermissionProxyActivity.class);
            intent.putExtra("permissions", permissionsList);
            intent.putExtra("IsNative", isNative);
            _activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        }
        else {
            MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PERMISSION_MSG_ONCONFIRM, permissions);
        }
    }

    /**
     * For an ungranted permission, shows an explanation dialog first. Confirming starts the proxy
     * with IsNative always true; cancelling posts a cancel straight to the handler. An already
     * granted permission is also posted straight to the handler instead of going through MarsMain.
     */
    public void RequestPermissionByDialog(final String permission, String description, PermissionRequestCallbacks callback) {
        if(!PermissionInManifest(permission)) {
            UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
            UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
            return;
        }
        _callback = callback;

        if (!CheckPermission(permission)) {
            UjLog.LogInfo("[RequestPermissionByDialog] Need Request Permission (shouldShow): " + permission);
            UjAlertDialog.Event click = new UjAlertDialog.Event () {
                @Override
                public void OnConfirm() {
                    Intent intent = new Intent(_activity, PermissionProxyActivity.class);
                    intent.putExtra("permission", permission);
                    intent.putExtra("IsNative", true);
                    _activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
                }
                @Override
                public void OnCancel() {
                    Instance().SendMessageToPermissionManager(MESSAGE_ONCANCEL, new String[] {permission});
                }
            };
            UjAlertDialog.Instance().Create(description, click);
        }
        else
            Instance().SendMessageToPermissionManager(MESSAGE_ONCONFIRM, new String[] {permission});

    }


    /**
     * Cancelling reports only the ungranted permissions, while the already-granted branch reports
     * the full input array as confirmed.
     */
    public void RequestPermissionsByDialog(final String[] permissions, String description, PermissionRequestCallbacks callback) {
        final ArrayList<String> permissionsToProcess = new ArrayList<String>();
        _callback = callback;
        UjLog.LogInfo("[RequestPermissionsByDialog] CheckPermission : " + Arrays.toString(permissions));
        for (String permission : permissions) {
            if(!PermissionInManifest(permission)) {
                UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
                UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
                return;
            }
            if (!CheckPermission(permission)) {
                permissionsToProcess.add(permission);
            }
        }

        if(permissionsToProcess.size() > 0) {
            UjLog.LogInfo("[RequestPermissionsByDialog]Need Request Permission (shouldShow): " + permissionsToProcess.toString());
            UjAlertDialog.Event click = new UjAlertDialog.Event () {
                @Override
                public void OnConfirm() {
                    String[] permissionsList = new String[permissionsToProcess.size()];
                    permissionsList = permissionsToProcess.toArray(permissionsList);

                    Intent intent = new Intent(_activity, PermissionProxyActivity.class);
                    intent.putExtra("permissions", permissionsList);
                    intent.putExtra("IsNative", true);
                    _activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
                }
                @Override
                public void OnCancel() {
                    String[] permissionsList = new String[permissionsToProcess.size()];
                    Instance().SendMessageToPermissionManager(MESSAGE_ONCANCEL, permissionsToProcess.toArray(permissionsList));
                }
            };
            UjAlertDialog.Instance().Create(description, click);
        }
        else
            Instance().SendMessageToPermissionManager(MESSAGE_ONCONFIRM, permissions);
    }

    /**
     * Opens the system app-details screen for this package, with the same request code that the
     * permission proxy uses.
     */
    public void OpenPermissionSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", MarsMain.Instance().GetActivity().getPackageName(), null);
        intent.setData(uri);
        MarsMain.Instance().GetActivity().startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
    }

    /**
     * An inner, non-static class, so each message holds a reference to its manager; it keeps the
     * given array without copying it.
     */
    public class PermissionMessage {
        private String[] permissions = null;
        public PermissionMessage(String[] params) {
            permissions = params;
        }

        public String[] getPermissions() {return permissions;}
    }

    public interface PermissionProcesser {
        public void process(PermissionMessage msg);
    }

    /**
     * Results reach whichever implementation is in _callback when the handler runs, and run on the
     * handler's thread.
     */
    public interface PermissionRequestCallbacks {
        /**
         * Called when the permissions are granted
         * @param permissions permission list
         */
        void OnConfirm(String[] permissions);

        /**
         * Called when the request is cancelled
         * @param permissions permission list
         */
        void OnCancel(String[] permissions);

        /**
         * Called when the user denies the permissions
         * @param permissions permission list
         */
        void OnDenied(String[] permissions);
    }
}
