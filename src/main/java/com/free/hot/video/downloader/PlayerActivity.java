package com.free.hot.video.downloader;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class PlayerActivity extends AppCompatActivity {

    public VideoView videoView;
    public MediaController mediaController;
    public boolean fullScreen = false;
    public int savedPosition = 0;
    public ArrayList<String> VideoArrayList = new ArrayList<>();

    public int currentIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Find all View by ID
        initViews();



        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.gallery));
        }


        if (getIntent() != null) {

            // "position" must be a decimal string. A missing or non-numeric value makes parseInt
            // throw. "video_path" must hold an entry at that index. After a recreation the video
            // shown last is played again.
            currentIndex = Integer.parseInt(getIntent().getStringExtra("position"));
            if (savedInstanceState != null) {
                currentIndex = savedInstanceState.getInt("CurrentIndex", currentIndex);
            }
            // receive the video path list
            VideoArrayList = getIntent().getStringArrayListExtra("video_path");
            setupPlayer();
        }
        // On rotation the activity is recreated, so this picks the mode again. Landscape means
        // fullscreen with no action bar. The fullScreen flag tells onBackPressed which mode is
        // active.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullScreen = false;
            if (getSupportActionBar() != null)
                getSupportActionBar().show();

        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullScreen = true;
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();

        }

    }

    public final void initViews() {

        videoView = findViewById(R.id.videoView);
    }

    /**
     * Plays only .mp4 paths.
     * Sets up the media controller with previous/next handling
     * and starts the selected video.
     */
    public final void setupPlayer() {


        // Determine which format the player should show
        String startPath = VideoArrayList.get(currentIndex);

        // Only the starting entry's extension is checked. Entries reached later by next, previous
        // or completion are played whatever their extension. For a non-.mp4 start no controller or
        // listeners are set up.
        if (startPath != null && !startPath.isEmpty() && startPath.endsWith(".mp4")) {
            // show the player video
            videoView.setVisibility(View.VISIBLE);
        } else {
            return;
        }

        // Media controller for the VideoView
        if (mediaController == null) {

            // Create media controller
            mediaController = new MediaController(this);
            // attach the media controller to the video view
            videoView.setMediaController(mediaController);
            // play the selected video
            playCurrentVideo();

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Playback advances to the next entry after completion. It stops after the
                    // last one.
                    if (currentIndex < VideoArrayList.size() - 1) {
                        currentIndex = currentIndex + 1;
                        playCurrentVideo();
                    }
                }
            });

            mediaController.setPrevNextListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next and previous are ignored at the ends of the list, which keeps
                    // currentIndex within 0..size-1.
                    if (currentIndex < VideoArrayList.size() - 1) {
                        currentIndex = currentIndex + 1;
                        playCurrentVideo();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentIndex > 0) {
                        currentIndex = currentIndex - 1;
                        playCurrentVideo();
                    }
                }
            });

            // The controller is shown for 10000 ms, that is 10 seconds.
            mediaController.show(10000);
        }
    }

    public void playCurrentVideo() {
        // A saved position belongs to the video it was saved for; any newly chosen video starts at 0.
        savedPosition = 0;

        String path = VideoArrayList.get(currentIndex);

        // For "/x/y/clip.mp4" this yields "clip.mp4". With no slash, lastIndexOf gives -1 and the
        // whole path is kept. A trailing slash gives "", and then the title is left unchanged.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        if (getSupportActionBar() != null && (!fileName.isEmpty())) {
            getSupportActionBar().setTitle(fileName);
        }

        try {
            videoView.setVideoPath(path);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        videoView.requestFocus();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // The video auto-starts only from position 0. After a restore or a return from
                // the background it seeks to the saved point and waits for the user.
                videoView.seekTo(savedPosition);
                if (savedPosition == 0) {
                    videoView.start();
                }

                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                    }
                });
            }
        });
    }

    /**
     * Stops playback when the screen goes to the background
     */

    @Override
    public void onPause() {
        // The position is read before stopPlayback releases the player, which resets it to 0.
        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
            videoView.stopPlayback();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position taken in onPause is stored under "CurrentPosition", the key
        // onRestoreInstanceState reads, and the video index under "CurrentIndex" for onCreate.
        outState.putInt("CurrentPosition", savedPosition);
        outState.putInt("CurrentIndex", currentIndex);
        videoView.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedPosition = savedInstanceState.getInt("CurrentPosition");
        videoView.seekTo(savedPosition);
    }


    @Override
    public void onBackPressed() {
        if (fullScreen) {
            // Portrait is forced to leave landscape. After 100 ms FULL_SENSOR is set again so
            // rotation follows the device once more.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            };
            handler.postDelayed(runnable, 100);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null)
                getSupportActionBar().show();
            fullScreen = false;
        } else {
            // Back only finishes the activity when not in fullscreen. Otherwise the first press
            // just leaves fullscreen.
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
