/*
 * Robolectric tests of the home screen, launched from the package's launcher intent. They check
 * the six tiles, the ad SDK's app id, the storage permission request and the offline snackbar,
 * then which screen each tile opens. Gated tiles count clicks in Utility.cnt_click and wait for
 * the ad on threshold clicks. Without storage, a tile records a pending action that the permission
 * answer later carries out. The share, rate and more-apps tiles start their intents without
 * touching the counter.
 */
package com.free.hot.video.downloader;

import static com.free.hot.video.downloader.Local.grantStorage;
import static com.free.hot.video.downloader.Local.offline;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.video.downloader.UtilsClass.Utility;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.free.hot.video.downloader");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Drops the intents started during launch, so opened() sees only what a click starts.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static MainActivity launchWithStorage() {
        grantStorage();
        return launch();
    }

    /** Also the app's start command: prints what the home screen shows. */
    @Test
    public void startShowsTilesAsksPermissionAndOfflineSnackbar() {
        offline();
        MainActivity activity = launch();
        ViewGroup tiles = (ViewGroup) activity.coordinatorLayout.getChildAt(0);
        // Expects six tiles and prints the text of each tile's first child.
        assertEquals(6, tiles.getChildCount());
        for (int i = 0; i < tiles.getChildCount(); i++) {
            System.out.println("Home tile: " + ((TextView) ((ViewGroup) tiles.getChildAt(i)).getChildAt(0)).getText());
        }
        assertEquals(activity.getString(R.string.start_app_ads_id), StartAppSDK.appId);
        // With storage not granted, launch asks for both permissions in one request.
        assertArrayEquals(Utility.STORAGE_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        TextView snack = activity.findViewById(R.id.snackbar_text);
        System.out.println("Snackbar: " + snack.getText());
        assertEquals("No internet connection", snack.getText().toString());
        activity.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView again = activity.findViewById(R.id.snackbar_text);
        // The action shows a new snackbar while still offline, so the text view differs but the
        // message is the same.
        assertNotSame(snack, again);
        assertEquals("No internet connection", again.getText().toString());
    }

    @Test
    public void onlineNoSnackbar() {
        // Robolectric reports a connected network by default, so this launch shows no snackbar.
        assertNull(launch().findViewById(R.id.snackbar_text));
    }

    private static Class<?> opened(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity consumes the intent it returns, so each start is seen once and an
        // empty queue gives null.
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    @Test
    public void gatedTilesOpenTheirScreenAfterTheAdOnFirstAndLastViewClicks() {
        MainActivity activity = launchWithStorage();
        // The counter is static and outlives earlier tests, so it is reset here.
        Utility.cnt_click = 0;
        View[] clicks = {activity.videoBrowsingFrame, activity.galleryFrame, activity.helpFrame, activity.galleryFrame,
                activity.helpFrame, activity.videoBrowsingFrame, activity.galleryFrame};
        Class<?>[] screens = {SearchingActivity.class, GalleryActivity.class, HelpsActivity.class, GalleryActivity.class,
                HelpsActivity.class, SearchingActivity.class, GalleryActivity.class};
        // ads on clicks 1 and 4, then every (last_view - first_view) clicks: 7
        boolean[] ad = {true, false, false, true, false, false, true};
        for (int i = 0; i < clicks.length; i++) {
            clicks[i].performClick();
            if (ad[i]) {
                // On ad clicks nothing starts until the looper runs the ad's callbacks.
                assertNull("click " + (i + 1) + " waits for the ad", opened(activity));
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("click " + (i + 1), screens[i], opened(activity));
        }
        // After seven clicks the counter is expected back at first_view.
        assertEquals(Utility.first_view, Utility.cnt_click);

        // an ad that fails to load or to show still opens the screen
        MainActivity.AdLoadListener load = new MainActivity.AdLoadListener(activity, new StartAppAd(activity), activity.helpFrame);
        // A failed ad load, even with a null ad, still opens the tile's screen.
        load.onFailedToReceiveAd(null);
        assertEquals(HelpsActivity.class, opened(activity));
        // An ad that loads but is not displayed opens the screen as well.
        new MainActivity.AdHiddenListener(load).adNotDisplayed(null);
        assertEquals(HelpsActivity.class, opened(activity));
    }

    @Test
    public void withoutStorageTheTilesToastAndThePermissionAnswerOpensTheAskedScreen() {
        MainActivity activity = launch();
        Utility.cnt_click = 1;
        activity.galleryFrame.performClick();
        assertNull(opened(activity));
        assertEquals(activity.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
        // The answers below show that pending action 2 is the gallery and 1 is the browsing
        // screen.
        assertEquals(2, activity.pendingAction);

        String[] asked = Utility.STORAGE_PERMISSIONS;
        // A grant of both permissions opens the screen of the pending action.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(GalleryActivity.class, opened(activity));
        activity.pendingAction = 1;
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(SearchingActivity.class, opened(activity));
        ShadowToast.reset();
        // Resetting first makes sure the toast checked after the denial is a new one; a denial
        // opens nothing.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(opened(activity));
        assertEquals(activity.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareRateMoreAppsStartTheirIntentsAndBackCloses() {
        MainActivity activity = launch();
        Utility.cnt_click = 0;
        activity.shareAppFrame.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The shared text ends with this package's store path.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.free.hot.video.downloader"));

        activity.rateUsFrame.performClick();
        assertEquals("market://details?id=com.free.hot.video.downloader", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.moreAppFrame.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
        // Share, rate and more apps leave the click counter untouched.
        assertEquals(0, Utility.cnt_click);

        // Back is expected to finish the home screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
