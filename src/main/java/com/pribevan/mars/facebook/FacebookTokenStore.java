/*
 * Persists Facebook access tokens as Gson JSON in the default SharedPreferences, under keys
 * prefixed with the environment name. A JSON dictionary of saved key names is kept under
 * "Facebook_Prefs_Dictionary" so the keys can all be removed later. getInstance builds the
 * singleton, whose constructor sets the shared preferences. It reloads the dictionary and prefix
 * whenever the dictionary is null. removeAllTokens clears both, so the next getInstance reloads
 * them.
 */
package com.pribevan.mars.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookTokenStore 
{	
	private static FacebookTokenStore instance;
    private static SharedPreferences preferences;
    private static JSONObject dictionary;
    private static String keyPrefix = "";
    
    public static FacebookTokenStore getInstance()
    {
    	if(instance == null)
    	{
    		instance = new FacebookTokenStore(MarsMain.Instance().GetContext());
    	}
    	
    	if(dictionary == null)
    	{
    		try
    		{
    			String environment = MarsDefine.ENVIRONMENT_TYPE;
    			
            	// An environment such as "dev" gives the prefix "dev-", so "FB_Game_token" is
            	// stored as "dev-FB_Game_token". A null or empty environment gives no prefix.
            	keyPrefix = (environment != null && !environment.equals("")) ? environment + "-" : "";
            	
                // A missing entry reads as an empty JSON object. A parse error is logged and
                // leaves the dictionary null.
                dictionary = new JSONObject(preferences.getString("Facebook_Prefs_Dictionary", new JSONObject().toString()));
    		}
    		catch(JSONException e)
    		{
    			UjLog.LogErr(e.getMessage());
    		}
    	}
    	
        return instance;
    }
    
    public FacebookTokenStore(Context context) 
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    public void saveAccessToken(String cacheKey, AccessToken token) 
    {
        try
        {
	        // Only the key name is kept, with an empty value. removeAllTokens later adds the
	        // prefix to this bare name.
	        dictionary.put(cacheKey, "");
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        }
        
        Gson gson = new Gson();
        String jsonStr = gson.toJson(token);
        
        preferences.edit().putString(keyPrefix + cacheKey, jsonStr).apply();
        preferences.edit().putString("Facebook_Prefs_Dictionary", dictionary.toString()).apply();
    }
    
    public AccessToken loadAccessToken(String cacheKey, String oldKey) 
    {
        Gson gson = new Gson();
    	
        // Tries the prefixed key first, then falls back to the bare key name.
        if(preferences.contains(keyPrefix + cacheKey))
        {
        	return gson.fromJson(preferences.getString(keyPrefix + cacheKey, ""), AccessToken.class);
        }
        else
        {
        	return gson.fromJson(preferences.getString(cacheKey, ""), AccessToken.class);
        }
    }
    
    public void removeAllTokens()
    {
    	try
        {
    		// Re-read from preferences so that key names saved by an earlier instance are also
    		// included.
    		dictionary = new JSONObject(preferences.getString("Facebook_Prefs_Dictionary", new JSONObject().toString()));
            Iterator<String> iter = dictionary.keys();
            while (iter.hasNext())
            {
	            String key = iter.next();
	            UjLog.LogDebug("[Facebook Prefs] Delete data:" + key);
	            preferences.edit().remove(keyPrefix + key).apply();
            }
            
            preferences.edit().remove("Facebook_Prefs_Dictionary").apply();
            
            // Clearing both forces the next getInstance to build a new instance and reload the
            // dictionary and prefix.
            instance = null;
            dictionary = null;
        }
        catch(JSONException e)
        {
        	UjLog.LogErr(e.getMessage());
        }
    }
    
    public void clearPreferences()
    {
    	// Removes every entry in the default preferences, not only the keys this class wrote.
    	preferences.edit().clear().apply();
    }
}
