/*
 * Short-lived activity that asks Android for one or more runtime permissions named in its launch
 * intent, sorts the answer, reports it, and finishes. onCreate marks PermissionManager's request
 * status as processing and issues the request. onRequestPermissionsResult splits the permissions
 * into granted, permanently denied and rationale lists, then sends at most one outcome message.
 * That message goes to PermissionManager directly when the IsNative extra is true, and through
 * MarsMain to the permission manager agent otherwise. onDestroy resets the status to none.
 */
package com.pribevan.mars.core.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionProxyActivity extends Activity {

    /**
     * Rebuilt on each result callback. A denied permission goes to permanentlyDeniedPermissions
     * when the system will not show a rationale for it, and to rationalePermissions when it will.
     */
    ArrayList<String> grantedPermissions, permanentlyDeniedPermissions, rationalePermissions;
    /**
     * Chooses the reporting route; it is read in onCreate, which runs before the asynchronous
     * result callback.
     */
    boolean nativeMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_PROCESSING;

        // A single "permission" extra takes precedence; the "permissions" array is consulted only
        // when that key is absent.
        if (getIntent().getExtras().containsKey("permission"))
        {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{getIntent().getExtras().getString("permission")},
                    PermissionManager.REQUEST_ANDROID_PERMISSION);
        }
        else if (getIntent().getExtras().containsKey("permissions"))
        {
            String[] permissions = getIntent().getExtras().getStringArray("permissions");
            if (permissions == null)
            {
                UjLog.LogErr("[PermissionProxyActivity] NG, permissions is null");
            }
            else
            {
                ActivityCompat.requestPermissions(
                        this,
                        permissions,
                        PermissionManager.REQUEST_ANDROID_PERMISSION);
            }
        }

        if (getIntent().getExtras().containsKey("IsNative"))
            nativeMode = getIntent().getExtras().getBoolean("IsNative");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UjLog.LogWarn("[onRequestPermissionsResult] requested permissions:" + Arrays.toString(permissions) + " , grantResults : " + Arrays.toString(grantResults));

        grantedPermissions = new ArrayList<>();
        permanentlyDeniedPermissions = new ArrayList<>();
        rationalePermissions = new ArrayList<>();
        switch (requestCode) {
            case PermissionManager.REQUEST_ANDROID_PERMISSION: {
                // grantResults is indexed in step with permissions, one entry per requested
                // permission.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];

                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // 允許權限
                        UjLog.LogInfo("[onRequestPermissionsResult] PermissionManager.REQUEST_ANDROID_PERMISSION :" + permission);
                        grantedPermissions.add(permission);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        //拒絕權限
                        boolean showRequestPermission = shouldShowRequestPermissionRationale(permission);

                        // After a denial, a false rationale answer is treated as a permanent
                        // refusal. Denials below API 23 go into neither list.
                        if (showRequestPermission==false){
                            permanentlyDeniedPermissions.add(permission);
                        } else {
                            rationalePermissions.add(permission);
                        }
                    }
                }

                // Confirm is sent only when every requested permission was granted; with a partial
                // grant, the granted ones are never reported.
                if (permissions.length > 0 && grantedPermissions.size() == permissions.length)
                {
                    String[] results = new String[grantedPermissions.size()];

                    for (int index = 0 ; index < grantedPermissions.size() ; index++)
                    {
                        results[index] = grantedPermissions.get(index);
                    }

                    if (nativeMode)
                        PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCONFIRM, results);
                    else
                        MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_ONCONFIRM, results);
                }
                else
                {
                    // Permanent denial takes priority: if any permission is permanently denied,
                    // only those names are sent with the denied message, even when others could
                    // still show a rationale.
                    if (permanentlyDeniedPermissions.size() > 0)
                    {
                        String[] results = new String[permanentlyDeniedPermissions.size()];

                        for (int index = 0 ; index < permanentlyDeniedPermissions.size() ; index++)
                        {
                            results[index] = permanentlyDeniedPermissions.get(index);
                        }

                        if (nativeMode)
                            PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONDENIED, results);
                        else
                            MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_USRDENIED, results);
                    }

                    else if (rationalePermissions.size() > 0 || permissions.length == 0)
                    {
                        // The cancel message carries only the rationale permissions. An empty
                        // permissions array, which Android delivers when the request is
                        // interrupted, sends cancel with an empty results array. If no branch
                        // matches, such as when every denial came below API 23, no message is
                        // sent.
                        String[] results = new String[rationalePermissions.size()];

                        for (int index = 0 ; index < rationalePermissions.size() ; index++)
                        {
                            results[index] = rationalePermissions.get(index);
                        }

                        if (nativeMode)
                            PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCANCEL, results);
                        else
                            MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_ONCANCEL, results);
                    }
                }

                break;
            }
        }

        // The activity finishes after every callback, including one with an unexpected request
        // code, which sends nothing.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UjLog.LogInfo("[PermissionProxyActivity] onActivityResult");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting here rather than in the result callback keeps the status at processing until
        // the activity is actually destroyed.
        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_NONE;
    }
}
