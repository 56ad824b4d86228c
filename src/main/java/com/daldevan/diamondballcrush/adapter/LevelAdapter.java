/*
 * Shows one cell per level from a char array where '1' is unlocked and '0' locked, labelling each
 * cell with a two-digit level number. getView reuses rows through a holder in the view tag, sizes
 * each frame from GridConfig, binds the label and a lock or unlock background, then animates the
 * cell. The last unlocked level gets the current_level animation and is reported to the hosting
 * context, which must implement OnLevelSelectedListener; other cells get the zoom animation.
 */
package com.daldevan.diamondballcrush.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevan.diamondballcrush.R;
import com.daldevan.diamondballcrush.model.GridConfig;

public class LevelAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater = null;
    char levelStates[];                //1 means unlocked, 0 means locked,
    GridConfig levelSizes;
    Animation zoomAnimation, currentLevelAnimation;
    /**
     * Set in getView only for the current level's cell and reset to false once that cell is
     * animated and reported.
     */
    boolean isCurrentLevel;
    int textSize;
    Typeface typeface;
    OnLevelSelectedListener listener;

    public LevelAdapter(Context context, char[] levelStates, GridConfig sizes, Typeface typeface, int textSize) {
        this.levelSizes = sizes;
        this.context = context;
        this.levelStates = levelStates;
        this.typeface = typeface;
        this.textSize = textSize;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        zoomAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(),
                R.anim.zoom_level);
        // The field is still null at this point in the constructor, so this always loads it; the
        // one instance is shared by every row.
        if (currentLevelAnimation == null) {
            currentLevelAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(),
                    R.anim.current_level);
        }
        // With fill-after off, a view does not keep the animation's final transformation once it
        // ends.
        currentLevelAnimation.setFillAfter(false);
        listener = (OnLevelSelectedListener) context;

    }

    @Override
    public int getCount() {
        return levelStates.length;
    }

    @Override
    public Object getItem(int position) {
        return levelStates[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LevelViewHolder holder;
        if (convertView == null) {
            holder = new LevelViewHolder();
            convertView = inflater.inflate(R.layout.level_view, null);
            convertView.setTag(holder);
        } else {
            holder = (LevelViewHolder) convertView.getTag();
        }

        char levelState = levelStates[position];
        findLevelViews(position, holder, convertView);
        bindLevel(holder, levelState, position);

        // The last unlocked level is the current one
        if (levelState == '1') {
            // A level counts as current if it is the last slot or its successor is locked; with
            // "1100", position 1 qualifies, while position 0 leaves isCurrentLevel at its reset
            // value of false.
            if (position == levelStates.length - 1) {
                isCurrentLevel = true;
            } else if (levelStates[position + 1] == '0') {
                isCurrentLevel = true;
            }
        } else {
            isCurrentLevel = false;
        }

        // Both animations are single shared objects, so the current-level one is cancelled before
        // it may restart on this row.
        currentLevelAnimation.cancel();
        if (isCurrentLevel) {
            currentLevelAnimation.startNow();
            Log.e("Current Level", "Level" + position + levelState);
            convertView.clearAnimation();
            convertView.startAnimation(currentLevelAnimation);
            // This fires each time getView builds the current level's cell, so it can repeat when
            // that row is redrawn.
            listener.onLevelSelected(position);
            isCurrentLevel = false;
        } else {
            convertView.clearAnimation();
            convertView.startAnimation(zoomAnimation);
        }
        return convertView;
    }

    private void bindLevel(LevelViewHolder holder, char levelState, int position) {
        // Every cell gets its label, but locked cells hide it with INVISIBLE, which keeps its
        // layout space, and show the lock background.
        holder.levelText.setText(formatLevelLabel(position));

        if (levelState == '1') {
            holder.levelText.setVisibility(View.VISIBLE);
            holder.levelFrame.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.unlock, null));
        } else {
            holder.levelText.setVisibility(View.INVISIBLE);
            holder.levelFrame.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.lock, null));
        }
    }

    private void findLevelViews(int position, LevelViewHolder holder, View rootView) {
        holder.levelFrame = (FrameLayout) rootView.findViewById(R.id.frameLevel);
        // The frame becomes a square of getCellSize pixels with a 10-pixel bottom margin, rebuilt
        // on every bind.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(levelSizes.getCellSize(), levelSizes.getCellSize());
        params.setMargins(0, 0, 0, 10);
        holder.levelFrame.setLayoutParams(params);

        FrameLayout.LayoutParams textFrameParams = new FrameLayout.LayoutParams(levelSizes.getCellSize() / 2, levelSizes.getCellSize() / 2);
        holder.levelText = (TextView) rootView.findViewById(R.id.levelTextView);
        holder.levelText.setTypeface(typeface);
        holder.levelText.setTextSize(textSize);
        textFrameParams.gravity = Gravity.CENTER;
    }

    /**
     * Turns a zero-based position into a one-based label padded to two digits: 0 gives "01", 8
     * gives "09", 9 gives "10".
     */
    public String formatLevelLabel(int levelPosition) {
        String levelLabel = "";
        levelPosition = levelPosition + 1;
        if (levelPosition < 10) {
            levelLabel = "0" + levelPosition;
        } else {
            levelLabel = levelPosition + "";
        }

        return levelLabel;
    }

    public interface OnLevelSelectedListener {
        public void onLevelSelected(int position);
    }

    public class LevelViewHolder {
        FrameLayout levelFrame;
        TextView levelText;
    }
}
