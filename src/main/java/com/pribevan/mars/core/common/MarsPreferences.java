/*
 * Wraps the default SharedPreferences so that each value written through the typed setters is
 * stored twice: once under its own plain key, and once inside a JSON dictionary saved as one
 * string under keyPrefix + "Mars_Prefs_Dictionary". Getters read the in-memory dictionary first
 * and fall back to the plain key. removeAllKeys uses the dictionary's key list to decide which
 * plain keys to delete. Callers go through getInstance, which builds the instance and loads the
 * dictionary; removeAllKeys and clearAll drop both, so the next getInstance reloads from storage.
 */
package com.pribevan.mars.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MarsPreferences {
    private static MarsPreferences instance;
    /**
     * Static and replaced by every constructor call, so all instances share the preferences of the
     * most recently passed context.
     */
    private static SharedPreferences prefs;
    /**
     * Mirror of every key written through the typed setters. It is null until getInstance parses
     * it, and null again after removeAllKeys or clearAll.
     */
    private static JSONObject dictionary;
    private static String keyPrefix = "";

    public static MarsPreferences getInstance() {
        if (instance == null) {
            instance = new MarsPreferences(MarsMain.Instance().GetContext());
        }

        if (dictionary == null) {
            try {
                // The prefix applies only to the dictionary's own key, not to the plain keys; with
                // ENVIRONMENT_TYPE "dev" the dictionary lives under "dev-Mars_Prefs_Dictionary".
                if ((MarsDefine.ENVIRONMENT_TYPE != null) && (!MarsDefine.ENVIRONMENT_TYPE.equals("")))
                {
                    keyPrefix = MarsDefine.ENVIRONMENT_TYPE + "-";
                } else {
                    keyPrefix = "";
                }
                // With nothing stored yet, the default "{}" parses to an empty dictionary; if the
                // stored text does not parse, the error is only logged and dictionary stays null.
                dictionary = new JSONObject(prefs.getString( keyPrefix + "Mars_Prefs_Dictionary", new JSONObject().toString()));
            } catch (JSONException e) {
                UjLog.LogErr(e.getMessage());

            }
        }

        return instance;
    }

    public MarsPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setString(String key, String value) {
        try {
            dictionary.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole dictionary is reserialized and saved on each set, then the plain key is
        // written; both writes use apply, so they reach disk asynchronously.
        prefs.edit().putString(keyPrefix + "Mars_Prefs_Dictionary", dictionary.toString()).apply();
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        try {
            // A key present in the dictionary wins over the plain preference. On any exception,
            // such as a stored value the getter cannot convert, the method returns "" instead of
            // def.
            if (dictionary.has(key)) {
                return dictionary.getString(key);
            } else {
                return prefs.getString(key, def);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public void setInt(String key, int value) {
        try {
            dictionary.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        prefs.edit().putString(keyPrefix + "Mars_Prefs_Dictionary", dictionary.toString()).apply();
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int def) {
        try {
            if (dictionary.has(key)) {
                return dictionary.getInt(key);
            } else {
                return prefs.getInt(key, def);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception, so a failed read yields 0 regardless of def.
        return 0;
    }

    public void setLong(String key, Long value) {
        try {
            dictionary.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        prefs.edit().putString(keyPrefix + "Mars_Prefs_Dictionary", dictionary.toString()).apply();
        prefs.edit().putLong(key, value).apply();
    }

    public Long getLong(String key, Long def) {
        try {
            if (dictionary.has(key)) {
                return dictionary.getLong(key);
            } else {
                return prefs.getLong(key, def);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return 0L;
    }

    public void setBoolean(String key, boolean value) {
        try {
            dictionary.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        prefs.edit().putString(keyPrefix + "Mars_Prefs_Dictionary", dictionary.toString()).apply();
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        try {
            if (dictionary.has(key)) {
                return dictionary.getBoolean(key);
            } else {
                return prefs.getBoolean(key, def);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes only the plain key, so the value is absent from the dictionary and removeAllKeys
     * leaves it in place.
     */
    public void setIntDirect(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void removeAllKeys() {
        try {
            // Reloads the dictionary from storage so that keys saved by an earlier instance are
            // also removed; each listed plain key is deleted, then the dictionary entry itself.
            dictionary = new JSONObject(prefs.getString( keyPrefix + "Mars_Prefs_Dictionary", new JSONObject().toString()));
            Iterator<String> iter = dictionary.keys();

            while (iter.hasNext()) {
                String key = iter.next();
                prefs.edit().remove(key).apply();
            }

            prefs.edit().remove(keyPrefix + "Mars_Prefs_Dictionary").apply();
            // Clearing both statics forces the next getInstance to create a new instance and
            // reparse the now-removed dictionary as empty.
            instance = null;
            dictionary = null;
        } catch (JSONException e) {
            UjLog.LogErr(e.getMessage());
        }
    }

    public void clearLoginData() {
        // Values are overwritten with "" rather than removed, so the keys stay in the dictionary
        // and getString on them returns "" instead of the caller's default.
        setString("Mars_AccountId", "");
        setString("Mars_PlayerId", "");
        setString("Mars_DeviceId", "");
        setString("MobileMail_Account", "");
        setString("Mars_Password", "");
        setString("isNewAccount", "");
    }

    public void clearAll() {
        // Unlike removeAllKeys, this wipes every key in the default preferences, including ones
        // never written through this class.
        prefs.edit().clear().apply();
        instance = null;
        dictionary = null;
    }

    public void setJsonObject(String key, JSONObject value) {
        try {
            dictionary.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        prefs.edit().putString(keyPrefix + "Mars_Prefs_Dictionary", dictionary.toString()).apply();
        prefs.edit().putString(key, value.toString()).apply();
    }

    public JSONObject getJsonObject(String key, JSONObject def) {
        try {
            if (dictionary.has(key)) {
                // The stored value is reparsed into a new JSONObject, so the caller never holds
                // the object kept in the dictionary; null is returned when lookup or parsing
                // fails.
                return new JSONObject(dictionary.getString(key));
            } else {
                return new JSONObject(prefs.getString(key, def.toString()));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
