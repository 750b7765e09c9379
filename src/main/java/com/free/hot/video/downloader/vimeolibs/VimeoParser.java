package com.free.hot.video.downloader.vimeolibs;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Pulls the last path segment of a Vimeo URL as the video identifier.
 */
public class VimeoParser {
    public String url;

    public VimeoParser(@NotNull String url) {
        this.url = url;
    }

    public String getExtractedIdentifier() {
        // split drops trailing empty strings, so "x/123/" yields "123". An all-slash URL gives an
        // empty array.
        String[] parts = this.url.split("/");
        if (parts.length == 0) {
            return "";
        }
        return parts[parts.length - 1];
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isVimeoURLValid() {
        String identifier = getExtractedIdentifier();
        // An empty identifier is rejected before the digit check, which accepts "".
        return identifier.length() > 0 && TextUtils.isDigitsOnly(identifier);
    }
}
