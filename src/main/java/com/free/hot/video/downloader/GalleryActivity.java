/*
 * Shows the files of the saved folder as a two-column grid of thumbnails. onCreate binds the views
 * and offers a retry snackbar while offline. If the permission check passes, it starts
 * LoadVideosTask, which shows a progress dialog, lists the folder in the background and then fills
 * the grid through GalleryListAdapter. loadVideoList both returns the rows and stores the raw
 * listing in files, which onPostExecute reads to choose between the grid and the empty message.
 */
package com.free.hot.video.downloader;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.hot.video.downloader.RowModelClass.VideoDetails;
import com.free.hot.video.downloader.UtilsClass.Utility;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class GalleryActivity extends AppCompatActivity {

    public CoordinatorLayout coordinatorLayout;

    public RecyclerView recyclerView;
    public TextView emptyMessage;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Raw listing from the latest loadVideoList call, null when the folder can't be listed;
     * onPostExecute uses it to pick which view is visible.
     */
    public File[] files;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Must run before showNetworkSnackbar, which anchors the snackbar to coordinatorLayout.
        bindViews();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.gallery));
        }

        showNetworkSnackbar();

        // Without permission no task starts, so the grid stays unconfigured and only the toast
        // explains why.
        if (Utility.checkPermission(this)) {
            new LoadVideosTask(this).execute();
        } else {
            Toast.makeText(getApplicationContext(),"Please all read file permission",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Checks connectivity each time it runs; the RETRY action calls it again, so a new indefinite
     * snackbar appears only while the device is still offline.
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
            snackBar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
            snackBar.show();

            snackBar.setActionTextColor(Color.YELLOW);
            TextView textView = snackBar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }
    }

    public final void bindViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        recyclerView = findViewById(R.id.my_recycler_view);
        emptyMessage = findViewById(R.id.txt_data_not_found);
    }

    /**
     * The pre and post steps run on the main thread, and doInBackground runs on a worker thread;
     * all of them use the activity passed to the constructor.
     */
    public class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<VideoDetails>> {

        public ProgressDialog progressDialog;
        public GalleryActivity activity;

        public LoadVideosTask(GalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        public ArrayList<VideoDetails> doInBackground(Void... voids) {
            // Lists the folder off the main thread; the result may be null.
            return getVideoList(activity);
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        public void onPostExecute(ArrayList<VideoDetails> result) {
            activity.layoutManager = new GridLayoutManager(activity, 2);
            activity.recyclerView.setLayoutManager(activity.layoutManager);
            // The adapter is built from a fresh listing on the main thread rather than from
            // result; that call also refreshes files, which the check below reads.
            activity.adapter = new GalleryListAdapter(activity, getVideoList(activity));
            activity.recyclerView.setAdapter(activity.adapter);
            activity.adapter.notifyDataSetChanged();

            // Visibility follows the raw listing: an unreadable folder (null) or an empty one
            // shows the empty message instead of the grid.
            if (activity.files != null && activity.files.length > 0) {
                activity.recyclerView.setVisibility(View.VISIBLE);
                activity.emptyMessage.setVisibility(View.GONE);
            } else {
                activity.recyclerView.setVisibility(View.GONE);
                activity.emptyMessage.setVisibility(View.VISIBLE);
            }


            // Cleared after dismissing so the task keeps no reference to the dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    }

    /**
     * Loads the video list of the given activity.
     */
    public static ArrayList<VideoDetails> getVideoList(GalleryActivity activity) {
        return activity.loadVideoList();
    }

    /**
     * Lists the files of the saved folder, newest first.
     *
     * @return the video details, or null if the folder can't be listed
     */
    public final ArrayList<VideoDetails> loadVideoList() {
        ArrayList<VideoDetails> videosList = new ArrayList<VideoDetails>();

        VideoDetails videoDetails;

        // listFiles returns null when the path isn't a readable directory, which leads to the null
        // return below.
        File[] files = (new File(Utility.folder_path)).listFiles();
        this.files = files;

        if (files != null) {
            // Sorted in place, so this.files holds the same array in the same order and index i
            // matches in both.
            Arrays.sort(files, new FileTimeComparator());

            for (int i = 0; i < this.files.length; i++) {

                File file = files[i];

                videoDetails = new VideoDetails();
                // Numbering follows the sorted order: the newest file is "Saved Stories: 1".
                videoDetails.setName("Saved Stories: " + (i + 1));
                videoDetails.setFilename(file.getName());
                videoDetails.setUri(Uri.fromFile(file));
                videoDetails.setPath(this.files[i].getAbsolutePath());
                // Only names ending in .mp4 get a duration; others keep null, which makes the
                // adapter hide the time footer.
                if (file.getName().endsWith(".mp4")) {
                    videoDetails.setDuration(Utility.getTimeDuration(this, file.getAbsolutePath()));
                } else {
                    videoDetails.setDuration(null);
                }
                videosList.add(videoDetails);
            }
            return videosList;
        }
        return null;
    }

    // newest first
    public class FileTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Descending by lastModified: a file changed at 2000 ms compared with one at 1000 ms
            // returns -1, so the newer one sorts first; equal times give 0.
            if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                return -1;
            } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                return +1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action-bar up arrow closes the screen.
            case android.R.id.home:

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
