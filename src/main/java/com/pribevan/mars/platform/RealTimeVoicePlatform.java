/*
 * Forwards host-info sync, check and upload to HostInfoManager, and sends recent-image deletion to
 * the Mars agent as command 33. DoMessageProcess dispatches message IDs through mMsgProcesses by
 * reflection, calling on the singleton. Callback is a static slot typed by the nested interface.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.b.HostInfoManager;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RealTimeVoicePlatform
{
	public static MessageProcess Callback;
	/**
	 * String message IDs "1" to "4" used as keys for reflective dispatch.
	 */
	public static String REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO = "1";
	public static String REAL_TIME_VOICE_PLATFORM_SYNC_ALL_HOST_INFO = "2";
	public static String REAL_TIME_VOICE_PLATFORM_COMMIT_INFO_RESULT = "3";
	public static String REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT = "4";

	private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

	private static RealTimeVoicePlatform _instance = null;
	public static RealTimeVoicePlatform Instance()
	{
		if (_instance == null)
			_instance = new RealTimeVoicePlatform();
		
		return _instance;
	}

	public void DoMessageProcess(String psMsgID, String[] argv) {
		try {
			// The array is wrapped so invoke passes it as a single String[] argument; any failure,
			// including an unknown ID, is caught and printed.
			Object[] objArgv = new Object[1];
			objArgv[0] = argv;
			Method method = mMsgProcesses.get(psMsgID);
			method.invoke(Instance(), objArgv);
		}
		catch (Exception exception) { exception.printStackTrace(); }
	}

	public static void SyncAllHostInfo()
	{
		HostInfoManager.getInstance().syncAllHostInfo();
	}

	public static void CheckHostInfo(String hostname)
	{
		HostInfoManager.getInstance().checkUpdate(hostname);
	}

	public static void CommitHostInfo(String hostname, String hostInfoPath)
	{
		HostInfoManager.getInstance().uploadHostInfo(hostname, hostInfoPath);
	}

	// Expects "host/file"; anything else is ignored
	public static void DeleteRecentImage(String hostNameAndFilePath)
	{
		// For example, "a/b/c" splits into 3 parts and is dropped, and "host/" gives 1 part
		// because split drops trailing empty strings.
		String[] info = hostNameAndFilePath.split("/");
		if(info.length != 2){
			return;
		}
		// Sends the host as the first element and the file as the second.
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 33, new String[]{info[0], info[1]});
	}

	public interface MessageProcess
	{

	}
}
