/*
 * Holds a download task and an int id in two public fields, with a getter and setter for each;
 * nothing here ties this id to the task's own id.
 */
package com.free.hot.video.downloader.RowModelClass;

import com.free.hot.video.downloader.UtilsClass.NotificationAsync;

public class NotiTaskItem {
    public NotificationAsync async;
    public int id;

    public NotiTaskItem(NotificationAsync async, int id) {
        this.async = async;
        this.id = id;
    }

    public NotificationAsync getAsync() {
        return async;
    }

    public int getId() {
        return id;
    }

    public void setAsync(NotificationAsync async) {
        this.async = async;
    }

    public void setId(int id) {
        this.id = id;
    }
}
