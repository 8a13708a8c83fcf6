/*
 * Binds one photo thumbnail: it records the position, shows the send overlay only on the selected
 * item, and loads the file into the image view through Picasso.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.calvitia.bluetoothmessenger.R;

import java.io.File;

public class PhotoHolder extends RecyclerView.ViewHolder {

    int position;

    final PhotoAdapter adapter;

    private View overlay;
    private ImageView image;
    private ImageButton sendButton;

    private View itemView;

    public PhotoHolder(PhotoAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        itemView = view;

        overlay = view.findViewById(R.id.overlay_container);
        image = (ImageView) view.findViewById(R.id.image);
        sendButton = (ImageButton) view.findViewById(R.id.send_button);

        sendButton.setOnClickListener(new PhotoSendClickListener(this, adapter));
    }

    public void bind(int position, String path) {
        this.position = position;

        // A new select listener is attached on each bind; it reads this holder's stored position
        // at tap time.
        itemView.setOnClickListener(new PhotoSelectClickListener(this));

        overlay.setVisibility(this.position == adapter.selectedPosition ? View.VISIBLE : View.GONE);
        // Clearing the drawable keeps a recycled row from showing its previous photo while the new
        // one loads.
        image.setImageDrawable(null);

        // Picasso's centerCrop needs the target size set by resize, here a square of thumbSize.
        Picasso.with(adapter.context).
            load(Uri.fromFile(new File(path))).
            centerCrop().
            resize(adapter.thumbSize, adapter.thumbSize).
            into(image);
    }
}
