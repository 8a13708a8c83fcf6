/*
 * Lays out a grid of colour swatches, each showing the initials of one name in a given colour, and
 * keeps the index of the chosen swatch. The holders read directName and selectedColor directly
 * when bound. ColorClickListener updates selectedColor and reports the choice to the listener.
 */
package com.calvitia.bluetoothmessenger.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.util.InitialsFormatter;

public class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {

    private InitialsFormatter initialsFormatter = InitialsFormatter.getInstance();
    private Context context;
    private LayoutInflater inflater;
    ItemSelectionListener listener;
    String directName;
    /**
     * An index into colors, not a colour value; it is compared with holder positions.
     */
    int selectedColor;
    private int[] colors;


    public ColorAdapter(int[] colors, int selected, String sender, ItemSelectionListener listener) {
        this.colors = colors;
        this.listener = listener;
        directName = initialsFormatter.getInitials(sender);
        selectedColor = selected;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createColorHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(ColorHolder colorHolder, int i) {
        bindColor(colorHolder, i);
    }

    public void bindColor(ColorHolder holder, int i) {
        holder.bind(i, colors[i]);
    }

    /**
     * Recomputes the initials and rebinds every cell so all swatches show the new name.
     */
    public void setDirectName(String name) {
        directName = initialsFormatter.getInitials(name);
        notifyDataSetChanged();
    }

    public ColorHolder createColorHolder(ViewGroup parent, int viewType) {
        // The context and inflater are created from the first parent and reused for later cells.
        if (context == null) {
            context = parent.getContext();
            inflater = LayoutInflater.from(context);
        }
        View view = inflater.inflate(R.layout.grid_item_color, parent, false);
        return new ColorHolder(this, view);
    }
}
