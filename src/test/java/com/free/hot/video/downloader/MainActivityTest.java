package com.free.hot.video.downloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTilesAsksPermissionAndOfflineSnackbar() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.free.hot.video.downloader");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ViewGroup tiles = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.coordinatorLayout)).getChildAt(0);
        assertEquals(6, tiles.getChildCount());
        for (int i = 0; i < 6; i++) {
            System.out.println("Home tile: " + ((TextView) ((ViewGroup) tiles.getChildAt(i)).getChildAt(0)).getText());
        }
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        TextView snack = activity.findViewById(R.id.snackbar_text);
        assertEquals("No internet connection", snack.getText().toString());
        View retry = activity.findViewById(R.id.snackbar_action);
        retry.performClick();
    }
}
