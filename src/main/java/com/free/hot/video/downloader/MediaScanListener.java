/*
 * Receives media-scanner callbacks for a deleted file; the constructor ignores its argument and
 * both callbacks are empty, so nothing follows the scan.
 */
package com.free.hot.video.downloader;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {

    public MediaScanListener(DeleteClickListener deleteClickListener) {
    }

    @Override
    public void onMediaScannerConnected() {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
