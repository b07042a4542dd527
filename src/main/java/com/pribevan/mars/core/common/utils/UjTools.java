/*
 * Looks up resources by name in the host app's package and builds the SDK's language, toast,
 * clipboard, screenshot, input-format, network and hashing helpers on top of those lookups. Every
 * helper that takes no Context reads one from MarsMain.Instance(), so MarsMain must hold a context
 * before any of them runs. The SDK language is cached in one static field. GetSDKLanguage fills it
 * from the device locale on first read, and SetSDKLanguage overwrites it and pushes the matching
 * locale into the resources. GetMarsSettingWithSDKLanguage turns the language into a suffix for a
 * string lookup, and both hashing helpers share one hex encoder.
 */
package com.pribevan.mars.core.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pribevan.mars.LanguageDefine;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.MarsSettings;
import com.pribevan.mars.view.FrameManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's tools: resources read by name in the app package, the SDK language, toasts and checks.
 */
public class UjTools {

    /**
     * Any negative value means no language has been chosen yet, so the next GetSDKLanguage call
     * derives one from the device locale.
     */
    private static int _sdkLanguage = -1;

    private static Context context() {
        return MarsMain.Instance().GetContext();
    }

    // ----------------------------------------------------------------------------------------- resources

    public static int GetResourceId(String defType, String name) {
        Context context = context();
        // getIdentifier returns 0 when no resource of that type and name exists, and every getter
        // below tests for 0 and falls back to "", 0 or null instead of throwing.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /** The string named, or "" when there is none. */
    public static String GetStringResource(String name) {
        int id = GetResourceId("string", name);
        return id == 0 ? "" : context().getString(id);
    }

    public static int GetIntResource(String name) {
        int id = GetResourceId("integer", name);
        // A missing integer resource and one defined as 0 both come back as 0.
        return id == 0 ? 0 : context().getResources().getInteger(id);
    }

    public static Drawable GetImageResource(String name) {
        int id = GetResourceId("drawable", name);
        return id == 0 ? null : ContextCompat.getDrawable(context(), id);
    }

    public static int GetColorResource(String name) {
        int id = GetResourceId("color", name);
        // A missing color gives 0, which as an ARGB value is fully transparent.
        return id == 0 ? 0 : ContextCompat.getColor(context(), id);
    }

    public static String[] GetStringArrayResource(String name) {
        int id = GetResourceId("array", name);
        return id == 0 ? null : context().getResources().getStringArray(id);
    }

    /** The AppCompat alert dialog style of the SDK (res/values/styles.xml). */
    public static int GetAlertDialogStyle() {
        return GetResourceId("style", "UjAlertDialogStyle");
    }

    public static String GetApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // A labelRes of 0 means the label was given as literal text, so nonLocalizedLabel is used;
        // String.valueOf turns a null label into the text "null".
        return info.labelRes == 0 ? String.valueOf(info.nonLocalizedLabel) : context.getString(info.labelRes);
    }

    public static String GetBundleVersion() {
        Context context = context();
        try {
            // Any failure, such as the package not being found, is logged and yields "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            UjLog.LogErr("GetBundleVersion", e);
            return "";
        }
    }

    // ----------------------------------------------------------------------------------------- language and company

    /** The SDK language as a LanguageDefine (Unity SystemLanguage) code; the device's language until one is set. */
    public static int GetSDKLanguage() {
        if (_sdkLanguage < 0) {
            Locale locale = Locale.getDefault();
            switch (locale.getLanguage()) {
                case "ja": _sdkLanguage = LanguageDefine.Japanese; break;
                case "ko": _sdkLanguage = LanguageDefine.Korean; break;
                case "zh":
                    // Traced: zh with country CN gives ChineseSimplified, while zh-TW, zh-HK or zh
                    // with no country all give ChineseTraditional.
                    _sdkLanguage = locale.getCountry().equals("CN") ? LanguageDefine.ChineseSimplified
                            : LanguageDefine.ChineseTraditional;
                    break;
                // Every other language, including an empty one, falls back to English.
                default: _sdkLanguage = LanguageDefine.English;
            }
        }
        return _sdkLanguage;
    }

    /** Sets the SDK language and applies its locale to the context's resources. */
    public static void SetSDKLanguage(int language) {
        // The code is stored without a range check; an unknown code stays cached and
        // LanguageCodeConverter maps it to "en" for the locale.
        _sdkLanguage = language;
        Resources resources = context().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(Locale.forLanguageTag(LanguageCodeConverter(language)));
        // This updates the shared Resources in place, so later GetStringResource calls resolve
        // strings in the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String LanguageCodeConverter(int language) {
        switch (language) {
            case LanguageDefine.Japanese: return "ja";
            case LanguageDefine.Korean: return "ko";
            case LanguageDefine.ChineseSimplified: return "zh-CN";
            case LanguageDefine.Chinese:
            case LanguageDefine.ChineseTraditional:
                // The traditional variant follows the device's country rather than the stored
                // code: a device in HK gets zh-HK and every other device gets zh-TW.
                return Locale.getDefault().getCountry().equals("HK") ? "zh-HK" : "zh-TW";
            default: return "en";
        }
    }

