/*
 * Feeds a list of GameState boxes into an adapter view, inflating game_box_view rows and reusing
 * them through a holder kept in each row's tag. getView looks up the row's child views, then
 * bindBox shows a locked or unlocked image and instruction text, builds a label from the box's
 * nonzero item counts, and wires a click that reports the position and image to the hosting
 * context.
 */
package com.daldevan.diamondballcrush.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevan.diamondballcrush.R;
import com.daldevan.diamondballcrush.model.GameState;
import com.daldevan.diamondballcrush.ui.BoardMatcher;

import java.util.List;

public class BoxAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    List<GameState> boxes;
    Typeface typeface;
    OnBoxUseListener listener;

    public BoxAdapter(Context context, List<GameState> boxes, Typeface typeface) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.boxes = boxes;
        this.typeface = typeface;
        // The cast throws ClassCastException if the context does not implement OnBoxUseListener,
        // so only such a host can create this adapter.
        listener = (OnBoxUseListener) context;
    }

    @Override
    public int getCount() {
        return boxes.size();
    }

    @Override
    public Object getItem(int position) {
        return boxes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BoxViewHolder holder;

        // A null convertView means no row can be reused, so one is inflated and its holder
        // attached with setTag; otherwise the holder is read back from the tag.
        if (convertView == null) {
            holder = new BoxViewHolder();
            convertView = inflater.inflate(R.layout.game_box_view, null);
            convertView.setTag(holder);
        } else {
            holder = (BoxViewHolder) convertView.getTag();
        }

        // Child views are looked up and the typeface applied on every call, reused rows included,
        // before binding.
        findBoxViews(position, holder, convertView);
        bindBox(holder, boxes.get(position), position);

        return convertView;
    }

    private void bindBox(final BoxViewHolder holder, final GameState box, final int position) {
        if (box.isLocked()) {
            holder.boxImage.setAlpha(0.5f);
            holder.boxImage.setImageResource(R.drawable.box_lock);
            holder.instructionsText.setText("Complete Level " + box.getLevel() + " to unlock");
        } else {
            // Alpha is reset explicitly because a recycled view may still carry the 0.5 dimming
            // from a locked box.
            holder.boxImage.setAlpha(1.0f);
            holder.boxImage.setImageResource(R.drawable.box_unlock);
            holder.instructionsText.setText("Click on box to use it ");
        }
        // The listener is replaced on every bind so a recycled view reports its current position.
        // isLocked is read at click time, not at bind time.
        holder.boxImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!box.isLocked()) {
                    // The image switches to box_use only after the use is reported; a later rebind
                    // of this row sets box_unlock or box_lock again from the box's state.
                    listener.onBoxUse(position, holder.boxImage);
                    holder.boxImage.setImageResource(R.drawable.box_use);
                }
            }
        });


        // Counts above zero each add a segment in a fixed order; for example, iceCount 2 and
        // coinCount 3 with the rest zero give the name plus " ( 2-IceBall 3-Coin ) ", while all
        // zeros give the name plus " (  ) ".
        String label = BoardMatcher.getBoxName(box.getLevel()) + " ( ";
        if (box.getIceCount() > 0) {
            label = label + box.getIceCount() + "-IceBall ";
        }
        if (box.getX2Count() > 0) {
            label = label + box.getX2Count() + "-X2 ";
        }
        if (box.getX4Count() > 0) {
            label = label + box.getX4Count() + "-X4 ";
        }
        if (box.getX6Count() > 0) {
            label = label + box.getX6Count() + "-X6 ";
        }
        if (box.getBombCount() > 0) {
            label = label + box.getBombCount() + "-Bomb ";
        }
        if (box.getCoinCount() > 0) {
            label = label + box.getCoinCount() + "-Coin";
        }

        label = label + " ) ";

        holder.boxLabel.setText(label);

    }

    private void findBoxViews(int position, BoxViewHolder holder, View rootView) {
        holder.boxImage = (ImageView) rootView.findViewById(R.id.gameBox);
        holder.boxLabel = (TextView) rootView.findViewById(R.id.textBox);
        holder.boxLabel.setTypeface(typeface);
        holder.instructionsText = (TextView) rootView.findViewById(R.id.boxInstructions);
        holder.instructionsText.setTypeface(typeface);
    }

    /**
     * Caches one row's three child views so a reused row skips re-creating the holder.
     */
    static class BoxViewHolder {
        ImageView boxImage;
        TextView boxLabel;
        TextView instructionsText;
    }

    /**
     * Implemented by the hosting context; receives the clicked box's adapter position and its
     * ImageView.
     */
    public interface OnBoxUseListener {
        public void onBoxUse(int position, ImageView view);
    }
}
