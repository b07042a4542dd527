/*
 * Platform adapter whose login checks network reachability first, then passes the permission array
 * to the Facebook manager; initialization only logs.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.FacebookManager;
import com.pribevan.mars.net.AgentManager;

public class PribevanByFacebookPlatform extends BasePlatform  {

	public PribevanByFacebookPlatform(){	
	}
	
	@Override
	protected boolean DoInitialize(Object[] args){
		UjLog.LogInfo("PribevanByFacebookPlatform : do init");		
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] args){
		if(AgentManager.getInstance().checkNetwork() == false){
			return false;
		}
		UjLog.LogInfo("PribevanByFacebookPlatform : do login");
		// args must be a String[] at runtime or this cast throws ClassCastException.
		String[] permissions = (String[]) args;
		FacebookManager.getInstance().loginThenRun(permissions, 16);
		return true;
	}
}
