package com.free.hot.video.downloader.vimeolibs;

/**
 * Callback for the result of a Vimeo extraction: one success or one failure per request.
 */
public interface OnVimeoExtractionListener {

    /**
     * Will be called when extraction of video is complete.
     *
     * @param video the extracted {@link VimeoVideo} instance
     */
    void onSuccess(VimeoVideo video);

    /**
     * Will be called if error occurs while extracting video
     *
     * @param error The error
     */
    void onFailure(Throwable error);
}
