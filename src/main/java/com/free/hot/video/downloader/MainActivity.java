/*
 * Shows a home screen of six clickable frames and sends each click either straight to its action
 * or through a StartApp interstitial ad first. onClick passes the search, gallery and help frames
 * to onAdGatedClick, which uses the shared counter in Utility to decide whether an ad comes first.
 * When it does, AdLoadListener and AdHiddenListener carry the activity and the clicked view
 * through the ad's callbacks, then replay the click through dispatchClick into handleViewClick.
 * The search and gallery screens open only if Utility.checkPermission returns true. Otherwise
 * pendingAction lets onRequestPermissionsResult open the chosen screen later.
 */
package com.free.hot.video.downloader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.free.hot.video.downloader.UtilsClass.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {


    public FrameLayout videoBrowsingFrame, galleryFrame, helpFrame, shareAppFrame, rateUsFrame, moreAppFrame;
    public CoordinatorLayout coordinatorLayout;

    /**
     * Set by handleViewClick before the permission check, so a later permission result knows which
     * screen to open. It is only ever assigned 1 or 2, so it keeps the last choice. A result that
     * arrives while it is still 0, such as one from the check in onCreate, opens nothing.
     */
    public int pendingAction = 0;
    // 1 = open search, 2 = open gallery, 0 = nothing pending


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        StartAppAd.disableSplash();
        // Start of StartApp SDK
        StartAppSDK.init(this, getResources().getString(R.string.start_app_ads_id), true);

        // find all view by id
        findViewByID();

        // check permission of Storage access
        Utility.checkPermission(this);

        // Check internet connection.
        NoInternetSnackbar();


    }

    /**
     * Must run before any click or NoInternetSnackbar call. The click handlers compare views
     * against these fields by identity, and the Snackbar is anchored to coordinatorLayout.
     */
    public final void findViewByID() {
        // Clickable layout main activity
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        videoBrowsingFrame = findViewById(R.id.frm_video_browsing);
        galleryFrame = findViewById(R.id.lyt_gallery);
        helpFrame = findViewById(R.id.lyt_help);
        rateUsFrame = findViewById(R.id.lyt_rate_us);
        shareAppFrame = findViewById(R.id.lyt_share_app);
        moreAppFrame = findViewById(R.id.lyt_more_app);


        videoBrowsingFrame.setOnClickListener(this);
        galleryFrame.setOnClickListener(this);
        helpFrame.setOnClickListener(this);
        rateUsFrame.setOnClickListener(this);
        shareAppFrame.setOnClickListener(this);
        moreAppFrame.setOnClickListener(this);
    }


    /**
     * Counts the click; on the first and last click of each cycle an ad is
     * shown before the click is handled, otherwise the click is handled directly.
     */
    public final void onAdGatedClick(View view) {
        Utility.cnt_click++;

        // The counter is incremented before the comparison, so after a reset to first_view the
        // next click is first_view + 1. For example, with first_view 1 and last_view 3, clicks 1
        // and 3 show ads. The count then resets to 1, the next click (2) is handled directly, and
        // the one after (3) shows an ad again.
        if (Utility.cnt_click == Utility.first_view || Utility.cnt_click == Utility.last_view) {
            // The click is not handled here. handleViewClick runs only from the ad listeners, once
            // the ad closes or fails.
            showAdThenClick(view);

            if (Utility.cnt_click == Utility.last_view)
                Utility.cnt_click = Utility.first_view;

        } else {
            handleViewClick(view);
        }
    }

    /**
     * Handle click the view main activity
     *
     * @param view - layout id click the view and start specific activity
     */
    public final void handleViewClick(View view) {
        if (view == videoBrowsingFrame) {
            // Recorded before the check so that, if the check leads to a permission request,
            // onRequestPermissionsResult can still open this screen.
            pendingAction = 1;
            if (Utility.checkPermission(this)) {
                startActivity(new Intent(this, SearchingActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (view == galleryFrame) {
            pendingAction = 2;
            if (Utility.checkPermission(this)) {
                startActivity(new Intent(this, GalleryActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (view == helpFrame) {
            startActivity(new Intent(this, HelpsActivity.class));
        } else if (view == shareAppFrame) {
            Utility.ShareApp(this);
        } else if (view == rateUsFrame) {
            Utility.RateUs(this);
        }
    }

    // ------------------- ADS -----------------------------------

    /**
     * Loads an ad; the click is handled once the ad is closed or
     * could not be loaded or shown.
     */
    public final void showAdThenClick(View view) {
        // A new ad object is made on each gated click. The listener keeps it together with the
        // view, so the right click is replayed when the ad finishes.
        StartAppAd ad = new StartAppAd(this);
        ad.loadAd(new AdLoadListener(this, ad, view));
    }

    @Override
    public void onBackPressed() {
        //StartApp
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Only the search, gallery and help frames go through the ad counter. Share, rate and
     * more-apps act at once and never change cnt_click.
     */
    @Override
    public void onClick(View view) {
        if (view == videoBrowsingFrame) {
            onAdGatedClick(view);

        } else if (view == galleryFrame) {
            onAdGatedClick(view);

        } else if (view == helpFrame) {
            onAdGatedClick(view);

        } else if (view == shareAppFrame) {
            Utility.ShareApp(this);

        } else if (view == rateUsFrame) {
            Utility.RateUs(this);

        } else if (view == moreAppFrame) {
            Utility.MoreApp(this);

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. An empty array, as when the request is cancelled,
        // falls through to the denial toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingAction == 1) {
                startActivity(new Intent(this, SearchingActivity.class));
            } else if (pendingAction == 2) {
                startActivity(new Intent(this, GalleryActivity.class));
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
        }
    }

    // ----------------------- Internet connection Snackbar-----------------------
    /**
     * if no internet connection then wil show a Snackbar without dismiss
     */

    public void NoInternetSnackbar() {

        if (!Utility.isNetworkConnected(this)) {
            // LENGTH_INDEFINITE keeps the message until the action is tapped. RETRY runs the check
            // again, and if the device is still offline a fresh Snackbar is shown.
            @SuppressLint("WrongConstant") Snackbar snack = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NoInternetSnackbar();
                        }
                    });
            snack.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
            snack.show();
            snack.setActionTextColor(Color.YELLOW);
            View view = snack.getView();
            // snackbar_text is the Material library's id for the message view inside the Snackbar
            // layout.
            TextView tv = view.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
        }


    }

    /**
     * Listener for {@link AdEventListener} changes.
     * If the ad is not loaded, the click is handled right away. Otherwise
     * the ad is shown and the click waits for it.
     */
    public static class AdLoadListener implements AdEventListener {
        /**
         * Holds what the deferred click needs: the activity whose handleViewClick runs, the ad to
         * show after loading, and the view that was clicked.
         */
        public final MainActivity activity;
        public final StartAppAd   ad;
        public final View        view;

        public AdLoadListener(@NonNull MainActivity activity,
                              @NonNull StartAppAd ad,
                              @NonNull View view) {
            this.activity = activity;
            this.ad       = ad;
            this.view     = view;
        }

        @Override
        public void onReceiveAd(@NonNull Ad arg0) {
            // Showing starts only after loading succeeds. Passing this listener lets the display
            // callbacks reach the activity and view.
            ad.showAd(new AdHiddenListener(this));
        }

        @Override
        public void onFailedToReceiveAd(@Nullable Ad arg0) {
            // If no ad is received, the click is handled at once, so the user's tap is not lost.
            MainActivity.dispatchClick(activity, view);
        }
    }

    /**
     * Listener for {@link AdDisplayListener} events
     * Handle the original click when the ad is either hidden or if it could not be displayed.
     */
    public static class AdHiddenListener implements AdDisplayListener {
        public final AdLoadListener loadListener;

        public AdHiddenListener(@NonNull AdLoadListener loadListener) {
            this.loadListener = loadListener;
        }

        @Override
        public void adHidden(@NonNull Ad arg0) {
            // The click is replayed after the ad is dismissed. adNotDisplayed does the same, so
            // either outcome handles the click once.
            MainActivity.dispatchClick(loadListener.activity, loadListener.view);
        }

        @Override
        public void adNotDisplayed(@NonNull Ad arg0) {
            MainActivity.dispatchClick(loadListener.activity, loadListener.view);
        }

        /**
         * Left empty, so tapping the ad or its appearing does not replay the click. Only hiding or
         * failing to display does.
         */
        @Override
        public void adClicked(@NonNull Ad arg0) {
        }

        @Override
        public void adDisplayed(@NonNull Ad arg0) {
        }
    }

    /** Re-runs a handleViewClick(view) call after an ad dismiss/failure. */
    public static void dispatchClick(@NonNull MainActivity activity, @NonNull View view) {
        activity.handleViewClick(view);
    }

}
