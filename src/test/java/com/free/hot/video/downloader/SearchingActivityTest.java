/*
 * Exercises SearchingActivity, the in-app browser, against a local HTTP server from Local that
 * serves "/page" and whatever a test adds. start() builds a new activity and keeps it in the field
 * that the helpers web(), loads(), dialog(), press() and listed() read. Tests cover the shortcut
 * tiles online and offline, the address box with its search fallback, Back through page history
 * and back to the shortcuts, start pages taken from preferences, bookmark and history results, and
 * the progress bar. Others cover video discovery from page resources, Dailymotion and Vimeo pages,
 * the download dialogs, and cancelling a download from its notification before API 23.
 */
package com.free.hot.video.downloader;

import static com.free.hot.video.downloader.Local.offline;
import static com.free.hot.video.downloader.Local.settle;
import static com.free.hot.video.downloader.Local.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.free.hot.video.downloader.RowModelClass.NotiTaskItem;
import com.free.hot.video.downloader.RowModelClass.URLVideoSize;
import com.free.hot.video.downloader.UtilsClass.Utility;
import com.free.hot.video.downloader.vimeolibs.VimeoExtractor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SearchingActivityTest {

    /**
     * JUnit makes a new instance for every test method, so each test gets its own server; stop()
     * closes it after the test.
     */
    private final Local local;
    private SearchingActivity activity;

    public SearchingActivityTest() throws Exception {
        local = new Local().serve("/page", 200, "text/html", "<p>page</p>".getBytes());
    }

    @After
    public void stop() {
        // A delay of zero stops the server without waiting for open exchanges.
        local.server.stop(0);
    }

    private SearchingActivity start() {
        // Called more than once in some tests; each call replaces the activity the helpers act on.
        return activity = Robolectric.buildActivity(SearchingActivity.class).setup().get();
    }

    private ShadowWebView web() {
        return shadowOf(activity.webView);
    }

    /**
     * Waits until the WebView has been told to load exactly this URL, then checks that the
     * shortcut screen has been swapped for the browser.
     */
    private void loads(String url) throws InterruptedException {
        waitFor(() -> url.equals(web().getLastLoadedUrl()));
        assertEquals(View.GONE, activity.defaultScreen.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }

    @Test
    public void shortcutTilesLoadTheirSiteOnlineAndShowTheNoInternetDialogOffline() throws Exception {
        start();
        // Tiles and site names are matched by index.
        View[] tiles = {activity.googleLayout, activity.facebookLayout, activity.instagramLayout,
                activity.vimeoLayout, activity.dailyMotionLayout, activity.liveLeakLayout};
        String[] sites = {"google.com", "facebook.com", "instagram.com", "vimeo.com", "dailymotion.com", "liveleak.com"};
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].performClick();
            // no machine here reaches the sites: the probe fails and the app searches for the name
            loads(Utility.getGoogleSearchUrl(sites[i]));
        }

        // Kept so the connection can be restored later in this test after offline().
        NetworkInfo online = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        offline();
        start();
        // Eight controls: the six tiles plus the search and refresh buttons, each expected to show
        // the dialog instead of loading.
        for (View tile : new View[]{activity.googleLayout, activity.facebookLayout, activity.instagramLayout, activity.vimeoLayout,
                activity.dailyMotionLayout, activity.liveLeakLayout, activity.searchImage, activity.refreshImage}) {
            // Captured so each click is shown to open a new dialog rather than leaving an earlier
            // one as the latest.
            Dialog before = ShadowDialog.getLatestDialog();
            tile.performClick();
            settle();
            assertNotSame(before, ShadowDialog.getLatestDialog());
            assertEquals("No internet connection", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        }
        // Nothing was loaded at all while offline, and the shortcuts stay on screen.
        assertNull(web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.defaultScreen.getVisibility());

        // back online, the browser started offline still finds videos and its download button answers
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
        // A full http address to the local server, expected to load as typed.
        activity.editSearch.setText(local.url("/page"));
        activity.searchImage.performClick();
        loads(local.url("/page"));
        // The activity was created offline, yet a WebViewClient must be attached for page loads to
        // be watched.
        assertNotNull(web().getWebViewClient());
        activity.downloadFab.performClick();
        // No video has been found on the page, so the download button shows the notice text.
        assertEquals(activity.getString(R.string.tv_notice), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void typedTextLoadsAReachableAddressElseSearchesAndBackReturnsToTheShortcuts() throws Exception {
        start();
        activity.editSearch.setText(local.url("/page").substring("http://".length()));
        activity.searchImage.performClick();
        loads(local.url("/page"));

        // Nothing listens on port 1, so the address cannot be reached and the typed text becomes a
        // search.
        activity.editSearch.setText("127.0.0.1:1/closed");
        activity.refreshImage.performClick();
        loads(Utility.getGoogleSearchUrl("127.0.0.1:1/closed"));

        activity.editSearch.setText(local.url("/page"));
        // The keyboard's Go action is expected to act like the search button.
        activity.editSearch.onEditorAction(EditorInfo.IME_ACTION_GO);
        loads(local.url("/page"));

        // Back walks the page history while there is one
        web().pushEntryToHistory(local.url("/page"));
        // Two history entries, so one Back goes back one page and leaves no more history, while
        // the browser stays shown.
        web().pushEntryToHistory(local.url("/page?2"));
        activity.onBackPressed();
        assertFalse(activity.webView.canGoBack());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());

        // with a shortcut site or a search in the address box, Back brings the shortcuts back
        activity.editSearch.setText(Utility.getGoogleSearchUrl("x"));
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.defaultScreen.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertTrue(activity.exitOnBack);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startPageFromSettingsAndBookmarkOrHistoryResultsLoad() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Start-up page 1 means the home page URL from the settings file; commit() writes before
        // start() reads it.
        app.getSharedPreferences("video_downloader_settings", 0).edit()
                .putInt("settings_start_up_page", 1).putString("settings_home_page_url", local.url("/page?home")).commit();
        start();
        loads(local.url("/page?home"));

        // Start-up page 2 means the last page URL, which is kept in the separate
        // "video_downloader_main" preferences.
        app.getSharedPreferences("video_downloader_settings", 0).edit().putInt("settings_start_up_page", 2).commit();
        app.getSharedPreferences("video_downloader_main", 0).edit().putString("settings_last_page_url", local.url("/page?last")).commit();
        start();
        loads(local.url("/page?last"));

        // Request code 1 returns a bookmark and 2 a history entry, each in its own extra key.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("resultUrlBookmarks", local.url("/page?bookmark")));
        loads(local.url("/page?bookmark"));
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("resultUrlHistory", local.url("/page?history")));
        loads(local.url("/page?history"));
    }

    @Test
    public void progressBarShowsWhileLoadingAndHidesAt100() {
        start();
        // Below 100 the bar is shown and follows the value; at 100 it is hidden.
        web().getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
        web().getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    private List<String> listed() {
        List<String> out = new ArrayList<>();
        for (URLVideoSize size : new ArrayList<>(activity.videoSizes)) out.add(size.getSize() + " " + size.getUrl());
        return out;
    }

    @Test
    public void pageResourcesOverATenthOfAMegabyteJoinTheListOnce() throws Exception {
        // Only the 3,250,000-byte video is expected: the 100,000-byte video is too small and the
        // large script is not a video.
        local.serve("/clip.mp4", 200, "video/mp4", new byte[3250000])
                .serve("/tiny.mp4", 200, "video/mp4", new byte[100000])
                .serve("/big.js", 200, "text/javascript", new byte[3250000]);
        start();
        activity.webView.loadUrl(local.url("/page"));
        // clip.mp4 is reported twice to show that a repeated resource is not listed again.
        for (String resource : new String[]{"/clip.mp4", "/tiny.mp4", "/big.js", "/clip.mp4"}) {
            web().getWebViewClient().onLoadResource(activity.webView, local.url(resource));
            // The count must reach one after the first resource and still be one after each later
            // resource.
            waitFor(() -> activity.videoSizes.size() == 1);
            settle();
        }
        // 3,250,000 bytes is expected to show as "3.0 MB".
        assertEquals(List.of("3.0 MB " + local.url("/clip.mp4")), listed());
    }

    @Test
    public void dailymotionQualitiesWithTwoEntriesJoinTheList() throws Exception {
        // Quality 380 has a single entry and is left out; every other quality has two, and the
        // second URL is the one expected.
        String page = "<script>var c={\"metadata\":{\"qualities\":{"
                + "\"360\":[{\"url\":\"a\"},{\"url\":\"http://v/360.mp4\"}],\"380\":[{\"url\":\"http://v/380.mp4\"}],"
                + "\"480\":[{\"url\":\"a\"},{\"url\":\"http://v/480.mp4\"}],\"720\":[{\"url\":\"a\"},{\"url\":\"http://v/720.mp4\"}],"
                + "\"1080\":[{\"url\":\"a\"},{\"url\":\"http://v/1080.mp4\"}]}}};</script>";
        // The served path contains "dailymotion.com/video", so the local address is handled like a
        // Dailymotion video page.
        local.serve("/dailymotion.com/video/x1", 200, "text/html", page.getBytes());
        start();
        web().getWebViewClient().doUpdateVisitedHistory(activity.webView, local.url("/dailymotion.com/video/x1"), false);
        waitFor(() -> activity.videoSizes.size() == 4);
        // Labels are the quality keys with "p" appended, in the order the page gives them.
        assertEquals(List.of("360p http://v/360.mp4", "480p http://v/480.mp4", "720p http://v/720.mp4", "1080p http://v/1080.mp4"), listed());

        // an address that the URL check refuses fetches nothing
        web().getWebViewClient().doUpdateVisitedHistory(activity.webView, "dailymotion.com/video/x2", false);
        // Without a scheme the address fails the check, a toast appears, and the list stays empty.
        assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.videoSizes.isEmpty());
    }

    @Test
    public void vimeoStreamsJoinTheListHighestFirst() throws Exception {
        String config = "{\"request\":{\"files\":{\"progressive\":[{\"quality\":\"360p\",\"url\":\"http://v/360.mp4\"},"
                + "{\"quality\":\"1080p\",\"url\":\"http://v/1080.mp4\"},{\"quality\":\"540p\",\"url\":\"http://v/540.mp4\"},"
                + "{\"quality\":\"720p\",\"url\":\"http://v/720.mp4\"}]}}}";
        local.serve("/config/76979871", 200, "application/json", config.getBytes());
        // The "%s" in the config address is replaced with the video id, so the request reaches
        // "/config/76979871" on the local server.
        VimeoExtractor.getInstance().configUrl = local.url("/config/%s");
        start();
        web().getWebViewClient().doUpdateVisitedHistory(activity.webView, local.url("/vimeo.com/76979871"), false);
        waitFor(() -> activity.videoSizes.size() == 4);
        // The config lists 360, 1080, 540 and 720; the list is expected to be sorted from the
        // highest quality to the lowest.
        assertEquals(List.of("1080p http://v/1080.mp4", "720p http://v/720.mp4", "540p http://v/540.mp4", "360p http://v/360.mp4"), listed());

        // The last path segment "staffpicks" is not numeric, so no id is found and nothing is
        // listed.
        web().getWebViewClient().doUpdateVisitedHistory(activity.webView, "https://vimeo.com/channels/staffpicks", false);
        settle();
        assertTrue(activity.videoSizes.isEmpty());
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        // The main looper is idled so work posted by the button's handler runs before the test
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadButtonOffersNoticeDialogOrPickerThenDownloadsOrOpens() {
        start();
        // The title is set by hand; dialog texts join it to the size or quality, as in "Clip - 3.0
        // MB".
        activity.pageTitle = "Clip";
        activity.downloadFab.performClick();
        assertEquals(activity.getString(R.string.tv_notice), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        activity.videoSizes.add(new URLVideoSize("http://v/a/clip.mp4", "3.0 MB"));
        activity.downloadFab.performClick();
        assertEquals("Clip - 3.0 MB", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // With one video, Yes enqueues a single DownloadManager request whose file is named after
        // the last path segment of the URL.
        press(DialogInterface.BUTTON_POSITIVE);
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("http://v/a/clip.mp4", shadowOf(request).getUri().toString());
        assertEquals("file://" + Utility.folder_path + "/clip.mp4", shadowOf(request).getDestination().toString());

        // With two videos a picker list comes first; item 1 is the new 720p entry.
        activity.videoSizes.add(new URLVideoSize("http://v/b/720.mp4", "720p"));
        activity.downloadFab.performClick();
        ListView picker = (ListView) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("Clip - 720p", picker.getAdapter().getItem(1));
        picker.performItemClick(null, 1, 1);
        assertEquals("Clip - 720p", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The negative button plays the chosen URL in a video viewer instead of downloading it.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("http://v/b/720.mp4", play.getDataString());
    }

    @Test
    public void beforeApi23TappingTheProgressNotificationCancelsTheDownload() throws Exception {
        CountDownLatch stopped = new CountDownLatch(1), tapped = new CountDownLatch(1), done = new CountDownLatch(1);
        AtomicReference<File> file = new AtomicReference<>();
        // The declared length of 10,000,000 bytes is far more than the 12,000 sent, so the
        // download never completes by itself and stays in progress for the cancel.
        local.server.createContext("/slow.mp4", exchange -> {
            exchange.sendResponseHeaders(200, 10000000);
            try {
                // Each chunk goes once the last is written, so each is one read: the 6th posts the
                // progress and the 12th, sent after the tap, is the sixth since then.
                for (int chunk = 1; chunk <= 12; chunk++) {
                    // Before the last chunk the handler tells the test it has stopped and waits up
                    // to 10 seconds for the tap.
                    if (chunk == 12) {
                        stopped.countDown();
                        tapped.await(10, TimeUnit.SECONDS);
                    }
                    exchange.getResponseBody().write(new byte[1000]);
                    exchange.getResponseBody().flush();
                    // Polls every 10 ms, for up to about 10 seconds per chunk, until the partial
                    // file holds this chunk; while the test has not yet published the file path,
                    // it keeps waiting.
                    for (int i = 0; chunk < 12 && i < 1000 && (file.get() == null || file.get().length() < chunk * 1000); i++) {
                        Thread.sleep(10);
                    }
                }
                // Keeps the exchange open until the test ends, so the connection does not close on
                // its own.
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        new File(Utility.folder_path).mkdirs();
        int sdk = Build.VERSION.SDK_INT;
        // Forced to 22 so the code path for releases before API 23 is taken; the finally block
        // restores the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            start();
            activity.pageTitle = "Slow";
            activity.downloadVideo(local.url("/slow.mp4"));
            // The task just started is the last one added to the shared list.
            NotiTaskItem item = SearchingActivity.listAsync.get(SearchingActivity.listAsync.size() - 1);
            ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
            File partial = new File(item.getAsync().path);
            file.set(partial);
            // The handler has reached chunk 12, so eleven chunks have been read; settle() lets the
            // progress notification post.
            assertTrue(stopped.await(10, TimeUnit.SECONDS));
            settle();
            assertTrue(partial.exists());

            // The notification's content intent is expected to resolve to CancelDownloadActivity.
            Intent tap = shadowOf(notifications.getNotification(item.id).contentIntent).getSavedIntent();
            assertEquals(CancelDownloadActivity.class.getName(), activity.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
            // Creating that activity is expected to cancel the task, drop it from the list, remove
            // its notification, delete the partial file and finish at once.
            assertTrue(Robolectric.buildActivity(CancelDownloadActivity.class, tap).create().get().isFinishing());
            assertTrue(item.getAsync().isCancelled());
            assertFalse(SearchingActivity.listAsync.contains(item));
            assertNull(notifications.getNotification(item.id));
            assertFalse(partial.exists());
            // Only now is chunk 12 sent; once the task has finished, its notification must still
            // be absent.
            tapped.countDown();
            waitFor(() -> item.getAsync().getStatus() == AsyncTask.Status.FINISHED);
            assertNull(notifications.getNotification(item.id));

            File other = new File(Utility.folder_path, "other.mp4");
            other.createNewFile();
            // Id 999 matches no running task, so the file at pathVideo must be left in place.
            Intent gone = new Intent("CANCEL_ACTION").putExtra("id", 999).putExtra("pathVideo", other.getPath());
            assertTrue(Robolectric.buildActivity(CancelDownloadActivity.class, gone).create().get().isFinishing());
            assertTrue(other.exists());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            // The latches are released in finally so the server thread does not stay blocked when
            // an assertion fails.
            tapped.countDown();
            done.countDown();
        }
    }

    @Test
    public void upClosesTheBrowser() {
        start();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
