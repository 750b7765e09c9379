/*
 * Robolectric tests of the gallery screen, using real files in Utility.folder_path. Each test
 * empties the folder, creates files with chosen modification times and registers durations with
 * the shadow retriever. It then opens the activity, waits for the adapter and lays out the list so
 * that rows exist. The tests check newest-first order with numbered names, formatted durations,
 * the player intent, the delete confirmation, the empty state, and the offline snackbar that the
 * help screen shares.
 */
package com.free.hot.video.downloader;

import static com.free.hot.video.downloader.Local.grantStorage;
import static com.free.hot.video.downloader.Local.offline;
import static com.free.hot.video.downloader.Local.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.free.hot.video.downloader.RowModelClass.VideoDetails;
import com.free.hot.video.downloader.UtilsClass.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Taken from Utility.folder_path when the class loads, so the files land where the gallery
     * reads them.
     */
    private final File folder = new File(Utility.folder_path);

    @Before
    public void storage() {
        grantStorage();
        // listFiles returns null for a missing folder, which the loop condition checks; removing
        // files left by earlier tests means each test sees only its own.
        File[] old = folder.listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
    }

    private File saved(String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        assertTrue(file.createNewFile());
        // The modification time decides the list order, so each test passes a distinct time.
        file.setLastModified(modified);
        return file;
    }

    private static GalleryActivity open() throws Exception {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // The adapter is set from background work, so the main looper keeps running until it
        // exists.
        waitFor(() -> activity.adapter != null);
        // Measuring and laying out by hand gives findViewHolderForAdapterPosition bound rows to
        // return; without this row() would give null.
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 1000, 2000);
        return activity;
    }

    private static GalleryListAdapter.ViewHolder row(GalleryActivity activity, int position) {
        return (GalleryListAdapter.ViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listsSavedFilesNewestFirstWithDurationsAndOpensThePlayer() throws Exception {
        File old = saved("old.mp4", 1_000_000L);
        saved("notes.txt", 2_000_000L);
        saved("unreadable.mp4", 1_500_000L);
        File newest = saved("new.mp4", 3_000_000L);
        // 205000 ms should show as "03:25" and 3725000 ms as "1:02:05"; notes.txt and
        // unreadable.mp4 get no duration at all.
        ShadowMediaMetadataRetriever.addMetadata(newest.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "205000");
        ShadowMediaMetadataRetriever.addMetadata(old.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");

        GalleryActivity activity = open();
        List<String> names = new ArrayList<>();
        for (VideoDetails details : ((GalleryListAdapter) activity.adapter).videos) {
            names.add(details.getName() + " " + details.getFilename());
        }
        // Times in descending order give new, notes, unreadable, old; the text file is listed as
        // well, and the numbers count from 1 in that order.
        assertEquals(List.of("Saved Stories: 1 new.mp4", "Saved Stories: 2 notes.txt", "Saved Stories: 3 unreadable.mp4",
                "Saved Stories: 4 old.mp4"), names);
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
        assertEquals(View.GONE, activity.emptyMessage.getVisibility());
        assertEquals("03:25", row(activity, 0).timeText.getText().toString());
        // Rows whose duration cannot be read hide their footer.
        assertEquals(View.GONE, row(activity, 1).footer.getVisibility());
        assertEquals(View.GONE, row(activity, 2).footer.getVisibility());
        assertEquals("1:02:05", row(activity, 3).timeText.getText().toString());

        row(activity, 3).thumbnail.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The position travels as a string, and the path list holds every file in list order, so
        // index 3 is the oldest file.
        assertEquals("3", player.getStringExtra("position"));
        assertEquals(old.getAbsolutePath(), player.getStringArrayListExtra("video_path").get(3));
    }

    @Test
    public void deleteAsksThenYesDeletesFileAndRowAndNoKeepsBoth() throws Exception {
        File first = saved("a.mp4", 2_000_000L);
        File second = saved("b.mp4", 1_000_000L);
        GalleryActivity activity = open();

        row(activity, 1).deleteButton.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this File?", shadowOf(ask).getMessage().toString());
        // Answering no must keep both the file and its row.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the dialog click posted before the checks read the state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.exists());
        assertEquals(2, activity.adapter.getItemCount());

        row(activity, 0).deleteButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(1, activity.adapter.getItemCount());
        // the rows were bound again: the player still gets each path once, in list order
        activity.recyclerView.layout(0, 0, 1000, 2000);
        row(activity, 0).thumbnail.performClick();
        assertEquals(List.of(second.getAbsolutePath()), shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("video_path"));
    }

    @Test
    public void emptyOrMissingFolderShowsTheEmptyMessage() throws Exception {
        folder.mkdirs();
        GalleryActivity activity = open();
        assertEquals(View.VISIBLE, activity.emptyMessage.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        // With the folder now empty it can be deleted, which checks that a missing folder shows
        // the same message as an empty one.
        folder.delete();
        assertEquals(View.VISIBLE, open().emptyMessage.getVisibility());
    }

    @Test
    public void offlineGalleryAndHelpShowTheSnackbarAndUpClosesThem() {
        // Set before the screens are built, so they find no network while they start.
        offline();
        for (Class<? extends Activity> screen : List.of(GalleryActivity.class, HelpsActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            TextView snack = activity.findViewById(R.id.snackbar_text);
            assertEquals("No internet connection", snack.getText().toString());
            activity.findViewById(R.id.snackbar_action).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The action brings up a new snackbar while the device is still offline, so the text
            // view is a different object that still exists.
            assertNotSame(snack, activity.findViewById(R.id.snackbar_text));
            assertNotNull(activity.findViewById(R.id.snackbar_text));
            // The up item is expected to finish each screen.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }
}
