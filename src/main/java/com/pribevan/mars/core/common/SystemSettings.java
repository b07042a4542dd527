/*
 * Stores string settings in one SystemData object that is persisted through SystemDataStore under
 * the fixed key _dataKey. getInstance loads that object once. setSetting encrypts the value,
 * scopes the key by environment and project, and rewrites the whole object; getSetting reverses
 * the lookup and decryption. Both return early, with getSetting returning "", when the data could
 * not be loaded, external storage is not mounted, or the version has no dot.
 */
package com.pribevan.mars.core.common;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.PayloadCipher;
import com.pribevan.mars.core.common.utils.UjLog;

public class SystemSettings {

	private static SystemSettings instance = null;
	private static SystemData _data = null;
	public static SystemSettings getInstance() {
		if (instance == null)
			instance = new SystemSettings();
		
		if(_data == null)
		{
			Object tempData = SystemDataStore.getInstance().readData(_dataKey);
			
			if(tempData == null)
			{
				UjLog.LogInfo("New SystemData");
				_data = new SystemData();
			}
			else if(tempData == "-1")
			{
				// readData returns the string literal "-1" when the file cannot be opened. Leaving
				// _data null makes every later getInstance call try the read again.
				UjLog.LogInfo("SystemData permission denied");
				_data = null;
			}
			else
			{
				// Any other result is taken to be the SystemData written by setSetting and is cast
				// directly.
				_data = (SystemData)tempData;
				UjLog.LogInfo("Get SystemData From Serializable Data");
			}
		}

		return instance;
	}

	private static String _dataKey = "2bj4yvmp4";
	private static String projectName = "";
	private static String environmentPrefix = "";  // Environment type followed by "-", or empty
	private static boolean ready = false;
	private static boolean externalStorageReady = false;
	
	public SystemSettings() {
		try {
			if ((MarsDefine.ENVIRONMENT_TYPE != null) && (!MarsDefine.ENVIRONMENT_TYPE.equals("")))
			{
				environmentPrefix = MarsDefine.ENVIRONMENT_TYPE + "-";
			} else {
				environmentPrefix = "";
			}

			String version = MarsDefine.VERSION;
			int index = version.indexOf(".");

			if (index == -1) {
				ready = false;
				UjLog.LogErr("MarsDefine.VERSION parse error.", true);
				return;
			}
			
			// If the version has no dot, the return above skips this check, so
			// externalStorageReady also stays false.
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				UjLog.LogInfo("External storage get.");
				externalStorageReady = true;
			}

			// With ENVIRONMENT_TYPE "dev" and VERSION "3.2", setting keys take the form
			// "dev-3_<key>".
			projectName = version.substring(0, index);

			ready = true;
			UjLog.LogInfo("SystemSetting Mars Version Name (Non Number) => " + projectName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSetting(String key, String value) {
		
		if(_data == null)
		{
			UjLog.LogWarn("_data = null");
			return;
		}
		
		if(externalStorageReady == false)
		{
			UjLog.LogWarn("external storage not ready.");
			return;
		}
		
		if(ready == false)
		{
			UjLog.LogErr("SytemSetting  not ready.");
			return;
		}
		
		value = PayloadCipher.encrypt(value, "MARS");
		key = environmentPrefix + projectName + "_" + key;
		UjLog.LogInfo("SystemSetting Key => " + key + ", Set Value => " + value);
		_data.putValue(key, value);
		// The whole SystemData, including every other setting, is rewritten to one file on each
		// call.
		SystemDataStore.getInstance().writeData(_dataKey, _data);
	}

	public String getSetting(String key) {
		
		if(_data == null)
		{
			UjLog.LogWarn("_data = null");
			return "";
		}
		
		if(externalStorageReady == false)
		{
			UjLog.LogWarn("external storage not ready.");
			return "";
		}
		
		if(ready == false)
		{
			UjLog.LogErr("SytemSetting not ready.");
			return "";
		}
				
		key = environmentPrefix + projectName + "_" + key;
		// getValue returns null both for an unknown key and when the device check fails; either
		// case yields "".
		Object data = _data.getValue(key);
		String value = "";
		if(data != null)
		{
			value = data.toString();
		}
		
		if(!value.equals(""))
			value = PayloadCipher.decrypt(value, "MARS");

		return value;
	}
}
