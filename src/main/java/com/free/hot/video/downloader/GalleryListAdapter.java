/*
 * Binds the gallery rows to a grid. Each row shows a thumbnail, a colored background, an optional
 * duration footer and a delete button. Tapping a thumbnail sends every row's path plus the tapped
 * index to PlayerActivity. Tapping delete goes through DeleteClickListener and
 * DeleteConfirmListener, which reach this adapter's activity and list via the static accessors and
 * remove entries from this same list.
 */
package com.free.hot.video.downloader;

import android.app.Activity;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.free.hot.video.downloader.RowModelClass.VideoDetails;
import com.free.hot.video.downloader.UtilsClass.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryListAdapter extends RecyclerView.Adapter<GalleryListAdapter.ViewHolder> {

    /**
     * Shared with DeleteConfirmListener, which removes entries from it directly; it may be null
     * when the folder couldn't be listed.
     */
    public List<VideoDetails> videos;
    public Activity activity;
    /**
     * The paths of all rows, in list order, filled when the player opens.
     */
    public ArrayList<String> videoPaths = new ArrayList<>();
    /**
     * Both fields hold only the most recently created row and holder.
     */
    public View rowView;
    public ViewHolder lastHolder;


    public GalleryListAdapter(Activity activity, List<VideoDetails> videos) {
        this.videos = videos;
        this.activity = activity;
    }

    @Override
    public GalleryListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        rowView = LayoutInflater.from(activity).inflate(R.layout.row_videos, parent, false);

        lastHolder = new ViewHolder(rowView);
        return lastHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        Glide.with(activity).load(videos.get(position).getUri()).into(viewHolder.thumbnail);

        // A non-null Uri is loaded by Glide; otherwise a micro-size frame is taken from the file
        // at the row's path.
        if (videos.get(position).getUri() != null && !videos.get(position).getUri().equals("")) {
            Glide.with(activity).load(videos.get(position).getUri()).into(viewHolder.thumbnail);
        } else {
            viewHolder.thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(new File(videos.get(position).getPath()).getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND));
        }

        // The background drawable is chosen by Utility from the row position.
        viewHolder.thumbnail.setBackground(Utility.setColor(activity, position));

        ///show time duration
        if (videos.get(position).getDuration() == null || videos.get(position).getDuration().isEmpty()) {
            // Rows without a duration, such as files not ending in .mp4, hide the footer.
            viewHolder.footer.setVisibility(View.GONE);
        } else {
            viewHolder.footer.setVisibility(View.VISIBLE);
            viewHolder.timeText.setText(videos.get(position).getDuration());
        }

        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when this row was bound.
                btnNextActivityClick(position);
            }
        });


        // A new listener per bind carries this adapter and the bound position to the delete
        // dialog.
        viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));
    }

    public void btnNextActivityClick(int position) {
        openPlayer(position);
    }

    public final void openPlayer(int position) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        // The path list is rebuilt on every open so it reflects removals. Tapping the third row
        // sends "2" as the position extra, as a String.
        videoPaths.clear();
        for (VideoDetails video : videos) {
            videoPaths.add(video.getPath());
        }
        intent.putStringArrayListExtra("video_path", videoPaths);
        intent.putExtra("position", String.valueOf(position));
        activity.startActivity(intent);
    }

    // Return the size of your dataset (invoked by the layout manager); a folder that could not be
    // listed gives a null list, shown as empty
    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is only reused for
        // the same index.
        return position;
    }

    /**
     * Looks up the four row views once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public FrameLayout footer;
        public TextView timeText;
        public ImageView deleteButton;

        public ViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.img_video_thumb);
            footer = view.findViewById(R.id.frm_footer);
            timeText = view.findViewById(R.id.txt_time);
            deleteButton = view.findViewById(R.id.img_delete);
        }

        public static ImageView getThumbnail(GalleryListAdapter.ViewHolder viewHolder) {
            return viewHolder.thumbnail;
        }

        public static FrameLayout getFooter(GalleryListAdapter.ViewHolder viewHolder) {
            return viewHolder.footer;
        }

        public static TextView getTimeText(GalleryListAdapter.ViewHolder viewHolder) {
            return viewHolder.timeText;
        }

        public static ImageView getDeleteButton(GalleryListAdapter.ViewHolder viewHolder) {
            return viewHolder.deleteButton;
        }
    }

    /**
     * Static accessors that the delete listeners use to reach the activity and the list.
     */
    public static Activity getActivity(GalleryListAdapter adapter) {
        return adapter.activity;
    }

    public static List<VideoDetails> getVideos(GalleryListAdapter adapter) {
        return adapter.videos;
    }
}
