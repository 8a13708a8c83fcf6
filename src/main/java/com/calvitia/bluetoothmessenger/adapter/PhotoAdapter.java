/*
 * Lists photos from file paths as square thumbnails, with at most one selected at a time.
 * selectedPosition, where -1 means none, is read by each PhotoHolder to show its send overlay. The
 * select and send click listeners change it and then rebind the whole list.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvitia.bluetoothmessenger.R;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {

    List<String> photoPaths;
    PhotoSendListener listener;
    int selectedPosition;
    int thumbSize;
    Context context;
    private LayoutInflater inflater;

    public PhotoAdapter(List<String> photoPaths, PhotoSendListener listener) {
        this.photoPaths = photoPaths;
        selectedPosition = -1;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createPhotoHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(PhotoHolder photoHolder, int i) {
        bindPhoto(photoHolder, i);
    }

    public void bindPhoto(PhotoHolder holder, int i) {
        holder.bind(i, photoPaths.get(i));
    }

    public PhotoHolder createPhotoHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
            // The thumbnail size is read once from the photo_size dimension when the first holder
            // is created. PhotoHolder passes it to Picasso as both width and height.
            thumbSize = context.getResources().getDimensionPixelSize(R.dimen.photo_size);
            inflater = LayoutInflater.from(context);
        }
        View view = inflater.inflate(R.layout.list_item_photo, parent, false);
        return new PhotoHolder(this, view);
    }
}
