/*
 * Platform adapter whose initialization and login only log a message and report success, with no
 * network check or other work.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

public class XiaomiPlatform extends BasePlatform  {
	
	public XiaomiPlatform(){	
	}
	
	@Override
	protected boolean DoInitialize(Object[] args){
		UjLog.LogInfo("XiaomiPlatform : do init");		
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] args){
		UjLog.LogInfo("XiaomiPlatform : do login");
		return true;
	}
}
