/*
 * Schedules local notifications through GooglePlatform and checks them with Robolectric's
 * AlarmManager and NotificationManager shadows. Each notify call sets an RTC_WAKEUP alarm whose
 * PendingIntent carries a broadcast; fireNextAlarm takes that alarm, makes the receiver the
 * broadcast names and calls onReceive, after which the notification with the given id is posted.
 * Pictures come either as PNG bytes built in the test or from a URL the account server serves.
 */
package com.pribevan.mars.LocalNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.calrinia.antibst.MainActivity;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.common.MarsPreferences;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class NotificationJobsTest extends MarsTestBase {

    @Test
    public void notifyPostsTheNotificationWhenTheAlarmFires() throws Exception {
        // Taken before the call, as the lower bound of the trigger window.
        long now = System.currentTimeMillis();
        // The delay is in minutes: 30 gives a trigger time between now + 1,800,000 ms and the
        // check's own time + 1,800,000 ms.
        GooglePlatform.Notify("", 7, "Harvest", "Your crops are ready", 30);

        // peek leaves the alarm scheduled for fireNextAlarm below.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= now + 30 * 60000L && alarm.triggerAtTime <= System.currentTimeMillis() + 30 * 60000L);
        assertTrue(shadowOf(alarm.operation).isImmutable());
        // The history is a bracketed, comma-separated list; the pattern accepts 7 in any place,
        // e.g. "[7]" or "[3,7,9]".
        assertTrue(MarsPreferences.getInstance().getString("LocalNotificationHistory", "").matches("\\[(.*,)?7(,.*)?]"));

        fireNextAlarm();
        Notification n = shadowOf(notifications()).getNotification(7);
        assertEquals("Harvest", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your crops are ready", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("UJMSDK_CHANNEL", n.getChannelId());
        // An empty icon name gives the butn_18 drawable.
        assertEquals(activity.getResources().getIdentifier("butn_18", "drawable", activity.getPackageName()), n.getSmallIcon().getResId());
        // Tapping the notification opens MainActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void notifyWithImageShowsThePicture() throws Exception {
        GooglePlatform.NotifyWithImage("butn_39", 8, "Event", "A new event", 5, png(4, 3));

        fireNextAlarm();
        Notification n = shadowOf(notifications()).getNotification(8);
        assertEquals(activity.getResources().getIdentifier("butn_39", "drawable", activity.getPackageName()), n.getSmallIcon().getResId());
        // The picture keeps the image's 4 by 3 size.
        assertPicture(n, 4, 3);
    }

    @Test
    public void notifyWithUrlFetchesThePictureFirst() throws Exception {
        server.putFile("news/banner.png", png(6, 5));
        // The URL points at the file just put on the server.
        GooglePlatform.NotifyWithURL("", 9, "News", "Read the news", 5, server.baseUrl() + "/voice/download/news/banner.png");

        fireNextAlarm();
        // The picture is fetched in the background; polls up to 500 times, 10 ms apart, for the
        // notification.
        for (int i = 0; i < 500 && shadowOf(notifications()).getNotification(9) == null; i++) settle(10);
        Notification n = shadowOf(notifications()).getNotification(9);
        assertEquals(activity.getResources().getIdentifier("butn_18", "drawable", activity.getPackageName()), n.getSmallIcon().getResId());
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertPicture(n, 6, 5);
    }

    @Test
    public void cancelledNotificationsAreNeverPosted() {
        GooglePlatform.Notify("", 1, "A", "a", 10);
        GooglePlatform.Notify("", 2, "B", "b", 20);
        GooglePlatform.Notify("", 3, "C", "c", 30);

        GooglePlatform.CancelNotify(2);
        // Cancelling id 2 leaves the alarms of 1 and 3.
        assertEquals(2, alarms().getScheduledAlarms().size());
        GooglePlatform.CancelAllNotify();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // With every alarm gone before firing, nothing was posted.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The host at the alarm's time: takes the alarm and delivers its broadcast to the receiver the intent names. */
    private void fireNextAlarm() throws Exception {
        // getNextScheduledAlarm also takes the alarm off the shadow's list.
        Intent broadcast = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        // Needs the receiver class to have a public no-argument constructor.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(broadcast.getComponent().getClassName()).newInstance();
        receiver.onReceive(activity.getApplicationContext(), broadcast);
        // Runs the work the receiver posted to the main looper.
        idle();
    }

    private static void assertPicture(Notification n, int width, int height) {
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(width, picture.getWidth());
        assertEquals(height, picture.getHeight());
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB image of the given size, encoded as PNG bytes.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }
}
