/*
 * Tests NotificationAsync and FilesData against a local server and the app's download folder.
 * finalText() waits until the notification with the given id reads "Download complete" or
 * "Download failed" and returns that text. The first test downloads one file that exists and one
 * that returns 404, then checks the saved bytes, the file name built from the title, and that no
 * file is left after the failure. The second test checks how FilesData removes punctuation from
 * names, adds a numeric suffix when a name is already taken, and handles a slash.
 */
package com.free.hot.video.downloader.UtilsClass;

import static com.free.hot.video.downloader.Local.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.free.hot.video.downloader.Local;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationAsyncTest {

    private static String finalText(int id) throws InterruptedException {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A one-element array, because a lambda can only capture effectively final locals yet must
        // hand back the last text it read.
        String[] text = new String[1];
        waitFor(() -> {
            Notification shown = shadowOf(manager).getNotification(id);
            text[0] = shown == null ? null : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
            return "Download complete".equals(text[0]) || "Download failed".equals(text[0]);
        });
        return text[0];
    }

    @Test
    public void downloadsIntoTheAppFolderUnderTheCleanedTitleOrDeletesTheFileOnFailure() throws Exception {
        byte[] video = new byte[600000];
        // Filled with 7 so that a file of zeros or a short file cannot match.
        Arrays.fill(video, (byte) 7);
        Local local = new Local().serve("/clip.mp4", 200, "video/mp4", video).serve("/gone.mp4", 404, "text/plain", new byte[0]);
        Context context = RuntimeEnvironment.getApplication();
        new File(Utility.folder_path).mkdirs();
        try {
            // The title " My clip: v1.0 " is trimmed and loses the colon and the dot, giving "My
            // clip v10.mp4".
            new NotificationAsync(context, 301, " My clip: v1.0 ", local.url("/clip.mp4")).execute();
            assertEquals("Download complete", finalText(301));
            assertArrayEquals(video, Files.readAllBytes(new File(Utility.folder_path, "My clip v10.mp4").toPath()));

            new NotificationAsync(context, 302, "Gone", local.url("/gone.mp4")).execute();
            assertEquals("Download failed", finalText(302));
            // A 404 must delete the file it created, not leave it empty.
            assertFalse(new File(Utility.folder_path, "Gone.mp4").exists());
        } finally {
            // The server is stopped even when an assertion fails.
            local.server.stop(0);
        }
    }

    @Test
    public void filesDataCleansNamesAndStampsAClash() throws Exception {
        new File(Utility.folder_path).mkdirs();
        FilesData files = FilesData.getInstance(RuntimeEnvironment.getApplication());
        // Outer spaces and the characters . : , - + ^ are removed, so the name becomes
        // "abcdefg.mp4".
        File first = files.createVideoFileWithName("  a.b:c,d-e+f^g  ", ".mp4");
        assertEquals(new File(Utility.folder_path, "abcdefg.mp4"), first);
        assertTrue(first.exists());
        File second = files.createVideoFileWithName("abcdefg", ".mp4");
        // "abcdefg.mp4" now exists, so the second file gets an underscore and digits before the
        // extension.
        assertTrue(second.getName().matches("abcdefg_\\d+\\.mp4"));
        // a slash in a title is no folder
        assertTrue(files.createVideoFileWithName("AC/DC", ".mp4").exists());
    }
}
