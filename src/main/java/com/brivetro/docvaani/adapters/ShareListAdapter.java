/*
 * Lists saved videos in a RecyclerView, one item_video row per Uri, showing the file name and a
 * thumbnail and sharing the file on tap. At bind time each Uri's path becomes a File. That one
 * File feeds the name, the thumbnail and the click listener. The listener wraps the File in a
 * FileProvider content Uri and starts a share chooser through the stored context.
 */
package com.brivetro.docvaani.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brivetro.docvaani.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The home screen's carousel of saved videos; tapping one shares it.
 */
public class ShareListAdapter extends RecyclerView.Adapter<ShareListAdapter.ViewHolder> {

    private final ArrayList<Uri> videoUriList;
    /**
     * Needed for two things: the FileProvider authority, which is built from its package name, and
     * starting the chooser.
     */
    private final Context context;

    public ShareListAdapter(ArrayList<Uri> videoUriList, Context context) {
        this.videoUriList = videoUriList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the path part of the Uri is kept, so each entry is treated as a local file. The
        // listener below captures this same final File.
        final File video = new File(videoUriList.get(position).getPath());
        holder.name.setText(video.getName());
        // Where Android can make no thumbnail, a play icon stands in; a recycled item must not keep
        // another video's thumbnail.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        if (thumbnail != null) {
            holder.thumbnail.setImageBitmap(thumbnail);
        } else {
            holder.thumbnail.setImageResource(android.R.drawable.ic_media_play);
        }
        // Each bind sets a new listener in place of the one left from the holder's previous
        // position. A tap therefore shares the video now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A file:// Uri may not leave the app from Android 7 on, so the video goes out
                // through the FileProvider declared in the manifest.
                Uri contentUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", video);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                // This grant lets the receiving app read the content Uri, which it could not
                // otherwise open.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(share, "Share video"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoUriList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.videoThumbnail);
            name = itemView.findViewById(R.id.videoName);
        }
    }
}
