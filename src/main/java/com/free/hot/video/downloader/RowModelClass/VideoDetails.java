/*
 * Describes one video by file name, display name, path, duration text and a content Uri. The four
 * string fields start as empty strings rather than null, so they can be read before any setter
 * runs, while uri stays null until setUri is called.
 */
package com.free.hot.video.downloader.RowModelClass;

import android.net.Uri;

public class VideoDetails {
    public String filename = "";
    public String name = "";
    public String path = "";
    public String duration = "";
    public Uri uri;

    public VideoDetails() {
    }

    public String getDuration() {
        return this.duration;
    }

    public String getFilename() {
        return this.filename;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public Uri getUri() {
        return this.uri;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

}
