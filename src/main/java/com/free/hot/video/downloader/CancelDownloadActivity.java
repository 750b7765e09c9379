package com.free.hot.video.downloader;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

import com.free.hot.video.downloader.RowModelClass.NotiTaskItem;
import com.free.hot.video.downloader.UtilsClass.FilesData;

/**
 * Answers the CANCEL_ACTION Intent of NotificationAsync's progress notification: cancels the task
 * with that id from SearchingActivity.listAsync, removes its notification and deletes the partial
 * file. An id that is no longer listed only finishes.
 */
public class CancelDownloadActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra("id", 0);
        String pathVideo = getIntent().getStringExtra("pathVideo");
        for (NotiTaskItem item : SearchingActivity.listAsync) {
            if (item.getId() == id) {
                item.getAsync().cancel(true);
                SearchingActivity.listAsync.remove(item);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
                FilesData.deleteFile(pathVideo);
                break;
            }
        }
        finish();
    }
}
