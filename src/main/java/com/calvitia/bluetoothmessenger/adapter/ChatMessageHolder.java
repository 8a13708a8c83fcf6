/*
 * Shows one chat message in a row layout that holds every variant at once: incoming text with an
 * avatar, outgoing text, incoming and outgoing images, and a centred system line. bind stores the
 * message, fills the parts its kind needs and sets each container's visibility. The click
 * listeners attached in the constructor later read that stored message to switch its header
 * between hidden, sender name and time. They write the new mode back into the message, so a later
 * bind shows the same state.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.model.ChatMessage;
import com.calvitia.bluetoothmessenger.widget.AvatarTextWidget;

import java.io.File;

public class ChatMessageHolder extends RecyclerView.ViewHolder {

    final ChatAdapter adapter;

    private View leftContainer;
    private View rightContainer;
    private TextView leftText;
    private TextView rightText;
    private TextView systemText;
    TextView leftDetailsText;
    TextView rightDetailsText;
    TextView rightImageDetailsText;

    private AvatarTextWidget avatarText;
    private ImageView leftImage;
    private ImageView rightImage;

    private View leftImageContainer;
    private View rightImageContainer;
    private View leftImageSpinner;
    private View rightImageSpinner;

    /**
     * Set by bind and read by the toggle listeners. It is null until the first bind, which the
     * listeners check for.
     */
    ChatMessage message;

    public ChatMessageHolder(ChatAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        leftContainer = view.findViewById(R.id.left_message_container);
        rightContainer = view.findViewById(R.id.right_message_container);
        leftText = (TextView)view.findViewById(R.id.left_text);
        rightText = (TextView)view.findViewById(R.id.right_text);
        systemText = (TextView)view.findViewById(R.id.system_text);
        leftDetailsText = (TextView)view.findViewById(R.id.left_details_text);
        rightDetailsText = (TextView)view.findViewById(R.id.right_details_text);
        rightImageDetailsText = (TextView)view.findViewById(R.id.right_image_details_text);
        avatarText = (AvatarTextWidget)view.findViewById(R.id.avatar_text);
        leftImage = (ImageView)view.findViewById(R.id.left_image);
        rightImage = (ImageView)view.findViewById(R.id.right_image);
        leftImageContainer = view.findViewById(R.id.left_image_container);
        rightImageContainer = view.findViewById(R.id.right_image_container);
        leftImageSpinner = view.findViewById(R.id.left_image_spinner);
        rightImageSpinner = view.findViewById(R.id.right_image_spinner);

        // One listener serves both the left text and the left image, so a tap on either toggles
        // the time line of an incoming message.
        LeftTimeToggleListener leftTimeListener = new LeftTimeToggleListener(this, adapter);
        leftText.setOnClickListener(leftTimeListener);
        leftImage.setOnClickListener(leftTimeListener);

        rightText.setOnClickListener(new RightTimeToggleListener(this, adapter));
        rightImage.setOnClickListener(new RightImageTimeToggleListener(this, adapter));

        avatarText.setOnClickListener(new LeftNameToggleListener(this, adapter));
    }

    /**
     * Sizes the image view to the message's width and height, then picks one of three states: a
     * loaded file, an error placeholder, or a loading placeholder with a spinner. The cast needs
     * the image view's parent to be a RelativeLayout.
     */
    private void loadImage(ImageView imageView, View spinnerView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        int w = message.getWidth();
        int h = message.getHeight();
        // Layout params are replaced only when the size changes. For example, a recycled view at
        // 100x100 bound to a 200x150 image gets new params, while a second 200x150 image leaves
        // them alone and avoids another layout pass.
        if (w != params.width || h != params.height) {
            params.width = w;
            params.height = h;
            imageView.setLayoutParams(params);
        }

        if (message.hasImagePath()) {
            Picasso.with(adapter.context).
                load(Uri.fromFile(new File(message.getImagePath()))).
                into(imageView);
            // The placeholder background is removed once a real image is being loaded.
            imageView.setBackgroundDrawable(null);
            spinnerView.setVisibility(View.GONE);
        } else {
            // Without a path, isShown chooses between the error holder with no spinner and the
            // loading holder with the spinner visible.
            if (message.isShown()) {
                // The drawable is cleared so an image from the row's previous message does not
                // stay on top of the placeholder.
                imageView.setImageDrawable(null);
                imageView.setBackgroundResource(R.drawable.image_error_holder);
                spinnerView.setVisibility(View.GONE);
            } else {
                imageView.setImageDrawable(null);
                imageView.setBackgroundResource(R.drawable.image_holder);
                spinnerView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void bind(int position, ChatMessage message) {
        this.message = message;

        // Rows are recycled, so each branch sets the visibility of the other containers as well as
        // its own. Otherwise a row that last showed one kind of message could keep showing it.
        if (message.isLeft()) {
            leftText.setText(message.getText());
            avatarText.setName(message.getSenderName());
            avatarText.setColor(message.getSenderColor());

            if (message.isHeaderHidden()) {
                leftDetailsText.setVisibility(View.GONE);
            } else {
                leftDetailsText.setVisibility(View.VISIBLE);
                // A left text row's details line shows the time in time mode and the sender name
                // otherwise.
                leftDetailsText.setText(message.isTimeHeader() ? message.getTime() : message.getSenderName());
            }

            leftContainer.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(View.GONE);
            systemText.setVisibility(View.GONE);
            rightImageContainer.setVisibility(View.GONE);
            leftImageContainer.setVisibility(View.GONE);
            leftText.setVisibility(View.VISIBLE);
        } else if (message.isRight()) {
            rightText.setText(message.getText());

            if (message.isHeaderHidden()) {
                rightDetailsText.setVisibility(View.GONE);
            } else {
                rightDetailsText.setVisibility(View.VISIBLE);
                rightDetailsText.setText(message.getTime());
            }

            leftContainer.setVisibility(View.GONE);
            rightContainer.setVisibility(View.VISIBLE);
            systemText.setVisibility(View.GONE);
            rightImageContainer.setVisibility(View.GONE);
        } else if (message.isImageLeft()) {
            loadImage(leftImage, leftImageSpinner);
            avatarText.setName(message.getSenderName());
            avatarText.setColor(message.getSenderColor());

            // Image rows have no name mode: the details show the time in time mode only.
            if (!message.isTimeHeader()) {
                leftDetailsText.setVisibility(View.GONE);
            } else {
                leftDetailsText.setText(message.getTime());
                leftDetailsText.setVisibility(View.VISIBLE);
            }

            leftContainer.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(View.GONE);
            systemText.setVisibility(View.GONE);
            rightImageContainer.setVisibility(View.GONE);

            leftImageContainer.setVisibility(View.VISIBLE);
            leftText.setVisibility(View.GONE);
        } else if (message.isImageRight()) {
            loadImage(rightImage, rightImageSpinner);

            if (message.isHeaderHidden()) {
                rightImageDetailsText.setVisibility(View.GONE);
            } else {
                rightImageDetailsText.setVisibility(View.VISIBLE);
                rightImageDetailsText.setText(message.getTime());
            }

            leftContainer.setVisibility(View.GONE);
            rightContainer.setVisibility(View.GONE);
            systemText.setVisibility(View.GONE);
            rightImageContainer.setVisibility(View.VISIBLE);
        } else {
            // Messages that are none of the four kinds are treated as system text, and their text
            // is parsed as HTML markup.
            systemText.setText(Html.fromHtml(message.getText()));

            leftContainer.setVisibility(View.GONE);
            rightContainer.setVisibility(View.GONE);
            systemText.setVisibility(View.VISIBLE);
            rightImageContainer.setVisibility(View.GONE);
        }
    }
}
