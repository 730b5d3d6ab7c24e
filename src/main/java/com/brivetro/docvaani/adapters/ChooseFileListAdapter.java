/*
 * Binds a list of bitmaps to a RecyclerView, one item_slide view per bitmap, each shown in that
 * view's thumbnail ImageView. The adapter keeps the caller's own list rather than a copy.
 * getItemCount and onBindViewHolder both read that list by position, so whatever the owner has put
 * in it shows after a notify.
 */
package com.brivetro.docvaani.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivetro.docvaani.R;

import java.util.ArrayList;

/**
 * The home screen's strip of slide thumbnails, one per bitmap; the owner changes the list and calls
 * notifyDataSetChanged.
 */
public class ChooseFileListAdapter extends RecyclerView.Adapter<ChooseFileListAdapter.ViewHolder> {

    /**
     * Owned and changed by the caller. The reference is never reassigned here, but the contents
     * can differ between binds.
     */
    private final ArrayList<Bitmap> bitmapArrayList;

    public ChooseFileListAdapter(ArrayList<Bitmap> bitmapArrayList) {
        this.bitmapArrayList = bitmapArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slide, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A recycled holder always gets a new bitmap here, so no earlier slide stays in the view.
        holder.thumbnail.setImageBitmap(bitmapArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return bitmapArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.slideThumbnail);
        }
    }
}
