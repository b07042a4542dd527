/*
 * Checks what the plugin's start leaves behind: the server's settings request and the values
 * applied from its reply, and text size kept at its own scale.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.unity.UnityPlugin;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends MarsTestBase {

    @Test
    public void pluginStartGetsTheServersSettings() throws Exception {
        // startGame() waited for 1@@@22: the settings the server computed for this device were applied
        JSONObject request = server.lastRequest(11);
        // The settings request sends the device id as its session.
        assertEquals(LoginMgr.Instance().GetDeviceID(), request.getString("session"));
        assertTrue(MarsPlatform.IsGetSettingComplete());
        assertEquals(2, MarsDefine.CLIENT_SETTING_STATUS);
        assertEquals(server.setting.getInt("AgreementCountDown"), MarsDefine.AGREEMENT_COUNTDOWN);
        // One menu id registered for each menu entry the server sent.
        assertEquals(server.menu.length(), CodeRegistry.getMenuIds().size());
    }

    @Test
    public void thePluginKeepsTextAtItsOwnSizeWhateverTheDevicesFontScale() {
        Resources res = activity.getResources();
        Configuration large = res.getConfiguration();
        large.fontScale = 1.3f;                          // the user chose large text
        res.updateConfiguration(large, res.getDisplayMetrics());
        // A new plugin made under the 1.3 font scale.
        new UnityPlugin(activity, null);
        await("1@@@22@@@"); // its settings request ends before the next launch
        // At density 2, 10 sp must give 20 px, not 26.
        assertEquals(10 * res.getDisplayMetrics().density,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, res.getDisplayMetrics()), 0.01f);
    }
}
