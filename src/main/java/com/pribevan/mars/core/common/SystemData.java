/*
 * Serializable key-value map that stores a "check" entry derived from Build.SERIAL at creation. It
 * refuses to return any value once that entry no longer matches the current device's serial, for
 * example after being deserialized on another device.
 */
package com.pribevan.mars.core.common;

import android.os.Build;

import com.pribevan.mars.core.common.utils.PayloadCipher;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.Serializable;
import java.util.HashMap;

public class SystemData implements Serializable {
	private HashMap<Object, Object> values;
	
	public SystemData()
	{
		values = new HashMap<Object, Object>();
		UjLog.LogInfo("Build Serial : " + Build.SERIAL);
		// Stored values are only readable on the device with the same serial
		values.put("check", PayloadCipher.encrypt(Build.SERIAL, "MARS"));
	}
	
	public void putValue(Object key, Object value)
	{

		// Only a String key equal to "check" is rejected, which keeps the integrity entry from
		// being overwritten.
		if(key.getClass().equals(String.class))
		{
			String temp = (String)key;
			
			if(temp.equals("check"))
			{
				UjLog.LogErr("Mars Err, Invalid key [" + temp + "]");
				return;
			}
		}
		
		values.put(key, value);
	}
	
	public Object getValue(Object key)
	{
		// A failed check hides every value, not just the requested key.
		if(checkIntegrity() == false)
		{
			return null;
		}
		
		Object retValue = null;
		if(values.containsKey(key))
		{
			retValue = values.get(key);
		}
		
		return retValue;
	}
	
	private boolean checkIntegrity()
	{
		Object data = values.get("check");
		
		if(data == null)
		{
			return false;
		}
		
		if(data.getClass().equals(String.class))
		{
			String temp = (String)data;
			if(PayloadCipher.decrypt(temp, "MARS").equals(Build.SERIAL))
				return true;
			else
			{
				UjLog.LogErr("SystemData check invalid");
				return false;
			}
		}
		else
		{
			UjLog.LogErr("SystemData check invalid");
			return false;
		}
	}
}
