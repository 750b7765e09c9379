/*
 * Shows the help layout with an up arrow. While the device is offline, it also shows a red
 * indefinite snackbar whose RETRY action checks again.
 */
package com.free.hot.video.downloader;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.free.hot.video.downloader.UtilsClass.Utility;
import com.google.android.material.snackbar.Snackbar;

public class HelpsActivity extends AppCompatActivity  {

    public CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helps);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.help));
        }

        // Bound before the snackbar call, which needs it as the anchor view.
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        showNetworkSnackbar();
    }


    /**
     * Repeats on each RETRY tap: if the device is still offline a fresh snackbar is shown, and
     * once connected nothing appears.
     */
    public void showNetworkSnackbar() {
        if (!Utility.isNetworkConnected(this)) {
            Snackbar snackBar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showNetworkSnackbar();
                        }
                    });
            // The red background comes from the snack_light_red color resource.
            snackBar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
            snackBar.show();

            // Colors are set after show() on the same snackbar view, giving a yellow action and
            // white message text.
            snackBar.setActionTextColor(Color.YELLOW);
            TextView textView = snackBar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the activity; other items go to the default handling.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
