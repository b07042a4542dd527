/*
 * Schedules one-shot alarms that later deliver a broadcast to AlarmReceiver with notification
 * content, and cancels them. Each schedule call first adds the id to a JSON array kept in
 * preferences under LocalNotificationHistory. It then fills an intent with extras and hands a
 * PendingIntent keyed by notifyID to AlarmManager. cancel rebuilds a matching PendingIntent from
 * the target class and id alone, and cancelAllFromHistory runs cancel over every stored id. The
 * three schedule variants differ only in whether an image byte extra or an image URL extra is
 * attached.
 */
package com.pribevan.mars.LocalNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.MarsPreferences;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AlarmScheduler
{
    private static AlarmScheduler instance = null;
    /**
     * Created lazily on the first call, after which every caller shares the one instance.
     */
    public static AlarmScheduler getInstance()
    {
        if(instance == null) { instance = new AlarmScheduler(); }
        return instance;
    }

    public void schedule(String key, int notifyID, String title, String msg, long delay)
    {
        recordHistory(notifyID); //record history for cancel

        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        intent.putExtra("notifyID", notifyID);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        // The key names the drawable used as the small icon. An empty key picks a fixed default
        // drawable name instead.
        int iconID = UjTools.GetResourceId("drawable", key.isEmpty() ? "butn_18" : key);
        intent.putExtra("iconID", iconID);

        // notifyID is the request code, so scheduling again with the same id targets the same
        // PendingIntent, and set then replaces any alarm already registered for it.
        PendingIntent pendingIntent =  PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        // delay is in minutes: a delay of 5 fires at now + 5 * 60000 = 300000 ms. RTC_WAKEUP uses
        // wall-clock time and wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 60000L, pendingIntent);
    }

    public void cancel(int notifyID)
    {
        Intent intent = new Intent();
        // No extras are set because PendingIntent matching ignores extras and compares the target
        // class and request code. This finds the PendingIntent created by any schedule variant
        // with the same notifyID.
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);

        PendingIntent pendingIntent =  PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // The PendingIntent itself is cancelled as well as the alarm, which stops any later send
        // through it. The id stays in the history.
        pendingIntent.cancel();
    }

    public void cancelAllFromHistory()
    {
        String stringID = MarsPreferences.getInstance().getString("LocalNotificationHistory", "");
        if(stringID.equals("")) { return; }

        List<Integer> idList = new ArrayList<>();
        try{
            JSONArray array = new JSONArray(stringID);
            for(int i = 0; i < array.length(); ++i) {
                idList.add(array.getInt(i));
            }
        }catch (JSONException e)
        {
            // If the stored text is not a valid array of ints, the ids read before the failure are
            // still cancelled.
            UjLog.LogWarn(e.getMessage());
        }

        for(int i = 0; i < idList.size(); ++i) {
            cancel(idList.get(i));
        }
    }

    public void scheduleWithImage(String key, int notifyID, String title, String msg, long delay, byte[] data)
    {
        recordHistory(notifyID); //record history for cancel

        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        intent.putExtra("notifyID", notifyID);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        intent.putExtra("image", data);
        int iconID = UjTools.GetResourceId("drawable", key.isEmpty() ? "butn_18" : key);
        intent.putExtra("iconID", iconID);

        PendingIntent pendingIntent =  PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 60000L, pendingIntent);
    }

    public void scheduleWithUrl(String key, int notifyID, String title, String msg, long delay, String url)
    {
        recordHistory(notifyID); //record history for cancel

        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        intent.putExtra("notifyID", notifyID);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        intent.putExtra("url", url);
        int iconID = UjTools.GetResourceId("drawable", key.isEmpty() ? "butn_18" : key);
        intent.putExtra("iconID", iconID);

        PendingIntent pendingIntent =  PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 60000L, pendingIntent);
    }

    /**
     * Keeps the history as a duplicate-free list in insertion order. Stored [3,7] with id 9
     * becomes [3,7,9], while id 7 leaves it unchanged. If the stored text fails to parse, the ids
     * read before the error are kept and the rewritten value replaces the bad text.
     */
    private void recordHistory(int notifyID)
    {
        String stringID = MarsPreferences.getInstance().getString("LocalNotificationHistory", "");
        List<Integer> idList = new ArrayList<>();
        if(stringID.equals("")) {
            //empty
        }else{
            try{
                JSONArray array = new JSONArray(stringID);
                for(int i = 0; i < array.length(); ++i) {
                    idList.add(array.getInt(i));
                }
            }catch (JSONException e)
            {
                UjLog.LogWarn(e.getMessage());
            }
        }

        if(idList.contains(notifyID) == false) {
            idList.add(notifyID);
        }

        JSONArray array = new JSONArray(idList);
        MarsPreferences.getInstance().setString("LocalNotificationHistory", array.toString());
    }
}
