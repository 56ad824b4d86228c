/*
 * Shows the game's instruction screen. onCreate inflates a fixed layout, gets the shared screen
 * sizer from AppManager and loads one custom typeface from assets. initTextViews then finds each
 * instruction TextView by id and gives it that typeface and a size from the sizer. Sizes follow a
 * tier: baseSize for the screen title, rowSize for section headings, columnSize for item titles
 * and minSize for their descriptions. Nothing is read back or changed after setup, and pressing
 * back starts the menu activity and closes this one.
 */
package com.daldevan.diamondballcrush;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.daldevan.diamondballcrush.ui.AppManager;
import com.daldevan.diamondballcrush.ui.ScreenSizer;

public class GameInstruction extends AppCompatActivity {


    /**
     * These are held as fields, but each view is touched only during initTextViews. Every one
     * needs a matching id in activity_game_instruction, because findViewById returns null for an
     * id it cannot find and the setTextSize or setTypeface call after it would then throw.
     */
    private TextView instTitle, titleBallMatch, ballMatchTxt, titleReleaseCoin, releaseCoinTxt, titleHints, titleIce,txtIce, txt2x,
            title2x, txt4x, title4x, txt6x, title6x, titleBomb, txtBomb,titleGameBox,titleMiniBox,txtMiniBox,titleCoinBox,txtCoinBox,
            titleSuperBox,txtSuperBox,titleStarBox,txtStarBox,titleMultiBox,txtMultiBox,titleGalaxyBox,txtGalaxyBox,titleFireBox,txtFireBox,
            titleGoldenBox,txtGoldenBox,titleMegaBox,txtMegaBox,titleSuperCoin,txtSuperCoin;


