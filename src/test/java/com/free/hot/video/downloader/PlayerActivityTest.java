/*
 * Drives PlayerActivity under Robolectric the way the gallery starts it: a list of three video
 * paths plus a start index sent as a string extra. Tests press the media controller's private
 * previous and next listeners through reflection, fire the VideoView's completion callback, press
 * Back, recreate the activity and tap Up. playing() checks the path and the title together. The
 * tests expect moves to stop at both ends of the list, landscape to open fullscreen with Back
 * leaving it first, and the current file and position to survive recreation.
 */
package com.free.hot.video.downloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so a video is already set when
     * the test receives the controller.
     */
    private static ActivityController<PlayerActivity> player(int position) {
        // as the gallery starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putStringArrayListExtra("video_path", new ArrayList<>(List.of("/v/a.mp4", "/v/b.mp4", "/v/c.mp4")))
                .putExtra("position", String.valueOf(position));
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    /**
     * Reads the named listener field from the mediaController and calls it with a null view; a
     * misspelled field name throws and fails the test instead of pressing nothing.
     */
    private static void press(PlayerActivity activity, String button) {
        ((View.OnClickListener) ReflectionHelpers.getField(activity.mediaController, button)).onClick(null);
    }

    private static String playing(PlayerActivity activity) {
        // The title is expected to be the file name of the path, so index 1 reads "/v/b.mp4
        // b.mp4".
        return shadowOf(activity.videoView).getVideoPath() + " " + activity.getSupportActionBar().getTitle();
    }

    @Test
    public void playsTheChosenFileAndMovesThroughTheListWithinItsEnds() {
        PlayerActivity activity = player(1).get();
        assertEquals("/v/b.mp4 b.mp4", playing(activity));
        assertFalse(activity.fullScreen);
        // Index 1 moves to 2; the second Next at the last index keeps c, and completion there does
        // not wrap around to a.
        press(activity, "mNextListener");
        assertEquals("/v/c.mp4 c.mp4", playing(activity));
        press(activity, "mNextListener");
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals("/v/c.mp4 c.mp4", playing(activity));
        // From index 2, three Previous presses go to 1, then 0, then stay at 0.
        press(activity, "mPrevListener");
        press(activity, "mPrevListener");
        press(activity, "mPrevListener");
        assertEquals("/v/a.mp4 a.mp4", playing(activity));
        // Completion at index 0 advances exactly one file, to b.
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals("/v/b.mp4 b.mp4", playing(activity));
    }

    @Test
    public void landscapeIsFullscreenAndBackLeavesItBeforeClosing() {
        // Set before the activity is built, so its first configuration is already landscape.
        RuntimeEnvironment.setQualifiers("+land");
        PlayerActivity activity = player(0).get();
        assertTrue(activity.fullScreen);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The first Back only leaves fullscreen; the second one finishes.
        activity.onBackPressed();
        assertFalse(activity.fullScreen);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void positionSurvivesRecreationAndUpCloses() {
        ActivityController<PlayerActivity> controller = player(0);
        press(controller.get(), "mNextListener");
        // Seeks on the second file, so after recreate both the index and the position must have
        // been kept for the checks below to pass.
        controller.get().videoView.seekTo(4200);
        controller.recreate();
        assertEquals(4200, controller.get().savedPosition);
        assertEquals("/v/b.mp4 b.mp4", playing(controller.get()));
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        assertTrue(controller.get().isFinishing());
    }
}
