/*
 * Pairs a URL with a size, both kept as plain strings in public fields with accessors; nothing
 * here parses or checks the size.
 */
package com.free.hot.video.downloader.RowModelClass;

public class URLVideoSize {

    public String url;
    public String size;

    public URLVideoSize(String url, String size) {
        this.url = url;
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
