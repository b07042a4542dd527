/*
 * Fetches the current user's friends from the Graph API /me/friends edge and caches them in static
 * state that the getters read back. RequestFriendList starts an asynchronous request, and its
 * callback stores the summary total and adds each new id to an ordered list and to an id-to-name
 * map. It then reports the outcome to the Facebook platform agent through MarsMain. The getters
 * return whatever is cached so far, so they give zero or empty results until a successful callback
 * has run, and the cache is only added to.
 */
package com.pribevan.mars.facebook.GraphApi;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookFriendList
{
    /**
     * Ids in the order they were first received, handed to callers by reference through
     * GetFriendList.
     */
    private static List<String> _friendList;
    /**
     * Maps each cached id to the first name stored for it.
     */
    private static Map<String, String> _friendName;

    /**
     * Summary total from the most recent successful response; stays 0 until one arrives.
     */
    private static int _friendCount = 0;

    static
    {
        _friendName = new HashMap<String, String>();
        _friendList = new ArrayList<String>();
    }

    public static void RequestFriendList()
    {
        Bundle parameters = new Bundle();
        // Requests only id and name for each friend entry, the two fields the loop below reads.
        parameters.putString("fields", "id,name");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse response)
                    {
                        if (response.getError() == null)
                        {
                            try
                            {
                                // Overwritten rather than summed, so a repeated request replaces
                                // the total while the cached list keeps growing.
                                _friendCount = response.getJSONObject().getJSONObject("summary").getInt("total_count");

                                JSONArray data = response.getJSONObject().getJSONArray("data");

                                UjLog.LogInfo("[Total Friends : " + FacebookFriendList.TotalFriends() + "]");

                                for (int i = 0; i < data.length(); ++i)
                                {
                                    // Ids already cached are skipped, so an id keeps the first
                                    // name stored for it.
                                    if (!_friendName.containsKey(data.getJSONObject(i).getString("id")))
                                        _friendName.put(data.getJSONObject(i).getString("id"), data.getJSONObject(i).getString("name"));

                                    // contains scans the whole list, so each check costs time in
                                    // proportion to the number of ids already cached.
                                    if (!_friendList.contains(data.getJSONObject(i).getString("id")))
                                        _friendList.add(data.getJSONObject(i).getString("id"));
                                }
                            } catch (JSONException excep)
                            {
                                excep.printStackTrace();
                            } finally
                            {
                                // Because this runs in finally, the success message with code 0 is
                                // sent even when parsing threw partway, and any entries added
                                // before the throw stay cached.
                                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
                                        new String[] { FacebookPlatform.FRIENDLIST_API, Integer.toString(0)});
                            }
                        }
                        else
                        {
                            // Toasts the localized prefix followed by the numeric error code, then
                            // sends that same code as the second payload element.
                            UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + Integer.toString(response.getError().getErrorCode()));
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
                                    FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                                    new String[] { FacebookPlatform.FRIENDLIST_API, Integer.toString(response.getError().getErrorCode()) });
                        }
                    }
                }
        ).executeAsync();
    }

    public static List<String> GetFriendList()
    {
        return _friendList;
    }

    public static String GetFriendName(String strUserId)
    {
        return _friendName.get(strUserId);
    }

    public static int TotalFriends()
    {
        return _friendCount;
    }

    public static int InGameFriendCount()
    {
        return FacebookFriendList.GetFriendList().size();
    }

    public static int NotInGameFriendsCount()
    {
        // For example, a total_count of 120 with 30 cached ids gives 90; before any response both
        // values are 0, so the result is 0.
        return FacebookFriendList.TotalFriends() - FacebookFriendList.InGameFriendCount();
    }
}