    /**
     * The code here uses it only to reach the screen sizer.
     */
    AppManager appManager;
    /**
     * This is the source of every text size on this screen; the values go to setTextSize(float),
     * which Android reads as scaled pixels (sp).
     */
    ScreenSizer config;
    /**
     * It is created once in onCreate and shared by every TextView, so the font asset is loaded a
     * single time per screen rather than once per view.
     */
    Typeface font;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be installed before initTextViews runs, because findViewById searches
        // only the content view set here.
        setContentView(R.layout.activity_game_instruction);
        // Both appManager and config must be set before initTextViews, because every size it
        // applies is read from config.
        appManager = AppManager.getInstance(this);
        config = appManager.getScreenSizer();
        // If the asset path does not exist, createFromAsset throws and the activity fails to
        // start.
        font = Typeface.createFromAsset(getAssets(), "fonts/ROCKEB.TTF");
        initTextViews();
    }

    /**
     * Walks the layout section by section: a heading, then title and description pairs beneath it.
     * Within a pair the order of setTypeface and setTextSize does not matter, since each sets a
     * separate property of the view.
     */
    private void initTextViews()
    {
        instTitle = (TextView) findViewById(R.id.txtInstTitle);
        // baseSize is used only for this screen title.
        instTitle.setTextSize(config.baseSize);
        instTitle.setTypeface(font);

        titleBallMatch = (TextView) findViewById(R.id.titleBallMatch);
        // rowSize marks section headings; the ball match, release coin, hints and game box
        // headings all use it.
        titleBallMatch.setTextSize(config.rowSize);
        titleBallMatch.setTypeface(font);

        ballMatchTxt = (TextView) findViewById(R.id.ballMatchTxt);
        ballMatchTxt.setTextSize(config.minSize);
        ballMatchTxt.setTypeface(font);

        titleReleaseCoin = (TextView) findViewById(R.id.titleReleaseCoin);
        titleReleaseCoin.setTextSize(config.rowSize);
        titleReleaseCoin.setTypeface(font);

        releaseCoinTxt = (TextView) findViewById(R.id.releaseCoinTxt);
        releaseCoinTxt.setTextSize(config.minSize);
        releaseCoinTxt.setTypeface(font);

        titleHints = (TextView) findViewById(R.id.titleHints);
        titleHints.setTextSize(config.rowSize);
        titleHints.setTypeface(font);

        // The hints heading is followed by the 2x, 4x, 6x, ice and bomb items, each a columnSize
        // title over a minSize description.
        title2x = (TextView) findViewById(R.id.title2x);
        title2x.setTextSize(config.columnSize);
        title2x.setTypeface(font);

        txt2x = (TextView) findViewById(R.id.txt2x);
        txt2x.setTextSize(config.minSize);
        txt2x.setTypeface(font);

        title4x = (TextView) findViewById(R.id.title4x);
        title4x.setTypeface(font);
        title4x.setTextSize(config.columnSize);


        txt4x = (TextView) findViewById(R.id.txt4x);
        txt4x.setTypeface(font);
        txt4x.setTextSize(config.minSize);

        title6x = (TextView) findViewById(R.id.title6x);
        title6x.setTypeface(font);
        title6x.setTextSize(config.columnSize);


        txt6x = (TextView) findViewById(R.id.txt6x);
        txt6x.setTypeface(font);
        txt6x.setTextSize(config.minSize);

        titleIce = (TextView) findViewById(R.id.titleIce);
        titleIce.setTypeface(font);
        titleIce.setTextSize(config.columnSize);

        txtIce = (TextView) findViewById(R.id.txtIce);
        txtIce.setTypeface(font);
        txtIce.setTextSize(config.minSize);

        titleBomb = (TextView) findViewById(R.id.titleBomb);
        titleBomb.setTypeface(font);
        titleBomb.setTextSize(config.columnSize);

        txtBomb = (TextView) findViewById(R.id.txtBomb);
        txtBomb.setTypeface(font);
        txtBomb.setTextSize(config.minSize);

        // This heading opens the box section, which repeats the same title-over-description
        // pattern for each box type.
        titleGameBox = (TextView) findViewById(R.id.titleGameBox);
        titleGameBox.setTypeface(font);
        titleGameBox.setTextSize(config.rowSize);

        titleMiniBox = (TextView) findViewById(R.id.titleMiniBox);
        titleMiniBox.setTypeface(font);
        titleMiniBox.setTextSize(config.columnSize);

        txtMiniBox = (TextView) findViewById(R.id.txtMiniBox);
        txtMiniBox.setTypeface(font);
        txtMiniBox.setTextSize(config.minSize);

        titleCoinBox = (TextView) findViewById(R.id.titleCoinBox);
        titleCoinBox.setTypeface(font);
        titleCoinBox.setTextSize(config.columnSize);

        txtCoinBox = (TextView) findViewById(R.id.txtCoinBox);
        txtCoinBox.setTypeface(font);
        txtCoinBox.setTextSize(config.minSize);

        titleSuperBox = (TextView) findViewById(R.id.titleSuperBox);
        titleSuperBox.setTypeface(font);
        titleSuperBox.setTextSize(config.minSize);

        txtSuperBox = (TextView) findViewById(R.id.txtSuperBox);
        txtSuperBox.setTypeface(font);
        txtSuperBox.setTextSize(config.columnSize);

        titleStarBox = (TextView) findViewById(R.id.titleStarBox);
        titleStarBox.setTypeface(font);
        titleStarBox.setTextSize(config.columnSize);

        txtStarBox = (TextView) findViewById(R.id.txtStarBox);
        txtStarBox.setTypeface(font);
        txtStarBox.setTextSize(config.minSize);

        titleSuperBox = (TextView) findViewById(R.id.titleSuperBox);
        titleSuperBox.setTypeface(font);
        titleSuperBox.setTextSize(config.columnSize);

        txtSuperBox = (TextView) findViewById(R.id.txtSuperBox);
        txtSuperBox.setTypeface(font);
        txtSuperBox.setTextSize(config.minSize);

        titleStarBox = (TextView) findViewById(R.id.titleStarBox);
        titleStarBox.setTypeface(font);
        titleStarBox.setTextSize(config.columnSize);

        txtStarBox = (TextView) findViewById(R.id.txtStarBox);
        txtStarBox.setTypeface(font);
        txtStarBox.setTextSize(config.minSize);

        titleMultiBox = (TextView) findViewById(R.id.titleMultiBox);
        titleMultiBox.setTypeface(font);
        titleMultiBox.setTextSize(config.columnSize);

        txtMultiBox = (TextView) findViewById(R.id.txtMultiBox);
        txtMultiBox.setTypeface(font);
        txtMultiBox.setTextSize(config.minSize);

        titleGalaxyBox = (TextView) findViewById(R.id.titleGalaxyBox);
        titleGalaxyBox.setTypeface(font);
        titleGalaxyBox.setTextSize(config.columnSize);


        txtGalaxyBox = (TextView) findViewById(R.id.txtGalaxyBox);
        txtGalaxyBox.setTypeface(font);
        txtGalaxyBox.setTextSize(config.minSize);

        titleFireBox = (TextView) findViewById(R.id.titleFireBox);
        titleFireBox.setTypeface(font);
        titleFireBox.setTextSize(config.columnSize);

        txtFireBox = (TextView) findViewById(R.id.txtFireBox);
        txtFireBox.setTypeface(font);
        txtFireBox.setTextSize(config.minSize);

        titleGoldenBox = (TextView) findViewById(R.id.titleGoldenBox);
        titleGoldenBox.setTypeface(font);
        titleGoldenBox.setTextSize(config.columnSize);


        txtGoldenBox = (TextView) findViewById(R.id.txtGoldenBox);
        txtGoldenBox.setTypeface(font);
        txtGoldenBox.setTextSize(config.minSize);

        titleMegaBox = (TextView) findViewById(R.id.titleMegaBox);
        titleMegaBox.setTypeface(font);
        titleMegaBox.setTextSize(config.columnSize);


        txtMegaBox = (TextView) findViewById(R.id.txtMegaBox);
        txtMegaBox.setTypeface(font);
        txtMegaBox.setTextSize(config.minSize);


        // The super coin pair is the last one set up and uses the same columnSize and minSize
        // split as the box items.
        titleSuperCoin = (TextView) findViewById(R.id.titleSuperCoin);
        titleSuperCoin.setTypeface(font);
        titleSuperCoin.setTextSize(config.columnSize);

        txtSuperCoin = (TextView) findViewById(R.id.txtSuperCoin);
        txtSuperCoin.setTypeface(font);
        txtSuperCoin.setTextSize(config.minSize);
    }

    /**
     * The default back handling is not called, so back never returns to whatever activity lies
     * below; it always opens GameMenu instead.
     */
    @Override
    public void onBackPressed() {
        // Move back into the main menu page
        Intent i = new Intent(GameInstruction.this, GameMenu.class);
        startActivity(i);
        // finish removes this screen from the back stack, so pressing back in the menu does not
        // lead here again.
        finish();
    }

}
