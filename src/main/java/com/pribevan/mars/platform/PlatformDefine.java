/*
 * Holds the string keys that name login platforms, such as the mail key MobileMailPlatform looks
 * up in the bind lists.
 */
package com.pribevan.mars.platform;

public class PlatformDefine
{
	public static final String MAIL_UJ_PLATFORM_NAME = "_UJ_MM_";
	
	public static final String FACEBOOK_UJ_PLATFORM_NAME = "_UJ_FB_";
	
	public static final String GAMECENTER_PLATFORM_NAME = "_GC_";
	
	public static final String FACEBOOK_PLATFORM_NAME = "_FB_";
	
	public static final String GOOGLE_PLATFORM_NAME = "_GO_";
}
