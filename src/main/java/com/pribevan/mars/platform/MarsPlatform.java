/*
 * Serves as the host-facing entry point for the SDK's login, account, web-page, voice and image
 * features, and routes platform messages back to the host. Most public statics forward to shared
 * singletons: AgentManager sends network commands, FrameManager opens UI frames, VoiceRecorder and
 * DSSManager record, play and upload, and LoginMgr holds account state. Incoming messages take the
 * reverse path: DoMessageProcess looks up the message id in a table of reflective Method handles
 * built by the constructor, and the chosen MsgProcess handler forwards to the static Callback, or
 * logs an error when none is set. Panels that need client settings check
 * MarsDefine.CLIENT_SETTING_STATUS first. When settings aren't ready, they request them and start
 * a WaitSettigs task, which polls that status and then invokes the panel opener by reflection.
 * Record and upload calls validate the session key and sizes up front and report failures as
 * result messages instead of throwing.
 */
package com.pribevan.mars.platform;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Build;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.SystemSettings;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine.AgentType;
import com.pribevan.mars.recordofvoice.VoiceRecorder;
import com.pribevan.mars.recordofvoice.VoicePlayer;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.view.adapter.item.UserCenterItem;
import com.pribevan.mars.view.FrameManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MarsPlatform extends BasePlatform
{
    // common message type
    public static String MARS_PLATFORM_TEST_MSG = "0";
    /**
     * Each id is read once by the constructor as a key in mMsgProcesses, and DoMessageProcess
     * matches incoming ids against those keys. These fields aren't final, so a value reassigned
     * after an instance is built no longer finds its registered handler.
     */
    public static String MARS_PLATFORM_MSG_SUCCESS = "1";
    public static String MARS_PLATFORM_MSG_ERROR = "2";
    public static String MARS_PLATFORM_MSG_BIND_SUCCESS = "4";
    public static String MARS_PLATFORM_MSG_MODIFY_SUCCESS = "5";
    public static String MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED = "6";
    public static String MARS_PLATFORM_MSG_NET_ERROR = "3";
    public static String MARS_PLATFORM_MSG_ADD_PROTOCOL = "9";
    public static String MARS_PLATFORM_MSG_CLEAR_USERINFO = "10";
    public static String MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT = "11";
    public static String MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE = "12";
    public static String MARS_PLATFORM_MSG_VOICE_PLAY_ERROR = "13";
    public static String MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE = "14";
    public static String MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION = "15";
    public static String MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY = "16";
    public static String MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT = "17";
    public static String MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT = "18";
    public static String MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE = "19";
    public static String MARS_PLATFORM_MSG_GET_UJ_WEB_URL = "20";
    public static String MARS_PLATFORM_MSG_UNBIND_SUCCESS = "21";
    public static String MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE = "22";
    public static String MARS_PLATFORM_MSG_NEED_RELOGIN = "23";
    public static String MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT = "24";
    public static String MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE = "25";

    /**
     * Host-side receiver for platform messages. Most methods match one message id. The
     * upload-result ids are split into Success/Fail pairs by the handlers below, based on whether
     * params[0] parses to 1.
     */
    public interface MessageProcess {
        void doMsgProcessDelegateTest(String[] params);
        void doMsgProcessDelegateSuccess(String[] params);
        void doMsgProcessDelegateError(String[] params);
        void doMsgProcessDelegateNetError(String[] params);
        void doMsgProcessDelegateBindSuccess(String[] params);
        void doMsgProcessPasswordModified(String[] params);
        void doMsgProcessPasswordHadBeenModified(String[] params);
        void doMsgProcessDelegateAdditionalProtocol(String[] params);
        void doMsgProcessClearUserInfo(String[] params);
        void doMsgProcessVoiceMessageUploadSuccess(String[] params);
        void doMsgProcessVoiceMessageUploadFail(String[] params);
        void doMsgProcessVoiceRecordComplete(String[] params);
        void doMsgProcessVoicePlayComplete(String[] params);
        void doMsgProcessVoicePlayError(String[] params);
        void doMsgProcessLoginViewClose(String[] params);
        void doMsgProcessUserCancelVoicePermission(String[] params);
        void doMsgProcessVoicePermissionDeny(String[] params);
        void doMsgProcessImagePersonalUploadSuccess(String[] params);
        void doMsgProcessImagePersonalUploadFail(String[] params);
        void doMsgProcessImageMessageUploadSuccess(String[] params);
        void doMsgProcessImageMessageUploadFail(String[] params);
        void doMsgProcessUserRuleNeedUpdate(String[] params);
        void doMsgProcessGetUJWebURL(String[] params);
        void doMsgProcessDelegateUnBindSuccess(String[] params);
        void doMsgProcessGetSettingComplete(String[] params);
        void doMsgProcessNeedRelogin(String[] params);
        void doMsgProcessVoicePersonalUploadSuccess(String[] params);
        void doMsgProcessVoicePersonalUploadFail(String[] params);
    }

    /**
     * Single global receiver for every message. While it is null, each handler only logs an error,
     * and that message is lost.
     */
    public static MessageProcess Callback;
    /**
     * Lazily created by Instance(). DoMessageProcess always invokes handlers on this object, even
     * when called on another MarsPlatform.
     */
    private static MarsPlatform _instance = null;
    /**
     * Maps message id to handler Method. It is filled only in the constructor and read by
     * DoMessageProcess; the synchronized wrapper makes single get and put calls thread-safe.
     */
    private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
    /**
     * Set to true when the settings-complete message arrives. Nothing in this class sets it back
     * to false; IsGetSettingComplete ORs it with the status check.
     */
    private static boolean _getSettingComplete = false;

    /**
     * Does no setup beyond logging and always reports success.
     */
    @Override
    protected boolean DoInitialize(final Object[] params) {
        UjLog.LogInfo("MarsPlatform : do init");
        return true;
    }

    /**
     * Expects params[0] as the account and params[1] as the password, both Strings. An array
     * shorter than two throws ArrayIndexOutOfBoundsException, and a non-String entry throws
     * ClassCastException.
     */
    @Override
    protected boolean DoLogin(final Object[] params)
    {
        UjLog.LogInfo("MarsPlatform : do login");
        String account  = (String)params[0];
        String password = (String)params[1];
        // Both values go into one request string joined by a comma, so account "acct" and password
        // "pass" become "acct,pass".
        LoginMgr.Instance().RequestHashedAccountIdBySnsV2(13, account + "," + password);
        return true;
    }

    /**
     * Creates the instance on first call, which runs the constructor and fills the handler table.
     * Later calls return the same object.
     */
    public static MarsPlatform Instance() {
        if (_instance == null) {
            _instance = new MarsPlatform();
        }
        return _instance;
    }

    // 網路訊號fork into mars agent
    public static void AdditionalMarsProtocol(int ncmd, String[] params) {
        // All three Additional*Protocol helpers send the same fixed command 999 with the caller's
        // ncmd and params. They differ only in which agent type receives it.
        AgentManager.getInstance().sendCommandWithArgs(AgentType.MarsAgent, 999, ncmd, params);
    }

    // 網路訊號fork into game agent
    public static void AdditionalGameProtocol(int ncmd, String[] params) {
        AgentManager.getInstance().sendCommandWithArgs(AgentType.GameAgent, 999, ncmd, params);
    }

    // 網路訊號fork into api agent
    public static void AdditionalApiProtocol(int ncmd, String[] params) {
        AgentManager.getInstance().sendCommandWithArgs(AgentType.ApiAgent, 999, ncmd, params);
    }

    public static void UnityFC_OpenWebFrame() {
        UnityPlugin.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_WEB_FRAME, null);
    }

    public static void UnityFC_OpenMainFrame() {
        UnityPlugin.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_MAIN_FRAME, null);
    }

    /**
     * Unlike its static sibling above, this goes straight to FrameManager with frame message 0 and
     * no payload, and it needs an instance to call.
     */
    public void UnityFC_OpenMainFrame2() {
        FrameManager.getInstance().sendFrameMessage(0, null);
    }

    /**
     * Sends command 2 to the game agent with an empty argument array; each call is logged at error
     * level.
     */
    public static void WebBillingTest_SendTradeData() {
        UjLog.LogErr("!!!!! WebBillingTest_SendTradeData");
        AgentManager.getInstance().sendCommand(AgentType.GameAgent, 2, new String[0]);
    }

    public static void TouchStartTesting() {
    }

    // 等待 client setting 完成後再呼叫指定的方法
    public static class WaitSettigs extends AsyncTask<Void, Void, Void> {
        /**
         * Polls CLIENT_SETTING_STATUS off the UI thread, then runs a stored method once the status
         * reaches 2. Times are in milliseconds: _timer grows by 200 before each sleep, so the loop
         * ends after at most 50 sleeps (10000 / 200), about ten seconds.
         */
        private final int Timeout = 10000;
        private int Interval = 200;
        private int _timer;
        private Method _method = null;
        /**
         * At most one waiter is tracked. Instance() replaces it, and onPostExecute clears it when
         * done.
         */
        private static WaitSettigs _instance = null;

        public WaitSettigs(Method actionMethod) {
            _method = actionMethod;
            _timer = 0;
        }

        /**
         * Cancels any running waiter before creating a new one, so only the most recently
         * requested action runs. The caller must still call execute on the returned task.
         */
        public static WaitSettigs Instance(Method actionMethod) {
            if (_instance == null)
                _instance = new WaitSettigs(actionMethod);
            else {
                _instance.cancel(true);
                _instance = new WaitSettigs(actionMethod);
            }
            return _instance;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Exits on whichever comes first: settings ready (status 2), the 10000 ms budget used
            // up, or cancellation by Instance().
            while (MarsDefine.CLIENT_SETTING_STATUS != 2 && _timer < Timeout && !isCancelled()) {
                try {
                    _timer += Interval;
                    Thread.sleep(Interval);
                } catch (InterruptedException e) {
                    // cancel(true) interrupts the sleep. Re-setting the interrupt flag keeps the
                    // state, and isCancelled() then ends the loop on the next check.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread after the loop ends. AsyncTask calls onCancelled instead of this
         * for a cancelled task, so a replaced waiter never invokes its method.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // On timeout, the status is reset to 0, so the next OpenLoginAccountPanel call sends a
            // fresh settings request instead of treating one as pending.
            if (MarsDefine.CLIENT_SETTING_STATUS != 2) {
                MarsDefine.CLIENT_SETTING_STATUS = 0;
                _method = null;
                _instance = null;
                return;
            }

            if (_method != null) {
                try {
                    // The stored methods are static, so the context passed as receiver is ignored.
                    // An exception thrown inside them arrives wrapped in InvocationTargetException
                    // and is only printed.
                    _method.invoke(MarsMain.Instance().GetContext());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            // Clearing the static reference lets the next Instance() call start fresh without
            // cancelling a finished task.
            _method = null;
            _instance = null;
        }
    }

    public static void _innerTouchStartTesting() {

    }

    /**
     * Does nothing when LoginMgr has no login info. Otherwise it marks the UI as this SDK's login
     * UI before opening frame 111.
     */
    public static void _innerOpenUserCenterPanel() {
        if(!LoginMgr.Instance().HasInfoForLogin()) {
            return;
        }
        LoginMgr.Instance().SetIsUJLoginUI(true);
        // 使用者中心
        FrameManager.getInstance().openFrame(111);
    }

    /**
     * Runs on the UI thread because it may show dialogs and request permissions. It ends in
     * OpenLoginUIProcess either at once or after storage permission is settled.
     */
    public static void _innerOpenLoginAccountPanel() {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runtime permission prompts exist only from API 23. For example, API 22 or API 33
                // skips straight to OpenLoginUIProcess.
                if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33) { // no storage permission to ask for from API 33
                    PermissionManager.PermissionRequestCallbacks requestCallback = new PermissionManager.PermissionRequestCallbacks() {
                        @Override
                        public void OnDenied(String[] deniedPermissions) {
                            // Resets the request status so a later attempt can prompt again, then
                            // offers a dialog whose confirm opens the app's permission settings.
                            PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                            
                            UjAlertDialog.Event alertEvent = new UjAlertDialog.Event() {
                                @Override
                                public void OnConfirm() {
                                    PermissionManager.Instance().OpenPermissionSetting();
                                }
        
                                @Override
                                public void OnCancel() {
        
                                }
                            };
                            UjAlertDialog.Instance().Create(UjTools.GetStringResource("gotopermissionsetting"), alertEvent);
                        }
        
                        // Opens the login UI first, then clears the request status.
                        @Override
                        public void OnConfirm(String[] deniedPermissions) {
                            UjLog.LogInfo("permission request OnConfirm");

                            OpenLoginUIProcess();

                            PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                        }
        
                        // Starts the whole flow again through OpenLoginAccountPanel, which
                        // re-checks client settings and re-prompts for permission.
                        @Override
                        public void OnCancel(String[] deniedPermissions) {
                            UjLog.LogInfo("permission request OnCancel");
                            // Continuing to request permission
                            MarsPlatform.OpenLoginAccountPanel();
        
                            PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                        }
                    };
        
                    // CheckPermissions covers both read and write storage permissions.
                    if (PermissionManager.Instance().CheckPermissions(PERMISSIONS_STORAGE) == false) {
                        // Avoids stacking a second prompt while a dialog is up or a request is
                        // already in progress (status 2).
                        if (UjAlertDialog.Instance().IsShowing() || PermissionManager.PERMISSION_REQUEST_STATUS == 2)
                            return;
        
                        UjAlertDialog.Event alertEvent = new UjAlertDialog.Event() {
                            @Override
                            public void OnConfirm() {
                                PermissionManager.Instance().RequestPermissions(PERMISSIONS_STORAGE,
                                    requestCallback,
                                    true);
                            }
        
                            @Override
                            public void OnCancel() {
                                PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                            }
                        };
        
                        // Marking status 2 right after creating the dialog blocks repeat prompts
                        // until a callback or the dialog's cancel sets it back to 0.
                        if (UjAlertDialog.Instance().IsShowing() == false && PermissionManager.PERMISSION_REQUEST_STATUS != 2) {
                            UjAlertDialog.Instance().Create(UjTools.GetStringResource("needpermission"), alertEvent);
                            PermissionManager.PERMISSION_REQUEST_STATUS = 2;
                        }
        
                    } 
                    else
                    {
                        // Permissions are already granted, so no prompt is needed.
                        OpenLoginUIProcess();
                    }
                } 
                else 
                {
                    OpenLoginUIProcess();
                }
            }
        });
    }

    /**
     * Shared final step of every login-panel path: it flags the login UI as this SDK's UI and
     * opens frame 109.
     */
    public static void OpenLoginUIProcess()
    {
        
        LoginMgr.Instance().SetIsUJLoginUI(true);
        FrameManager.getInstance().openFrame(109);
    }

    /**
     * Reads the privacy URL for the current SDK language. An empty value only logs a warning, and
     * no page opens. A valid URL opens in the no-title web view with an empty title.
     */
    public static void OpenPrivacyPanel() {
        String url = UjTools.GetMarsSettingWithSDKLanguage("PrivacyPolicy");
        if (url.equals("")) {
            UjLog.LogWarn("URL invalid.");
            return;
        }
        UjLog.LogDebug("OpenPrivacyPanel , url :" + url);
        OpenURL(url, false, "");
    }

    /**
     * Same flow as OpenPrivacyPanel, but it reads the "UserRule" setting.
     */
    public static void OpenReadmePanel() {
        String url = UjTools.GetMarsSettingWithSDKLanguage("UserRule");
        if (url.equals("")) {
            UjLog.LogWarn("URL invalid.");
            return;
        }
        UjLog.LogDebug("OpenUserRulePanel , url :" + url);
        OpenURL(url, false, "");
    }

    /**
     * Opens frame 115 with the four arguments packed in the order isShowAgree, isShowDisagree,
     * strAgree, strDisagree, which the receiving frame reads by position.
     */
    public static void OpenReadmePanel(boolean isShowAgree, boolean isShowDisagree, String strAgree, String strDisagree) {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        FrameManager.getInstance().openFrameWith(115,
                new Object[]{isShowAgree, isShowDisagree, strAgree, strDisagree});
    }

    /**
     * 開啟網頁
     * @param url
     * @param useEmbeddedUI : 是否使用內建的UI
     * @param title : 字串, 如果內建UI則需要此訊息(optional)
     */
    public static void OpenURL(String url, boolean useEmbeddedUI, String title) {
        // useEmbeddedUI only picks the layout name passed to the web frame. The title is forwarded
        // in both cases.
        if (useEmbeddedUI)
            InnerOpenURL(url, title, "view_webview_embedded");
        else
            InnerOpenURL(url, title, "view_webview_notitle");
    }

    /**
     * Same as OpenURL, but it picks the full-screen layout names.
     */
    public static void OpenURLwithFullScreen(String url, boolean useEmbeddedUI, String title) {
        if (useEmbeddedUI)
            InnerOpenURL(url, title, "view_webview_fullscreen");
        else
            InnerOpenURL(url, title, "view_webview_fullscreen_notitle");
    }

    /**
     * Both URL openers end here. Frame 120 receives url, title and layout name in that positional
     * order.
     */
    private static void InnerOpenURL(String url, String title, String viewType) {
        FrameManager.getInstance().openFrameWith(
                120,
                new Object[]{url, title, viewType});
    }

    /**
     * Without a DSS session key, nothing is recorded, and a voice-message upload result of
     * {"0","7"} is posted instead. The leading "0" is what the upload-result handlers treat as
     * failure, because they take the success branch only when params[0] parses to 1.
     */
    public static void RecordStart_SyncLock(int timeoutMillis, boolean isAutoUpload) {
        if (DSSManager.Instance().GetSessionKey().equals("")) {
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "7"});
            return;
        }
        // The recorder is a shared singleton, so auto-upload, mode 2 and cleared personal info
        // ("", "", 0) are all set before starting. This replaces anything left by an earlier
        // personal recording.
        VoiceRecorder.Instance().SetAutoUpload(isAutoUpload);
        VoiceRecorder.Instance().SetRecordMode(2);
        VoiceRecorder.Instance().SetPersonalVoiceInfo("", "", 0);
        VoiceRecorder.Instance().CheckPermissionAndRecordStart(timeoutMillis);
    }

    /**
     * Same as the overload above, but it passes 0 as the timeout.
     */
    public static void RecordStart_SyncLock(boolean isAutoUpload) {
        if (DSSManager.Instance().GetSessionKey().equals("")) {
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "7"});
            return;
        }
        VoiceRecorder.Instance().SetAutoUpload(isAutoUpload);
        VoiceRecorder.Instance().SetRecordMode(2);
        VoiceRecorder.Instance().SetPersonalVoiceInfo("", "", 0);
        VoiceRecorder.Instance().CheckPermissionAndRecordStart(0);
    }

    /**
     * Reports on the personal-voice result channel. A missing session key gives {"0","7"}, and a
     * voiceKey rejected by DSSManager gives {"0","13"}. Both are checked before the recorder is
     * touched.
     */
    public static void RecordPersonalVoiceStart_SyncLock(String voiceName, String voiceNote, int voiceKey, int timeoutMillis, boolean isAutoUpload) {
        if (DSSManager.Instance().GetSessionKey().equals("")) {
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "7"});
            return;
        }
        if (!DSSManager.Instance().CheckUploadVoicePersonalKey(voiceKey)) {
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "13"});
            return;
        }

        VoiceRecorder.Instance().SetAutoUpload(isAutoUpload);
        // Mode 1 together with the caller's name, note and key sets the recorder up for a personal
        // voice, unlike the mode 2 setup used by RecordStart_SyncLock.
        VoiceRecorder.Instance().SetRecordMode(1);
        VoiceRecorder.Instance().SetPersonalVoiceInfo(voiceName, voiceNote, voiceKey);
        VoiceRecorder.Instance().CheckPermissionAndRecordStart(timeoutMillis);
    }

    /**
     * Same as the overload above, but it starts with a timeout of 0.
     */
    public static void RecordPersonalVoiceStart_SyncLock(String voiceName, String voiceNote, int voiceKey, boolean isAutoUpload) {
        if (DSSManager.Instance().GetSessionKey().equals("")) {
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "7"});
            return;
        }
        if (!DSSManager.Instance().CheckUploadVoicePersonalKey(voiceKey)) {
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "13"});
            return;
        }

        VoiceRecorder.Instance().SetAutoUpload(isAutoUpload);
        VoiceRecorder.Instance().SetRecordMode(1);
        VoiceRecorder.Instance().SetPersonalVoiceInfo(voiceName, voiceNote, voiceKey);
        VoiceRecorder.Instance().CheckPermissionAndRecordStart(0);
    }


    public static void UploadTemporaryVoice() {
        VoiceRecorder.Instance().UploadTemporaryVoice();
    }

    public static void GiveUpTemporaryVoice() {
        VoiceRecorder.Instance().GiveUpTemporaryVoice();
    }

    /**
     * Stop and cancel go straight to the recorder singleton started by the Record*Start methods.
     */
    public static void RecordStop_SyncLock() {
        VoiceRecorder.Instance().RecordStop_SyncLock();
    }

    public static void RecordCancel_SyncLock() {
        VoiceRecorder.Instance().RecordCancel_SyncLock();
    }

    public static void AdjustVolumeShowUI() {
        VoiceRecorder.Instance().AdjustVolumeShowUI();
    }

    /**
     * Playback, stop and is-playing checks are all keyed by the same fileHashId in DSSManager.
     */
    public static void DownloadAndPlayFile(String fileHashId) {
        DSSManager.Instance().CheckPermissionAndPlay(fileHashId);
    }

    public static void StopPlayingFile(String fileHashId) {
        DSSManager.Instance().StopPlayingFile(fileHashId);
    }

    public static void StopAllPlayingFiles() {
        DSSManager.Instance().StopAllPlayingFiles();
    }

    public static boolean IsPlayingFile(String fileHashId) {
        return DSSManager.Instance().IsPlayingFile(fileHashId);
    }

    public static void PlayTemporaryVoice() {
        DSSManager.Instance().PlayTemporaryVoice();
    }

    public static void StopTemporaryVoice() {
        DSSManager.Instance().StopTemporaryVoice();
    }

    public static boolean IsPlayingTemporaryVoice() {
        return DSSManager.Instance().IsPlayingTemporaryVoice();
    }

    public static void SetEnableMultiVoicePlayer(boolean enable) {
        DSSManager.Instance().SetEnableMultiVoicePlayer(enable);
    }

    /**
     * Thin pass-throughs to the SystemSettings singleton, keyed by string.
     */
    public static void SetValue_SystemSetting(String key, String value) {
        SystemSettings.getInstance().setSetting(key, value);
    }

    public static String GetValue_SystemSetting(String key) {
        return SystemSettings.getInstance().getSetting(key);
    }

    public static int GetMAXVolume() {
        return VoiceRecorder.Instance().GetMAXVolume();
    }

    public static int GetVolume() {
        return VoiceRecorder.Instance().GetVolume();
    }

    /**
     * SetVolume adjusts the recorder singleton, while SetVoiceVolume below sets the volume through
     * the static VoicePlayer.setVolume.
     */
    public static void SetVolume(int value) {
        VoiceRecorder.Instance().SetVolume(value);
    }

    public static void SetVoiceVolume(int value) {
        VoicePlayer.setVolume(value);
    }

    /**
     * Builds the dispatch table by looking up each handler by name with a String[] parameter.
     * getMethod finds both the instance and the static public handlers.
     */
    public MarsPlatform() {
        try {
            // A single catch covers every lookup, so if one name fails to resolve, that entry and
            // every entry after it stay unregistered.
            mMsgProcesses.put(MARS_PLATFORM_TEST_MSG, getClass().getMethod("MsgProcessTest", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_SUCCESS, getClass().getMethod("MsgProcessSuccess", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_ERROR, getClass().getMethod("MsgProcessError", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_BIND_SUCCESS, getClass().getMethod("MsgProcessDelegateBindSuccess", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_MODIFY_SUCCESS, getClass().getMethod("MsgProcessPasswordModified", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, getClass().getMethod("MsgProcessPasswordHadBeenModified", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_NET_ERROR, getClass().getMethod("MsgProcessNetError", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_ADD_PROTOCOL, getClass().getMethod("MsgProcessAdditionalProtocol", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_CLEAR_USERINFO, getClass().getMethod("MsgProcessClearUserInfo", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, getClass().getMethod("MsgProcessVoiceMessageUploadResult", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, getClass().getMethod("MsgProcessVoicePlayComplete", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_PLAY_ERROR, getClass().getMethod("MsgProcessVoicePlayError", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, getClass().getMethod("MsgProcessLoginViewClose", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, getClass().getMethod("MsgProcessUserCancelVoicePermission", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, getClass().getMethod("MsgProcessVoicePermissionDeny", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, getClass().getMethod("MsgProcessImagePersonalUploadResult", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, getClass().getMethod("MsgProcessImageMessageUploadResult", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE, getClass().getMethod("MsgProcessUserRuleNeedUpdate", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_GET_UJ_WEB_URL, getClass().getMethod("MsgProcessGetUJWebURL", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_UNBIND_SUCCESS, getClass().getMethod("MsgProcessDelegateUnBindSuccess", String[].class));

            mMsgProcesses.put(MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE, getClass().getMethod("MsgProcessDelegateGetSettingComplete", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_NEED_RELOGIN, getClass().getMethod("MsgProcessDelegateNeedRelogin", String[].class));

            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, getClass().getMethod("MsgProcessDelegateVoicePersonalUploadResult", String[].class));
            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE, getClass().getMethod("MsgProcessVoiceRecordComplete", String[].class));

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every message id. An id with no entry makes get return null, and the resulting
     * NullPointerException is caught and printed, so the message is dropped.
     */
    public void DoMessageProcess(String msgId, String[] params) {
        try {
            // Wrapping params in an Object[] makes invoke pass the String[] as the single
            // argument. Passed bare, it would be spread into separate arguments.
            Object[] tmpParams = {params};
            // Exceptions thrown by a handler, such as a bad params[0] in the result handlers,
            // arrive here as InvocationTargetException and are only printed.
            mMsgProcesses.get(msgId).invoke(MarsPlatform.Instance(), tmpParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every MsgProcess handler follows this shape: it logs when Callback is unset, and otherwise
     * forwards params unchanged to the matching interface method.
     */
    public void MsgProcessTest(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateTest");
        }
        else {
            Callback.doMsgProcessDelegateTest(params);
        }
    }

    public void MsgProcessSuccess(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateSuccess");
        }
        else {
            Callback.doMsgProcessDelegateSuccess(params);
        }
    }

    public void MsgProcessError(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateError");
        }
        else {
            Callback.doMsgProcessDelegateError(params);
        }
    }

    public void MsgProcessNetError(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateNetError");
        }
        else {
            Callback.doMsgProcessDelegateNetError(params);
        }
    }
    
    /**
     * The static handlers dispatch the same way as the instance ones. Reflection ignores the
     * receiver passed to invoke.
     */
    public static void MsgProcessDelegateBindSuccess(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateBindSuccess");
        }
        else {
            Callback.doMsgProcessDelegateBindSuccess(params);
        }
    }

    public static void MsgProcessPasswordModified(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPasswordModified");
        }
        else {
            Callback.doMsgProcessPasswordModified(params);
        }
    }

    public static void MsgProcessPasswordHadBeenModified(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPasswordHadBeenModified");
        }
        else {
            Callback.doMsgProcessPasswordHadBeenModified(params);
        }
    }

    public static void MsgProcessAdditionalProtocol(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateAdditionalProtocol");
        }
        else {
            Callback.doMsgProcessDelegateAdditionalProtocol(params);
        }
    }

    public static void MsgProcessClearUserInfo(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessClearUserInfo");
        }
        else {
            Callback.doMsgProcessClearUserInfo(params);
        }
    }

    /**
     * Splits one message id into two callbacks. For example, {"1", ...} goes to the success method
     * and {"0","7"} goes to the fail method. A null or empty params, or a non-numeric first
     * element, throws.
     */
    public static void MsgProcessVoiceMessageUploadResult(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePersonalUploadSuccess/Fail");
        }
        else {
            if (Integer.parseInt(params[0]) == 1) {
                Callback.doMsgProcessVoiceMessageUploadSuccess(params);
            } else {
                Callback.doMsgProcessVoiceMessageUploadFail(params);
            }
        }
    }

    public static void MsgProcessVoiceRecordComplete(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoiceRecordComplete");
        }
        else {
            Callback.doMsgProcessVoiceRecordComplete(params);
        }
    }

    public static void MsgProcessVoicePlayComplete(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePlayComplete");
        }
        else {
            Callback.doMsgProcessVoicePlayComplete(params);
        }
    }

    public static void MsgProcessVoicePlayError(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePlayError");
        }
        else {
            Callback.doMsgProcessVoicePlayError(params);
        }
    }

    public static void MsgProcessLoginViewClose(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessLoginViewClose");
        }
        else {
            Callback.doMsgProcessLoginViewClose(params);
        }
    }

    public static void MsgProcessUserCancelVoicePermission(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessUserCancelVoicePermission");
        }
        else {
            Callback.doMsgProcessUserCancelVoicePermission(params);
        }
    }

    public static void MsgProcessVoicePermissionDeny(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePermissionDeny");
        }
        else {
            Callback.doMsgProcessVoicePermissionDeny(params);
        }
    }

    public static void MsgProcessImagePersonalUploadResult(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessImagePersonalUploadSuccess/Fail");
        }
        else {
            if (Integer.parseInt(params[0]) == 1) {
                Callback.doMsgProcessImagePersonalUploadSuccess(params);
            } else {
                Callback.doMsgProcessImagePersonalUploadFail(params);
            }
        }
    }

    public static void MsgProcessImageMessageUploadResult(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessImageMessageUploadSuccess/Fail");
        }
        else {
            if (Integer.parseInt(params[0]) == 1) {
                Callback.doMsgProcessImageMessageUploadSuccess(params);
            } else {
                Callback.doMsgProcessImageMessageUploadFail(params);
            }
        }
    }

    public static void MsgProcessUserRuleNeedUpdate(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessUserRuleNeedUpdate/Fail");
        }
        else {
            Callback.doMsgProcessUserRuleNeedUpdate(params);
        }
    }

    public static void MsgProcessGetUJWebURL(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessGetUJWebURL/Fail");
        }
        else {
            Callback.doMsgProcessGetUJWebURL(params);
        }
    }

    public static void MsgProcessDelegateUnBindSuccess(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateUnBindSuccess");
        }
        else {
            Callback.doMsgProcessDelegateUnBindSuccess(params);
        }
    }

    /**
     * The flag is set before the Callback check, so IsGetSettingComplete reports true even when no
     * host callback is installed.
     */
    public static void MsgProcessDelegateGetSettingComplete(String[] params) {
        _getSettingComplete = true;
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateGetSettingComplete");
        }
        else {
            Callback.doMsgProcessGetSettingComplete(params);
        }
    }

    public static void MsgProcessDelegateNeedRelogin(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateNeedRelogin");
        }
        else {
            Callback.doMsgProcessNeedRelogin(params);
        }
    }

    public static void MsgProcessDelegateVoicePersonalUploadResult(String[] params) {
        if (Callback == null) {
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePersonalUploadSuccess/Fail");
        }
        else {
            if (Integer.parseInt(params[0]) == 1) {
                Callback.doMsgProcessVoicePersonalUploadSuccess(params);
            } else {
                Callback.doMsgProcessVoicePersonalUploadFail(params);
            }
        }
    }

    /**
     * Writes the global MarsDefine flag directly; other code reads it from there.
     */
    public static void UseSystemData(boolean useSystemData) {
        MarsDefine.USE_SYSTEM_DATA = useSystemData;
    }

    public static void OpenModifyPasswordPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        FrameManager.getInstance().openFrame(119);
    }

    /**
     * Clears the login-UI flag that the panel openers set to true, then asks LoginMgr to change
     * the password.
     */
    public static void ModifyMarsPassword(String oldPassword, String newPassword) {
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().ModifyMarsPassword(oldPassword, newPassword);
    }

    /**
     * Reports on the personal-image result channel. A missing session key gives {"0","7"}, and
     * content over the limit gives {"0","10"}. The content must be non-null, since its length is
     * read.
     */
    public static void UploadPersonalImage(String fileType, String imageName, String description, byte[] fileContent) {
        if (DSSManager.Instance().GetSessionKey().equals("")) {
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "7"});
            return;
        }
        // 307200 bytes is 300 × 1024. A 307200-byte image is accepted, while a 307201-byte one is
        // rejected.
        if (fileContent.length > 307200)
        {
            UjLog.LogWarn("image size over 300KB");
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", "10"});
            return;
        }

        // The bytes go through DSSManager's shared buffer, and only the metadata travels in the
        // command. The buffer is therefore set before the command is sent.
        DSSManager.Instance().SetBuffer(fileContent);
        AgentManager.getInstance().sendCommand(AgentType.ImagePersonalUploadAgent, 1, new String[]{fileType, imageName, description});
    }

    /**
     * A personal image upload with the fixed file type "RecentImage".
     */
    public static void UploadRecentImage(String imageName, String description, byte[] imageContent) {
        UploadPersonalImage("RecentImage", imageName, description, imageContent);
    }

    /**
     * Reports on the message-image result channel with the same codes as UploadPersonalImage.
     */
    public static void UploadMessageImage(byte[] imageContent, byte[] thumbnailContent) {
        if (DSSManager.Instance().GetSessionKey().equals("")) {
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "7"});
            return;
        }
        // Each array is checked on its own against 307200 bytes, so a 300000-byte image with a
        // 300000-byte thumbnail passes.
        if (imageContent.length > 307200 || thumbnailContent.length > 307200)
        {
            UjLog.LogWarn("image size over 300KB");
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", "10"});
            return;
        }
        // The image and thumbnail use two separate DSSManager buffers, and the command carries
        // only the player id.
        DSSManager.Instance().SetBuffer(imageContent);
        DSSManager.Instance().SetBuffer2(thumbnailContent);

        String playerId = LoginMgr.Instance().GetPlayerID();

        AgentManager.getInstance().sendCommand(AgentType.ImageMessageUploadAgent, 1, new String[]{playerId});
    }
    
    public static String GetEnvironment()
    { 
        return MarsDefine.ENVIRONMENT_TYPE; 
    }

    /**
     * True once either the settings-complete message has been handled or the status has reached 2.
     */
    public static boolean IsGetSettingComplete()
    {
        return _getSettingComplete || MarsDefine.CLIENT_SETTING_STATUS == 2;
    }

    /**
     * These panel openers all flag the login UI as this SDK's UI and open a fixed frame, with no
     * settings or login check.
     */
    public static void OpenLoginPasswordPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        FrameManager.getInstance().openFrame(114);
    }

    public static void OpenTelephoneVertifyPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        FrameManager.getInstance().openFrame(123);
    }

    public static void OpenPlatformBindingPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        FrameManager.getInstance().openFrame(122);
    }

    public static void OpenFanPagePanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        FrameManager.getInstance().openFrame(124);
    }

    /**
     * When not logged in, this records ACTION_OPEN_FAQ with LoginMgr and starts a hashed-account
     * login; nothing here opens the page on that path. When logged in, it uses the display name of
     * the last login platform.
     */
    public static void OpenFaqPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
            LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_FAQ);
            LoginMgr.Instance().LoginByHashAccountId();
        }
        else {
            String platform = LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType());
            // With no configured FAQ_URL, it falls back to PribevanPlatform.StartUJWeb with page
            // id "8". Otherwise it opens the URL embedded, titled from UserCenterItem(5).
            if (MarsDefine.FAQ_URL.equals("") == true)
            {
                PribevanPlatform.StartUJWeb(platform, "", "8", "");
            } 
            else 
            {
                OpenURL(MarsDefine.FAQ_URL, true, new UserCenterItem(5).getTitle());
            }
        }
    }
    
    /**
     * Same flow as OpenFaqPanel, but it uses ACTION_OPEN_NEWS, NEWS_URL, page id "2" and
     * UserCenterItem(2) for the title.
     */
    public static void OpenNewsPanel() {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
            LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_NEWS);
            LoginMgr.Instance().LoginByHashAccountId();
        }
        else {
            String platform = LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType());
            if (MarsDefine.NEWS_URL.equals("") == true)
            {
                PribevanPlatform.StartUJWeb(platform, "", "2", "");
            } 
            else 
            {
                OpenURL(MarsDefine.NEWS_URL, true, new UserCenterItem(2).getTitle());
            }
        }
    }

    /**
     * Branches on the settings status. At 0, it requests settings with the device id and waits
     * through WaitSettigs. At 1, it does nothing. Any other value, including 2, opens at once.
     */
    public static void OpenLoginAccountPanel() {
        try {
            if (MarsDefine.CLIENT_SETTING_STATUS == 0) {
                AgentManager.getInstance().sendCommand(AgentType.MarsAgent, 0, new String[]{ LoginMgr.Instance().GetDeviceID() });
                // The opener is passed as a Method so the waiter can call it later on the UI
                // thread. The thread-pool executor keeps the waiter from queuing behind other
                // serial AsyncTasks.
                WaitSettigs.Instance(Instance().getClass().getMethod("_innerOpenLoginAccountPanel")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else if (MarsDefine.CLIENT_SETTING_STATUS == 1) {
                // wait_Setting complete
            }
            else {
                _innerOpenLoginAccountPanel();
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike OpenLoginAccountPanel, any status other than 2, including 1, sends a new settings
     * request and replaces any running waiter.
     */
    public static void OpenUserCenterPanel() {
        try {
            if(MarsDefine.CLIENT_SETTING_STATUS != 2) {

                AgentManager.getInstance().sendCommand(AgentType.MarsAgent, 0, new String[]{ LoginMgr.Instance().GetDeviceID() });
                WaitSettigs.Instance(Instance().getClass().getMethod("_innerOpenUserCenterPanel")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                _innerOpenUserCenterPanel();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared after its users, but static initialization finishes before any static method here
     * runs, so the permission checks always see both entries.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
