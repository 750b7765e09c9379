package com.free.hot.video.downloader.vimeolibs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A Vimeo video read from its player configuration: the progressive streams by quality.
 */
public class VimeoVideo {

    public final Map<String, String> streams = new HashMap<>();

    public VimeoVideo(String configJson) throws JSONException {
        JSONArray progressive = new JSONObject(configJson).getJSONObject("request")
                .getJSONObject("files").getJSONArray("progressive");
        for (int i = 0; i < progressive.length(); i++) {
            JSONObject file = progressive.getJSONObject(i);
            streams.put(file.getString("quality"), file.getString("url"));
        }
    }

    /**
     * Quality ("1080p", "720p", ...) to stream URL.
     */
    public Map<String, String> getStreams() {
        return streams;
    }
}
