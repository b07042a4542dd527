/*
 * Turns a scheduled broadcast into a posted notification, using the id, title, message, small icon
 * and optional image bytes or image URL carried in the intent extras. With no URL, onReceive
 * builds and posts the notification at once and adds a big-picture style when image bytes are
 * present. With a URL, the work goes to ImageTask, which downloads the picture on a background
 * thread and then posts the notification from onPostExecute, with or without the picture. Both
 * paths use notifyID as the notification id and as the request code of the tap intent. On API 26
 * and later both post through the same channel id.
 */
package com.pribevan.mars.LocalNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AlarmReceiver extends BroadcastReceiver
{
    //Notification
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // getExtras() must be non-null here. A missing int extra reads as 0, and a missing string
        // or byte array reads as null.
        int notifyID = intent.getExtras().getInt("notifyID");
        String title = intent.getExtras().getString("title");
        String msg = intent.getExtras().getString("msg");
        int iconID = intent.getExtras().getInt("iconID");
        byte[] image = intent.getExtras().getByteArray("image");
        String packageName = context.getPackageName();

        // The two-argument getString returns an empty string when no url extra exists, so absent
        // and empty both take the immediate path below. Any other value goes to ImageTask.
        String url = intent.getExtras().getString("url", "");
        if(url.equals("")) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (manager != null) {
                Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                // Tapping the notification opens the app's launch activity. Using notifyID as the
                // request code keeps each notification's PendingIntent distinct, and
                // FLAG_CANCEL_CURRENT drops an earlier one with the same code before making a new
                // one. A mutability flag is required from API 31.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notifyID, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder builder;
                // Channels exist only from API 26, where the builder must be given a channel id.
                // Older versions use the channel-less builder and control display through priority
                // instead.
                if (Build.VERSION.SDK_INT >= 26) {
                    final String CHANNEL_ID = "UJMSDK_CHANNEL"; // The id of the channel.
                    int labelRes = context.getApplicationInfo().labelRes;
                    // labelRes is 0 when the manifest label is a literal string rather than a
                    // resource, so in that case the channel is named from nonLocalizedLabel.
                    CharSequence appName = labelRes == 0 ? context.getApplicationInfo().nonLocalizedLabel.toString() : context.getString(labelRes);
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_HIGH);
                    // This runs for every notification. Registering an id that already exists
                    // keeps that channel, and its importance is not changed after the first
                    // creation.
                    manager.createNotificationChannel(channel);

                    builder = new NotificationCompat.Builder(context, CHANNEL_ID);
                    builder.setContentTitle(title)
                                                .setContentText(msg)
                                                .setWhen(System.currentTimeMillis())
                                                .setAutoCancel(true)
                                                .setSmallIcon(iconID)
                                                .setContentIntent(resultPendingIntent);
                    // The picture style is added only for non-empty bytes, and the message doubles
                    // as the summary text under the expanded picture.
                    if(image != null && image.length > 0)
                    {
                        Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.bigPicture(bmp).setSummaryText(msg);
                        builder.setStyle(style);
                    }

                    manager.notify(notifyID, builder.build());
                } else {

                    builder = new NotificationCompat.Builder(context);
                    builder.setContentTitle(title)
                                                .setContentText(msg)
                                                .setWhen(System.currentTimeMillis())
                                                .setAutoCancel(true)
                                                .setSmallIcon(iconID)
                                                .setContentIntent(resultPendingIntent);
                    if(image != null && image.length > 0)
                    {
                        Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.bigPicture(bmp).setSummaryText(msg);
                        builder.setStyle(style);
                        // Before channels, priority decides how prominently a notification is
                        // shown. Here it is raised to maximum only when a picture is attached.
                        builder.setPriority(Notification.PRIORITY_MAX);
                    }

                    manager.notify(notifyID, builder.build());
                }
            }
        }
        else {
            // Network access is not allowed on the main thread, so the URL path posts only after
            // the background fetch in ImageTask finishes. The image byte extra is not used on this
            // path.
            new ImageTask(context, intent).execute();
        }
    }
    /**
     * Keeps copies of the extras because the notification is built later, in onPostExecute on the
     * main thread, once doInBackground has returned the downloaded bitmap or null.
     */
    private class ImageTask extends AsyncTask<String, Void, Bitmap> {
        private int notifyID = 0;
        private String title = "";
        private String msg = "";
        private int iconID = 0;
        private String url = "";
        private Context context = null;

        /**
         * Reads the same extras as onReceive except the image bytes. url needs no default here
         * because this task is created only when it is non-empty.
         */
        public ImageTask(Context context, Intent intent) {
            this.context = context;
            notifyID = intent.getExtras().getInt("notifyID");
            title = intent.getExtras().getString("title");
            msg = intent.getExtras().getString("msg");
            iconID = intent.getExtras().getInt("iconID");
            url = intent.getExtras().getString("url");
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bmp = null;
            HttpURLConnection conn = null;

            try {
                URL myURL = new URL(url);
                conn = (HttpURLConnection) myURL.openConnection();
                conn.setDoInput(true);
                conn.connect();
                bmp = BitmapFactory.decodeStream(conn.getInputStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Disconnect runs on every outcome, including after a successful decode.
                if (conn != null) conn.disconnect();
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showNotification(result);
        }

        protected void showNotification(Bitmap result) {

            super.onPostExecute(result);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (manager != null) {
                Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notifyID, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                NotificationCompat.Builder builder;
                if (Build.VERSION.SDK_INT >= 26) {
                    final String CHANNEL_ID = "UJMSDK_CHANNEL"; // The id of the channel.
                    int labelRes = context.getApplicationInfo().labelRes;
                    CharSequence appName = labelRes == 0 ? context.getApplicationInfo().nonLocalizedLabel.toString() : context.getString(labelRes);
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(channel);

                    builder = new NotificationCompat.Builder(context, CHANNEL_ID);

                    builder.setContentTitle(title)
                                                .setContentText(msg)
                                                .setWhen(System.currentTimeMillis())
                                                .setAutoCancel(true)
                                                .setSmallIcon(iconID)
                                                .setContentIntent(resultPendingIntent);
                    // The bitmap serves as the large icon while the notification is collapsed.
                    // bigLargeIcon(null) hides that icon when expanded so the picture does not
                    // appear twice. No summary text is set in this branch.
                    if (result != null) {
                        builder.setLargeIcon(result);
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.bigPicture(result);
                        style.bigLargeIcon(null);
                        builder.setStyle(style);
                    }

                    manager.notify(notifyID, builder.build());
                } else {

                    builder = new NotificationCompat.Builder(context);

                    builder.setContentTitle(title)
                                                .setContentText(msg)
                                                .setWhen(System.currentTimeMillis())
                                                .setAutoCancel(true)
                                                .setSmallIcon(iconID)
                                                .setContentIntent(resultPendingIntent);
                    // Unlike the API 26 branch, this one sets no large icon, uses the message as
                    // summary text and raises priority to maximum.
                    if (result != null) {
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.bigPicture(result).setSummaryText(msg);
                        builder.setStyle(style);
                        builder.setPriority(Notification.PRIORITY_MAX);
                    }

                    manager.notify(notifyID, builder.build());
                }
            }
        }
    }
}
