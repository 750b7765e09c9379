/*
 * Turns a Vimeo video URL into a VimeoVideo. The parser validates the URL and extracts the
 * identifier, a new thread downloads the player configuration as a string, and VimeoVideo parses
 * it. Success or any exception from the download or the parsing is posted to the main thread. An
 * invalid URL is reported at once on the caller's thread, and no thread is started.
 */
package com.free.hot.video.downloader.vimeolibs;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a Vimeo video's player configuration off the main thread and reports the video, or the
 * error, on the main thread.
 */
public class VimeoExtractor {

    public static VimeoExtractor instance;

    /**
     * Address of the player configuration; %s is the video identifier.
     */
    public String configUrl = "https://player.vimeo.com/video/%s/config";

    public static synchronized VimeoExtractor getInstance() {
        if (instance == null) {
            instance = new VimeoExtractor();
        }
        return instance;
    }

    public void fetchVideoWithURL(String url, final String referrer, final OnVimeoExtractionListener listener) {
        VimeoParser parser = new VimeoParser(url);
        if (!parser.isVimeoURLValid()) {
            listener.onFailure(new IllegalArgumentException("Vimeo URL is not valid: " + url));
            return;
        }
        // configUrl is public and is read at each call, so changing it redirects every later
        // fetch.
        final String address = String.format(configUrl, parser.getExtractedIdentifier());
        // Created before the thread starts so that both outcomes reach the listener on the main
        // looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    final VimeoVideo video = new VimeoVideo(download(address, referrer));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(video);
                        }
                    });
                } catch (final Exception e) {
                    // Catching Exception covers the IOException from download and the
                    // JSONException from VimeoVideo alike.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }.start();
    }

    public String download(String address, String referrer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // A null referrer sends no Referer header at all.
        if (referrer != null) {
            connection.setRequestProperty("Referer", referrer);
        }
        try {
            // Any status other than 200 throws, including redirects and other 2xx codes; the
            // finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Vimeo configuration answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The body is decoded as UTF-8 only after all of it has been read into memory.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
