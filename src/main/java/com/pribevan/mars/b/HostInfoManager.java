/*
 * Keeps one record per name as a single JSON object string in preferences under AllHostInfo. Each
 * record holds an information string, a recentImage JSON array stored as a string, a version
 * counter and an updateTime in seconds. Every method reads the whole object, edits one record and
 * writes the whole object back, and JSON errors are only logged. checkUpdate and uploadHostInfo
 * send commands through AgentManager. syncAllHostInfo and the recent-image edits push data to the
 * real-time voice platform through MarsMain.
 */
package com.pribevan.mars.b;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.MarsPreferences;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.platform.RealTimeVoicePlatform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostInfoManager {
    private static HostInfoManager instance = null;
    public static HostInfoManager getInstance() {
        if (instance == null) { instance = new HostInfoManager(); }
        return instance;
    }

    //for all hostList
    public HostInfoManager()
    {
        String allInfo = MarsPreferences.getInstance().getString("AllHostInfo", "");
        if(allInfo.equals("")) {
            JSONObject object = new JSONObject();
            MarsPreferences.getInstance().setString("AllHostInfo", object.toString());
        }
    }

    /**
     * An unknown name is sent as command 31 with version 0 and is not added locally. A known name
     * is re-sent with its stored version only when more than 10 seconds have passed: updateTime
     * 1000 at now 1011 sends and stamps 1011, while at now 1010 nothing is sent.
     */
    public void checkUpdate(String name)
    {
        String allInfo = MarsPreferences.getInstance().getString("AllHostInfo", "");

        try {
            JSONObject object = new JSONObject(allInfo);
            if(object.has(name) == false) {
                //regist
                AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 31, new String[]{ name, "0" });
            }
            else {
                JSONObject info = object.getJSONObject(name);
                long updateTime = info.getLong("updateTime");
                if(currentTimeSeconds() - updateTime > 10) {
                    //upload
                    int version = info.getInt("version");
                    AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 31, new String[]{ name, version + "" });

                    //update time
                    info.put("updateTime", currentTimeSeconds());
                    object.put(name, info);
                    MarsPreferences.getInstance().setString("AllHostInfo", object.toString());
                }
            }
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    /**
     * Creates or overwrites the record for name with empty information, an empty recent list (both
     * stored as strings) and version 0. Any existing data for that name is lost.
     */
    public void addHost(String name)
    {
        String allInfo = MarsPreferences.getInstance().getString("AllHostInfo", "");

        try {
            JSONObject object = new JSONObject(allInfo);
            JSONObject info = new JSONObject();
            JSONObject information = new JSONObject();
            JSONArray recentImage = new JSONArray();
            info.put("information", information.toString());
            info.put("recentImage", recentImage.toString());
            info.put("version", 0);
            info.put("updateTime", currentTimeSeconds());
            object.put(name, info);

            MarsPreferences.getInstance().setString("AllHostInfo", object.toString());
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    //already new version
    public void putHostInfo(String name, String information, String recentImage, int version)
    {
        String allInfo = MarsPreferences.getInstance().getString("AllHostInfo", "");

        try {
            JSONObject object = new JSONObject(allInfo);
            JSONObject info = new JSONObject();
            info.put("information", information);
            info.put("recentImage", recentImage);
            info.put("version", version);
            info.put("updateTime", currentTimeSeconds());
            object.put(name, info); //sample replace

            MarsPreferences.getInstance().setString("AllHostInfo", object.toString());
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    //sync all hostList data
    public void syncAllHostInfo()
    {
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT, RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SYNC_ALL_HOST_INFO,
                                        new String[]{ MarsPreferences.getInstance().getString("AllHostInfo", "") });
    }

    //local upload
    private String hostName = "";
    private String hostInfo = "";
    /**
     * Stores name and information in fields before sending command 32. updateHostInfo reads these
     * fields, so it must run after this call, and a second upload before then overwrites the
     * first.
     */
    public void uploadHostInfo(String name, String information)
    {
        hostName = name;
        hostInfo = information;
        AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 32, new String[]{ name, information });
    }

    /**
     * Applies the last uploaded information to its stored record and bumps version by one, for
     * example 4 to 5. With no prior upload the name is empty, and getJSONObject fails unless such
     * a key exists, so only a warning is logged.
     */
    public void updateHostInfo()
    {
        String allInfo = MarsPreferences.getInstance().getString("AllHostInfo", "");

        try {
            JSONObject object = new JSONObject(allInfo);
            JSONObject info = object.getJSONObject(hostName);
            info.put("information", hostInfo);
            int version = info.getInt("version") + 1;
            info.put("version", version);
            info.put("updateTime", currentTimeSeconds());
            object.put(hostName, info); //sample replace

            MarsPreferences.getInstance().setString("AllHostInfo", object.toString());
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    public void appendRecentImage(String name, String idurl)
    {
        //id/url
        String[] id_url = idurl.split("/");
        // idurl must split on slash into exactly two parts, and only the second part is kept.
        // 12/abc stores abc, while abc, 1/2/3 and 12/ are ignored because split drops the trailing
        // empty part.
        if(id_url.length != 2) { return; }
        String imageID = id_url[1];

        String allInfo = MarsPreferences.getInstance().getString("AllHostInfo", "");

        try {
            JSONObject object = new JSONObject(allInfo);
            // Unknown names are ignored. The id is appended even if it is already listed.
            if(object.has(name) == false) { return; }
            JSONObject info = object.getJSONObject(name);
            JSONArray recent = new JSONArray(info.getString("recentImage"));
            recent.put(imageID);
            info.put("recentImage", recent.toString());
            info.put("updateTime", currentTimeSeconds());
            // Each edit bumps version and then sends the name, the new version, the information
            // and the full list.
            int version = info.getInt("version") + 1;
            info.put("version", version);
            object.put(name, info); //sample replace

            MarsPreferences.getInstance().setString("AllHostInfo", object.toString());

            //send update
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT, RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO,
                                            new String[]{ name, version + "", info.getString("information"), recent.toString() });
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    /**
     * Rebuilds the list without every entry equal to imageID. Version is still bumped and the
     * update sent when nothing matched.
     */
    public void removeRecentImage(String name, String imageID)
    {
        String allInfo = MarsPreferences.getInstance().getString("AllHostInfo", "");

        try {
            JSONObject object = new JSONObject(allInfo);
            if(object.has(name) == false) { return; }
            JSONObject info = object.getJSONObject(name);
            JSONArray old = new JSONArray(info.getString("recentImage"));
            JSONArray newer = new JSONArray();
            for(int i = 0; i < old.length(); ++i) {
                if(old.getString(i).equals(imageID) == false) {
                    newer.put(old.getString(i));
                }
            }
            info.put("recentImage", newer.toString());
            info.put("updateTime", currentTimeSeconds());
            int version = info.getInt("version") + 1;
            info.put("version", version);
            object.put(name, info);

            MarsPreferences.getInstance().setString("AllHostInfo", object.toString());

            //send update
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT, RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO,
                                            new String[]{ name, version + "", info.getString("information"), newer.toString() });
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    /**
     * Integer division truncates, so 12345 ms gives 12 s.
     */
    private long currentTimeSeconds() { return System.currentTimeMillis() / 1000; }
}
