package com.free.hot.video.downloader.UtilsClass;

import com.free.hot.video.downloader.RowModelClass.URLVideoSize;

import java.util.ArrayList;

/**
 * Duplicate check of the detected videos: one entry per URL.
 */
public class MyArrayList {

    public static boolean CheckExist(ArrayList<URLVideoSize> list, URLVideoSize item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUrl().equals(item.getUrl())) {
                return true;
            }
        }
        return false;
    }
}
