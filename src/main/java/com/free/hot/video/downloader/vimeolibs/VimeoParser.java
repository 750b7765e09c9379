package com.free.hot.video.downloader.vimeolibs;

import textutil.IdentifierValidator;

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
        int count = parts.length;
        return parts[(count - 1)];
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isVimeoURLValid() {
        String identifier = getExtractedIdentifier();
        boolean valid;
        // An empty identifier is rejected before the validator is called.
        if (identifier.length() > 0 && IdentifierValidator.isValid(identifier)) {
            valid = true;
        } else {
            valid = false;
        }
        return valid;
    }
}
