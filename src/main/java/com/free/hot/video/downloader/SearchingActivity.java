/*
 * Runs an in-app web browser that finds video files on the pages it shows and offers to download
 * or open them. Typed text, a shortcut tile or a returned bookmark or history entry goes through
 * UrlProbeTask, which loads the address in the WebView if it answers 200 and otherwise loads a
 * search for the text. While pages load, BrowserWebViewClient passes each resource URL to
 * probeVideoResource and sends dailymotion.com and vimeo.com pages to dedicated quality fetchers,
 * all of which fill the shared videoSizes list. The download button passes that list to
 * showVideoChoices, which leads to downloadVideo or openVideoPlayer, while exitOnBack and the
 * visibility of defaultScreen and webView track whether the start screen or the browser is
 * showing.
 */
package com.free.hot.video.downloader;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.free.hot.video.downloader.RowModelClass.NotiTaskItem;
import com.free.hot.video.downloader.RowModelClass.URLVideoSize;
import com.free.hot.video.downloader.UtilsClass.MyArrayList;
import com.free.hot.video.downloader.UtilsClass.NotificationAsync;
import com.free.hot.video.downloader.UtilsClass.Utility;
import com.free.hot.video.downloader.vimeolibs.OnVimeoExtractionListener;
import com.free.hot.video.downloader.vimeolibs.VimeoExtractor;
import com.free.hot.video.downloader.vimeolibs.VimeoVideo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Source of notification ids for downloads that run as NotificationAsync tasks; each such
     * download increments it before use, so the first gets 201. It is static, so the count carries
     * across activity instances.
     */
    public static int ID_NOTIFICATION = 200;
    /**
     * Pairs each background download task with its notification id; static, so entries outlive
     * this activity, and this class only ever adds to it.
     */
    public static ArrayList<NotiTaskItem> listAsync = new ArrayList<>();
    public String logTag = "WebBrowser---> ";
    /**
     * Last dailymotion.com URL whose qualities were requested; doUpdateVisitedHistory compares
     * against it so the same URL is not fetched twice in a row.
     */
    public String dailyMotionUrl = "";
    /**
     * Video candidates for the current page, read by the download button. Three sources add to it
     * (resource probing, the Vimeo extractor and the qualities response), and resetPageInfo,
     * fetchVimeoVideos and fetchQualitiesFromUrl clear it.
     */
    public ArrayList<URLVideoSize> videoSizes = new ArrayList<>();
    /**
     * Title of the page being shown, used to label picker rows, the download dialog and the pre-M
     * download notification.
     */
    public String pageTitle = "";
    /**
     * Address the browser is on, set from typed text, returned results and page callbacks;
     * onLoadResource reads it to decide whether to probe resources.
     */
    public String currentUrl = "";
    /**
     * Same role as dailyMotionUrl, for vimeo.com pages.
     */
    public String vimeoUrl = "";
    /**
     * True while the start screen is showing, so back finishes the activity; UrlProbeTask sets it
     * false once it shows the browser, and onBackPressed sets it true again when it returns to the
     * start screen.
     */
    public boolean exitOnBack = true;
    public LinearLayout defaultScreen;
    public FloatingActionButton downloadFab;
    public ImageView refreshImage;
    public LinearLayout googleLayout, facebookLayout, instagramLayout, vimeoLayout, dailyMotionLayout, liveLeakLayout;
    public EditText editSearch;
    public ImageView searchImage;
    public ProgressBar progressBar;
    public WebView webView;

    /**
     * Start-up mode 1 loads the saved home page (default "about:blank"), mode 2 loads the last
     * page URL stored in a second preferences file, and mode 0 or any other value loads nothing,
     * leaving the start screen up.
     */
    public final void restoreStartPage() {
        SharedPreferences prefs = getSharedPreferences("video_downloader_settings", MODE_PRIVATE);
        String home_page_url = prefs.getString("settings_home_page_url", "about:blank");
        int start_up_page = prefs.getInt("settings_start_up_page", 0);
        if (start_up_page == 1) {
            checkAndLoadUrl(home_page_url);
        }

        if (start_up_page == 2) {
            checkAndLoadUrl(getSharedPreferences("video_downloader_main", MODE_PRIVATE).getString("settings_last_page_url", ""));
        }
    }

    /**
     * The probe task that restoreStartPage may queue delivers its result on the main thread, which
     * is busy in onCreate until this method returns, so setupWebView always installs the clients
     * before that page loads.
     */
    public void checkNetworkAndSetup() {
        if (!Utility.isNetworkConnected(SearchingActivity.this)) {
            Utility.alertdialogInternet(SearchingActivity.this);
        } else {
            restoreStartPage();
        }
        // Set up offline as well, so the browser works once the network is back.
        setupWebView();
    }

    public final void resumeState() {
    }

    /**
     * Every load goes through the probe task instead of webView.loadUrl, so the address is
     * normalised and checked first and the start screen is swapped for the browser when the task
     * finishes.
     */
    public final void checkAndLoadUrl(String url) {
        new UrlProbeTask().execute(url);
    }

    /**
     * Wires the download button to the candidate list and enables JavaScript and file access
     * before the storage settings and clients are applied.
     */
    public final void setupWebView() {
        this.downloadFab.setOnClickListener(new VideoListClickListener());

        WebSettings webSettings = this.webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        // The storage and cache settings are applied by reflection inside one try, so if any
        // method is missing or throws, the exception is swallowed and the calls after it in the
        // block are skipped.
        try {
            WebSettings.class.getMethod("setDomStorageEnabled", Boolean.TYPE).invoke(webSettings, Boolean.TRUE);
            WebSettings.class.getMethod("setDatabaseEnabled", Boolean.TYPE).invoke(webSettings, Boolean.TRUE);
            WebSettings.class.getMethod("setDatabasePath", String.class).invoke(webSettings, "/data/data/" + getPackageName() + "/databases/");
            WebSettings.class.getMethod("setAppCacheMaxSize", Long.TYPE).invoke(webSettings, 8388608);
            WebSettings.class.getMethod("setAppCachePath", String.class).invoke(webSettings, "/data/data/" + getPackageName() + "/cache/");
            WebSettings.class.getMethod("setAppCacheEnabled", Boolean.TYPE).invoke(webSettings, Boolean.TRUE);
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        }
        // The chrome client drives the progress bar; the view client tracks page info and starts
        // video discovery for each page.
        this.webView.setWebChromeClient(new ProgressWebChromeClient());
        this.webView.setWebViewClient(new BrowserWebViewClient());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns a bookmark URL, 2 a history URL.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String resultUrlBookmarks = data.getStringExtra("resultUrlBookmarks");
            if (resultUrlBookmarks != null) {
                // currentUrl is set before probing so the resource filter in onLoadResource uses
                // the picked address before page callbacks replace it.
                currentUrl = resultUrlBookmarks;
                checkAndLoadUrl(resultUrlBookmarks);
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String resultUrlHistory = data.getStringExtra("resultUrlHistory");
            if (resultUrlHistory != null) {
                currentUrl = resultUrlHistory;
                checkAndLoadUrl(resultUrlHistory);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the start screen the default back handling runs; with the browser showing, back steps
        // through web history and can return to the start screen.
        if (exitOnBack) {
            super.onBackPressed();
        }
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            // The address box is read right after goBack, which navigates asynchronously, so it
            // still names the page being left; if that page is one of the shortcut sites or a
            // search result, the start screen comes back and the box is cleared.
            if (!this.editSearch.getText().toString().isEmpty() && (this.editSearch.getText().toString().contains("google.com") || this.editSearch.getText().toString().contains("facebook.com") || this.editSearch.getText().toString().contains("instagram.com") || this.editSearch.getText().toString().contains("vimeo.com") || this.editSearch.getText().toString().contains("dailymotion.com") || this.editSearch.getText().toString().contains("liveleak.com") || this.editSearch.getText().toString().contains("https://www.google.com/search?q="))) {
                this.exitOnBack = true;
                this.defaultScreen.setVisibility(View.VISIBLE);
                this.webView.setVisibility(View.GONE);
                this.editSearch.setText(null);
                return;
            }
            return;
        }else if (!this.editSearch.getText().toString().isEmpty()  && (this.editSearch.getText().toString().contains("google.com") || this.editSearch.getText().toString().contains("facebook.com") || this.editSearch.getText().toString().contains("instagram.com") || this.editSearch.getText().toString().contains("vimeo.com") || this.editSearch.getText().toString().contains("dailymotion.com") || this.editSearch.getText().toString().contains("liveleak.com") || this.editSearch.getText().toString().contains("https://www.google.com/search?q="))) {
            this.webView.goBack();
            this.exitOnBack = true;
            this.defaultScreen.setVisibility(View.VISIBLE);
            this.webView.setVisibility(View.GONE);
            this.editSearch.setText(null);
            return;
        }

    }

    @Override
    public void onClick(View v) {
        // Refresh re-probes the text in the box rather than calling webView.reload, so an edited
        // address is loaded fresh.
        if (v == refreshImage) {
            Utility.hideSoftKeyboard(SearchingActivity.this, editSearch);
            // The chained assignment stores the typed text in both currentUrl and the local url.
            String url = currentUrl = editSearch.getText().toString();
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                checkAndLoadUrl(url);
            }
        } else if (v == searchImage) {
            Utility.hideSoftKeyboard(SearchingActivity.this, editSearch);
            String url = currentUrl = editSearch.getText().toString();
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                checkAndLoadUrl(url);
            }
        } else if (v == googleLayout) {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                // The tiles pass bare host names; UrlProbeTask normalises them with Utility.stdUrl
                // before connecting.
                checkAndLoadUrl("google.com");
            }
        } else if (v == facebookLayout) {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                checkAndLoadUrl("facebook.com");
            }
        } else if (v == instagramLayout) {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                checkAndLoadUrl("instagram.com");
            }
        } else if (v == vimeoLayout) {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                checkAndLoadUrl("vimeo.com");
            }
        } else if (v == dailyMotionLayout) {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                checkAndLoadUrl("dailymotion.com");
            }
        } else if (v == liveLeakLayout) {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                checkAndLoadUrl("liveleak.com");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching);
        // The view fields stay null until this runs, and checkNetworkAndSetup below uses
        // downloadFab and webView, so the order matters.
        bindViews();
        // The layout shrinks above the keyboard instead of being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.video_searching));
        }
        Utility.checkWritePermission(this);
        checkNetworkAndSetup();
        // The box cannot take focus until first touched; SearchBoxTouchListener then makes it
        // focusable.
        editSearch.setFocusableInTouchMode(false);
        editSearch.setFocusable(false);
        editSearch.setOnTouchListener(new SearchBoxTouchListener());
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false keeps the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                    Utility.hideSoftKeyboard(SearchingActivity.this, editSearch);
                    currentUrl = editSearch.getText().toString();
                    if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                        Utility.alertdialogInternet(SearchingActivity.this);
                    } else {
                        checkAndLoadUrl(currentUrl);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity outright instead of stepping back through web
        // history.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the WebView pause its own work along with the activity; onResume resumes it.
        this.webView.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        resumeState();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    /**
     * Like resetPageInfo but keeps videoSizes, so candidates found earlier on the same page
     * survive later page callbacks.
     */
    public final void updatePageInfo(String url, String title) {
        this.pageTitle = title;
        this.currentUrl = url;
        this.editSearch.setText(url);
    }

    /**
     * Each resource is checked on its own new thread because opening the connection and reading
     * headers does network I/O, which the main thread must not do.
     */
    public final void probeVideoResource(final String resUrl) {
        new Thread() {
            @Override
            public void run() {
                URLConnection connection = null;
                try {
                    connection = new URL(resUrl).openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    // Asking for a header makes the connection send the request; only content
                    // types containing "video" go on.
                    String contentType = connection.getHeaderField("Content-Type");
                    if (contentType != null && contentType.contains("video")) {
                        // size in MB, rounded down to one decimal place
                        double size = connection.getContentLength() / 1048576.0d;
                        size *= 10.0d;
                        double fileSize = ((int) size) / 10.0d;
                        // After truncation the smallest accepted size is 0.2 MB, that is at least
                        // 209,716 bytes; smaller resources are treated as not being videos.
                        if (fileSize > 0.1d) {
                            final URLVideoSize resInfo = new URLVideoSize(resUrl, fileSize + " MB");
                            // The same resource can load several times, so duplicates are filtered
                            // before adding. The list is only touched on the main thread, which also
                            // clears and reads it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!MyArrayList.CheckExist(videoSizes, resInfo)) {
                                        videoSizes.add(resInfo);
                                    }
                                }
                            });
                        }
                    }
                    // Only the headers are read, so the connection is closed here.
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Clears old candidates and then asks the extractor for the page's streams; a failure leaves
     * the list empty.
     */
    public final void fetchVimeoVideos(String url) {
        this.videoSizes.clear();
        VimeoExtractor.getInstance().fetchVideoWithURL(url, null, new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(VimeoVideo vimeoVideo) {
                // Streams are looked up under four labels and added from 1080p down to 360p,
                // skipping any label the video lacks, so the picker lists them in that order.
                String vimeoVideoUrlHighFrame = vimeoVideo.getStreams().get("1080p");
                String vimeoVideoUrlHigh = vimeoVideo.getStreams().get("720p");
                String vimeoVideoUrlMedium = vimeoVideo.getStreams().get("540p");
                String vimeoVideoUrlLow = vimeoVideo.getStreams().get("360p");
                if (vimeoVideoUrlHighFrame != null) {
                    URLVideoSize resInfo = new URLVideoSize(vimeoVideoUrlHighFrame, "1080p");
                    if (!MyArrayList.CheckExist(videoSizes, resInfo)) {
                        videoSizes.add(resInfo);
                    }
                }
                if (vimeoVideoUrlHigh != null) {
                    URLVideoSize resInfo = new URLVideoSize(vimeoVideoUrlHigh, "720p");
                    if (!MyArrayList.CheckExist(videoSizes, resInfo)) {
                        videoSizes.add(resInfo);
                    }
                }
                if (vimeoVideoUrlMedium != null) {
                    URLVideoSize resInfo = new URLVideoSize(vimeoVideoUrlMedium, "540p");
                    if (!MyArrayList.CheckExist(videoSizes, resInfo)) {
                        videoSizes.add(resInfo);
                    }
                }
                if (vimeoVideoUrlLow != null) {
                    URLVideoSize resInfo = new URLVideoSize(vimeoVideoUrlLow, "360p");
                    if (!MyArrayList.CheckExist(videoSizes, resInfo)) {
                        videoSizes.add(resInfo);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    /**
     * The URL is stripped of spaces, and the regex picks out an http or https address (optional
     * subdomain, a host, a dot, a suffix of up to nine characters and an optional path); an empty
     * match only shows a toast.
     */
    public final void fetchQualitiesFromUrl(String pageUrl) {
        this.videoSizes.clear();
        String urlTrim = pageUrl.replaceAll(" ", "");
        String requestUrl = Utility.getRegexBack(urlTrim, "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)");

        if (!requestUrl.isEmpty()) {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            // The page is requested with a fixed browser user-agent string, and
            // QualitiesResponseHandler parses the answer into videoSizes.
            httpClient.setUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");

            httpClient.get(requestUrl,new QualitiesResponseHandler());

        }else {
            Toast.makeText(SearchingActivity.this, "Please Check Url. if correct!", Toast.LENGTH_SHORT).show();
        }
    }

    public final void showVideoPickerDialog(final ArrayList<URLVideoSize> videos) {
        final ArrayList<String> itemList = new ArrayList<>();
        // Row positions match videos indexes one to one, which the item click handler relies
        // on.
        for (int i = 0; i < videos.size(); i++) {
            // Each row reads "<page title> - <size>", for example "Clip - 5.2 MB" or "Clip -
            // 720p".
            itemList.add(this.pageTitle + " - " + videos.get(i).getSize());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itemList));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pick_video));
        builder.setView(listView);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is created before the item listener is set so the handler can dismiss it
        // after opening the download dialog for the chosen row.
        final AlertDialog dialog = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDownloadOrOpenDialog(videos.get(position));
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    public final void showDownloadOrOpenDialog(URLVideoSize urlVideoSize) {
        final String videoUrl = urlVideoSize.getUrl();
        // The message reuses the picker's "<page title> - <size>" label so the choice is
        // recognisable.
        String title = this.pageTitle + " - " + urlVideoSize.getSize();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.ask_download));
        builder.setMessage(title);
        // The positive button downloads the file and the negative button hands the URL to a video
        // player; either choice closes the dialog.
        builder.setPositiveButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadVideo(videoUrl);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openVideoPlayer(videoUrl);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public final void enqueueDownload(String url, String title) {
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file is saved in Utility.folder_path under the given name, and the MIME type is
        // guessed from that same path.
        request.setDestinationUri(Uri.parse("file://" + Utility.folder_path + "/" + title));
        request.setMimeType(Utility.getMimeType("file://" + Utility.folder_path + "/" + title));
        // The notification shows while downloading and stays after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDescription("Download " + title);
        request.setTitle("Download " + title);
        request.setDestinationUri(Uri.parse("file://" + Utility.folder_path + "/" + title));
        // The finished file is scanned by the download manager; the scan below runs before it exists.
        request.allowScanningByMediaScanner();
        manager.enqueue(request);
        MediaScannerConnection.scanFile(this, new String[]{Utility.folder_path + "/" + title}, new String[]{"video/mp4"}, new MediaScanListener());
    }

    public final void downloadVideo(final String videoUrl) {
        // On Android 6.0 and later the system download manager does the work; older versions use
        // the app's own notification task below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The file name is everything after the last slash. For ".../clip.mp4?x=1" it is
            // "clip.mp4?x=1".
            enqueueDownload(videoUrl, videoUrl.substring(videoUrl.lastIndexOf('/') + 1));
            return;
        }
        // A fresh id per download keeps each task's notification separate.
        ID_NOTIFICATION++;
        NotificationAsync task = new NotificationAsync(SearchingActivity.this, ID_NOTIFICATION, pageTitle, videoUrl);
        // The thread pool executor lets several downloads run at once instead of queuing on
        // AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        listAsync.add(new NotiTaskItem(task, ID_NOTIFICATION));
    }

    /**
     * Shown when the download button is pressed and no candidate has been found for the page.
     */
    public final void showNoVideoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.notice));
        builder.setMessage(getResources().getString(R.string.tv_notice));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public final void openVideoPlayer(String videoUrl) {
        Intent play = new Intent(Intent.ACTION_VIEW);
        play.setDataAndType(Uri.parse(videoUrl), "video/*");
        startActivity(play);
    }

    /**
     * With no candidates it shows a notice, with one it skips the picker and asks straight away,
     * and with more it lists them.
     */
    public final void showVideoChoices(ArrayList<URLVideoSize> videos) {
        if (videos.size() <= 0) {
            showNoVideoDialog();
        } else if (videos.size() == 1) {
            showDownloadOrOpenDialog(videos.get(0));
        } else {
            showVideoPickerDialog(videos);
        }
    }

    /**
     * Called when a page starts loading, so candidates from the previous page are dropped before
     * new resources are probed.
     */
    public final void resetPageInfo(String url, String title) {
        this.videoSizes.clear();
        this.pageTitle = title;
        this.currentUrl = url;
        this.editSearch.setText(url);
    }

    /**
     * Called when a page finishes; it updates the title and box without touching the candidate
     * list.
     */
    public final void setPageInfo(String url, String title) {
        this.pageTitle = title;
        this.currentUrl = url;
        this.editSearch.setText(url);
    }

    public class BrowserWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            resetPageInfo(url, view.getTitle());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setPageInfo(url, view.getTitle());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Resource probing is skipped while currentUrl names youtube.com, dailymotion.com or
            // vimeo.com; the last two get their candidates from dedicated fetchers in
            // doUpdateVisitedHistory instead.
            if (!currentUrl.contains("youtube.com") && !currentUrl.equals("soundcloud.com") && !currentUrl.contains("dailymotion.com") && !currentUrl.contains("vimeo.com")) {
                probeVideoResource(url);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            updatePageInfo(url, view.getTitle());
        }

        /**
         * Fires on every history change, including in-page navigation that does not restart the
         * page, so it is where the dedicated fetchers start.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            updatePageInfo(url, view.getTitle());
            // Each dailymotion.com URL is fetched only when it differs from the last one fetched.
            if (url.contains("dailymotion.com") && !dailyMotionUrl.equals(url)) {
                dailyMotionUrl = url;
                fetchQualitiesFromUrl(url);
            }
            // Same guard for vimeo.com pages, using vimeoUrl.
            if (url.contains("vimeo.com") && !vimeoUrl.equals(url)) {
                vimeoUrl = url;
                fetchVimeoVideos(url);
            }

        }
    }

    public class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public class VideoListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view){
            // Uses whatever candidates have been collected so far; the list keeps growing while
            // the page loads.
            showVideoChoices(videoSizes);
        }
    }

    public class SearchBoxTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Focus is allowed only after the first touch; returning false lets the EditText
            // handle the same touch, so the tap focuses it.
            editSearch.setFocusableInTouchMode(true);
            editSearch.setFocusable(true);
            return false;
        }
    }

    /**
     * Both callbacks are empty, so the scan result is not used.
     */
    public class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {

        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String s, Uri uri) {
        }
    }

    public class QualitiesResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (responseString != null) {
                // The non-greedy group captures the text after "qualities": up to the first "}]}",
                // which is consumed by the match. Example: for {"380":[{"t":"a"},{"url":"u"}]}]},
                // the group ends just before "}]}" after "u".
                String jsonString = Utility.getRegexBack(responseString, "\"qualities\":((.+?))\\}\\]\\}");
                if (!jsonString.isEmpty()) {
                    // Puts back the consumed closing characters so the text parses as an object;
                    // an empty match stays empty, and every parse below then throws and adds
                    // nothing.
                    jsonString += "}]}";
                }
                try {
                    // Each quality has its own try, so a missing key makes getJSONArray throw and
                    // skips only that quality. The URL is always taken from the second entry
                    // (index 1) of the quality's array.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.getJSONArray("360") != null) {
                        String low = jsonObject.getJSONArray("360").getJSONObject(1).getString("url");
                        if (low != null) {
                            URLVideoSize lowSize = new URLVideoSize(low, "360p");
                            if (!MyArrayList.CheckExist(videoSizes, lowSize)) {
                                videoSizes.add(lowSize);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.getJSONArray("380") != null) {
                        String mid = jsonObject.getJSONArray("380").getJSONObject(1).getString("url");
                        if (mid != null) {
                            // Keys are read in the order 360, 380, 480, 720 and 1080, which
                            // becomes the picker order, each labelled with its number and "p".
                            URLVideoSize midSize = new URLVideoSize(mid, "380p");
                            if (!MyArrayList.CheckExist(videoSizes, midSize)) {
                                videoSizes.add(midSize);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.getJSONArray("480") != null) {
                        String mid = jsonObject.getJSONArray("480").getJSONObject(1).getString("url");
                        if (mid != null) {
                            URLVideoSize midSize = new URLVideoSize(mid, "480p");
                            if (!MyArrayList.CheckExist(videoSizes, midSize)) {
                                videoSizes.add(midSize);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.getJSONArray("720") != null) {
                        String high = jsonObject.getJSONArray("720").getJSONObject(1).getString("url");
                        if (high != null) {
                            URLVideoSize highSize = new URLVideoSize(high, "720p");
                            if (!MyArrayList.CheckExist(videoSizes, highSize)) {
                                videoSizes.add(highSize);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.getJSONArray("1080") != null) {
                        String fullHd = jsonObject.getJSONArray("1080").getJSONObject(1).getString("url");
                        if (fullHd != null) {
                            URLVideoSize fullHdSize = new URLVideoSize(fullHd, "1080p");
                            if (!MyArrayList.CheckExist(videoSizes, fullHdSize)) {
                                videoSizes.add(fullHdSize);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A failed request adds nothing, and the list was already cleared before the request.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

        }
    }

    /**
     * Decides whether the text is a reachable address: the result picks between loading the
     * normalised URL and loading a search for the original text.
     */
    public class UrlProbeTask extends AsyncTask<String, Void, Boolean> {
        public String url = "";
        public String originalUrl = "";

        public UrlProbeTask() {
        }

        @Override
        public Boolean doInBackground(String... params) {
            this.url = params[0];
            // The untouched input is kept so the fallback searches for what was typed, not for the
            // normalised URL.
            this.originalUrl = params[0];
            try {
                NetworkInfo activeInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Offline gives false, so the search URL is loaded instead.
                if (activeInfo == null || !activeInfo.isConnectedOrConnecting()) {
                    return false;
                }
                // Input is normalised by Utility.stdUrl; a malformed result throws
                // MalformedURLException, an IOException, so it is searched instead.
                this.url = Utility.stdUrl(this.url);
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(this.url).openConnection();
                // Only the connect timeout is set, at 1000 ms; the status code decides the
                // outcome, and the connection is closed before checking it.
                urlConnection.setConnectTimeout(1000);
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                urlConnection.disconnect();
                if (responseCode == 200) {
                    return true;
                }
                // Any answer other than 200 gets one more try with the scheme "http" replaced by
                // "https"; an https address is tried as it is.
                this.url = this.url.replaceFirst("^http:", "https:");
                HttpURLConnection httpsUrlConnection = (HttpURLConnection) new URL(this.url).openConnection();
                httpsUrlConnection.setConnectTimeout(1000);
                httpsUrlConnection.connect();
                int httpsResponseCode = httpsUrlConnection.getResponseCode();
                httpsUrlConnection.disconnect();
                if (httpsResponseCode == 200) {
                    return true;
                }
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Runs on the main thread; it loads the normalised URL (the https form if only
                // that answered 200) or a search for the original text, then switches from the
                // start screen to the browser.
                SearchingActivity.this.webView.loadUrl(this.url);
            } else {
                SearchingActivity.this.webView.loadUrl(Utility.getGoogleSearchUrl(this.originalUrl));
            }
            SearchingActivity.this.exitOnBack = false;
            SearchingActivity.this.defaultScreen.setVisibility(View.GONE);
            SearchingActivity.this.webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the views and registers this activity as click listener for refresh, search and the
     * six site tiles; the download button gets its listener in setupWebView and the box its
     * listeners in onCreate.
     */
    public final void bindViews() {
        this.refreshImage = findViewById(R.id.img_refresh);
        this.editSearch = findViewById(R.id.edit_search);
        this.searchImage = findViewById(R.id.img_search);
        this.progressBar = findViewById(R.id.progress_bar);
        this.webView = findViewById(R.id.webView);
        this.defaultScreen = findViewById(R.id.default_screen);
        this.googleLayout = findViewById(R.id.lyt_google);
        this.facebookLayout = findViewById(R.id.lyt_facebook);
        this.instagramLayout = findViewById(R.id.lyt_instagram);
        this.vimeoLayout = findViewById(R.id.lyt_vimeo);
        this.dailyMotionLayout = findViewById(R.id.lyt_daily_motion);
        this.liveLeakLayout = findViewById(R.id.lyt_live_leak);
        this.downloadFab = findViewById(R.id.fab_download);
        this.refreshImage.setOnClickListener(this);
        this.searchImage.setOnClickListener(this);
        this.googleLayout.setOnClickListener(this);
        this.facebookLayout.setOnClickListener(this);
        this.instagramLayout.setOnClickListener(this);
        this.vimeoLayout.setOnClickListener(this);
        this.dailyMotionLayout.setOnClickListener(this);
        this.liveLeakLayout.setOnClickListener(this);
    }
}