    public static String GetSDKCompany() {
        return GetStringResource("Company");
    }

    /** The setting named key + the SDK language's suffix (EN, TW, HK, JP, KO); the literal "" when there is none. */
    public static String GetMarsSettingWithSDKLanguage(String key) {
        String suffix;
        // Example: Japanese gives "ja", so key "Notice" reads resource "NoticeJP".
        // ChineseSimplified gives "zh-CN", which no case matches, so it reads the EN variant.
        switch (LanguageCodeConverter(GetSDKLanguage())) {
            case "ja": suffix = "JP"; break;
            case "ko": suffix = "KO"; break;
            case "zh-TW": suffix = "TW"; break;
            case "zh-HK": suffix = "HK"; break;
            default: suffix = "EN";
        }
        String value = GetStringResource(key + suffix);
        // GetStringResource already yields "" for a missing resource, so a missing and an empty
        // value both return "".
        return value.isEmpty() ? "" : value;
    }

    public static boolean IsAskUserRuleEnabled() {
        return MarsDefine.ENABLE_ASK_USERRULE != 0;
    }

    public static boolean IsAskPrivacyEnabled() {
        return MarsDefine.ENABLE_ASK_PRIVACY != 0;
    }

    // ----------------------------------------------------------------------------------------- UI

    public static int getOrientation() {
        // This returns one of the Configuration.ORIENTATION_ constants.
        return context().getResources().getConfiguration().orientation;
    }

    /** Shows a toast from any thread (when MarsSettings.ToastSwitch is on). */
    public static void SafeToast(final String text) {
        // When the switch is off, nothing is posted and the text is dropped.
        if (!MarsSettings.ToastSwitch) return;
        final Context context = context();
        // Posting to the main looper lets callers on any thread show a toast; the context is
        // captured before the post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastHook.show(context, text, Toast.LENGTH_SHORT);
            }
        });
    }

    public static void CopyToClipboard(String label, String text, CharSequence toastText) {
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        // The clip is set before the toast, so it stays copied even when toasts are switched off.
        // A null toastText throws here after the copy.
        SafeToast(toastText.toString());
    }

    /**
     * Saves a picture of the screen to the pictures folder: the SDK's frames (wholeScreen false) or the game's
     * window. fileName "" names it after the time.
     */
    public static void Screenshot(String fileName, boolean wholeScreen) {
        // The game's window is captured when wholeScreen is true or the SDK dialog is not showing;
        // otherwise the SDK dialog's window is captured.
        View view = wholeScreen || !FrameManager.getInstance().getDialog().isShowing()
                ? MarsMain.Instance().GetActivity().getWindow().getDecorView()
                : FrameManager.getInstance().getDialog().getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a view that has not been laid out yields
        // a blank 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                GetApplicationName(context()));
        // A given fileName is used exactly as passed, with no extension added. An empty name
        // becomes Screenshot_ followed by the current milliseconds and .png.
        File file = new File(folder, fileName.isEmpty() ? "Screenshot_" + System.currentTimeMillis() + ".png" : fileName);
        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // fails and the catch logs it.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            UjLog.LogErr("Screenshot " + file, e);
        }
    }

    // ----------------------------------------------------------------------------------------- checks and crypto

    /** A player id: 6 to 16 digits. */
    public static boolean CheckPlayerIdFormat(String playerId) {
        // matches() tests the whole string: "123456" passes, while "12345", a 17-digit id or any
        // sign or space fails.
        return playerId != null && playerId.matches("[0-9]{6,16}");
    }

    /** A password: 6 to 20 letters and digits. */
    public static boolean CheckPasswordFormat(String password) {
        // Only ASCII letters and digits are accepted, so "abc12!" fails and "abc123" passes.
        return password != null && password.matches("[A-Za-z0-9]{6,20}");
    }

    public static boolean IsEmailAddress(String mail) {
        return mail != null && Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    public static boolean CheckNetworkConnection() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and this counts as not
        // connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The keyed hash of data as lower-case hex, as PHP's hash_hmac gives it. */
    public static String Hash_Hmac(String algorithm, String data, String key) throws UnsupportedEncodingException {
        try {
            Mac mac = Mac.getInstance(algorithm);
            // Both key and data are encoded as UTF-8, and the same algorithm name (for example
            // HmacSHA256) selects the Mac and labels the key.
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
            return toHex(mac.doFinal(data.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            // The encoding exception is rethrown because the method declares it. Any other
            // failure, such as an unknown algorithm, is logged and yields "".
            throw e;
        } catch (Exception e) {
            UjLog.LogErr("Hash_Hmac " + algorithm, e);
            return "";
        }
    }

    public static String getSHA256(String text) {
        try {
            // A null text throws inside the try and comes back as "" after logging.
            return toHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            UjLog.LogErr("getSHA256", e);
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // For a byte, %02x prints its unsigned value in two digits: 10 becomes "0a" and -1
            // becomes "ff". A SHA-256 digest therefore becomes 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
