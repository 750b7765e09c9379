/*
 * Carries out a confirmed delete. It reads the row's path from the adapter's list, deletes the
 * file, removes the row and refreshes the grid, then asks the media scanner to rescan the path so
 * media listings drop it.
 */
package com.free.hot.video.downloader;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import java.io.File;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {

    public final DeleteClickListener clickListener;

    public DeleteConfirmListener(DeleteClickListener deleteClickListener) {
        this.clickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // kept so the media scan still refers to the removed file
        String deletedPath = GalleryListAdapter.getVideos(clickListener.adapter).get(clickListener.position).getPath();
        File fileDelete = new File(deletedPath);
        try {
            // If the file is already gone, the list is left unchanged and the dialog just closes.
            if (fileDelete.exists()) {
                boolean deleted = fileDelete.delete();
                // The row is removed even when delete() returns false; only the rescan below
                // depends on that result.
                GalleryListAdapter.getVideos(clickListener.adapter).remove(clickListener.position);
                clickListener.adapter.notifyItemRemoved(clickListener.position);
                clickListener.adapter.notifyItemRangeChanged(clickListener.position, GalleryListAdapter.getVideos(clickListener.adapter).size());
                clickListener.adapter.notifyDataSetChanged();
                Toast.makeText(GalleryListAdapter.getActivity(clickListener.adapter), "File was Deleted", Toast.LENGTH_SHORT).show();

                if (deleted) {
                    // The same path is passed twice, paired once with an image MIME type and once
                    // with a video MIME type.
                    MediaScannerConnection.scanFile(GalleryListAdapter.getActivity(clickListener.adapter), new String[]{
                                    deletedPath, deletedPath},
                            new String[]{"image/jpg", "video/mp4"}, new MediaScanListener(clickListener));
                }
            }
            dialog.dismiss();

        } catch (Exception e) {
            // Any exception is printed, and the dialog is still dismissed.
            e.printStackTrace();
            dialog.dismiss();
        }
    }
}
