/*
 * Builds request payloads and dispatches batch replies for JSON-based network commands.
 * getTransmitData adds the pass key, bundle version, bundle name and OS type to the request
 * object, then encrypts and URL-encodes it into form fields "p" and "e". On reply, execute
 * decrypts the text and walks every entry under "SVRCB", routing each by its "reply" code: pass
 * keys go to LoginMgr, settings update static MarsDefine fields and CodeRegistry collections, and
 * service errors, SNS bindings and telephone bind status each get their own handling. An entry
 * whose code equals replyCommand is stored in replyContent and passed to the subclass through
 * onReply.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.CodeRegistry;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServerErrorHandler;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.telephone.TelephoneVerifyStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonNetTaskHandler extends NetTaskHandlerBase
{
    protected int requestCommand = -99;
    /**
     * Each entry's "reply" value is compared against this, so a subclass that keeps the default
     * only matches an entry whose code is -999, and otherwise reaches onReply only through
     * handleUnmatchedReply.
     */
    protected int replyCommand = -999;
    /**
     * Overwritten with the matched entry just before each onReply call, so onReply should read it
     * at once; it keeps the last entry matched.
     */
    public JSONObject replyContent;
    /**
     * When true, any entry not caught by an earlier branch is passed to onReply, so one batch can
     * trigger onReply several times.
     */
    protected boolean handleUnmatchedReply = false;

    public JsonNetTaskHandler(int type)
    {
        super(type);
    }

    @Override
    public void execute()
    {
        // Unlike the base execute, which calls onReply directly, the reply goes through decryption
        // and per-entry dispatch first; replyText is read here and then replaced with the
        // decrypted text.
        handleBatchReply(replyText);
    }

    public void addPassKey(JSONObject json)
    {
        // The "keys" field is added only when a pass key is stored; otherwise the request is sent
        // without it.
        if (LoginMgr.Instance().GetPassKey() != null)
        {
            try
            {
                json.put("keys", LoginMgr.Instance().GetPassKey_JsonArray());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void addBundleVersion(JSONObject json)
    {
        try
        {
            json.put("bundle_version", UjTools.GetBundleVersion());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void addBundleName(JSONObject json)
    {
        try
        {
            json.put("bundle_name", MarsMain.Instance().GetContext().getPackageName());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void addOsType(JSONObject json)
    {
        try
        {
            json.put("os", 1);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Changes the caller's object by adding four fields, then returns a form body shaped like
     * "p=<encoded encrypted JSON>&e=<encoded protocol string>". UTF-8 is always supported on Java,
     * so the catch is not expected to run.
     */
    public String getTransmitData(JSONObject json)
    {
        addPassKey(json);
        addBundleVersion(json);
        addBundleName(json);
        addOsType(json);

        String unEncodeData = json.toString();
        UjLog.LogInfo("ReqData : " + unEncodeData);
        StringBuilder encodeData = new StringBuilder("");
        try
        {
            encodeData.append("p=").append(URLEncoder.encode(NetworkDefine.En_EncryptString(unEncodeData), "UTF-8"));
            encodeData.append("&e=").append(URLEncoder.encode(NetworkDefine.En_ProtoString(), "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            this.exceptionMessage = "LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException=" + e.toString();
            System.out.println("LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException=" + e.toString());
        }

        return encodeData.toString();
    }

    /**
     * Expects {"SVRCB": {anyKey: {"reply": code, ...}, ...}} and handles entries in the iterator's
     * key order. A JSONException, such as an entry with no "reply" or one that is not an object,
     * stops all remaining entries, since the catch sits outside the loop.
     */
    public void handleBatchReply(String response)
    {
        replyText = NetworkDefine.Decrypt_Reply(response);
        UjLog.LogInfo("DoHandleBatchReply : " + replyText);
        JSONObject obj = null;
        try
        {
            obj = new JSONObject(replyText);
            JSONObject svr = obj.getJSONObject("SVRCB");
            Iterator<String> keys = svr.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                if (svr.has(key))
                {
                    JSONObject reply = svr.getJSONObject(key);
                    // The order of the branches matters: pass-key and settings codes are tested
                    // before replyCommand, so a handler whose replyCommand equals the pass-key
                    // code never gets onReply, while the settings branch makes its own onReply
                    // call.
                    if (reply.getInt("reply") == NetworkDefine.BATCHCOMMAND_REPLY)        //PassKey Reply
                    {
                        savePassKey(reply);
                        continue;
                    }
                    else if (reply.getInt("reply") == NetworkDefine.REQUESTSETTINGS_REPLY)
                    {
                        // A non-zero status marks client settings as not loaded (0) and skips the
                        // rest of the entry, including onReply.
                        if (Integer.parseInt(reply.getString("status")) != 0)
                        {
                            MarsDefine.CLIENT_SETTING_STATUS = 0;
                            continue;
                        }

                        // Each section is optional and applied in this order; each apply method
                        // catches its own JSONException, so a bad section does not stop the ones
                        // after it.
                        if (reply.has("setting"))
                            applySettings(reply);

                        if (reply.has("menu"))
                            applyMenu(reply);

                        if (reply.has("platform"))
                            applyPlatform(reply);

                        if (reply.has("management"))
                            applyManagement(reply);

                        if (reply.has("fanpages"))
                            applyFanPages(reply);

                        if (reply.getInt("reply") == replyCommand)
                        {
                            replyContent = reply;
                            onReply();
                        }
                        // Status 2 is set only after every section and onReply have run, so
                        // onReply still sees the earlier status value.
                        MarsDefine.CLIENT_SETTING_STATUS = 2;
                        continue;
                    }
                    else if (reply.getInt("reply") == replyCommand)
                    {
                        replyContent = reply;
                        onReply();
                        continue;
                    }
                    else if (reply.getInt("reply") == NetworkDefine.SERVICEERROR_REPLY)          //Service error code:56
                    {
                        // The shared error handler runs first, then this handler's hook, and then
                        // any pending post-login action is cleared.
                        ServerErrorHandler.handleReply(reply);
                        handleServiceError();
                        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
                        continue;
                    }
                    else if (reply.getInt("reply") == NetworkDefine.REQUESTPLAYERBINDSNSDATA_REPLY)         //SNS info Binding
                    {
                        applySnsBinding(reply);
                        continue;
                    }
                    else if (reply.getInt("reply") == NetworkDefine.RequestTelephoneVerifyStatus_reply)         //Bind status
                    {
                        applyBindStatus(reply);
                        continue;
                    }
                    else if (handleUnmatchedReply)
                    {
                        replyContent = reply;
                        onReply();
                    }
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A reply without "keys" leaves the stored pass key as it is.
     */
    private void savePassKey(JSONObject replyJson)
    {
        try
        {
            if (replyJson.has("keys"))
            {
                LoginMgr.Instance().SetPassKey(replyJson.getString("keys"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unknown keys are ignored. A value that fails getInt or getString stops the loop, but fields
     * already assigned keep their new values.
     */
    private void applySettings(JSONObject replyJson)
    {
        try
        {
            JSONObject settings = replyJson.getJSONObject("setting");
            Iterator<String> iter = settings.keys();
            while (iter.hasNext())
            {
                String key = iter.next();
                if (key.equals("TermsOfServices"))
                    MarsDefine.ENABLE_ASK_USERRULE = settings.getInt(key);
                else if (key.equals("PrivacyPolicy"))
                    MarsDefine.ENABLE_ASK_PRIVACY = settings.getInt(key);
                else if (key.equals("AgreementCountDown"))
                    MarsDefine.AGREEMENT_COUNTDOWN = settings.getInt(key);
                else if (key.equals("FanPageURL"))
                    MarsDefine.FAN_PAGE_URL = settings.getString(key);
                else if (key.equals("NewsURL"))
                    MarsDefine.NEWS_URL = settings.getString(key);
                else if (key.equals("FaqURL"))
                    MarsDefine.FAQ_URL = settings.getString(key);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void applyMenu(JSONObject json)
    {
        try
        {
            JSONObject menu = json.getJSONObject("menu");
            Iterator<String> iter = menu.keys();

            // The list is cleared and rebuilt from the values (not the keys) of "menu", with each
            // name mapped to an id and duplicates skipped. For example,
            // {"a":"FAQ","b":"News","c":"X","d":"FAQ"} gives the ids 5, 2 and -100, with FAQ kept
            // once; a JSONException partway through leaves the list partly rebuilt.
            CodeRegistry.getMenuIds().clear();
            while (iter.hasNext())
            {
                String key = iter.next();
                if (!CodeRegistry.getMenuIds().contains(menuNameToId(menu.getString(key))))
                {
                    CodeRegistry.getMenuIds().add(menuNameToId(menu.getString(key)));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void applyManagement(JSONObject json)
    {
        try
        {
            JSONObject management = json.getJSONObject("management");
            Iterator<String> iter = management.keys();

            // Same clear-and-rebuild as the menu ids, using the same name table.
            CodeRegistry.getManagementIds().clear();
            while (iter.hasNext())
            {
                String key = iter.next();
                if (!CodeRegistry.getManagementIds().contains(menuNameToId(management.getString(key))))
                {
                    CodeRegistry.getManagementIds().add(menuNameToId(management.getString(key)));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void applyPlatform(JSONObject json)
    {
        try
        {
            JSONObject platform = json.getJSONObject("platform");
            Iterator<String> iter = platform.keys();

            // Same pattern; platform names share the menu name table, so "Telephone" maps to 18.
            CodeRegistry.getPlatformIds().clear();
            while (iter.hasNext())
            {
                String key = iter.next();
                if (!CodeRegistry.getPlatformIds().contains(menuNameToId(platform.getString(key))))
                {
                    CodeRegistry.getPlatformIds().add(menuNameToId(platform.getString(key)));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills each FacebookPlatform or GooglePlatform field only when it is currently empty, setting
     * both the normal and the Sys copy, so values the client already holds win over the server's.
     * getJSONObject runs before the switch, so even an unrecognised provider key must hold an
     * object, or the loop stops.
     */
    private void applySnsBinding(JSONObject replyJson)
    {
        try
        {
            JSONObject bindSnsData = replyJson.getJSONObject("bindSnsData");
            Iterator<String> iter = bindSnsData.keys();

            while (iter.hasNext())
            {
                String key = iter.next();
                JSONObject subJson = bindSnsData.getJSONObject(key);
                switch (key)
                {
                    case "_FB_":
                        if (FacebookPlatform.GetFacebookUID().equals("") && subJson.has("uid"))
                        {
                            FacebookPlatform.SetFacebookUID(subJson.get("uid").toString());
                            FacebookPlatform.SetSysFacebookUID(subJson.get("uid").toString());
                        }

                        if (FacebookPlatform.GetFacebookDisplayName().equals("") && subJson.has("displayName"))
                        {
                            FacebookPlatform.SetFacebookDisplayName(subJson.get("displayName").toString());
                            FacebookPlatform.SetSysFacebookDisplayName(subJson.get("displayName").toString());
                        }

                        if (FacebookPlatform.GetFacebookPhotoUri().equals("") && subJson.has("photoURL"))
                        {
                            FacebookPlatform.SetFacebookPhotoUri(subJson.get("photoURL").toString());
                            FacebookPlatform.SetSysFacebookPhotoUri(subJson.get("photoURL").toString());
                        }

                        break;
                    case "_GO_":
                        if (GooglePlatform.GetGoogleAccountUID().equals("") && subJson.has("uid"))
                        {
                            GooglePlatform.SetGoogleAccountUID(subJson.get("uid").toString());
                            GooglePlatform.SetSysGoogleAccountUID(subJson.get("uid").toString());
                        }

                        if (GooglePlatform.GetGoogleAccountDisplayName().equals("") && subJson.has("displayName"))
                        {
                            GooglePlatform.SetGoogleAccountDisplayName(subJson.get("displayName").toString());
                            GooglePlatform.SetSysGoogleAccountDisplayName(subJson.get("displayName").toString());
                        }

                        if (GooglePlatform.GetGoogleAccountPhotoUri().equals("") && subJson.has("photoURL"))
                        {
                            GooglePlatform.SetGoogleAccountPhotoUri(subJson.get("photoURL").toString());
                            GooglePlatform.SetSysGoogleAccountPhotoUri(subJson.get("photoURL").toString());
                        }
                        break;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A key containing one of two recognised names with a non-empty value is stored at slot 2 or
     * slot 0, and a later matching key overwrites the same slot. When exactly one slot is filled,
     * its URL replaces FAN_PAGE_URL; because fan pages are applied after settings, this overrides
     * the setting's "FanPageURL".
     */
    private void applyFanPages(JSONObject json)
    {
        try
        {
            JSONObject fanPages = json.getJSONObject("fanpages");
            Iterator<String> iter = fanPages.keys();

            CodeRegistry.getFanPageUrls().clear();
            while (iter.hasNext())
            {
                String key = iter.next();
                if (key.contains("Facebook") && !fanPages.getString(key).isEmpty())
                {
                    CodeRegistry.getFanPageUrls().put(2, fanPages.getString(key));
                } else if (key.contains("NaverCafe") && !fanPages.getString(key).isEmpty())
                {
                    CodeRegistry.getFanPageUrls().put(0, fanPages.getString(key));
                }
            }

            if (CodeRegistry.getFanPageUrls().size() == 1)
            {
                MarsDefine.FAN_PAGE_URL = CodeRegistry.getFanPageUrls().entrySet().iterator().next().getValue();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Menu, management and platform names share one table, so several names give the same number
     * (for example "GooglePlay" and "FanPage" both give 3) and collapse to one id in a list. Any
     * unlisted name gives -100.
     */
    private int menuNameToId(String menuName)
    {
        switch (menuName)
        {
            case "GooglePlay":
            case "FanPage":
                return 3;
            case "FAQ":
                return 5;
            case "News":
                return 2;
            case "ChangeAccount":
                return 8;
            case "Report":
                return 4;
            case "BindPlatform":
                return 0;
            case "AccountManagement":
                return 1;
            case "ChangePassword":
                return 6;
            case "TelephoneVerify":
                return 7;
            case "GameCenter":
                return 21;
            case "Facebook":
                return 1;
            case "Twitter":
                return 6;
            case "Telephone":
                return 18;
            case "UJOneClick":
                return 9;
            default:
                return -100;
        }
    }

    /**
     * All six fields are read and parsed before the store is touched, so a missing field
     * (JSONException) leaves the store unchanged.
     */
    private void applyBindStatus(JSONObject json)
    {
        try
        {
            int bindStatus = Integer.parseInt(json.getString("bind"));
            int failTime = Integer.parseInt(json.getString("bindFailCount"));
            int retryCooldown = Integer.parseInt(json.getString("bindFailTime"));

            int fullBindCount = Integer.parseInt(json.getString("bindFailHistory"));
            int verifyExpiration = Integer.parseInt(json.getString("verifyCodeExpiryTime"));
            int bindCooldown = Integer.parseInt(json.getString("passTime"));

            // Only "1" counts as bound; any other number clears the bound flag.
            if (bindStatus == 1)
            {
                TelephoneVerifyStore.getInstance().setBindStatus(true);
            }
            else
            {
                TelephoneVerifyStore.getInstance().setBindStatus(false);
            }

            TelephoneVerifyStore.getInstance().setSendCount(failTime);
            TelephoneVerifyStore.getInstance().startResendCooldown(retryCooldown);

            TelephoneVerifyStore.getInstance().startCodeCooldown(verifyExpiration);
            TelephoneVerifyStore.getInstance().startBindCooldown(bindCooldown);
            TelephoneVerifyStore.getInstance().setVerifiedCount(fullBindCount);
            // Reported last, after every counter and cooldown has been set.
            TelephoneVerifyStore.getInstance().reportStatus();
        }
        catch (JSONException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
}
