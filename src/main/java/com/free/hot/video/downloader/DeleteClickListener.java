/*
 * Asks for confirmation before a gallery row's file is deleted. A tap opens a cancelable dialog.
 * Its Yes button passes this listener, with its adapter and row position, to
 * DeleteConfirmListener. Its No button only dismisses the dialog.
 */
package com.free.hot.video.downloader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class DeleteClickListener implements View.OnClickListener {
    /**
     * Row index captured when the row was bound; the confirm listener reads it to find both the
     * file path and the list entry to remove.
     */
    public final int position;
    public final GalleryListAdapter adapter;

    public DeleteClickListener(GalleryListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(GalleryListAdapter.getActivity(adapter));
        builder.setCancelable(true);
        builder.setMessage("Are you sure you want to delete this File?");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("Yes", new DeleteConfirmListener(this));
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
