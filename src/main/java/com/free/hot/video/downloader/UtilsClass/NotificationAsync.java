/*
 * Downloads one URL into a video file in the app folder on an AsyncTask, keeping a per-download
 * notification up to date. onPreExecute runs on the UI thread and creates the target file, the
 * notification manager and a builder; on Android O and later it also creates a channel keyed by
 * the id. doInBackground streams the response body into the file and refreshes the progress.
 * onPostExecute turns the notification into a success or failure message. The manager, builders,
 * id and path are fields set in onPreExecute and read by the later steps, so the task has to be
 * started through execute.
 */
package com.free.hot.video.downloader.UtilsClass;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.free.hot.video.downloader.GalleryActivity;
import com.free.hot.video.downloader.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationAsync extends AsyncTask<Void, Void, String> {

    public Context context;
    /**
     * builder is used on Android O and later, exbuilder below it; a given run sets only the one
     * that matches the device.
     */
    public NotificationCompat.Builder builder;
    public NotificationCompat.Builder exbuilder;
    /**
     * Serves as the notification id, as the channel id in text form and as the request code of the
     * cancel PendingIntent.
     */
    public int id;
    public String title;
    public String url;
    public NotificationManager manager;
    public NotificationChannel noti_channel1;
    /**
     * Target file path, filled in by onPreExecute; if file creation throws, it keeps this initial
     * value.
     */
    public String path = "";

    /**
     * Only stores the arguments; no file, channel or notification exists until the task is
     * executed.
     */
    public NotificationAsync(Context context, int id, String title, String url) {
        this.context = context;
        this.id = id;
        this.title = title;
        this.url = url;
    }

    /**
     * Once cancel was requested, AsyncTask calls this instead of onPostExecute, so the outcome
     * message, the toast, the media scan and the delete in onPostExecute do not run.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        // Runs after doInBackground has returned, so it also removes a progress update that a read
        // already under way posted after the cancel.
        this.manager.cancel(this.id);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        try {
            // An IOException is only logged, and the steps below and doInBackground go on with
            // path as it stands.
            this.path = FilesData.getInstance(this.context).createVideoFileWithName(this.title, ".mp4").getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Tapping the notification while the download runs launches an activity with this
        // CANCEL_ACTION intent, carrying the id and the target path as extras.
        Intent intent = new Intent();
        intent.putExtra("id", this.id);
        intent.putExtra("pathVideo", this.path);
        intent.setAction("CANCEL_ACTION");
        // The request code is the notification id, so each download gets its own PendingIntent
        // instead of overwriting another's extras.
        PendingIntent activity = PendingIntent.getActivity(this.context, this.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Android O and later need a notification channel; each download gets its own channel,
        // keyed by the id, named by the title and set to low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            this.noti_channel1 = new NotificationChannel(String.valueOf(this.id), this.title, NotificationManager.IMPORTANCE_LOW);
            this.noti_channel1.setDescription(this.context.getString(R.string.download));
            this.noti_channel1.enableLights(true);
            this.noti_channel1.setLightColor(Color.RED);
            this.noti_channel1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            this.manager.createNotificationChannel(this.noti_channel1);
            // setChannelId replaces the channel passed to the constructor, so the notification
            // posts to the per-download channel; the notify call shows it right away.
            this.builder = new NotificationCompat.Builder(this.context, "id_download").setSmallIcon(R.mipmap.ic_launcher).setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL).setChannelId(String.valueOf(this.id)).setSound(null).setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher)).setContentTitle(this.title).setContentText(this.context.getString(R.string.download)).setContentIntent(activity).setAutoCancel(true).setColor(this.context.getResources().getColor(R.color.colorPrimary)).setPriority(NotificationCompat.PRIORITY_MAX).setWhen(System.currentTimeMillis()).setStyle(new NotificationCompat.BigTextStyle().bigText(this.title));
            this.manager.notify(this.id, this.builder.build());
        } else {

            // Below O nothing is posted yet; the notification first appears at the first progress
            // update, or in onPostExecute.
            this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            this.exbuilder = new NotificationCompat.Builder(this.context);
            this.exbuilder.setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher)).setContentTitle(this.title).setSound(null).setContentText(this.context.getString(R.string.download)).setContentIntent(activity).setAutoCancel(true);
        }
    }

    @Override
    public String doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.connect();
            // This is -1 when the server sends no length; the progress is then shown as
            // indeterminate, with no percentage.
            int contentLength = connection.getContentLength();
            // A length of 0 also counts as unknown, which keeps the percentage below from dividing
            // by zero.
            boolean lengthUnknown = contentLength <= 0;
            InputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream());
            OutputStream fileOutputStream = new FileOutputStream(this.path);
            // A read may fill less than this buffer, so only the count it returns is added to
            // total and written.
            byte[] buffer = new byte[80192];
            long total = 0;
            int chunks = 0;
            // The loop ends at end of stream (read returns -1) or after a cancel; cancel is
            // checked only after the chunk is written, so the last chunk read always reaches the
            // file.
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                total += read;
                // Refresh the progress notification only every few chunks
                if (++chunks > 5) {
                    // The percentage uses long math to avoid overflow on large files. For example,
                    // 40 MB read of 80 MB gives 50.
                    int progress = lengthUnknown ? 0 : (int) ((100 * total) / contentLength);
                    // With an unknown length the text shows only the download label, with no
                    // percentage.
                    String percent = lengthUnknown ? "" : " " + progress + "%";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The third argument marks the bar as indeterminate when the length is
                        // unknown, so the 0 passed as progress is not shown as a value.
                        this.builder.setProgress(100, progress, lengthUnknown);
                        this.builder.setContentText(this.context.getString(R.string.download) + percent);
                        this.manager.notify(this.id, this.builder.build());
                    } else {
                        this.exbuilder.setProgress(100, progress, lengthUnknown);
                        this.exbuilder.setContentText(this.context.getString(R.string.download) + percent);
                        this.manager.notify(this.id, this.exbuilder.build());
                    }
                    // With this reset the pre-increment test fires on every sixth read: reads 1 to
                    // 5 skip the update, read 6 posts it and starts the count again.
                    chunks = 0;
                }
                fileOutputStream.write(buffer, 0, read);
                if (isCancelled()) {
                    break;
                }
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            bufferedInputStream.close();
            // A run stopped by cancel still returns "OK" here, but AsyncTask then routes to
            // onCancelled instead of onPostExecute.
            return "OK";
        } catch (Exception e) {
            // Any failure, from a malformed URL to an I/O error mid-stream, returns null, which
            // onPostExecute treats as a failed download.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs on the UI thread with "OK" or null. Both branches rebuild the notification from
     * scratch, so a tap now opens GalleryActivity instead of sending the cancel intent, and then
     * post the outcome under the same id.
     */
    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            this.noti_channel1 = new NotificationChannel(String.valueOf(this.id), this.title, NotificationManager.IMPORTANCE_LOW);
            this.noti_channel1.setDescription(this.context.getString(R.string.download));
            this.noti_channel1.enableLights(true);
            this.noti_channel1.setLightColor(Color.RED);
            this.noti_channel1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Creating a channel whose id already exists updates that channel instead of adding a
            // second one.
            this.manager.createNotificationChannel(this.noti_channel1);
            this.builder = new NotificationCompat.Builder(this.context, "id_download").setSmallIcon(R.mipmap.ic_launcher).setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL).setChannelId(String.valueOf(this.id)).setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher)).setContentTitle(this.title).setContentText(this.context.getString(R.string.download)).setContentIntent(PendingIntent.getActivity(this.context, 0, new Intent(this.context, GalleryActivity.class), PendingIntent.FLAG_UPDATE_CURRENT)).setSound(null).setAutoCancel(true).setColor(this.context.getResources().getColor(R.color.colorPrimary)).setPriority(NotificationCompat.PRIORITY_MAX).setWhen(System.currentTimeMillis()).setStyle(new NotificationCompat.BigTextStyle().bigText(this.title));
            // This post shows the plain download text; the outcome notify below replaces it under
            // the same id.
            this.manager.notify(this.id, this.builder.build());
            if (result != null) {
                this.builder.setContentText(this.context.getString(R.string.download_success));
                // A maximum of 0 removes the progress bar from the finished notification.
                this.builder.setProgress(0, 0, false);
                this.manager.notify(this.id, this.builder.build());
                Toast.makeText(this.context, this.path, Toast.LENGTH_SHORT).show();
                // Scanning the new path makes the media store index the video, so gallery apps can
                // list it.
                MediaScannerConnection.scanFile(this.context, new String[]{this.path}, null, null);
                return;
            }
            this.builder.setContentText(this.context.getString(R.string.download_failure));
            this.builder.setProgress(0, 0, false);
            this.manager.notify(this.id, this.builder.build());
            Toast.makeText(this.context, this.context.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
            // On failure the target file, whether partly written or empty, is removed.
            FilesData.deleteFile(this.path);

        } else {
            // Below O the manager from onPreExecute is reused, and only the builder is rebuilt.
            this.exbuilder = new NotificationCompat.Builder(this.context);
            this.exbuilder.setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher)).setContentTitle(this.title).setSound(null).setContentText(this.context.getString(R.string.download)).setContentIntent(PendingIntent.getActivity(this.context, 0, new Intent(this.context, GalleryActivity.class), PendingIntent.FLAG_UPDATE_CURRENT)).setAutoCancel(true);
            if (result != null) {
                this.exbuilder.setContentText(this.context.getString(R.string.download_success));
                this.exbuilder.setProgress(0, 0, false);
                this.manager.notify(this.id, this.exbuilder.build());
                Toast.makeText(this.context, this.path, Toast.LENGTH_SHORT).show();
                MediaScannerConnection.scanFile(this.context, new String[]{this.path}, null, null);
                return;
            }
            this.exbuilder.setContentText(this.context.getString(R.string.download_failure));
            this.exbuilder.setProgress(0, 0, false);
            this.manager.notify(this.id, this.exbuilder.build());
            Toast.makeText(this.context, this.context.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
            FilesData.deleteFile(this.path);
        }
    }
}
