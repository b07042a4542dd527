/*
 * Checks PermissionManager from the two sides a request can come from. Game calls are answered by
 * type 0 messages whose code and permissions the test reads. Java callers are answered through
 * PermissionRequestCallbacks, which append to calls. A request starts PermissionProxyActivity for
 * a result; proxy() builds that activity from the started intent, and answer() plays the user's
 * choice into it, granting the allowed permissions to the application so later requests find them
 * granted. Dialog requests show an AlertDialog first, and the test presses its buttons before
 * anything is started.
 */
package com.pribevan.mars.core.common;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.MarsTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class PermissionJobsTest extends MarsTestBase {
    /**
     * Each callback appends its name and permission array, so the order of calls can be compared
     * as strings.
     */
    private final List<String> calls = new ArrayList<>();
    private final PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks() {
        public void OnConfirm(String[] p) { calls.add("OnConfirm " + Arrays.toString(p)); }
        public void OnCancel(String[] p) { calls.add("OnCancel " + Arrays.toString(p)); }
        public void OnDenied(String[] p) { calls.add("OnDenied " + Arrays.toString(p)); }
    };

    @Test
    public void gameAsksAPermissionAndTheUserAllowsIt() {
        PermissionManager.Instance().RequestPermission(RECORD_AUDIO);
        // Allowing it yields code 1 with the permission and grants it to the application.
        answer(proxy(), RECORD_AUDIO);
        assertEquals("0@@@1@@@" + RECORD_AUDIO, await("0@@@"));

        // asked again: confirmed at once, no permission screen
        PermissionManager.Instance().RequestPermissions(new String[]{RECORD_AUDIO});
        assertEquals("0@@@1@@@" + RECORD_AUDIO, await("0@@@"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void refusedPermanentlyOrWithRationaleOrInterrupted() {
        // WRITE_EXTERNAL_STORAGE is flagged as wanting a rationale; RECORD_AUDIO is not.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        PermissionManager.Instance().RequestPermissions(new String[]{RECORD_AUDIO, WRITE_EXTERNAL_STORAGE});
        // Both refused: one code 2 message naming RECORD_AUDIO alone, the permission without a
        // rationale flag.
        answer(proxy());
        PermissionManager.Instance().RequestPermissions(new String[]{WRITE_EXTERNAL_STORAGE});
        // Refused again with a rationale flag: code 0 naming the permission.
        answer(proxy());
        // the request interrupted (empty result): a cancellation, not a grant
        PermissionManager.Instance().RequestPermission(RECORD_AUDIO);
        PermissionProxyActivity proxy = proxy();
        // An empty result finishes the proxy and gives code 0 with an empty list.
        proxy.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(proxy.isFinishing());

        // one answer per request; both refused: the permanent refusal (the game sends the user to the settings)
        assertEquals(List.of("0@@@2@@@" + RECORD_AUDIO, "0@@@0@@@" + WRITE_EXTERNAL_STORAGE, "0@@@0@@@"),
                permissionMessages());
    }

    @Test
    public void javaCallersGetTheirCallbacks() {
        // A Java caller with callbacks gets OnConfirm instead of a game message.
        PermissionManager.Instance().RequestPermissions(new String[]{RECORD_AUDIO}, callbacks, true);
        answer(proxy(), RECORD_AUDIO);
        idle();
        assertEquals(List.of("OnConfirm [" + RECORD_AUDIO + "]"), calls);

        // by dialog: the explanation first, the permission screen after the user confirms it
        PermissionManager.Instance().RequestPermissionByDialog(WRITE_EXTERNAL_STORAGE, "Voice needs storage", callbacks);
        // Nothing is started yet: the explanation dialog must be answered first.
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Refusing in the permission screen calls OnDenied.
        answer(proxy());
        idle();
        assertEquals("OnDenied [" + WRITE_EXTERNAL_STORAGE + "]", calls.get(1));

        // RECORD_AUDIO is granted already, so this confirms without a dialog press.
        PermissionManager.Instance().RequestPermissionsByDialog(new String[]{RECORD_AUDIO}, "again", callbacks);
        idle();
        assertEquals(List.of("OnConfirm [" + RECORD_AUDIO + "]", "OnDenied [" + WRITE_EXTERNAL_STORAGE + "]",
                "OnConfirm [" + RECORD_AUDIO + "]"), calls);
        // Java callers get no type 0 game messages at all.
        assertEquals(List.of(), permissionMessages());

        // the explanation declined: a cancellation
        PermissionManager.Instance().RequestPermissionByDialog(WRITE_EXTERNAL_STORAGE, "Voice needs storage", callbacks);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The plural form cancels the same way when its explanation is declined.
        PermissionManager.Instance().RequestPermissionsByDialog(new String[]{WRITE_EXTERNAL_STORAGE}, "again", callbacks);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("OnCancel [" + WRITE_EXTERNAL_STORAGE + "]", "OnCancel [" + WRITE_EXTERNAL_STORAGE + "]"),
                calls.subList(3, calls.size()));
        // Declining the explanation starts no permission screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void settingsScreenAndAPermissionTheManifestLacks() {
        // Opens the app's details page in the system settings, addressed by a package URI.
        PermissionManager.Instance().OpenPermissionSetting();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // CAMERA is not in the manifest: a toast, no screen and no message.
        PermissionManager.Instance().RequestPermission(CAMERA);
        idle();
        assertEquals("Pemission [" + CAMERA + "] not found in AndroidManifest ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of(), permissionMessages());
    }

    private List<String> permissionMessages() {
        // Reads the shared message list under its monitor; type 0 messages are the permission
        // answers.
        synchronized (unity) {
            return unity.stream().filter(m -> m.startsWith("0@@@")).collect(Collectors.toList());
        }
    }

    /** The permission screen the game started. */
    private PermissionProxyActivity proxy() {
        // Consumes the started intent, so a later getNextStartedActivityForResult sees newer ones
        // alone.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PermissionProxyActivity.class.getName(), started.intent.getComponent().getClassName());
        // setup() runs the activity's lifecycle, which is where it asks the system for the
        // permissions.
        return Robolectric.buildActivity(PermissionProxyActivity.class, started.intent).setup().get();
    }

    /** The user answers the permission screen: allows the given permissions, refuses the others. */
    private void answer(PermissionProxyActivity proxy, String... allowed) {
        ShadowActivity.PermissionsRequest request = shadowOf(proxy).getLastRequestedPermission();
        // the system's permission dialog it opened
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(proxy).getNextStartedActivityForResult().intent.getAction());
        // Builds a grant or deny for each requested permission: a request [RECORD_AUDIO,
        // WRITE_EXTERNAL_STORAGE] with RECORD_AUDIO allowed gives [GRANTED, DENIED].
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = Arrays.asList(allowed).contains(request.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Granting to the application makes later checks find the permission, as a real grant
        // would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(allowed);
        proxy.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // The proxy finishes once the result is delivered.
        assertTrue(proxy.isFinishing());
    }
}
