/*
 * Static helpers shared by the screens. They check storage permissions and ask for any that are
 * missing, start store and share intents, test connectivity and show a dialog when offline, and
 * hide the keyboard. They also format a video's duration, pick row colors and shape URLs and regex
 * results. The static fields hold app-wide values: the ad click counter with its two thresholds,
 * and the download folder under external storage that the gallery lists.
 */
package com.free.hot.video.downloader.UtilsClass;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.free.hot.video.downloader.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers of the screens: permissions, store links, network checks, the download folder and
 * small text rules.
 */
public class Utility {

    /**
     * Click counter of the three ad-gated home tiles, and the clicks on which an ad is shown.
     */
    public static int cnt_click = 0;
    public static int first_view = 1;
    public static int last_view = 4;

    public static String folder_name = "VideoDownloader";
    /**
     * Evaluated once when the class loads, so the path is fixed from the external storage root at
     * that moment; the gallery and its test both build their files under this folder.
     */
    public static String folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folder_name;

    /**
     * Requested as one pair by checkPermission; the home screen test compares a request against
     * this very array, so the order of its entries counts.
     */
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * setColor indexes this by position modulo its length, so with five entries position 7 gets
     * index 2 and the colors repeat every five rows.
     */
    public static final int[] PALETTE = {0xFF90CAF9, 0xFFA5D6A7, 0xFFFFCC80, 0xFFCE93D8, 0xFFEF9A9A};

    /**
     * True when storage read and write are granted; otherwise asks for them and returns false. The
     * answer comes back to the activity's onRequestPermissionsResult.
     */
    public static boolean checkPermission(Activity activity) {
        return checkPermissions(activity, STORAGE_PERMISSIONS);
    }

    /**
     * Asks only for write access, so the request, when made, names just that one permission.
     */
    public static boolean checkWritePermission(Activity activity) {
        return checkPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Stops at the first permission not granted and then requests the whole array under request
     * code 1, not only the missing ones; an empty array returns true without asking.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 1);
                // False while the user decides, so a caller must carry on from the permission
                // answer rather than from this return value.
                return false;
            }
        }
        return true;
    }

    public static void ShareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_app)));
    }

    public static void RateUs(Activity activity) {
        openStore(activity, "details?id=" + activity.getPackageName(), "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    public static void MoreApp(Activity activity) {
        // The developer name is URI-encoded once and used in both the market search and the web
        // fallback.
        String developer = Uri.encode(activity.getString(R.string.developer_name));
        openStore(activity, "search?q=pub:" + developer, "https://play.google.com/store/apps/developer?id=" + developer);
    }

    /**
     * Opens market://query in the store app, or the web address when no store app answers.
     */
    public static void openStore(Activity activity, String query, String webUrl) {
        try {
            // Only an ActivityNotFoundException, thrown when nothing handles the market scheme,
            // leads to the web address.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline; the tests make the app offline exactly this way.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void alertdialogInternet(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.notice))
                .setMessage(activity.getString(R.string.no_internet_connection))
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The video's length as "mm:ss", or "h:mm:ss" when it has hours; null when it cannot be read.
     */
    public static String getTimeDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis == null) {
                return null;
            }
            // Worked through: 205000 ms gives 205 s and 0 hours, so "03:25"; 3725000 ms gives 3725
            // s, 1 hour, minute 62 % 60 = 2 and second 5, so "1:02:05". Milliseconds below a whole
            // second are dropped, not rounded.
            long seconds = Long.parseLong(millis) / 1000;
            long hours = seconds / 3600;
            if (hours > 0) {
                return String.format("%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
            }
            return String.format("%02d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Failures in release are swallowed so they never replace the value already being
            // returned.
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    public static Drawable setColor(Context context, int position) {
        return new ColorDrawable(PALETTE[position % PALETTE.length]);
    }

    /**
     * The first group of the first match, or "" when nothing matches.
     */
    public static String getRegexBack(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // A group that took no part in the match is null and also gives ""; the regex must contain
        // at least one group, or group(1) throws.
        if (matcher.find() && matcher.group(1) != null) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * A typed address made loadable: one without a scheme gets "http://".
     */
    public static String stdUrl(String url) {
        url = url.trim();
        if (url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return url;
        }
        return "http://" + url;
    }

    public static String getGoogleSearchUrl(String text) {
        try {
            // Form-style encoding: spaces become "+" and "&" becomes "%26", so the whole text
            // stays inside the q parameter.
            return "https://www.google.com/search?q=" + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // every Java platform has UTF-8
            throw new IllegalStateException(e);
        }
    }

    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // getFileExtensionFromUrl gives "" when it finds no extension, and this returns null for
        // that case as an unknown type.
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        // Lowercasing lets ".MP4" map the same way as ".mp4".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
