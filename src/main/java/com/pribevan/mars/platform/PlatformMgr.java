/*
 * Maps integer login types to BasePlatform objects and builds each one on its first request. Each
 * object is cached, so later calls return the same one. Set adds an entry or replaces a cached
 * one.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;
import java.util.Map;

public class PlatformMgr
{
	private static PlatformMgr _instance = null;
	public static PlatformMgr Instance()
	{
		if (_instance == null)
			_instance = new PlatformMgr();
		
		return _instance;
	}
	
	private Map<Integer, BasePlatform> _platformMap = new HashMap<Integer, BasePlatform>();
	
	public BasePlatform Get(int pLoginType, Object[] ...pArgvs)
	{
		// Because the check uses containsKey, an unknown type logs once and caches null; later
		// calls for that type return null without logging.
		if ( !_platformMap.containsKey(pLoginType) )
		{
			BasePlatform platform = null;
			if( 1 == pLoginType)
			{
				// FACEBOOK_FLAG( 1 )
				platform = FacebookPlatform.Instance();
			}
			else if( 16 == pLoginType)
			{
				// Types 16, 12 and 10 get a new object here, but it is cached, so the map still
				// holds one per type.
				platform = new PribevanByFacebookPlatform();
			}
			else if( 12 == pLoginType)
			{
				platform = new XiaomiPlatform();
			}
			else if( 10 == pLoginType)
			{
				platform = new PribevanPlatform();
			}
			else if( 13 == pLoginType)
			{
				platform = MarsPlatform.Instance();
			}
			else if( 19 == pLoginType)
			{
				platform = MobileMailPlatform.Instance();
			}
			else if(3 == pLoginType) {
				platform = GooglePlatform.Instance();
			}
			else if( 6 == pLoginType)
			{
				platform = TwitterPlatform.Instance();
			}
			else if( 9 == pLoginType)
			{
				// UJOneClick( 9 ): the one-click login
				platform = new BasePlatform() {
					@Override
					protected boolean DoInitialize(Object[] args) { return true; }

					@Override
					protected boolean DoLogin(Object[] args) {
						LoginMgr.Instance().InnerLoginByOneClick();
						return true;
					}
				};
			}
			else if( 18 == pLoginType)
			{
				// Telephone( 18 ): the telephone login starts with its robot check
				platform = new BasePlatform() {
					@Override
					protected boolean DoInitialize(Object[] args) { return true; }

					@Override
					protected boolean DoLogin(Object[] args) {
						// Logging in hands off to TelephoneLoginPlatform and reports true at once,
						// before that login finishes.
						TelephoneLoginPlatform.Instance().StartTelephoneLogin();
						return true;
					}
				};
			}
			else
			{
				UjLog.LogInfo("PlatformMgr : Should not come here!");
			}

			_platformMap.put(pLoginType, platform);
		}
		
		return _platformMap.get(pLoginType);
	}
	
	/**
	 * Overwrites any entry, including one Get already built; from then on Get returns the object
	 * passed here.
	 */
	public void Set(int pLoginType, BasePlatform pPlatform)
	{
		_platformMap.put(pLoginType, pPlatform);
	}
}
