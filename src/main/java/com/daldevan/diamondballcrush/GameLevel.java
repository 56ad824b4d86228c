/*
 * Shows the level-select grid. onCreate tries to attach an ad banner, styles the title and calls
 * setupGrid. setupGrid sizes square cells from the screen width, reads the level string from
 * preferences into levelStates and hands that array to LevelAdapter. It then scrolls toward the
 * furthest playable level. A tap on a cell whose char is '1' stores the 1-based level in the
 * shared game progress and opens GameScreen, while onResume reloads the string into the same array
 * and tells the adapter to redraw. Back either shows a rating dialog or returns to the menu.
 */
package com.daldevan.diamondballcrush;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.AdDistribution;
import com.adapter.smaato.BannerContainer;
import com.daldevan.diamondballcrush.adapter.LevelAdapter;
import com.daldevan.diamondballcrush.model.GridConfig;
import com.daldevan.diamondballcrush.model.RatingRequest;
import com.daldevan.diamondballcrush.ui.AppManager;
import com.daldevan.diamondballcrush.ui.DensityUtils;
import com.daldevan.diamondballcrush.ui.RatingPrompt;
import com.daldevan.diamondballcrush.ui.ScreenSizer;

public class GameLevel extends AppCompatActivity implements LevelAdapter.OnLevelSelectedListener {

    GridView levelGrid;

    AppManager appManager;

    LevelAdapter adapter;
    /**
     * Holds one char per grid cell. The adapter gets this exact array and the click handler
     * indexes it by grid position, so its length is the number of levels shown.
     */
    char[] levelStates;

    Typeface font;

    TextView levelTitle;

    RelativeLayout adLayout;

    ScreenSizer config;

    /**
     * This is set by setupGrid's scan and only decides whether the delayed scroll is posted.
     */
    boolean foundCurrent = false;

    /**
     * Grid position found by the scan; the posted Runnable reads it later.
     */
    int currentIndex = 0;

