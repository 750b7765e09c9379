/*
 * Manages the download folder on external storage and creates video files in it. A lazily built
 * singleton makes the folder on first use, but only when storage is mounted, readable and
 * writable. Files are then created under cleaned-up names. Utility.folder_path is the only
 * directory used, so getAppDirPath, creatSDDir and both create methods agree on one place.
 */
package com.free.hot.video.downloader.UtilsClass;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FilesData {

    public static FilesData instance;

    public FilesData() {
        if (isSDCanWrite()) {
            creatSDDir(Utility.folder_name);
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls still build a single
     * instance.
     */
    public static FilesData getInstance(Context context) {
        if (instance == null) {
            synchronized (FilesData.class) {
                if (instance == null) {
                    instance = new FilesData();
                }
            }
        }
        return instance;
    }

    public File creatSDDir(String dirName) {
        // The folder is always Utility.folder_path and its missing parents; the result of mkdirs
        // is not checked, so the same File comes back whether the folder existed, was made or
        // could not be made.
        File file = new File(Utility.folder_path);
        file.mkdirs();
        return file;
    }

    public File createTempFile(String prefix, String suffix) throws IOException {
        // The time in milliseconds between prefix and suffix keeps names apart, e.g. prefix "vid"
        // and suffix ".tmp" give vid<millis>.tmp in the app folder.
        File file = new File(getAppDirPath() + "/" + prefix + System.currentTimeMillis() + suffix);
        file.createNewFile();
        return file;
    }

    /**
     * Trims the name, collapses double spaces and strips the characters - + . ^ : comma and /, so
     * "a.b:c" becomes "abc" and a title never names a subfolder.
     */
    public File createVideoFileWithName(String name, String extension) throws IOException {
        String cleanName = name.trim().replaceAll("  ", " ").replaceAll("[-+.^:,/]", "");
        File file = new File(getAppDirPath() + "/" + cleanName + extension);
        if (file.exists()) {
            // On a clash the time in milliseconds is appended, so clip.mp4 becomes
            // clip_<millis>.mp4; this File is returned without being created, and a
            // FileOutputStream opened on it later creates it.
            return new File(getAppDirPath() + "/" + cleanName + "_" + System.currentTimeMillis() + extension);
        }
        file.createNewFile();
        return file;
    }

    public String getAppDirPath() {
        return Utility.folder_path;
    }

    public boolean isSDCanWrite() {
        // External storage must be in the mounted state, and its root must be both writable and
        // readable; a read-only mount fails the first test.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && Environment.getExternalStorageDirectory().canWrite() && Environment.getExternalStorageDirectory().canRead();
    }
}
