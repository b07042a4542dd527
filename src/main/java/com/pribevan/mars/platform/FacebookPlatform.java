/*
 * Bridges the game to Facebook. A singleton routes the callback codes "1", "2" and "3" through a
 * table of reflected methods to an outside MessageProcess listener. Static entry points pass
 * login, sharing, friend lists, game requests and event logging on to FacebookManager and related
 * helpers. Game-request JSON is parsed into a list kept on the instance. Profile values are stored
 * both in preferences and in system settings, and the system copy is preferred when
 * USE_SYSTEM_DATA is on and that copy is non-empty.
 */
package com.pribevan.mars.platform;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.SystemSettings;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.GraphApi.FacebookRequestList;
import com.pribevan.mars.facebook.FacebookConfig;
import com.pribevan.mars.facebook.FacebookManager;
import com.pribevan.mars.facebook.FacebookTokenStore;
import com.pribevan.mars.facebook.FacebookRequestData;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.core.common.MarsPreferences;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatform extends BasePlatform {

  /**
   * Created on the first Instance() call; DoMessageProcess always invokes handlers on this object
   * rather than on the instance it was called on.
   */
  private static FacebookPlatform _instance = null;

  /**
   * Refilled by each SetFacebookRequestDate call; the getter hands out this same list object, so
   * holders of it see later refills.
   */
  private ArrayList<FacebookRequestData> mRequestDataList;
  /**
   * Maps a callback code string to one of the public MsgProcess* methods found in the constructor.
   */
  private Map<String, Method> mMsgProcesses;

  /**
   * Builds the instance on the first call and returns that same object on every later call.
   */
  public static FacebookPlatform Instance() {
    if (_instance == null) {
      _instance = new FacebookPlatform();
    }
    return _instance;
  }

  /**
   * Set by outside code; while it is null, each MsgProcess* handler only logs an error and the
   * callback is dropped.
   */
  public static MessageProcess Callback;

  public static String SHARER_API = "Sharer";
  public static String SHAREPHOTO_API = "SharePhoto";
  public static String FRIENDLIST_API = "FriendList";
  public static String LOGIN_API = "Login";
  public static String REQUEST_PERMISSION_API = "Request_Pemissions";
  public static String SEND_GAME_REQUEST_API = "Send_Game_Request";
  public static String DELETE_REQUEST_API = "Delete_Request";
  public static String SEND_REQUEST_DATA_API = "Send_Request_Data";

  /**
   * These codes are the keys of mMsgProcesses, so DoMessageProcess("1", p) reaches
   * MsgProcessOnSuccess(p).
   */
  public static String FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
  public static String FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
  public static String FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG = "3";

  public interface MessageProcess {
    public void doFacebookCallbackOnSuccess(String[] params);

    public void doFacebookCallbackOnCancel(String[] params);

    public void doFacebookCallbackOnError(String[] params);
  }

  /**
   * getMethod finds only public methods, so each handler must stay public and take exactly one
   * String[]; if a lookup fails, the exception is printed and that entry and any after it are left
   * out of the table.
   */
  public FacebookPlatform() {
    mRequestDataList = new ArrayList<>();
    mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
    try {
      mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
          getClass().getMethod("MsgProcessOnSuccess", String[].class));
      mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
          getClass().getMethod("MsgProcessOnCancel", String[].class));
      mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
          getClass().getMethod("MsgProcessOnError", String[].class));
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
  }

  /**
   * An unknown type makes get return null, and the resulting NullPointerException is caught and
   * printed, so nothing is delivered; the same happens to any exception thrown by a handler.
   */
  public void DoMessageProcess(String type, String[] params) {
    try {
      // Wrapping params in an Object[] makes invoke pass the array as the single String[] argument
      // instead of reading it as the varargs list itself.
      Object[] args = new Object[] { params };
      mMsgProcesses.get(type).invoke(FacebookPlatform.Instance(), args);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Success, cancel and error handlers differ only in which listener method they forward to.
   */
  public void MsgProcessOnSuccess(final String[] params) {
    if (Callback != null) {
      Callback.doFacebookCallbackOnSuccess(params);
    } else {
      UjLog
          .LogErr("[Interface not implement exception] " +
              "Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnSuccess");
    }
  }

  public void MsgProcessOnCancel(final String[] params) {
    if (Callback != null) {
      Callback.doFacebookCallbackOnCancel(params);
    } else {
      UjLog
          .LogErr("[Interface not implement exception] " +
              "Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnCancel");
    }
  }

  public void MsgProcessOnError(final String[] params) {
    if (Callback != null) {
      Callback.doFacebookCallbackOnError(params);
    } else {
      UjLog
          .LogErr("[Interface not implement exception] " +
              "Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnError");
    }
  }

  /**
   * The list is cleared first, so a parse failure leaves it holding only the entries added before
   * the bad element.
   */
  public void SetFacebookRequestDate(String json) {
    mRequestDataList.clear();
    try {
      JSONObject jsonObject = new JSONObject(json);
      JSONArray jsonArray = jsonObject.getJSONArray("data");

      for (int i = 0; i < jsonArray.length(); ++i) {
        jsonObject = jsonArray.getJSONObject(i);
        // Entries without "from" are skipped; a kept entry must have id, to.id, to.name, from.id,
        // from.name and created_time, otherwise getString throws and ends the whole loop.
        if (jsonObject.has("from")) {
          FacebookRequestData requestData = new FacebookRequestData();
          requestData.requestId = jsonObject.getString("id");
          JSONObject jsonTo = jsonObject.getJSONObject("to");
          requestData.toId = jsonTo.getString("id");
          requestData.toName = jsonTo.getString("name");
          JSONObject jsonFrom = jsonObject.getJSONObject("from");
          requestData.fromId = jsonFrom.getString("id");
          requestData.fromName = jsonFrom.getString("name");
          requestData.createdTime = jsonObject.getString("created_time");
          mRequestDataList.add(requestData);
        }
      }
    } catch (JSONException e) {
      UjLog.LogErr(getClass().getSimpleName(), e);
    }
  }

  public ArrayList<FacebookRequestData> GetFacebookRequestDataList() {
    return mRequestDataList;
  }

  /**
   * Does no setup beyond logging and always reports success.
   */
  @Override
  protected boolean DoInitialize(Object[] obj) {
    UjLog.LogInfo("FacebookPlatform : do init");
    return true;
  }

  @Override
  protected boolean DoLogin(Object[] obj) {
    // With no network the login is not started and false is returned to the base class.
    if (!AgentManager.getInstance().checkNetwork()) {
      return false;
    }

    UjLog.LogInfo("FacebookPlatform : do login");
    // The cast needs obj to really be a String[] at runtime; a plain Object[] holding strings
    // throws ClassCastException here.
    String[] permissions = (String[]) obj;
    FacebookManager.getInstance().loginThenRun(permissions, 1);
    return true;
  }

  public static void LogOut() {
    FacebookManager.getInstance().logOut();
  }

  /**
   * Deprecated overloads only log an error and share nothing.
   */
  @SuppressWarnings("unused")
  public static void Sharer(String value) {
    UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
  }

  @SuppressWarnings("unused")
  public static void Sharer(String title, boolean reminder) {
    UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
  }

  public static void ShareLink(String url) {
    if (!AgentManager.getInstance().checkNetwork()) {
      return;
    }
    // When the Facebook app fails verification, the store intent is opened instead and no share is
    // attempted.
    if (!PlatformProxyActivity.VerificateApp(PlatformProxyActivity.FACEBOOK)) {
      MarsMain.Instance().GetActivity().startActivity(PlatformProxyActivity.StoreIntent(PlatformProxyActivity.FACEBOOK));
      return;
    }
    FacebookManager.getInstance().shareLink(url);
  }

  public static void SharePhoto(byte[] value) {
    if (!AgentManager.getInstance().checkNetwork()) {
      return;
    }
    if (!PlatformProxyActivity.VerificateApp(PlatformProxyActivity.FACEBOOK)) {
      MarsMain.Instance().GetActivity().startActivity(PlatformProxyActivity.StoreIntent(PlatformProxyActivity.FACEBOOK));
      return;
    }
    FacebookManager.getInstance().sharePhoto(value);
  }

  public static void RequestFriendList() {
    FacebookManager.getInstance().fetchFriendList();
  }

  /**
   * Copies whatever FacebookFriendList holds at call time into a new array.
   */
  public static Object[] GetFriendList() {
    return FacebookFriendList.GetFriendList().toArray();
  }

  public static String GetFriendName(String Uid) {
    return FacebookFriendList.GetFriendName(Uid);
  }

  @SuppressWarnings("unused")
  public static void PostMessage(String title, String Description, String Photo,
      String StoreDataKey, String StoreDataValue, String postAction) {
    UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
  }

  @SuppressWarnings("unused")
  public static void PostPhoto(String Message, byte[] image, String Place) {
    UjLog
        .LogErr("Facebook deprecated this API, please use FacebookPlatform.SharePhoto(imageData) instead");
  }

  // / Game Request Api
  public static void SetGameFacebookAppId(String FacebookAppId) {
    FacebookConfig.appId = FacebookAppId;
  }

  public static void SendGameRequest(String Title, String MSG, boolean CanReceiveMoreThanOne) {

    FacebookManager.getInstance().sendGameRequest(Title, MSG, CanReceiveMoreThanOne);
  }

  public static void GetGameRequestList() {
    FacebookManager.getInstance().fetchRequestList();
  }

  public static void DeleteGameRequest(String requestID) {
    FacebookRequestList.DeleteRequest(requestID);
  }

  /**
   * Reads the token saved under "FB_Game_token" and returns an empty string when none is stored.
   */
  public static String GetGameFBUserID() {
    AccessToken accessToken =
        FacebookTokenStore.getInstance().loadAccessToken("FB_Game_token", "");
    if (accessToken == null) {
      return "";
    }
    return accessToken.getUserId();
  }

  /**
   * optString gives "" for a missing key, so an unbound account reaches the fallback check.
   */
  public static String GetBindFacebookUID() {
    String FacebookID = "";
    try {
      FacebookID = LoginMgr.Instance().GetBindPlatformList().optString(PlatformDefine.FACEBOOK_PLATFORM_NAME);
      // new JSONObject().toString() is "{}", so a stored empty object counts as unbound just like
      // an empty string.
      if ((FacebookID.equals(new JSONObject().toString()) || FacebookID.equals(""))
          && LoginMgr.Instance().CheckUseSysAccount()) {
        // getString throws when the system list lacks the key; the catch prints it and the earlier
        // "" or "{}" is returned.
        FacebookID = LoginMgr.Instance().GetSysBindPlatformList().getString(PlatformDefine.FACEBOOK_PLATFORM_NAME);
      }
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
    return FacebookID;
  }

  public static boolean IsBindFacebook() {
    // Only checks that the key exists, so a key holding an empty value still counts as bound.
    if (!LoginMgr.Instance().GetBindPlatformList().has(PlatformDefine.FACEBOOK_PLATFORM_NAME)) {
      return false;
    } else {
      return true;
    }
  }

  public static boolean IsBindSysFacebook() {
    if (!LoginMgr.Instance().GetSysBindPlatformList().has(PlatformDefine.FACEBOOK_PLATFORM_NAME)) {
      return false;
    } else {
      return true;
    }
  }

  public static void InitAppEventLogger() {
    FacebookManager.getInstance().initAppEventLogger();
  }

  /**
   * An empty parameters string sends a null Bundle. For example, {"level":3,"mode":"hard"} gives
   * putInt("level", 3) and putString("mode", "hard"). Any non-Integer value, such as a double,
   * long, boolean or nested object, is stored as its string form. Malformed JSON prints the error
   * and returns without logging the event.
   */
  public static void LogEvent(String facebookEventName, String valueToSumString,
      String parameters) {
    Bundle params = null;
    if (!parameters.equals("")) {
      params = new Bundle();
      try {
        JSONObject parameter = new JSONObject(parameters);
        Iterator<?> keys = parameter.keys();
        while (keys.hasNext()) {
          String key = (String) keys.next();
          Object value = parameter.get(key);
          if (value instanceof Integer) {
            params.putInt(key, (int) value);
          } else {
            params.putString(key, value.toString());
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
        return;
      }
    }

    if (!valueToSumString.equals("")) {
      // A non-numeric valueToSumString makes Double.valueOf throw NumberFormatException, which is
      // not caught here; "9.99" logs the event with value 9.99.
      double valueToSum = Double.valueOf(valueToSumString);
      FacebookManager.getInstance().logEventWithValue(facebookEventName, valueToSum, params);
    } else {
      // An empty valueToSumString logs the event with parameters only and no summed value.
      FacebookManager.getInstance().logEventWithParams(facebookEventName, params);
    }
  }

  public static void SetFacebookDisplayName(String displayName) {
    MarsPreferences.getInstance().setString("Facebook_Display_Name",
        displayName);
  }

  public static String GetFacebookDisplayName() {
    String fbDisplayName =
        MarsPreferences.getInstance().getString("Facebook_Display_Name",
            "");
    // The system copy wins only when USE_SYSTEM_DATA is set and that copy is non-empty; otherwise
    // the preference value, default "", is returned.
    if (MarsDefine.USE_SYSTEM_DATA && !GetSysFacebookDisplayName().equals("")) {
      fbDisplayName = GetSysFacebookDisplayName();
    }
    return fbDisplayName;
  }

  public static void SetFacebookPhotoUri(String photoUri) {
    MarsPreferences.getInstance().setString("Facebook_Photo_Uri",
        photoUri);
  }

  public static String GetFacebookPhotoUri() {
    String fbPhotoUri =
        MarsPreferences.getInstance().getString("Facebook_Photo_Uri", "");
    // Same precedence as the display name: a non-empty system photo URI replaces the stored
    // preference.
    if (MarsDefine.USE_SYSTEM_DATA && !GetSysFacebookPhotoUri().equals("")) {
      fbPhotoUri = GetSysFacebookPhotoUri();
    }

    return fbPhotoUri;
  }

  public static void SetFacebookUID(String uid) {
    MarsPreferences.getInstance().setString("Facebook_UID", uid);
  }

  public static String GetFacebookUID() {
    String fbUid =
        MarsPreferences.getInstance().getString("Facebook_UID", "");
    // Same precedence rule applied to the user id.
    if (MarsDefine.USE_SYSTEM_DATA && !GetSysFacebookUID().equals("")) {
      fbUid = GetSysFacebookUID();
    }
    return fbUid;
  }

  /**
   * The SYS_ setters write the values that the plain getters above prefer over the preference
   * copies.
   */
  public static void SetSysFacebookDisplayName(String sysDisplayName) {
    SystemSettings.getInstance().setSetting("SYS_Facebook_Display_Name",
        sysDisplayName);
  }

  public static String GetSysFacebookDisplayName() {
    return SystemSettings.getInstance().getSetting(
        "SYS_Facebook_Display_Name");
  }

  public static void SetSysFacebookPhotoUri(String sysPhotoUri) {
    SystemSettings.getInstance().setSetting("SYS_Facebook_Photo_Uri", sysPhotoUri);
  }

  public static String GetSysFacebookPhotoUri() {
    return SystemSettings.getInstance().getSetting("SYS_Facebook_Photo_Uri");
  }

  public static void SetSysFacebookUID(String sysUid) {
    SystemSettings.getInstance().setSetting("SYS_Facebook_UID", sysUid);
  }

  public static String GetSysFacebookUID() {
    return SystemSettings.getInstance().getSetting("SYS_Facebook_UID");
  }

  /**
   * Profile.getCurrentProfile returns null when the SDK has no profile loaded, so callers must
   * handle null.
   */
  private static Profile GetProfile() {
    return Profile.getCurrentProfile();
  }
}