    RatingRequest rateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_level);
        levelGrid = (GridView) findViewById(R.id.levelGrid);
        appManager = AppManager.getInstance(this);
        font = Typeface.createFromAsset(getAssets(), "fonts/ROCKEB.TTF");
        config = appManager.getScreenSizer();


        adLayout = (RelativeLayout) findViewById(R.id.adLayout);
        // Any exception while building or adding the banner is swallowed, so the level screen
        // still opens without an ad.
        try {
            BannerContainer adBanner = AdDistribution.getBanner(this);
            adLayout.addView(adBanner);
        }catch (Exception ex){}

        levelTitle = (TextView) findViewById(R.id.txtLevelTitle);
        levelTitle.setTypeface(font);
        levelTitle.setTextSize(config.baseSize);

        setupGrid();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so on first start the string is read twice; the
        // second read just overwrites the same array.
        loadLevelStates();
        adapter.notifyDataSetChanged();
    }

    private void loadLevelStates() {
        String states = appManager.getPreferenceStore().getLevelStatus(this);
        // Once the adapter holds the array, it is filled in place so that the grid shows the
        // states read again on resume.
        if (levelStates == null) {
            levelStates = states.toCharArray();
        } else {
            // getChars copies exactly levelStates.length chars, so the array keeps its first size.
            // Extra chars in a longer stored string are ignored, and a shorter string makes
            // getChars throw StringIndexOutOfBoundsException.
            states.getChars(0, levelStates.length, levelStates, 0);
        }
    }

    private void setupGrid() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int defaultSpacingPx = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        int defaultSpacingDp = (int) (getResources().getDimension(R.dimen.activity_horizontal_margin) / getResources().getDisplayMetrics().density);

        GridConfig gridConfig = new GridConfig();

        //deduct from total width the horizontal margin both sides and also the spacing
        int cellSize = (screenWidth - (defaultSpacingPx * 4)) / 4;

        // Example: on a 1080 px wide screen with 16 px margins, cellSize is (1080 - 64) / 4 = 254
        // px.
        gridConfig.setCellSize(cellSize);
        // cellSize / 12 is integer division, so a 254 px cell passes 21 to dpToPx.
        gridConfig.setSpacing(DensityUtils.dpToPx(this, cellSize / 12));

        loadLevelStates();

        // Because the adapter keeps a reference to levelStates, later in-place reloads show up
        // when notifyDataSetChanged is called.
        adapter = new LevelAdapter(this, levelStates, gridConfig, font, config.baseHeight);

        levelGrid.setAdapter(adapter);

        // Finds the first '1' that is either the last entry or followed by '0'. Checking for the
        // last index first keeps i + 1 inside the array. For example, "1110" gives 2 and "0111"
        // gives 3, while "0000" leaves foundCurrent false, so no scroll happens.
        for (int i = 0; i < levelStates.length; i++) {
            if (levelStates[i] == '1') {

                if (i == levelStates.length - 1) {
                    currentIndex = i;
                    foundCurrent = true;
                    break;
                }

                if (levelStates[i + 1] == '0') {
                    currentIndex = i;
                    foundCurrent = true;
                    break;
                }
            } else {
                foundCurrent = false;
            }
        }

        if (foundCurrent) {
            // The scroll is posted to run 200 ms later on the UI thread, since at this point in
            // onCreate the grid has an adapter but has not been laid out. Its duration grows 10 ms
            // per position, so reaching position 25 takes 250 ms.
            levelGrid.postDelayed(new Runnable() {
                @Override
                public void run() {
                    levelGrid.smoothScrollToPositionFromTop(currentIndex, 0, currentIndex * 10);
                }
            }, 200);
        }

        levelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps on entries other than '1' do nothing. The level is 1-based, so position
                // 0 selects level 1.
                if (levelStates[position] == '1') {
                    appManager.getGameProgress().level = position + 1;
                    appManager.getSoundPlayer().playSound(2);
                    Intent intent = new Intent(GameLevel.this, GameScreen.class);
                    startActivity(intent);
                    // finish removes this activity, so a new one is built the next time the level
                    // list is opened.
                    finish();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {

        // A null result means no prompt is due, and back then goes straight to the menu.
        rateInfo = RatingPrompt.showIfDue(GameLevel.this, font, config);
        if (rateInfo != null) {
            showRateDialog(rateInfo);
        } else {
            openMenu();
        }

    }

    private void showRateDialog(final RatingRequest rateInfo) {
        final Dialog dialog = new Dialog(this, R.style.SlideAnimUpDown);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_rate_us);

        // With both outside touches and back disabled, the two image buttons are the only way to
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView rateTextTitle = (TextView) dialog.findViewById(R.id.levelNumTxt);
        rateTextTitle.setTypeface(font);
        rateTextTitle.setTextSize(config.largeSize);

        // Remind me later button
        TextView txtLater = (TextView) dialog.findViewById(R.id.txtLater);
        txtLater.setTypeface(font);
        txtLater.setTextSize(config.smallPad);

        // Rate now button
        TextView txtRate = (TextView) dialog.findViewById(R.id.txtRate);
        txtRate.setTypeface(font);
        txtRate.setTextSize(config.smallPad);

        ImageView imgLater = (ImageView) dialog.findViewById(R.id.imgLater);
        ImageView imgRate = (ImageView) dialog.findViewById(R.id.imgRate);

        imgRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The market link is tried first; if no installed app handles it, the web link
                    // is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateInfo.getMarketUrl())));
                } catch (ActivityNotFoundException anf) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateInfo.getWebUrl())));
                }

                // The flag is written only when an editor came with the request.
                if (rateInfo.getEditor() != null) {
                    rateInfo.getEditor().putBoolean("dontshowagain", true);
                    rateInfo.getEditor().commit();
                }

                // Rate only dismisses the dialog; unlike Later it does not open the menu, so the
                // level screen stays open underneath.
                dialog.dismiss();
            }
        });

        imgLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openMenu();
            }
        });

        dialog.show();
    }

    private void openMenu() {
        Intent intent = new Intent(this, GameMenu.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLevelSelected(int position) {
        // This is the LevelAdapter callback; it moves the grid's selection to the given position.
        levelGrid.setSelection(position);
    }
}
