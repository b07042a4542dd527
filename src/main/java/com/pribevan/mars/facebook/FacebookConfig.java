package com.pribevan.mars.facebook;

import com.pribevan.mars.core.common.utils.UjTools;

/**
 * Shared between threads: loginStatus is written by activity callbacks on the UI thread and polled
 * by LoginTask background loops, so it is volatile.
 */
public class FacebookConfig {
	
    public static String appId = UjTools.GetStringResource("facebook_app_id_gameapp"); //FB SDK
    
    // 0: 未登入  1: 已登入 2:登入error 3:登入cancel
    public static volatile int loginStatus = 0;
}
