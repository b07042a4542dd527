// Stand-in's own class (the Facebook SDK has no such class): the Facebook side that the SDK stand-in talks to.
// Tests register here the account that signs in (whether its profile loads, or the login fails), its friends and the
// game requests sent to it, and read what the app did (app events, posts, game requests sent). The methods marked "stand-in internal"
// are used by the other stand-in classes only; they are public because those classes are in other packages
// (com.facebook.login, .share.widget).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class FacebookStandIn {
    static String accountId, accountName;
    private static boolean profileLoads = true;
    private static String loginError;
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 3600 * 1000;
    static final Map<String, String> friends = new LinkedHashMap<>();          // id -> name
    static final Map<String, String[]> gameRequests = new LinkedHashMap<>();   // id -> {fromId, fromName, message, created_time}
    private static final List<Bundle> events = new ArrayList<>();
    private static final List<Bundle> posts = new ArrayList<>();
    private static final List<Bundle> sentGameRequests = new ArrayList<>();
    private static long lastId = System.currentTimeMillis();

    private FacebookStandIn() {}

    /** The account that signs in from now on (null: the user cancels); its tokens last 60 days. */
    public static void setAccount(String userId, String name) {
        accountId = userId;
        accountName = name;
    }

    /** Whether the account's profile loads after a sign-in (false: as when Graph can't be reached). */
    public static void setProfileLoads(boolean loads) {
        profileLoads = loads;
    }

    /** An error the login screen ends with instead of logging in (null: none). */
    public static void setLoginError(String message) {
        loginError = message;
    }

    /** A friend of the account who uses the app (Graph /me/friends). */
    public static void addFriend(String id, String name) {
        friends.put(id, name);
    }

    /** A game request sent to the account (Graph me/apprequests; DELETE /id removes it). */
    public static void addGameRequest(String requestId, String fromId, String fromName, String message) {
        gameRequests.put(requestId, new String[] { fromId, fromName, message,
                new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US).format(new java.util.Date()) });
    }

    /** Ids of the game requests still there. */
    public static List<String> gameRequestIds() {
        return new ArrayList<>(gameRequests.keySet());
    }

    /** App events logged, in order: "_eventName", "_valueToSum" (when given) and the event's parameters. */
    public static List<Bundle> events() {
        return events;
    }

    /** Posts shared through ShareDialog: "postId" and "contentUrl" or "photos" (ArrayList of Bitmap). */
    public static List<Bundle> posts() {
        return posts;
    }

    /** Game requests sent through GameRequestDialog: "requestId", "title", "message", "filters", "to" (ArrayList). */
    public static List<Bundle> sentGameRequests() {
        return sentGameRequests;
    }

    /** Forgets everything: account, profile and login failures, friends, requests, records, and who is logged in. */
    public static void reset() {
        setAccount(null, null);
        setProfileLoads(true);
        setLoginError(null);
        friends.clear();
        gameRequests.clear();
        events.clear();
        posts.clear();
        sentGameRequests.clear();
        logOut();
    }

    // ---- stand-in internal ----

    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    /** Stand-in internal: logs the registered account in with these permissions (and those it already granted). */
    public static AccessToken logIn(Collection<String> permissions) {
        if (accountId == null) {
            return null;
        }
        Set<String> granted = new LinkedHashSet<>(permissions);
        AccessToken old = AccessToken.getCurrentAccessToken();
        if (old != null && accountId.equals(old.getUserId())) {
            granted.addAll(old.getPermissions());
        }
        AccessToken.setCurrent(new AccessToken(UUID.randomUUID().toString().replace("-", ""), accountId, granted,
                System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
        if (profileLoads) {
            Profile.setCurrent(new Profile(accountId, accountName));
        }
        return AccessToken.getCurrentAccessToken();
    }

    /** Stand-in internal. */
    public static void logOut() {
        AccessToken.setCurrent(null);
        Profile.setCurrent(null);
    }

    /** Stand-in internal: the error set for the login screen, or null. */
    public static String loginError() {
        return loginError;
    }

    /** Stand-in internal: whether an account is there to sign in. */
    public static boolean hasAccount() {
        return accountId != null;
    }

    /** Stand-in internal: a new id for a post or a request. */
    public static String newId() {
        return Long.toString(++lastId);
    }

    /** Stand-in internal: the ids of the account's friends. */
    public static ArrayList<String> friendIds() {
        return new ArrayList<>(friends.keySet());
    }

    /** Stand-in internal: the handler the callback manager calls for this request code. */
    public static void register(CallbackManager callbackManager, int requestCode, ResultHandler handler) {
        ((CallbackManagerImpl) callbackManager).handlers.put(requestCode, handler);
    }

    /** Stand-in internal: hands a dialog's result to the activity's onActivityResult, as the finished dialog would. */
    public static void deliver(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
