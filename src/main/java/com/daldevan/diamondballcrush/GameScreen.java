/*
 * Runs one level of a ball-dropping match game on Android. It builds the score header, the preview
 * ball and a layered board, lets each tap drop the ball into a grid of tiles, and walks every
 * landing through ice, blast, score, drop and coin-release animations until a new ball is served
 * or the level ends in a dialog. Control moves through callbacks and delayed runnables rather than
 * a loop: onBallLanded leads to compareBalls, a blast leads to showScoreGain, its ScoreCountThread
 * queues checkDrops, and flagged drops or coin releases loop back to compareBalls or
 * onBallsSettled. ballGrid is the board state every step reads, edits or replaces; those edits run
 * on the UI thread, and both background threads post their grid work there. A shop overlay spends
 * and awards boost and coin counts kept in the game progress store, and on timed levels a
 * count-down thread pushes the tiles up each time the progress bar empties, ending the game when
 * the push fails.
 */
package com.daldevan.diamondballcrush;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.AdDistribution;
import com.adapter.smaato.BannerContainer;
import com.daldevan.diamondballcrush.adapter.BoxAdapter;
import com.daldevan.diamondballcrush.model.GameState;
import com.daldevan.diamondballcrush.model.Board;
import com.daldevan.diamondballcrush.model.Bounds;
import com.daldevan.diamondballcrush.ui.Renderer;
import com.daldevan.diamondballcrush.ui.ScreenMetrics;
import com.daldevan.diamondballcrush.ui.LeaderboardManager;
import com.daldevan.diamondballcrush.ui.BoardRenderer;
import com.daldevan.diamondballcrush.ui.AppManager;
import com.daldevan.diamondballcrush.ui.ScreenSizer;
import com.daldevan.diamondballcrush.views.BallImageView;
import com.daldevan.diamondballcrush.views.BoardGridView;
import com.daldevan.diamondballcrush.views.SquareImageViewH;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own tap handler for the board overlay (onClick), its own box listener for
 * the shop list (onBoxUse) and its own Renderer, so the board view's callbacks such as
 * onBallLanded, onBoardBuilt and startPendingAnimation all land on this instance.
 */
public class GameScreen extends AppCompatActivity implements OnClickListener,
        BoxAdapter.OnBoxUseListener, Renderer {
    /**
     * Two-character status codes written per box entry through setBoxStatus. loadBoxList reads
     * them back: first character '1' with second '0' is an earned box shown in the shop, "11" is a
     * used box that is skipped.
     */
    public static String boxUsedCode = "11";
    public static String boxEarnedCode = "10";
    /**
     * Cells are square: cellWidth is the screen width split into gridSize columns, for example
     * 1080 / 10 = 108 px, and cellHeight copies it.
     */
    int cellWidth, cellHeight, gridRowCount = 10, gridSize = 10, screenHeight,
            screenWidth;
    /**
     * Rule for the level being played, loaded in generateLayout. It decides target mode, the coin
     * objective, whether the count-down runs, and the ball speed.
     */
    Board levelConfig;
    Typeface gameTypeface;

    /**
     * Created with the activity on the main thread, so the count-down thread can post progress-bar
     * updates through it.
     */
    Handler uiHandler = new Handler();
    /**
     * progressCounter runs from 100 down to 0 and is shared between the count-down thread and the
     * UI thread. boxCount is the number of box lines, set by loadBoxList and passed back whenever
     * a box status is read or written.
     */
    int progressCounter, boxCount;
    /**
     * Shop boxes built by loadBoxList: the earned boxes plus at most one locked box. A box's list
     * position is the offset used by onBoxUse and removeBoxAt.
     */
    List<GameState> boxItems;
    /**
     * Milliseconds the count-down thread sleeps between progress steps; only set on timed levels.
     */
    long sleepTime;
    ProgressBar progressBar;
    /**
     * levelScore is this level's score; bestScore is the stored best for this level; totalScore is
     * the running total across levels that saveBestScore raises; coins mirrors the stored coin
     * count.
     */
    int targetScore, totalScore, bestScore, coins, levelScore = 0;
    ListView boxList;
    /**
     * Turn and screen flags. progressRunning lets the count-down advance; levelEnding blocks taps
     * and the shop once finishLevel starts; pendingLevelComplete holds a level-complete dialog
     * that could not show yet; releaseDone and targetReached record the two level objectives;
     * shopOpen is true while the shop overlay is up.
     */
    boolean progressRunning = false, gameOver = false, pendingLevelComplete = false,
            startFlag = true, gameStarted = false, levelEnding,
            releaseDone, targetReached, shopOpen = false,
            pendingFlag, ballIsBomb;
    TextView coinsTxt, scoreTxt, totalScoreTxt, bonusTxt, coinLeftTxt,
            buyInstTxt, x2Txt, x2ValueTxt, x4Txt, x4ValueTxt, x6Txt,
            x6ValueTxt, iceTxt, iceValueTxt, bombTxt, bombValueTxt;

    LinearLayout hintLayout;
    BoxAdapter boxAdapter;
    ScreenSizer textSizes;
    /**
     * topLayout holds the header and bottomLayout the board stack; both are rebuilt by
     * generateLayout. animationLayer and effectLayer are overlays created there; fakeMoveLayout,
     * fakeBoxLayout and coinLayout come from the XML layout and host views that fly across the
     * screen.
     */
    RelativeLayout topLayout, bottomLayout, animationLayer, effectLayer,
            fakeMoveLayout, fakeBoxLayout, coinLayout;
    /**
     * Parts of the shop overlay: the box list header and the coin purchase panel, swapped by
     * showBuyPanel and hideBuyPanel.
     */
    LinearLayout topBuyLayout, purchaseLayout;
    /**
     * Vertical pixel gap between the board view and the grid view, measured once in onBoardBuilt.
     * Every overlay placed over a tile adds it to the tile's Y so the overlay lines up with the
     * grid.
     */
    int gridOffsetY;
    /**
     * Milliseconds of drop time per cell. A ball falling three cells animates for 3 * 300 = 900
     * ms.
     */
    long baseMoveDelay = 300;
    RelativeLayout adLayout;
    ImageView x2BoostImg, x4BoostImg, x6BoostImg, iceBoostImg,
            bombBoostImg, buyCoinBtn, coinImg, x2BuyImg, x2BuyBtn,
            x4BuyImg, x4BuyBtn, x6BuyImg, x6BuyBtn, iceBuyImg, iceBuyBtn,
            bombBuyImg, bombBuyBtn, nextBallImage;
    TextView x2BoostTxt, x4BoostTxt, x6BoostTxt, bombBoostTxt, iceBoostTxt;
    /**
     * Custom view that draws the board and moving ball; it calls back into this activity through
     * the Renderer methods.
     */
    BallImageView boardView;
    /**
     * The board. The first index comes from getHolder and the second from getLayer; the second
     * grows as a ball falls, since a drop lands in [holder][layer + dropCount].
     */
    com.daldevan.diamondballcrush.model.Tile[][] ballGrid;
    /**
     * matchResult holds the last collectRemovals output; matchedBalls is its list of cells to
     * blast, read later by playBlastAnim and showScoreGain.
     */
    Pair<List<Bounds>, com.daldevan.diamondballcrush.model.Tile[][]> matchResult;
    List<Bounds> matchedBalls;
    IntentFilter intentFilter;
    AppManager gameDataManager;
    Animation fadeOutAnim, zoomInAnim, zoomOutAnim, zoomInOutAnim, fadeOut50Anim,
            zoomAllAnim, zoomInTwiceAnim, rotateCoinAnim;
    LeaderboardManager leaderboardManager;
    /**
     * Kind and factor of the ball shown in the preview and served next. useBomb and useIce replace
     * the kind, useBoost replaces the factor, and prepareNextBall hands the pair to the board
     * view.
     */
    Pair<Integer, Integer> nextBallPair;
    /**
     * Bitmap source for every ball, coin and box image here, sized to cellWidth and keyed by a
     * pair.
     */
    com.daldevan.diamondballcrush.ui.BitmapCache bitmapCache;
    ScreenMetrics screenMetrics;
    RelativeLayout.LayoutParams bannerParams;
    /**
     * Set to this activity in onCreate; the count-down thread's push runnable reports game over
     * through it.
     */
    Renderer gameListener;
    /**
     * Set by checkDrops or releaseCoins and consumed by the next startPendingAnimation.
     * newBallPending holds a spawn until the score count ends.
     */
    boolean dropAnimPending = false, coinAnimPending = false, newBallPending;
    /**
     * Rebuilt on every drawTiles call.
     */
    BoardRenderer ballDrawer;
    /**
     * Drops found by collectDrops; their source cells are cleared at once and their landing cells
     * are filled as each drop animation ends.
     */
    List<com.daldevan.diamondballcrush.model.Animation2> ballDrops;
    /**
     * Transparent view added last over the board, so it receives every tap on the board area and
     * forwards it to onClick.
     */
    View touchOverlay;
    /**
     * boxBusy blocks a second shop box while one is still flying and is cleared by removeBoxAt.
     * boostUsed allows one boost per ball. buyPanelOpen tracks the coin panel for onBackPressed.
     * buyingInProgress blocks a second purchase during a purchase flight.
     */
    boolean boxBusy, boostUsed = false, buyPanelOpen = false, buyingInProgress = false;
    /**
     * Set when a ball is dropped and cleared by spawnNewBall, so each ball can be dropped once.
     */
    boolean inputBusy;
    SquareImageViewH hintButton;

    /**
     * Kept as fields so the show methods can skip a second copy while one is showing and
     * isDialogShowing can test them.
     */
    Dialog noCoinDialog, gameOverDialog, pauseDialog,
            instructionsDialog, levelCompleteDialog, gameWinDialog;
    /**
     * Coins found by collectReleasedCoins, flown to the coin label by animateCoins.
     */
    List<com.daldevan.diamondballcrush.model.Particle> coinMoves;
    /**
     * Replaced each time a delayed step is posted; nothing removes its callbacks.
     */
    private Handler delayHandler;
    /**
     * The score count of the last blast. While it is alive, a new ball is deferred through
     * newBallPending until the count ends.
     */
    private ScoreCountThread scoreCounter;
    /**
     * paused hides the ball and holds the count-down; gameWinFlag is set by endLevel on level 200
     * and picks the win dialog; progressStop ends the count-down loop.
     */
    boolean paused, gameWinFlag, progressStop = false;
    /**
     * Latest count-down thread, kept so resetProgress can interrupt its sleep.
     */
    Thread progressThread;
    /**
     * The score the last count finished at. The next ScoreCountThread counts from here up to
     * levelScore.
     */
    int lastShownScore = 0;
    /**
     * Single click handler for the hint button and the shop views, dispatching by view id. The
     * hint button is tested first; it is the only view wired here before bindViews fills the shop
     * fields and bindBuyClicks wires them.
     */
    OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The shop cannot open once finishLevel has set levelEnding.
            if (v.getId() == hintButton.getId()) {
                if (!levelEnding)
                    openBuyScreen();
            } else if (v.getId() == x2BoostImg.getId()) {
                // The available count is read back from the label, which addBoxCount and
                // refreshBoxCountFromStore always set from an int. boostUsed limits each ball to
                // one boost and is cleared in spawnNewBall.
                if (Integer.parseInt(x2BoostTxt.getText().toString()) > 0 && !boostUsed) {
                    useBoost(2);
                    // hideHintLayout closes the shop and restarts the count-down and music, so
                    // using a boost returns straight to the board.
                    hideHintLayout();
                    boostUsed = true;
                }
            } else if (v.getId() == x4BoostImg.getId()) {
                if (Integer.parseInt(x4BoostTxt.getText().toString()) > 0 && !boostUsed) {
                    useBoost(4);
                    hideHintLayout();
                    boostUsed = true;
                }
            } else if (v.getId() == x6BoostImg.getId()) {
                if (Integer.parseInt(x6BoostTxt.getText().toString()) > 0 && !boostUsed) {
                    useBoost(6);
                    hideHintLayout();
                    boostUsed = true;
                }
            } else if (v.getId() == bombBoostImg.getId()) {
                if (Integer.parseInt(bombBoostTxt.getText().toString()) > 0 && !boostUsed) {
                    useBomb();
                    hideHintLayout();
                    boostUsed = true;
                }
            } else if (v.getId() == iceBoostImg.getId()) {
                if (Integer.parseInt(iceBoostTxt.getText().toString()) > 0 && !boostUsed) {
                    useIce();
                    hideHintLayout();
                    boostUsed = true;
                }
            } else if (v.getId() == buyCoinBtn.getId()) {
                // Opens the coin purchase panel in place of the box list.
                showBuyPanel();
            } else if (v.getId() == x2BuyBtn.getId()) {
                // The clicked buy button is passed on so its image can switch to the selected
                // state during the purchase flight.
                buyX2Box((ImageView) v);
            } else if (v.getId() == x4BuyBtn.getId()) {
                buyX4Box((ImageView) v);
            } else if (v.getId() == x6BuyBtn.getId()) {
                buyX6Box((ImageView) v);
            } else if (v.getId() == iceBuyBtn.getId()) {
                buyIceBox((ImageView) v);
            } else if (v.getId() == bombBuyBtn.getId()) {
                buyBombBox((ImageView) v);
            }
        }

    };
    /**
     * Posted 400 ms after the last released coin lands. It decides whether more coins must be
     * released or the level can move on, then stops the coin label's pulse.
     */
    Runnable afterCoinMoveRunnable = new Runnable() {

        @Override
        public void run() {
            onBallsSettled();
            coinsTxt.clearAnimation();

        }
    };
    /**
     * Posted 1400 ms after the end-of-level blast. The count-down is stopped before either dialog
     * opens.
     */
    Runnable afterBlastRunnable = new Runnable() {
        @Override
        public void run() {
            effectLayer.removeAllViews();
            stopProgress();
            if (gameWinFlag)
                showGameWinDialog();
            else
                showLevelCompleteDialog();
        }
    };

    int moveCounter = 0;
    long maxDelay = baseMoveDelay;
    /**
     * Posted 500 ms after the ice effect on the landing cell; matching only starts after the
     * effect.
     */
    private Runnable afterIceRunnable = new Runnable() {
        @Override
        public void run() {
            effectLayer.removeAllViews();
            compareBalls();
        }
    };
    /**
     * Posted when the match blast has played (800 ms, or 1400 ms for a bomb). It stops the blast
     * sound started in playBlastAnim and moves on to scoring.
     */
    private Runnable afterBoostRunnable = new Runnable() {

        @Override
        public void run() {
            gameDataManager.getSoundPlayer().stopSound(4);
            effectLayer.removeAllViews();
            showScoreGain();
        }
    };
    /**
     * Posted once, after the longest drop, so the grid is matched again and cascades are found.
     */
    private Runnable afterDropRunnable = new Runnable() {
        @Override
        public void run() {
            compareBalls();
        }
    };
    /**
     * Posted 600 ms after the box unlock flight ends; it clears the flying box and goes on with
     * endLevel.
     */
    Runnable afterBoxRunnable = new Runnable() {
        @Override
        public void run() {
            fakeMoveLayout.removeAllViews();
            hintButton.clearAnimation();
            endLevel();
        }
    };
    /**
     * Registered in onResume and unregistered in onPause for phone-state broadcasts. On a
     * broadcast it attaches a call-state listener, and a ringing call opens the pause dialog.
     * Exceptions in each case are swallowed so a call event cannot stop the game.
     */
    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        TelephonyManager telephony;
        private final PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        try {
                            Log.e("state", "Idle");

                        } catch (Exception e) {
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        try {
                            Log.e("state", "calling");
                        } catch (Exception e) {
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        try {
                            Log.e("state", "Ringing");
                            // The pause dialog only opens when none of the tracked dialogs is up
                            // and the game is not already paused.
                            if (!isDialogShowing() && !paused)
                                showPauseDialog();
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {

            // Each phone-state broadcast registers the same listener again for call-state events.
            telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

        }
    };
    BoardGridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The shared managers are fetched first, because loadBoxList, setUpAds, loadTotalScore and
        // generateLayout all read from them.
        gameDataManager = AppManager.getInstance(this);
        textSizes = gameDataManager.getScreenSizer();
        screenMetrics = ScreenMetrics.getInstance(this);
        leaderboardManager = LeaderboardManager.getInstance(this);

        // Starts music track 1; pause, resume and destroy act on the same track.
        notifyScreenCreated();
        gameTypeface = Typeface.createFromAsset(getAssets(), "fonts/ROCKEB.TTF");
        // Also sets boxCount as a side effect.
        boxItems = loadBoxList();
        // Filter for phone-state broadcasts; used when the receiver is registered in onResume.
        intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Prepares the banner layout rules and finds adLayout; the banner itself only shows while
        // the shop is open.
        setUpAds();
        loadTotalScore();
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        fakeMoveLayout = (RelativeLayout) findViewById(R.id.fakeMoveLayout);
        fakeBoxLayout = (RelativeLayout) findViewById(R.id.fakeBoxLayout);
        gameListener = this;
        // On a new activity every dialog field is still null, so the layout is built here. The
        // board view later reports onBoardBuilt, which shows the instructions dialog.
        if ((instructionsDialog == null || !instructionsDialog.isShowing())
                && (levelCompleteDialog == null || !levelCompleteDialog.isShowing())
                && (gameOverDialog == null || !gameOverDialog.isShowing())) {
            Log.e("onCreate", "generateLayout calling...");
            generateLayout();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setUpAds() {
        bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The second argument -1 is RelativeLayout.TRUE, so the banner is centred as well as
        // bottom-aligned.
        bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        // Ad setup failures are caught and logged, so the game still runs without ads.
        try {
            AdDistribution.initialize(this, "CrazyBall", AdDistribution.StoreType.GOOGLE);
            AdDistribution.destroy(this);
            adLayout = (RelativeLayout) findViewById(R.id.adLayout);
        } catch (Exception e) {
            Log.e("setUpInGameInterstitial", "exception in setUpInGameInterstitial");
        }
    }

    private void showBannerAd() {
        // Old banners are removed before a new one is added, so repeated shop visits leave one
        // banner.
        adLayout.removeAllViews();
        try {
            BannerContainer bridgeBannerView = AdDistribution.getBanner(this);
            bridgeBannerView.resume();
            adLayout.addView(bridgeBannerView, bannerParams);

        } catch (Exception e) {
            Log.e("BridgeBannerView", "exception in BridgeBannerView");
        }

    }

    private void removeBannerAd() {
        adLayout.removeAllViews();
    }

    /**
     * Shown when the shop opens and when Play is pressed; failures are only logged.
     */
    private void showInterstitialAd() {
        try {
            AdDistribution.showInterstitial();
        } catch (Exception e) {
            Log.e("showInterstitial", "exception in showInterstitial");
        }
    }

    @Override
    protected void onDestroy() {
        notifyScreenDestroy();
        // Stops the count-down thread so it does not post to a finished activity.
        resetProgress();
        super.onDestroy();
    }

    /**
     * Reads the stored box lines and their comma-separated status string, where entry i of each
     * belongs together. For a status string "10,11,00,00" entry 0 is loaded unlocked, entry 1 is
     * skipped, entry 2 is loaded locked and the method returns; entry 3 is never read.
     */
    private List<GameState> loadBoxList() {
        List<GameState> boxDetail = new ArrayList<>();
        // Each box line holds seven comma-separated integers: level, x2, x4, x6, ice, bomb and
        // coin counts, parsed in that order below.
        String[] boxDetailStr = gameDataManager.getGameProgress().loadBoxLines(this);
        Log.e("boxDetailStr", boxDetailStr.toString());
        // boxCount follows the number of box lines and is passed to getBoxStatus so the status
        // string can be sized to it.
        boxCount = boxDetailStr.length;
        String boxStatusStr = gameDataManager.getPreferenceStore().getBoxStatus(this, boxCount);
        Log.e("boxStatusStr", boxStatusStr.toString());
        // A status list longer than the box lines would index past boxDetailStr, so the two stores
        // must stay the same length.
        String[] boxStatusList = boxStatusStr.split(",");
        for (int i = 0; i < boxStatusList.length; i++) {
            char[] boxStatus = boxStatusList[i].toCharArray();
            // Each status is two characters. '0' first marks a box not yet earned; only the first
            // such entry is loaded (locked) and the scan stops there. "10" marks an earned box
            // that is shown. "11" marks a used box that is skipped.
            if (boxStatus[0] == '1') {
                if (boxStatus[1] == '0') {
                    // Spaces are stripped before splitting, so "12, 1, 0, 0, 2, 0, 5" parses as
                    // level 12 with one x2, two ice and five coins. A short or non-numeric line
                    // throws from parseInt or the array index.
                    String[] boxDetailList = new StringBuilder(boxDetailStr[i].replaceAll(" ", "")).toString().split(",");
                    GameState game = new GameState();
                    game.setLevel(Integer.parseInt(boxDetailList[0]));
                    game.setX2Count(Integer.parseInt(boxDetailList[1]));
                    game.setX4Count(Integer.parseInt(boxDetailList[2]));
                    game.setX6Count(Integer.parseInt(boxDetailList[3]));
                    game.setIceCount(Integer.parseInt(boxDetailList[4]));
                    game.setBombCount(Integer.parseInt(boxDetailList[5]));
                    game.setCoinCount(Integer.parseInt(boxDetailList[6]));
                    // setIndex stores the entry index i. awardLevelBox and removeBoxAt pass it
                    // back to setBoxStatus to address this entry, so it must match the index in
                    // the status string.
                    game.setIndex(i);
                    game.setLocked(false);
                    boxDetail.add(game);
                } else if (boxStatus[1] == '1') {
                    if (i < boxStatusList.length - 1) {

                    } else {

                    }
                }
            } else if (boxStatus[0] == '0') {
                String[] boxDetailList = new StringBuilder(boxDetailStr[i].replaceAll(" ", "")).toString().split(",");
                GameState game = new GameState();
                game.setLevel(Integer.parseInt(boxDetailList[0]));
                game.setX2Count(Integer.parseInt(boxDetailList[1]));
                game.setX4Count(Integer.parseInt(boxDetailList[2]));
                game.setX6Count(Integer.parseInt(boxDetailList[3]));
                game.setIceCount(Integer.parseInt(boxDetailList[4]));
                game.setBombCount(Integer.parseInt(boxDetailList[5]));
                game.setCoinCount(Integer.parseInt(boxDetailList[6]));
                game.setIndex(i);
                game.setLocked(true);
                boxDetail.add(game);
                // Returning here keeps at most one not-yet-earned box in the list. That is the
                // only box awardLevelBox can award.
                return boxDetail;
            }
        }
        return boxDetail;
    }

    /**
     * Returns true when a box was awarded. finishLevel then waits for the unlock flight, whose end
     * runs endLevel through afterBoxRunnable; on false finishLevel calls endLevel itself.
     */
    private boolean awardLevelBox(int level) {
        for (GameState item : boxItems) {
            // Only the pending box of the finished level is awarded. Its status becomes
            // boxEarnedCode and the list is rebuilt, which brings in the next pending box.
            if (item.isLocked() && item.getLevel() == level) {
                // The unlock flight starts before the status is written; it reads only layout
                // positions, not boxItems.
                animateBoxUnlock();
                gameDataManager.getPreferenceStore().setBoxStatus(this, boxEarnedCode, boxCount,
                        item.getIndex());
                // boxItems is replaced while the loop is still iterating over it, so the method
                // must return straight after.
                boxItems = loadBoxList();
                return true;
            }
        }
        return false;
    }

    /**
     * Ends a box's flight chain. The used status is written through the box's stored entry index,
     * and the box is removed by its list position, offset.
     */
    private void removeBoxAt(int level, int offset) {
        GameState item = boxItems.get(offset);
        gameDataManager.getPreferenceStore().setBoxStatus(this, boxUsedCode, boxCount,
                item.getIndex());
        // Removing shifts later boxes up one place, so positions are only valid until the adapter
        // is notified.
        boxItems.remove(offset);
        boxAdapter.notifyDataSetChanged();
        // Clearing boxBusy here lets the next box be opened only after this box's contents have
        // all landed.
        boxBusy = false;
        clearPendingMove();
    }

    /**
     * Clears the header, board and overlays before generateLayout adds new ones.
     */
    private void clearBoardViews() {
        topLayout.removeAllViews();
        bottomLayout.removeAllViews();
        // On the first build animationLayer has not been created yet, so the null is tolerated
        // here.
        try {

            animationLayer.removeAllViews();
        } catch (NullPointerException e) {

        }
        try {

            fakeMoveLayout.removeAllViews();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Builds the whole level: animations, flags, sizes, the level rule, the header with score,
     * level, total score, count-down bar, coins and hint button, the preview ball, and the board
     * stack. The board view reports onBoardBuilt once its grid exists, which carries the start on.
     */
    private void generateLayout() {
        fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fadeOut50Anim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_out50);
        zoomInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        zoomInOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_out);
        zoomAllAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomall);
        zoomInTwiceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_twice);
        rotateCoinAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_coin);
        zoomOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
        // All turn flags are cleared before a new level is built, whether first launch, replay,
        // next or retry.
        resetFlags();

        clearBoardViews();
        Log.e("GameScore : ", totalScore + "");
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;

        // Set column Width
        cellWidth = screenWidth / gridSize;
        cellHeight = cellWidth;
        // Header height is what the board leaves over. On a 1920 × 1080 screen with 108 px cells
        // it is 1920 - 1080 - 216 = 624 px, and the board area below is 1080 + 216 = 1296 px.
        int remainingScreenHeight = screenHeight - screenWidth - cellWidth * 2;
        Log.e("screen", "Width : " + screenWidth + " colWidth : " + cellWidth + " Dencity : "
                + density);
        // The cache is sized by cell width so every ball bitmap fits one cell.
        bitmapCache = com.daldevan.diamondballcrush.ui.BitmapCache.getInstance(this, cellWidth);


        // generate next level...
        int levelNumber = gameDataManager.getGameProgress().level;
        Log.e("level", levelNumber + "");
        // The level number comes from the stored progress; Replay decrements it and endLevel
        // advances it before generateLayout runs again.
        levelConfig = gameDataManager.getGameProgress().loadLevelRule(this, levelNumber);

        // In target mode the target comes from getTargetScore(). targetReached is reset here because
        // resetFlags does not touch it.
        if (levelConfig.isTargetMode()) {
            targetScore = levelConfig.getTargetScore();
            targetReached = false;
        }
        // A coin type above zero marks a level with a coin-release objective.
        if (levelConfig.getCoinType() > 0) {
            releaseDone = false;
        }

        // Converts the rule's speed level into pixels for this cell size; the board view moves the
        // ball at that rate.
        float ballSpeed = screenMetrics.ballSpeed(levelConfig.getSpeed(), cellWidth);
        Log.e("speed Level : ", levelConfig.getSpeed() + "");
        Log.e("Speed", ballSpeed + "");
        // Zeroes levelScore and reloads this level's best score and the coin count.
        loadLevelStats();
        // The count-down starts full at 100 steps.
        progressCounter = 100;
        // generate next ball
        nextBallPair = com.daldevan.diamondballcrush.ui.BoardMatcher.randomBallPair();
        nextBallImage = new ImageView(this);
        // The board view is built below with this same pair, so the first preview shows the ball
        // already in play; spawnNewBall serves the previewed pair and then draws a new preview.
        nextBallImage.setImageBitmap(bitmapCache.getBitmap(nextBallPair));
        LinearLayout.LayoutParams nextBallParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nextBallImage.setLayoutParams(nextBallParams);

        // Vertical column filling the header: score row, coin row, then the preview ball.
        LinearLayout cellColumn = new LinearLayout(this);
        RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, remainingScreenHeight);
        columnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cellColumn.setLayoutParams(columnParams);
        cellColumn.setBackgroundColor(Color.TRANSPARENT);
        cellColumn.setOrientation(LinearLayout.VERTICAL);

        // Score row height is five quarters of a cell, for example 108 * 5 / 4 = 135 px.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (cellWidth * 5) / 4);
        rowParams.setMargins(5, 10, 5, 5);
        LinearLayout cellRow = new LinearLayout(this);
        cellRow.setOrientation(LinearLayout.HORIZONTAL);
        cellRow.setGravity(Gravity.CENTER);

        cellRow.setLayoutParams(rowParams);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textParams.gravity = Gravity.CENTER;

        // set Score
        scoreTxt = new TextView(this);
        // Target levels show progress as "score/target", the same format updateScoreText keeps.
        if (levelConfig.isTargetMode())
            scoreTxt.setText("0/" + levelConfig.getTargetScore());
        else
            scoreTxt.setText("0");
        scoreTxt.setTextColor(getResources().getColor(R.color.scoreColor));
        scoreTxt.setTypeface(gameTypeface, Typeface.BOLD);
        scoreTxt.setTextSize(textSizes.mediumSize);
        scoreTxt.setGravity(Gravity.CENTER);
        scoreTxt.setLayoutParams(textParams);
        TextView scoreLbl = new TextView(this);
        scoreLbl.setText("Score");
        scoreLbl.setTextColor(getResources().getColor(R.color.txtColor));
        scoreLbl.setGravity(Gravity.CENTER);
        scoreLbl.setLayoutParams(textParams);
        scoreLbl.setTypeface(gameTypeface, Typeface.NORMAL);
        scoreLbl.setTextSize(textSizes.smallSize);

        LinearLayout scoreTxtLayout = new LinearLayout(this);
        scoreTxtLayout.setGravity(Gravity.CENTER);

        scoreTxtLayout.setOrientation(LinearLayout.VERTICAL);
        scoreTxtLayout.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.menu_bg, null));
        LinearLayout.LayoutParams scoreLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        scoreLayoutParams.gravity = Gravity.CENTER;
        scoreLayoutParams.setMargins(0, 0, 5, 0);
        // The score, level and game-score boxes share the row by weight 0.35, 0.25 and 0.35.
        scoreLayoutParams.weight = 0.35f;
        scoreTxtLayout.setLayoutParams(scoreLayoutParams);

        scoreTxtLayout.addView(scoreLbl);
        scoreTxtLayout.addView(scoreTxt);
        cellRow.addView(scoreTxtLayout);

        LinearLayout.LayoutParams levelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        levelParams.gravity = Gravity.CENTER;
        TextView levelTxt = new TextView(this);
        levelTxt.setText("" + levelNumber);
        levelTxt.setTextSize(textSizes.mediumSize);
        levelTxt.setTextColor(getResources().getColor(R.color.scoreColor));
        levelTxt.setTypeface(gameTypeface, Typeface.BOLD);
        levelTxt.setGravity(Gravity.CENTER);
        levelTxt.setLayoutParams(textParams);
        TextView levelLbl = new TextView(this);
        levelLbl.setText("Level");
        levelLbl.setTextSize(textSizes.smallSize);
        levelLbl.setTextColor(getResources().getColor(R.color.txtColor));
        levelLbl.setTypeface(gameTypeface, Typeface.NORMAL);
        levelLbl.setGravity(Gravity.CENTER);
        levelLbl.setLayoutParams(textParams);

        LinearLayout levelTxtLayout = new LinearLayout(this);
        levelTxtLayout.setGravity(Gravity.CENTER);
        levelTxtLayout.setOrientation(LinearLayout.VERTICAL);
        levelTxtLayout.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.menu_bg, null));
        LinearLayout.LayoutParams levelLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        levelLayoutParams.gravity = Gravity.CENTER;
        levelLayoutParams.weight = 0.25f;
        levelLayoutParams.setMargins(5, 0, 5, 0);
        levelTxtLayout.setLayoutParams(levelLayoutParams);

        levelTxtLayout.addView(levelLbl);
        levelTxtLayout.addView(levelTxt);
        cellRow.addView(levelTxtLayout);

        LinearLayout.LayoutParams gameScoreParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        gameScoreParams.gravity = Gravity.CENTER;
        totalScoreTxt = new TextView(this);
        totalScoreTxt.setText("" + totalScore);
        totalScoreTxt.setTextSize(textSizes.mediumSize);
        totalScoreTxt.setTextColor(getResources().getColor(R.color.scoreColor));
        totalScoreTxt.setTypeface(gameTypeface, Typeface.BOLD);
        totalScoreTxt.setGravity(Gravity.CENTER);
        totalScoreTxt.setLayoutParams(gameScoreParams);
        TextView gameScoreLbl = new TextView(this);
        gameScoreLbl.setText("GameScore");
        gameScoreLbl.setTextSize(textSizes.smallSize);
        gameScoreLbl.setTextColor(getResources().getColor(R.color.txtColor));
        gameScoreLbl.setTypeface(gameTypeface, Typeface.NORMAL);
        gameScoreLbl.setGravity(Gravity.CENTER);
        gameScoreLbl.setLayoutParams(gameScoreParams);

        LinearLayout gameTxtLayout = new LinearLayout(this);
        gameTxtLayout.setGravity(Gravity.CENTER);
        gameTxtLayout.setOrientation(LinearLayout.VERTICAL);
        gameTxtLayout.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.menu_bg, null));
        LinearLayout.LayoutParams gameTxtLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        gameTxtLayoutParams.gravity = Gravity.CENTER;
        gameTxtLayoutParams.weight = 0.35f;
        gameTxtLayoutParams.setMargins(5, 0, 0, 0);
        gameTxtLayout.setLayoutParams(gameTxtLayoutParams);

        gameTxtLayout.addView(gameScoreLbl);
        gameTxtLayout.addView(totalScoreTxt);
        cellRow.addView(gameTxtLayout);

        // Count-down bar; the count-down thread lowers it one step per sleepTime.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);

        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                0, (cellWidth) / 2);
        progressParams.weight = 0.6f;
        progressBar.setIndeterminate(false);
        // Set progress.
        progressBar.setProgress(100);
        // Rotated half a turn, so the bar is drawn mirrored and drains from the opposite side.
        progressBar.setRotation(180);
        progressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.custom_progress_bar_horizontal, null));
        progressBar.setLayoutParams(progressParams);
        // Untimed levels keep the bar but hide it; the Play button never starts the count-down for
        // them.
        if (!levelConfig.isTimed())
            progressBar.setVisibility(View.INVISIBLE);
        else {
            // The progress bar has 100 steps, so the whole countdown lasts about
            // getCountdownTime() milliseconds. For example, a countdown time of 30000 gives 300 ms
            // per step. The division is integer division.
            sleepTime = levelConfig.getCountdownTime() / 100;
            Log.e("sleepTime", sleepTime + "");
        }
        // Row 2
        LinearLayout coinRow = new LinearLayout(this);
        coinRow.setOrientation(LinearLayout.HORIZONTAL);
        coinRow.setGravity(Gravity.CENTER);

        // The coin row is one cell high and holds the count-down bar, the coin counter and the
        // hint button, by weight 0.6, 0.23 and 0.17.
        coinRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                cellWidth));

        LinearLayout.LayoutParams coinImageParams = new LinearLayout.LayoutParams(
                0, (ViewGroup.LayoutParams.MATCH_PARENT));
        coinImageParams.gravity = Gravity.CENTER;

        coinImageParams.weight = 0.3f;
        ImageView coinImage = new ImageView(this);
        coinImage.setLayoutParams(coinImageParams);
        coinImage.setPadding(2, 0, 0, 0);
        // The pair (-2, 0) is the coin image; flyCoinBox uses the same pair for coins flying to
        // the shop counter.
        Pair<Integer, Integer> coinPair = new Pair<Integer, Integer>(-2, 0);
        coinImage.setImageBitmap(bitmapCache.getBitmap(coinPair));
        coinImage.setAdjustViewBounds(true);
        LinearLayout.LayoutParams coinTxtParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);

        coinsTxt = new TextView(this);

        coinsTxt.setText(coins + "");

        coinTxtParams.gravity = Gravity.CENTER;
        coinTxtParams.weight = 0.7f;
        coinsTxt.setGravity(Gravity.CENTER);

        coinsTxt.setTextSize(textSizes.mediumSize);
        coinsTxt.setTextColor(getResources().getColor(R.color.scoreColor));
        coinsTxt.setTypeface(gameTypeface);
        coinsTxt.setLayoutParams(coinTxtParams);

        LinearLayout coinAlignLayout = new LinearLayout(this);
        coinAlignLayout.setOrientation(LinearLayout.HORIZONTAL);
        coinAlignLayout.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.menu_bg, null));
        LinearLayout.LayoutParams coinAlignLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        coinAlignLayoutParams.gravity = Gravity.CENTER;
        coinAlignLayoutParams.setMargins(5, 0, 5, 0);
        coinAlignLayoutParams.weight = 0.23f;
        coinAlignLayout.setLayoutParams(coinAlignLayoutParams);
        coinAlignLayout.setPadding(3, 0, 0, 0);
        coinAlignLayout.addView(coinImage);
        coinAlignLayout.addView(coinsTxt);

        // The hint button opens the shop through buttonClickListener, and the box unlock flight
        // ends on it.
        hintButton = new SquareImageViewH(this);

        LinearLayout.LayoutParams hintParam = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        hintParam.weight = 0.17f;
        hintParam.setMargins(5, 0, 5, 0);
        hintButton.setLayoutParams(hintParam);
        hintButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.hint, null));
        hintButton.setOnClickListener(buttonClickListener);

        // adding layouts to actual layout.
        coinRow.addView(progressBar, 0);
        coinRow.addView(coinAlignLayout, 1);
        coinRow.addView(hintButton, 2);
        cellColumn.addView(cellRow, 0);
        cellColumn.addView(coinRow, 1);
        cellColumn.addView(nextBallImage, 2);

        topLayout.addView(cellColumn);

        // Board area height: the square grid plus two cells of space, shared by the board view and
        // the overlays stacked over it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, screenWidth + (cellWidth * 2));

        // set Animation Layout View
        boardView = new BallImageView(this, nextBallPair, ballSpeed);

        // Overlay order matters: later children draw on top, so the stack is grid, board view,
        // effect layer, animation layer, then the tap overlay.
        animationLayer = new RelativeLayout(this);
        effectLayer = new RelativeLayout(this);
        touchOverlay = new View(this);
        touchOverlay.setOnClickListener(this);
        // The grid view is a square as wide as the screen, anchored to the bottom of bottomLayout.
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
                screenWidth, screenWidth);
        gridParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout gridHolder = new RelativeLayout(this);
        bottomLayout.addView(gridHolder, gridParams);
        // Grid lines only; the balls are drawn by the board view through drawTiles.
        gridView = new BoardGridView(this);
        gridView.setNumColumns(gridSize);
        gridView.setNumRows(gridSize);
        gridHolder.addView(gridView);
        bottomLayout.addView(boardView, layoutParams);
        bottomLayout.addView(effectLayer, layoutParams);
        bottomLayout.addView(animationLayer, layoutParams);
        // Added last so it sits above every other board layer and catches every tap.
        bottomLayout.addView(touchOverlay, layoutParams);
    }

    /**
     * A tap drops the ball only while play runs: after Play, before game over or level end, and
     * once per ball.
     */
    @Override
    public void onClick(View v) {

        if (!gameOver && !levelEnding && gameStarted && !inputBusy) {
            dropBall();
            inputBusy = true;
        }
    }

    /**
     * The board view computes the grid with the ball dropped, or returns null when nothing
     * changes; null keeps the old grid and plays no sound.
     */
    public void dropBall() {
        com.daldevan.diamondballcrush.model.Tile[][] temp = boardView.dropBall(ballGrid);

        // check If column changed
        if (temp != null) {
            Log.e("updateColumn() ", "ballStatuses changed..");
            ballGrid = temp;
            gameDataManager.getSoundPlayer().playSound(3);
        }
    }

    /**
     * Board-view callback that forces a drop. inputBusy is set first, so a tap arriving at the
     * same moment cannot drop the ball again.
     */
    @Override
    public void onBallAtLeftEdge() {
        inputBusy = true;
        if (!gameOver && !levelEnding) {
            dropBall();
        }
    }

    /**
     * Board-view callback when the falling ball stops at finalY. Both paths below end in
     * compareBalls: directly when no cell was filled, or 500 ms later after the ice effect.
     */
    @Override
    public void onBallLanded(int finalY) {
        // The sound started in dropBall is stopped here.
        gameDataManager.getSoundPlayer().stopSound(3);
        if (!gameOver && !levelEnding) {
            // placeBall returns (holder, layer) of the filled cell, with -1 as the first value
            // when the ball found no free cell.
            Pair cell = boardView.placeBall(ballGrid, finalY);
            // Check free cell...
            if (((Integer) cell.first) != -1) {
                boardView.beginRefresh();
                playIceChangeAnim(cell);
            } else {
                compareBalls();
            }
        }
    }


    /**
     * One matching pass. The grid after removal replaces ballGrid before any animation runs, so
     * the blast overlays draw copies over cells already emptied.
     */
    public void compareBalls() {
        matchedBalls = new ArrayList<>();
        // collectRemovals returns both the cells to blast and the grid after removal. The grid is
        // replaced before redrawing.
        matchResult = new com.daldevan.diamondballcrush.ui.BoardMatcher().collectRemovals(ballGrid, ballIsBomb);
        matchedBalls = matchResult.first;
        ballGrid = matchResult.second;
        Log.e("ballCompare()", "ballStatuses changed..");
        // check If column changed
        boardView.beginRefresh();
        // With matches the chain goes blast, score, then checkDrops from the score thread; without
        // matches checkDrops runs at once.
        if (!matchedBalls.isEmpty()) {
            Log.e("matchedBalls", "" + matchedBalls.size());
            playBlastAnim(ballIsBomb);
        } else {
            checkDrops();
        }

    }

    /**
     * Returns true when drops were found and flagged, false when it went on to the coin or target
     * checks.
     */
    public boolean checkDrops() {
        ballDrops = com.daldevan.diamondballcrush.ui.BoardMatcher.collectDrops(ballGrid);
        if (!ballDrops.isEmpty()) {
            dropAnimPending = true;
            // Source cells are cleared before the redraw, so a falling ball is not drawn in both
            // its old cell and its overlay copy.
            clearDropSources();
            boardView.beginRefresh();
            boardView.beginClear();
            return true;
        } else {
            // The coin objective is handled before the target. A coin level keeps releasing until
            // releaseDone, and only then does the target check run.
            if (levelConfig.getCoinType() > 0 && !releaseDone) {
                releaseCoins();
            } else if (levelConfig.isTargetMode() && !targetReached) {
                handleLevelProgress();
            }
            return false;
        }
    }

    /**
     * Releases coins that reached a release cell, or serves the next ball when there are none.
     */
    private void releaseCoins() {
        coinMoves = com.daldevan.diamondballcrush.ui.BoardMatcher.collectReleasedCoins(ballGrid);
        // Found coins are cleared from the grid and flagged for animateCoins on the next
        // startPendingAnimation.
        if (!coinMoves.isEmpty()) {
            clearCoinBalls();
            coinAnimPending = true;
            boardView.beginRefresh();
            boardView.beginClear();
        } else {
            // A score count still running defers the new ball through newBallPending;
            // resumePendingBall serves it when the count ends.
            if (scoreCounter != null) {
                if (scoreCounter.isAlive()) {
                    newBallPending = true;

                } else {
                    newBallPending = false;
                    spawnNewBall();
                }
            } else
                spawnNewBall();
        }
    }

    /**
     * Checks the target after a move. With a target of 500 and a levelScore of 520 the target is
     * reached; the level then finishes unless the coin objective is still open.
     */
    private void handleLevelProgress() {
        if (levelScore >= targetScore) {
            targetReached = true;
            // An open objective here means the target was met but the coin release is not done,
            // so play continues with a new ball.
            if (hasOpenObjective())
                spawnNewBall();
            else {
                Log.e("LevelUp", "LevelUp Calling...");
                saveBestScore();
                finishLevel();
            }
        } else {
            // Below the target, play goes on with a new ball, deferred the same way as in
            // releaseCoins while the score count runs.
            if (scoreCounter != null) {
                if (scoreCounter.isAlive()) {
                    newBallPending = true;

                } else {
                    newBallPending = false;
                    spawnNewBall();
                }
            } else
                spawnNewBall();
        }
    }

    /**
     * Serves the previewed ball and draws a new preview, then reopens input.
     */
    private void spawnNewBall() {
        // Nothing is served before Play sets gameStarted, so board callbacks during setup cannot
        // start a ball.
        if (gameStarted) {
            Log.e("newBallCalling", "newBallCalling");
            // prepareNextBall must run before refreshPreviewBall, since it reads the pair the
            // preview still shows.
            prepareNextBall();
            refreshPreviewBall(nextBallImage);
            if (boostUsed)
                boostUsed = false;
            // Reopening input here is what lets onClick drop the new ball.
            inputBusy = false;
        }
    }

    /**
     * True while the target (in target mode) or the coin release (on coin levels) is still unmet.
     */
    private boolean hasOpenObjective() {
        return ((levelConfig.isTargetMode() && !targetReached)
                || (levelConfig.getCoinType() > 0 && !releaseDone));
    }

    public void prepareNextBall() {
        // ballIsBomb is read by compareBalls to choose the bomb blast for this ball.
        if (nextBallPair.first == 10)
            ballIsBomb = true;
        else
            ballIsBomb = false;
        boardView.resetBall(nextBallPair);
        // A ball served while paused is hidden at once and its position saved, so resumeBoard can
        // show it where it started.
        if (paused) {
            com.daldevan.diamondballcrush.model.MoveHolder.pausedBallXY = boardView.getBallXY();
            boardView.hideBall();
        }
    }

    /**
     * The parameter shadows the field; callers pass nextBallImage.
     */
    public void refreshPreviewBall(ImageView nextBallImage) {
        nextBallPair = com.daldevan.diamondballcrush.ui.BoardMatcher.randomBallPair();
        nextBallImage.setImageBitmap(bitmapCache.getBitmap(nextBallPair));
    }

    /**
     * Spends one stored bomb (key "b10") and makes the next ball a bomb.
     */
    public void useBomb() {
        addBoxCount(bombBoostImg, bombBoostTxt, -1, "b10");
        // The boost is applied to the preview pair, so it affects the next ball fired, not one in
        // flight. prepareNextBall detects kind 10 and sets ballIsBomb.
        nextBallPair = new Pair<Integer, Integer>(10, 0);
        nextBallImage.setImageBitmap(bitmapCache.getBitmap(nextBallPair));

    }

    public void useIce() {

        addBoxCount(iceBoostImg, iceBoostTxt, -1, "b9");
        nextBallPair = new Pair<Integer, Integer>(9, 0);
        nextBallImage.setImageBitmap(bitmapCache.getBitmap(nextBallPair));
    }

    /**
     * Callers pass only 2, 4 or 6. The stored count for that factor drops by one and the preview
     * keeps its kind with the new factor, which showScoreGain later multiplies by.
     */
    public void useBoost(int boostFactor) {
        if (boostFactor == 2) {
            addBoxCount(x2BoostImg, x2BoostTxt, -1, "bx2");
        } else if (boostFactor == 4) {
            addBoxCount(x4BoostImg, x4BoostTxt, -1, "bx4");
        } else if (boostFactor == 6) {
            addBoxCount(x6BoostImg, x6BoostTxt, -1, "bx6");
        }
        nextBallPair = new Pair<Integer, Integer>(nextBallPair.first, boostFactor);
        nextBallImage.setImageBitmap(bitmapCache.getBitmap(nextBallPair));

    }

    /**
     * Empties each drop's source cell; the landing cell is filled only when that drop's animation
     * ends.
     */
    public void clearDropSources() {
        for (com.daldevan.diamondballcrush.model.Animation2 drop : ballDrops) {
            int holder = drop.getHolder();
            int layer = drop.getLayer();
            ballGrid[holder][layer].setBallType(0);
            ballGrid[holder][layer].setFilled(false);

        }
    }

    /**
     * Empties the cells of released coins before they fly.
     */
    public void clearCoinBalls() {
        for (com.daldevan.diamondballcrush.model.Particle coin : coinMoves) {
            int holder = coin.getHolder();
            int layer = coin.getLayer();
            ballGrid[holder][layer].setBallType(0);
            ballGrid[holder][layer].setFilled(false);
        }
    }

    /**
     * Renderer callback, also reached from the count-down push when the tiles cannot move up.
     * gameOver blocks taps and further pushes before the dialog opens.
     */
    @Override
    public void onGameOver() {
        Log.e("onGameOver", "onGameOver calling...");
        gameOver = true;
        boardView.pauseBall();
        stopProgress();
        showGameOverDialog();
    }

    /**
     * Each flag is cleared before its animation starts. The next redraw then does not start the
     * same animation again. checkDrops and releaseCoins set these flags and then request
     * the redraw.
     */
    @Override
    public void startPendingAnimation(Canvas canvas) {
        if (dropAnimPending) {
            dropAnimPending = false; // reset flag
            animateBallDrops(canvas);
        } else if (coinAnimPending) {
            coinAnimPending = false; // reset flag
            animateCoins(canvas);
        }
    }

    /**
     * Renderer callback for each board draw; gridOffsetY shifts the tiles onto the grid view.
     */
    @Override
    public void drawTiles(Canvas canvas) {
        ballDrawer = new BoardRenderer(this);
        ballDrawer.drawTiles(canvas, ballGrid, gridOffsetY);
    }

    /**
     * Renderer callback letting the board view draw balls from the same cache.
     */
    @Override
    public Bitmap getBallBitmap(Pair<Integer, Integer> coinPair) {
        return bitmapCache.getBitmap(coinPair);
    }

    /**
     * Renderer callback when the board view has built its grid. Only the first call before Play is
     * used; later calls return without effect.
     */
    @Override
    public void onBoardBuilt(com.daldevan.diamondballcrush.model.Tile[][] ballMatrix) {
        if (!gameStarted) {
            this.ballGrid = ballMatrix;
            Log.e("onGridFinish", "ballStatuses changed..");

            // The level's coin count and coin type are handed to fillBoard in that order to fill
            // the starting board.
            int targetState = levelConfig.getCoinType();
            int orienation = levelConfig.getCoinCount();
            com.daldevan.diamondballcrush.model.Tile[][] temp = gameDataManager.getGameProgress().fillBoard(
                    ballMatrix, orienation, targetState);
            // fillBoard may return null, in which case the grid as reported is kept.
            if (temp != null)
                this.ballGrid = temp;

            // The offset is the difference of the two views' window positions: a board view at y
            // 300 and a grid view at y 516 give gridOffsetY 216.
            int[] array1 = new int[2];
            boardView.getLocationInWindow(array1);
            int[] array2 = new int[2];
            gridView.getLocationInWindow(array2);
            gridOffsetY = array2[1] - array1[1];
            // The instructions dialog is where play starts, through its Play button.
            showInstructionsDialog();
        } else {
            Log.e("sfsf", "sdfsad");
            return;
        }
    }

    /**
     * Shows the level, best score, target and coin objective, with Home and Play buttons.
     */
    private void showInstructionsDialog() {
        // A second call while the dialog is up does nothing.
        if (instructionsDialog == null || !instructionsDialog.isShowing()) {
            gameDataManager.getSoundPlayer().playSound(8);
            Log.e("dialogInstructions", "dialogInstructions called...");

            instructionsDialog = new Dialog(GameScreen.this, R.style.SlideAnimUpDown);
            instructionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            instructionsDialog.setContentView(R.layout.dialog_instructions);
            // Neither a touch outside nor back dismisses it, so the level only starts or exits
            // through its buttons.
            instructionsDialog.setCanceledOnTouchOutside(false);
            instructionsDialog.setCancelable(false);
            instructionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            instructionsDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            TextView levelNumTxt = (TextView) instructionsDialog.findViewById(R.id.levelNumTxt);
            levelNumTxt.setTypeface(gameTypeface);

            TextView topScoreTxt = (TextView) instructionsDialog.findViewById(R.id.topScoreTxt);
            topScoreTxt.setTypeface(gameTypeface);

            TextView targetTxt = (TextView) instructionsDialog.findViewById(R.id.targetTxt);
            targetTxt.setTypeface(gameTypeface);
            targetTxt.setTextSize(textSizes.mediumPad);
            TextView coinTxt = (TextView) instructionsDialog.findViewById(R.id.coinTxt);
            coinTxt.setTypeface(gameTypeface);
            ImageView homeImg = (ImageView) instructionsDialog.findViewById(R.id.imgHome);
            final ImageView playImg = (ImageView) instructionsDialog.findViewById(R.id.imgPlay);
            playImg.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.zoomall));

            String level = "Level : " + levelConfig.getLevel();
            levelNumTxt.setText(level);
            levelNumTxt.setTypeface(gameTypeface);
            levelNumTxt.setTextSize(textSizes.largeSize);
            levelNumTxt.setShadowLayer(10, 0, 0, Color.WHITE);
            // A best score of zero means none is stored, and that line is hidden.
            if (bestScore > 0) {
                topScoreTxt.setText("Top Score: " + bestScore);
                topScoreTxt.setTypeface(gameTypeface);
                topScoreTxt.setTextColor(getResources().getColor(R.color.popupTextColor));
                topScoreTxt.setShadowLayer(10, 0, 0, getResources().getColor(R.color.popupTextShadow));
                topScoreTxt.setTextSize(textSizes.mediumPad);
            } else {
                topScoreTxt.setVisibility(View.GONE);
            }
            TextView instText = (TextView) instructionsDialog.findViewById(R.id.txtHome);
            instText.setTypeface(gameTypeface);
            instText.setTextSize(textSizes.smallPad);
            TextView txtPlay = (TextView) instructionsDialog.findViewById(R.id.txtPlay);
            txtPlay.setTypeface(gameTypeface);
            txtPlay.setTextSize(textSizes.smallPad);
            // Objective lines only show for the objectives this level has.
            if (levelConfig.isTargetMode()) {

                targetTxt.setText("Target Score : " + levelConfig.getTargetScore());
                targetTxt.setTypeface(gameTypeface);
                targetTxt.setTextColor(getResources().getColor(R.color.popupTextColor));
                targetTxt.setShadowLayer(10, 0, 0, getResources().getColor(R.color.popupTextShadow));
            } else {
                targetTxt.setVisibility(View.GONE);

            }
            if (levelConfig.getCoinType() > 0) {
                coinTxt.setText("Release " + levelConfig.getCoinCount() + "Coin");
                coinTxt.setTypeface(gameTypeface);
                coinTxt.setShadowLayer(10, 0, 0, getResources().getColor(R.color.popupTextShadow));
            } else {
                coinTxt.setVisibility(View.GONE);
            }

            homeImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    gameDataManager.getSoundPlayer().playSound(2);
                    playImg.clearAnimation();
                    // Home leaves for the level list and ends this activity.
                    Intent levelScreen = new Intent(GameScreen.this, GameLevel.class);
                    startActivity(levelScreen);
                    finish();
                    instructionsDialog.dismiss();
                }
            });

            playImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts play: ad, sound, ball in motion, gameStarted, then the count-down on
                    // timed levels.
                    showInterstitialAd();
                    gameDataManager.getSoundPlayer().playSound(2);
                    playImg.clearAnimation();
                    clearPendingMove();
                    boardView.beginRefresh();
                    // The ball starts before gameStarted is set; the first drop still needs
                    // gameStarted for onClick.
                    boardView.startBall();
                    gameStarted = true;
                    // The column-push countdown runs only on levels where isTimed is true; other
                    // levels hide the progress bar.
                    if (levelConfig.isTimed()) {
                        startMoveUp();
                        startProgress();
                    }
                    // Passing true calls gridView.lockGrid.
                    setBoardInteractive(true);
                    instructionsDialog.dismiss();
                }
            });
            instructionsDialog.show();
        }

    }

    private void clearPendingMove() {
    }

    /**
     * true calls lockGrid and false calls unlockGrid on the grid view.
     */
    private void setBoardInteractive(boolean value) {
        if (value) {
            gridView.lockGrid();
        } else {
            gridView.unlockGrid();
        }
    }

    /**
     * Flies each released coin from its tile to the coin counter. A placeholder is added to
     * animationLayer at the tile position and its window position read; a copy in fakeMoveLayout
     * is translated from there to the counter over 1000 ms.
     */
    private void animateCoins(Canvas canvas) {
        Log.e("coinMoveCall", "coinMoveCall");
        animationLayer.removeAllViews();
        fakeMoveLayout.removeAllViews();
        // Each coin gets its own listener, so coins land and are counted one by one.
        for (com.daldevan.diamondballcrush.model.Particle move : coinMoves) {
            int h = move.getX();
            int v = move.getY();
            final int row = move.getHolder();
            final int col = move.getLayer();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Log.e("move", "X:" + h + " Y:" + v);
            layoutParams.leftMargin = h;
            // The tile's stored Y is relative to the grid, so gridOffsetY lines the placeholder up
            // with the board.
            layoutParams.topMargin = gridOffsetY + v;
            ImageView ballImage = new ImageView(this);
            ballImage.setLayoutParams(layoutParams);
            animationLayer.addView(ballImage);
            // array1 is read from the placeholder just added; array2 is the coin counter's window
            // position, the end of the flight.
            int[] array1 = new int[2];
            ballImage.getLocationInWindow(array1);
            int[] array2 = new int[2];
            coinsTxt.getLocationInWindow(array2);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final ImageView ballMove = new ImageView(this);
            Pair<Integer, Integer> ballPair = new Pair<Integer, Integer>(move.getBallType(), 0);
            ballMove.setImageBitmap(bitmapCache.getBitmap(ballPair));
            ballMove.setLayoutParams(layoutParams2);
            fakeMoveLayout.addView(ballMove);

            // The flight starts at the tile offset plus the placeholder's window position and ends
            // at the counter.
            Animation an = new TranslateAnimation(h + array1[0], array2[0], v + array1[1],
                    array2[1]);
            an.setDuration(1000);
            an.setFillAfter(true);
            an.setFillEnabled(true);
            an.setInterpolator(new LinearInterpolator());
            ballMove.startAnimation(an);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    gameDataManager.getSoundPlayer().playSound(6);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    gameDataManager.getSoundPlayer().stopSound(6);
                    ballGrid[row][col].setFilled(false);
                    ballGrid[row][col].setBallType(0);
                    ballMove.clearAnimation();
                    ballMove.setVisibility(View.GONE);
                    ballMove.setEnabled(false);
                    Log.e("coinMoveEnd", "coinMoveEnd");
                    coinsTxt.startAnimation(zoomInOutAnim);
                    // Each landing adds and stores one coin, so the counter rises one step per
                    // coin.
                    addCoins(1);
                    delayHandler = new Handler();
                    // Only the last coin to land posts this runnable, so onBallsSettled runs once
                    // for the coins released together.
                    if (move == coinMoves.get(coinMoves.size() - 1))
                        delayHandler.postDelayed(afterCoinMoveRunnable, 400);
                }
            });
        }
    }

    /**
     * Adds coinCount (negative for purchases), stores the total, then updates the header label.
     */
    private void addCoins(int coinCount) {

        coins += coinCount;
        gameDataManager.getGameProgress().setCoins(coins, this);
        coinsTxt.setText(coins + "");
    }

    /**
     * Runs after a batch of coins has landed; releasing repeats until no coin cell remains.
     */
    public void onBallsSettled() {
        // More coin cells mean another release round before the objective counts as done.
        if (com.daldevan.diamondballcrush.ui.BoardMatcher.hasCoinCell(ballGrid)) {
            releaseCoins();
        } else {
            // With the coin objective done, the level finishes if no target is left; otherwise the
            // target check decides.
            releaseDone = true;
            if (!hasOpenObjective()) {
                Log.e("LevelUp", "LevelUp Calling...");
                saveBestScore();
                finishLevel();
            } else {
                handleLevelProgress();
            }

        }
    }

    /**
     * The end-of-level blast empties every cell, then draws a blast over each cell
     * that still holds a ball type (non-zero). The win or level-complete dialog follows 1400 ms
     * later.
     */
    private void playBlastAnimation() {

        effectLayer.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, screenWidth + (cellWidth * 2));
        RelativeLayout blastHolder = new RelativeLayout(this);
        // First pass empties every cell but keeps its ball type, which the second pass uses to
        // place overlays.
        for (int x = 0; x < com.daldevan.diamondballcrush.ui.BoardMatcher.rows; x++) {
            for (int y = com.daldevan.diamondballcrush.ui.BoardMatcher.columns - 1; y >= 0; y--) {
                ballGrid[x][y].setFilled(false);
            }

        }
        // The redraw shows an empty board while the overlay copies fade out over it.
        boardView.beginRefresh();
        gameDataManager.getSoundPlayer().playSound(4);
        for (int x = 0; x < com.daldevan.diamondballcrush.ui.BoardMatcher.rows; x++) {
            for (int y = com.daldevan.diamondballcrush.ui.BoardMatcher.columns - 1; y >= 0; y--) {
                // Overlay position is the tile's stored X and Y plus gridOffsetY, one cell in
                // size.
                if (ballGrid[x][y].getBallType() != 0) {
                    int a = ballGrid[x][y].getX();
                    int b = ballGrid[x][y].getY();
                    ImageView blast = new ImageView(this);
                    ImageView ball = new ImageView(this);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                            cellWidth, cellWidth);
                    layoutParams2.leftMargin = a;
                    layoutParams2.topMargin = gridOffsetY + b;

                    blast.setLayoutParams(layoutParams2);
                    ball.setLayoutParams(layoutParams2);

                    blast.setBackgroundResource(R.drawable.all_blast_anim);
                    ball.setImageBitmap(bitmapCache
                            .getBitmap(new Pair<Integer, Integer>(ballGrid[x][y].getBallType(), 0)));
                    ball.startAnimation(fadeOutAnim);
                    AnimationDrawable frameAnimation = (AnimationDrawable) blast.getBackground();
                    frameAnimation.start();
                    blast.startAnimation(zoomInTwiceAnim);
                    blastHolder.addView(ball);
                    blastHolder.addView(blast);
                }

            }
        }
        effectLayer.addView(blastHolder, layoutParams);
        // The dialog waits 1400 ms so the blasts finish first.
        delayHandler = new Handler();
        delayHandler.postDelayed(afterBlastRunnable, 1400);

    }

    /**
     * Ends a level: a pending box for this level is awarded first, then endLevel runs.
     */
    private void finishLevel() {
        // Set first, so taps and the shop are blocked during the box flight and blast.
        levelEnding = true;
        // A false return means no box, so the level ends at once.
        if (!awardLevelBox(levelConfig.getLevel())) {

            endLevel();
        }
    }

    /**
     * Level 200 is the last: it sets gameWinFlag and the stored level stays; any other level
     * advances the stored level, so Next loads the new one.
     */
    private void endLevel() {
        if (levelConfig.getLevel() == 200) {
            gameWinFlag = true;
        } else {
            gameDataManager.getGameProgress().advanceLevel(this);
        }
        // The ball is stopped before the blast clears the board.
        boardView.pauseBall();
        playBlastAnimation();
    }

    /**
     * Every overlay is emptied before generateLayout rebuilds the level from the stored level and
     * resets the turn flags.
     */
    private void resetGame() {
        topLayout.removeAllViews();
        bottomLayout.removeAllViews();
        fakeMoveLayout.removeAllViews();
        animationLayer.removeAllViews();
        effectLayer.removeAllViews();
        fakeBoxLayout.removeAllViews();
        generateLayout();
    }

    /**
     * Animates every flagged drop. Each ball falls dropCount cells in baseMoveDelay * dropCount
     * ms; when the last one ends, the grid is matched again after the longest delay. For example,
     * a cell height of 108 and dropCount 2 give a 216 px fall over 600 ms.
     */
    private void animateBallDrops(Canvas canvas) {

        animationLayer.removeAllViews();
        // maxDelay and moveCounter are reset per batch, since both are fields shared across
        // batches.
        maxDelay = baseMoveDelay;
        moveCounter = 0;
        delayHandler = new Handler();
        // Get Location of boardView...
        int[] boardViewLoc = new int[2];
        boardView.getLocationInWindow(boardViewLoc);
        Log.e("AnimView", "X : " + boardViewLoc[0] + " , Y : " + boardViewLoc[1]);
        int animationLayerLoc[] = new int[2];
        animationLayer.getLocationInWindow(animationLayerLoc);
        Log.e("fakeLayout", "X : " + boardViewLoc[0] + " , Y : " + boardViewLoc[1]);
        // Each drop gets its own image and listener; finals capture this drop's cell, ball and
        // factor.
        for (final com.daldevan.diamondballcrush.model.Animation2 drop : ballDrops) {
            ballDrawer = new BoardRenderer(this);
            final int h = drop.getX();
            final int v = drop.getY();
            final int holder = drop.getHolder();
            final int layer = drop.getLayer();
            final int dropCount = drop.getDropCount();
            final Pair<Integer, Integer> ballPair = new Pair<Integer, Integer>(drop.getBallType(), drop.getFactor());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Log.e("move", "X:" + h + " Y:" + v);
            layoutParams.leftMargin = h;
            // The image is placed at the tile's Y without gridOffsetY; the translation below adds
            // it.
            layoutParams.topMargin = v;
            final ImageView ballImage = new ImageView(this);
            ballImage.setLayoutParams(layoutParams);
            ballImage.setImageBitmap(bitmapCache.getBitmap(ballPair));
            animationLayer.addView(ballImage);

            final int landingTop = (drop.getCellHeight() * dropCount) + v;
            int dropDistance = drop.getCellHeight() * dropCount;
            // Delay grows with the cell count; the longest delay sets maxDelay.
            long delay = baseMoveDelay * drop.getDropCount();
            if (delay > maxDelay)
                maxDelay = delay;
            // From gridOffsetY to gridOffsetY plus the fall, so the image starts on its source
            // tile and ends on its landing tile.
            Animation an = new TranslateAnimation(0, 0, gridOffsetY, dropDistance + gridOffsetY);
            an.setDuration(delay);
            an.setFillAfter(true);
            an.setFillEnabled(true);
            an.setInterpolator(new LinearInterpolator());
            ballImage.startAnimation(an);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ballImage.clearAnimation();
                    ballImage.setVisibility(View.GONE);
                    ballImage.setImageResource(android.R.color.transparent);
                    ballImage.setEnabled(false);
                    // The layer index grows with the drop. A ball at [holder][layer] with dropCount
                    // 2 lands in [holder][layer + 2]. Its left and top pixel offsets are stored in
                    // the cell through setX and setY.
                    ballGrid[holder][layer + dropCount].setX(h);
                    ballGrid[holder][layer + dropCount].setY(landingTop);
                    ballGrid[holder][layer + dropCount].setFilled(true);
                    // A non-zero ball type marks the cell as holding a ball of that type.
                    // clearDropSources zeroes it at the source, so only the landing cell shows
                    // the ball once the animation ends.
                    ballGrid[holder][layer + dropCount].setBallType(ballPair.first);
                    ballGrid[holder][layer + dropCount].setFactor(ballPair.second);
                    boardView.beginRefresh();
                    moveCounter++;
                    // Only the last drop to end posts the next matching pass, so compareBalls runs
                    // once per batch.
                    if (moveCounter >= ballDrops.size()) {
                        delayHandler.postDelayed(afterDropRunnable, maxDelay);
                    }
                }
            });

        }
    }

    /**
     * Plays the ice effect on the landing cell and matches after 500 ms.
     */
    private void playIceChangeAnim(Pair<Integer, Integer> location) {
        effectLayer.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, screenWidth + (cellWidth * 2));
        RelativeLayout blastHolder = new RelativeLayout(this);

        // location is the (holder, layer) pair from placeBall.
        int a = ballGrid[location.first][location.second].getX();
        int b = ballGrid[location.first][location.second].getY();
        ImageView iceImage = new ImageView(this);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                cellWidth, cellWidth);

        layoutParams2.leftMargin = a;
        layoutParams2.topMargin = b + gridOffsetY;

        iceImage.setLayoutParams(layoutParams2);
        iceImage.setBackgroundResource(R.drawable.ice_change_anim);
        AnimationDrawable frameAnimation = (AnimationDrawable) iceImage.getBackground();
        frameAnimation.start();
        iceImage.startAnimation(zoomInAnim);

        blastHolder.addView(iceImage);
        effectLayer.addView(blastHolder, layoutParams);
        delayHandler = new Handler();
        delayHandler.postDelayed(afterIceRunnable, 500);

    }

    /**
     * Blasts every matched cell with an overlay and a fading copy of its ball, then goes on to
     * scoring after the blast.
     */
    private void playBlastAnim(boolean isBomb) {
        long delay = 800;
        Animation anim = zoomInAnim;
        int blast;
        // A bomb uses the larger blast and waits 1400 ms instead of 800 ms.
        if (isBomb) {
            delay = 1400;
            anim = zoomInTwiceAnim;
            blast = R.drawable.all_blast_anim;
        } else {
            anim = zoomInAnim;
            blast = R.drawable.blast_anim;
        }
        effectLayer.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, screenWidth + (cellWidth * 2));
        RelativeLayout blastHolder = new RelativeLayout(this);

        gameDataManager.getSoundPlayer().playSound(4);
        // Each matched cell is drawn at its tile's stored position, shifted by gridOffsetY.
        for (final Bounds x : matchedBalls) {
            int count = x.getHolder();

            int a = ballGrid[count][x.getLayer()].getX();
            int b = ballGrid[count][x.getLayer()].getY();

            ImageView blastImage = new ImageView(this);
            ImageView myImage = new ImageView(this);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    cellWidth, cellWidth);
            layoutParams2.leftMargin = a;
            layoutParams2.topMargin = b + gridOffsetY;
            blastImage.setLayoutParams(layoutParams2);
            myImage.setLayoutParams(layoutParams2);

            blastImage.setBackgroundResource(blast);
            myImage.setImageBitmap(bitmapCache.getBitmap(new Pair<Integer, Integer>(x.getBallType(), x.getFactor())));
            myImage.startAnimation(fadeOutAnim);
            AnimationDrawable frameAnimation = (AnimationDrawable) blastImage.getBackground();
            frameAnimation.start();
            blastImage.startAnimation(anim);
            blastHolder.addView(myImage);
            blastHolder.addView(blastImage);
        }
        effectLayer.addView(blastHolder, layoutParams);
        delayHandler = new Handler();
        // afterBoostRunnable stops the blast sound and runs showScoreGain.
        delayHandler.postDelayed(afterBoostRunnable, delay);

    }

    /**
     * Scores the blast and shows a rising "+N" label at the last matched tile. The gain is ten per
     * ball, times the factor of a boosted ball when one is among the matches; the score count
     * starts 500 ms later.
     */
    private void showScoreGain() {
        animationLayer.removeAllViews();
        fakeMoveLayout.removeAllViews();
        int h = 0;
        int v = 0;
        int col = 1;
        int multiplier = 0;
        int factor = 0;
        boolean isMatrix = false;
        // The loop keeps the last tile's position for the label and the last positive factor found
        // as the multiplier.
        for (Bounds bounce : matchedBalls) {
            int count = bounce.getHolder();
            h = ballGrid[count][bounce.getLayer()].getX();
            v = ballGrid[count][bounce.getLayer()].getY();
            bounce.getBallType();
            factor = bounce.getFactor();
            if (factor > 0) {
                isMatrix = true;
                multiplier = factor;
            }
            col++;
        }
        int scoreGain = 0;
        // Three matched balls with one x4 ball give 3 * 10 * 4 = 120; with no boost they give 30.
        if (isMatrix) {
            scoreGain += matchedBalls.size() * 10 * multiplier;
        } else {
            scoreGain += matchedBalls.size() * 10;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Log.e("move", "X:" + h + " Y:" + v);
        // The label starts at the last matched tile, shifted onto the grid by gridOffsetY.
        layoutParams.leftMargin = h;
        layoutParams.topMargin = gridOffsetY + v;
        // levelScore is raised before the count starts, so the thread counts up to the new total.
        levelScore += scoreGain;
        TextView scoreGainTxt = new TextView(this);
        scoreGainTxt.setLayoutParams(layoutParams);
        animationLayer.addView(scoreGainTxt);
        // The label's own window position is the base for the rise below.
        int[] array1 = new int[2];
        scoreGainTxt.getLocationInWindow(array1);
        int[] array2 = new int[2];
        scoreTxt.getLocationInWindow(array2);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bonusTxt = new TextView(this);
        bonusTxt.setLayoutParams(layoutParams2);
        bonusTxt.setText("+" + scoreGain);
        gameDataManager.getSoundPlayer().playSound(5);

        bonusTxt.setTextAppearance(GameScreen.this, android.R.style.TextAppearance_Large);
        bonusTxt.setTextColor(getResources().getColor(R.color.scoreColor));
        bonusTxt.setTypeface((Typeface) null, Typeface.BOLD);
        fakeMoveLayout.addView(bonusTxt);

        // The label rises from its tile position to a quarter of that Y over 500 ms.
        Animation an = new TranslateAnimation(h + array1[0], h + array1[0], v + array1[1], (v / 4)
                + array1[1]);
        an.setDuration(500);
        an.setFillAfter(true);
        an.setFillEnabled(true);
        // The score count starts 500 ms later, matching the rise of the "+N" label. Cascade
        // drops are checked only after that, because the thread is what calls checkDrops.
        topLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                GameScreen.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        scoreCounter = new ScoreCountThread();
                        scoreCounter.start();
                    }
                });
            }
        }, 500);

        bonusTxt.setAnimation(an);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // At the end of its rise the label and the overlays are cleared.
                bonusTxt.clearAnimation();
                bonusTxt.setText("");
                bonusTxt.setVisibility(View.GONE);
                bonusTxt.setEnabled(false);

                animationLayer.removeAllViews();
                fakeMoveLayout.removeAllViews();
                fakeMoveLayout.invalidate();
            }
        });

    }

    /**
     * Reset for each level build: levelScore starts at zero and the best score and coins come from
     * the store.
     */
    private void loadLevelStats() {
        levelScore = 0;
        bestScore = gameDataManager.getGameProgress().loadBestScore(this);
        coins = gameDataManager.getGameProgress().getCoins();
    }

    /**
     * Only a new best for this level counts toward the running total.
     */
    private void saveBestScore() {
        if (levelScore > bestScore) {
            gameDataManager.getGameProgress().setBestScore(levelScore, this);
            // The total grows by the improvement only: a best of 300 beaten with 450 adds 150; a
            // first clear with best 0 adds the full score.
            totalScore = (levelScore - bestScore) + totalScore;
            gameDataManager.getGameProgress().setScore(totalScore, this);
            // The new total is submitted to the leaderboard before the label and bestScore are
            // updated.
            leaderboardManager.submitScore(totalScore);
            totalScoreTxt.setText(totalScore + "");
            bestScore = levelScore;

        }
    }

    /**
     * Flies the unlocked box from the screen centre to the hint button over 1000 ms while it zooms
     * out, then pulses the hint button and ends the level 600 ms later.
     */
    private void animateBoxUnlock() {
        fakeMoveLayout.removeAllViews();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // layoutParams is built but never applied; the box sits at fakeMoveLayout's origin and the
        // translation moves it.
        layoutParams.leftMargin = screenWidth / 2;
        layoutParams.topMargin = screenHeight / 2;
        int[] array1 = new int[2];
        hintButton.getLocationInWindow(array1);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final ImageView ballMove = new ImageView(this);
        ballMove.setImageResource(R.drawable.box_unlock);
        ballMove.setLayoutParams(layoutParams2);
        fakeMoveLayout.addView(ballMove);
        int boxGap = (ballMove.getHeight() * 8) / 10;
        Log.e("boxGap2", "" + ((ballMove.getHeight())));

        // Scale and move run together, since the set does not share an interpolator.
        AnimationSet animSet = new AnimationSet(false);
        TranslateAnimation an = new TranslateAnimation(screenWidth / 2, array1[0], screenHeight / 2,
                array1[1] - gridOffsetY);
        an.setDuration(1000);
        an.setFillAfter(true);
        an.setInterpolator(new LinearInterpolator());

        animSet.addAnimation(zoomOutAnim);
        animSet.addAnimation(an);
        ballMove.startAnimation(animSet);

        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                gameDataManager.getSoundPlayer().playSound(6);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                gameDataManager.getSoundPlayer().stopSound(6);
                ballMove.clearAnimation();
                ballMove.setVisibility(View.GONE);
                ballMove.setImageResource(android.R.color.transparent);
                // The pulse shows where the box went, and afterBoxRunnable follows 600 ms later.
                hintButton.startAnimation(zoomInOutAnim);
                delayHandler = new Handler();
                delayHandler.postDelayed(afterBoxRunnable, 600);
            }
        });

    }

    /**
     * Shows the level-complete dialog, or defers it when another tracked dialog or the shop is
     * open.
     */
    private void showLevelCompleteDialog() {

        // A second call while it is showing does nothing.
        if (levelCompleteDialog == null || !levelCompleteDialog.isShowing()) {
            Log.e("dialog", "dialogLevelComplete called..");
            // Deferred completion is shown later by the pause dialog's Continue button or by
            // leaving the shop with back.
            if (isDialogShowing()) {
                pendingLevelComplete = true;
            } else if (shopOpen) {
                pendingLevelComplete = true;
            } else {
                // Continue and the shop's back restart the countdown before this shows, so it is
                // stopped here too: no column push behind the dialog.
                stopProgress();
                gameDataManager.getSoundPlayer().playSound(9);
                levelCompleteDialog = new Dialog(GameScreen.this, R.style.SlideAnimUpDown);
                levelCompleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                levelCompleteDialog.setContentView(R.layout.dialog_level_complete);
                levelCompleteDialog.setCanceledOnTouchOutside(false);
                levelCompleteDialog.setCancelable(false);
                levelCompleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                levelCompleteDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                SquareImageViewH ballLeft = (SquareImageViewH) levelCompleteDialog
                        .findViewById(R.id.ballLeft);
                final SquareImageViewH ballCenter = (SquareImageViewH) levelCompleteDialog
                        .findViewById(R.id.ballCenter);
                final SquareImageViewH ballRight = (SquareImageViewH) levelCompleteDialog
                        .findViewById(R.id.ballRight);

                // Tags select each ball's loop animation in animateDialogBalls.
                ballLeft.setTag("ballLeft");
                ballCenter.setTag("ballCenter");
                ballRight.setTag("ballRight");
                TextView levelNumTxt = (TextView) levelCompleteDialog.findViewById(R.id.levelNumTxt);
                levelNumTxt.setTypeface(gameTypeface);
                levelNumTxt.setTextSize(textSizes.largeSize);
                TextView scoreTxt = (TextView) levelCompleteDialog.findViewById(R.id.scoreTxt);
                TextView topScoreTxt = (TextView) levelCompleteDialog.findViewById(R.id.topScoreTxt);
                scoreTxt.setTypeface(gameTypeface);
                scoreTxt.setTextSize(textSizes.mediumPad);
                scoreTxt.setShadowLayer(10, 0, 0, getResources().getColor(R.color.popupTextShadow));
                topScoreTxt.setTypeface(gameTypeface);
                topScoreTxt.setTextSize(textSizes.mediumPad);
                topScoreTxt.setShadowLayer(10, 0, 0, getResources().getColor(R.color.popupTextShadow));
                TextView instText = (TextView) levelCompleteDialog.findViewById(R.id.txtHome);
                instText.setTypeface(gameTypeface);
                instText.setTextSize(textSizes.smallPad);
                TextView txtReplay = (TextView) levelCompleteDialog.findViewById(R.id.txtReplay);
                txtReplay.setTypeface(gameTypeface);
                txtReplay.setTextSize(textSizes.smallPad);
                TextView txtNext = (TextView) levelCompleteDialog.findViewById(R.id.txtNext);
                txtNext.setTypeface(gameTypeface);
                txtNext.setTextSize(textSizes.smallPad);
                final ImageView homeImg = (ImageView) levelCompleteDialog.findViewById(R.id.imgHome);

                final ImageView replayImg = (ImageView) levelCompleteDialog
                        .findViewById(R.id.imgReplay);
                final ImageView nextImg = (ImageView) levelCompleteDialog.findViewById(R.id.imgNext);
                levelNumTxt.setText("Good Job!\nLevel Completed!");
                levelNumTxt.setShadowLayer(10, 0, 0, Color.WHITE);
                // bestScore was already raised by saveBestScore when this level beat it.
                scoreTxt.setText("Your Score : " + levelScore);
                topScoreTxt.setText("Best Score : " + bestScore);
                nextImg.startAnimation(zoomAllAnim);

                animateDialogBalls(ballLeft);
                animateDialogBalls(ballCenter);
                animateDialogBalls(ballRight);

                homeImg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        gameDataManager.getSoundPlayer().playSound(2);
                        Intent levelScreen = new Intent(GameScreen.this, GameLevel.class);
                        // CLEAR_TOP returns to an existing level screen instead of stacking a new
                        // one.
                        levelScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(levelScreen);
                        finish();
                        levelCompleteDialog.dismiss();
                    }
                });

                replayImg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        gameDataManager.getSoundPlayer().playSound(2);
                        levelCompleteDialog.dismiss();
                        // Replay loads the level minus one, while Next loads the level as it
                        // stands; both go through resetGame.
                        gameDataManager.getGameProgress().level--;
                        levelEnding = false;
                        // resetProgress ends the old count-down thread before resetGame rebuilds
                        // the level.
                        resetProgress();
                        resetGame();

                    }
                });

                nextImg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gameDataManager.getSoundPlayer().playSound(2);
                        levelCompleteDialog.dismiss();
                        // endLevel already advanced the stored level, so the rebuild loads the
                        // next level.
                        levelEnding = false;
                        resetProgress();
                        resetGame();

                    }
                });
                levelCompleteDialog.show();
            }
        }

    }

    /**
     * Shown after the last level. It is not deferred like the level-complete dialog.
     */
    private void showGameWinDialog() {

        // A second call while it is showing does nothing.
        if (gameWinDialog == null || !gameWinDialog.isShowing()) {
            Log.e("dialog", "dialogLevelComplete called..");
            gameDataManager.getSoundPlayer().playSound(9);
            gameWinDialog = new Dialog(GameScreen.this, R.style.SlideAnimUpDown);
            gameWinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gameWinDialog.setContentView(R.layout.dialog_game_win);
            gameWinDialog.setCanceledOnTouchOutside(false);
            gameWinDialog.setCancelable(false);
            gameWinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            gameWinDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            SquareImageViewH ballLeft = (SquareImageViewH) gameWinDialog
                    .findViewById(R.id.ballLeft);
            final SquareImageViewH ballCenter = (SquareImageViewH) gameWinDialog
                    .findViewById(R.id.ballCenter);
            final SquareImageViewH ballRight = (SquareImageViewH) gameWinDialog
                    .findViewById(R.id.ballRight);

            ballLeft.setTag("ballLeft");
            ballCenter.setTag("ballCenter");
            ballRight.setTag("ballRight");
            TextView levelNumTxt = (TextView) gameWinDialog.findViewById(R.id.levelNumTxt);
            levelNumTxt.setTypeface(gameTypeface);
            levelNumTxt.setTextSize(textSizes.largeSize);
            TextView winTxt = (TextView) gameWinDialog.findViewById(R.id.winTxt);
            winTxt.setTextColor(getResources().getColor(R.color.popupTitleColor));
            winTxt.setShadowLayer(10, 0, 0, getResources().getColor(R.color.popupTextShadow));
            winTxt.setTypeface(gameTypeface);
            winTxt.setTextSize(textSizes.mediumPad);
            TextView scoreTxt = (TextView) gameWinDialog.findViewById(R.id.scoreTxt);
            TextView topScoreTxt = (TextView) gameWinDialog.findViewById(R.id.topScoreTxt);
            scoreTxt.setTypeface(gameTypeface);
            scoreTxt.setTextSize(textSizes.mediumPad);
            scoreTxt.setShadowLayer(10, 0, 0, getResources().getColor(R.color.popupTextShadow));
            topScoreTxt.setTypeface(gameTypeface);
            topScoreTxt.setTextSize(textSizes.mediumPad);
            TextView instText = (TextView) gameWinDialog.findViewById(R.id.txtHome);
            instText.setTypeface(gameTypeface);
            instText.setTextSize(textSizes.smallPad);
            TextView txtReplay = (TextView) gameWinDialog.findViewById(R.id.txtReplay);
            txtReplay.setTypeface(gameTypeface);
            txtReplay.setTextSize(textSizes.smallPad);
            TextView txtExit = (TextView) gameWinDialog.findViewById(R.id.txtExit);
            txtExit.setTypeface(gameTypeface);
            txtExit.setTextSize(textSizes.smallPad);
            final ImageView homeImg = (ImageView) gameWinDialog.findViewById(R.id.imgHome);

            final ImageView replayImg = (ImageView) gameWinDialog
                    .findViewById(R.id.imgReplay);
            final ImageView exitImg = (ImageView) gameWinDialog.findViewById(R.id.imgExit);
            levelNumTxt.setText("Game Completed!");
            levelNumTxt.setShadowLayer(10, 0, 0, getResources().getColor(R.color.popupTextShadow));
            scoreTxt.setText("Your Score : " + levelScore);
            topScoreTxt.setText("Best Score : " + bestScore);
            homeImg.startAnimation(zoomAllAnim);

            animateDialogBalls(ballLeft);
            animateDialogBalls(ballCenter);
            animateDialogBalls(ballRight);

            homeImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    gameDataManager.getSoundPlayer().playSound(2);
                    Intent levelScreen = new Intent(GameScreen.this, GameLevel.class);
                    levelScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(levelScreen);
                    finish();
                    gameWinDialog.dismiss();
                }
            });

            replayImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    gameDataManager.getSoundPlayer().playSound(2);
                    gameWinDialog.dismiss();
                    // endLevel did not advance past level 200, so Replay rebuilds level 200.
                    levelEnding = false;
                    resetProgress();
                    resetGame();

                }
            });

            // Exit only ends the activity.
            exitImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    gameDataManager.getSoundPlayer().playSound(2);
                    gameWinDialog.dismiss();
                    levelEnding = false;
                    resetProgress();
                    finish();

                }
            });
            gameWinDialog.show();

        }

    }

    /**
     * Pops a dialog ball in from zero to full size around its centre, after a 300 ms wait and over
     * 500 ms, then starts a loop picked by its tag.
     */
    private void animateDialogBalls(final SquareImageViewH ball) {
        final Animation rotateL = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate_l);
        final Animation rotateR = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate_r);
        final Animation zoomC = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_c);
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setStartOffset(300);
        anim.setFillAfter(true);
        anim.setDuration(500);
        ball.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                ball.clearAnimation();
                // The tag must be one of the three set by the callers; any other tag leaves the
                // ball still.
                if (ball.getTag().equals("ballLeft")) {
                    ball.startAnimation(rotateL);
                } else if (ball.getTag().equals("ballCenter")) {
                    ball.startAnimation(zoomC);
                } else if (ball.getTag().equals("ballRight")) {
                    ball.startAnimation(rotateR);
                }
            }
        });

    }

    /**
     * Shown when the tiles cannot be pushed up; it cannot be cancelled and offers Home or Retry.
     */
    private void showGameOverDialog() {
        if (gameOverDialog == null || !gameOverDialog.isShowing()) {
            gameDataManager.getSoundPlayer().playSound(7);
            gameOverDialog = new Dialog(GameScreen.this, R.style.SlideAnimLeftRight);
            gameOverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gameOverDialog.setContentView(R.layout.dialog_game_over);
            gameOverDialog.setCanceledOnTouchOutside(false);
            gameOverDialog.setCancelable(false);
            gameOverDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            gameOverDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            ImageView homeImg = (ImageView) gameOverDialog.findViewById(R.id.imgHome);
            ImageView retryImg = (ImageView) gameOverDialog.findViewById(R.id.imgRetry);
            TextView gameOverTxt = (TextView) gameOverDialog.findViewById(R.id.gameOverTxt);
            gameOverTxt.setTypeface(gameTypeface);
            gameOverTxt.setShadowLayer(10, 0, 0, getResources().getColor(R.color.popupTextShadow));
            gameOverTxt.setTextSize(textSizes.largeSize);
            TextView gameOverinst = (TextView) gameOverDialog.findViewById(R.id.gameOverinst);
            gameOverinst.setTypeface(gameTypeface);
            gameOverinst.setTextSize(textSizes.mediumPad);
            gameOverinst.setShadowLayer(10, 0, 0, getResources().getColor(R.color.popupTextShadow));
            TextView txtHome = (TextView) gameOverDialog.findViewById(R.id.txtHome);
            txtHome.setTypeface(gameTypeface);
            txtHome.setTextSize(textSizes.smallPad);
            TextView txtRetry = (TextView) gameOverDialog.findViewById(R.id.txtRetry);
            txtRetry.setTypeface(gameTypeface);
            txtRetry.setTextSize(textSizes.smallPad);
            SquareImageViewH ballLeft = (SquareImageViewH) gameOverDialog
                    .findViewById(R.id.ballLeft);
            final SquareImageViewH ballCenter = (SquareImageViewH) gameOverDialog
                    .findViewById(R.id.ballCenter);
            final SquareImageViewH ballRight = (SquareImageViewH) gameOverDialog
                    .findViewById(R.id.ballRight);
            ballLeft.setTag("ballLeft");
            ballCenter.setTag("ballCenter");
            ballRight.setTag("ballRight");

            retryImg.startAnimation(zoomAllAnim);
            animateDialogBalls(ballLeft);
            animateDialogBalls(ballCenter);
            animateDialogBalls(ballRight);

            homeImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    gameDataManager.getSoundPlayer().playSound(2);
                    Intent i = new Intent(GameScreen.this, GameLevel.class);
                    startActivity(i);
                    finish();
                    gameOverDialog.dismiss();

                }
            });

            retryImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    gameDataManager.getSoundPlayer().playSound(2);
                    gameOverDialog.dismiss();
                    // gameOver is cleared before the rebuild; the stored level was not advanced,
                    // so Retry replays the same level.
                    gameOver = false;
                    resetProgress();
                    resetGame();

                }
            });
            gameOverDialog.show();

        }
    }

    /**
     * Pauses play behind a dialog with Home, Replay and Continue; opened by back or a ringing
     * call.
     */
    private void showPauseDialog() {
        if (pauseDialog == null || !pauseDialog.isShowing()) {
            gameDataManager.getSoundPlayer().playSound(7);
            // Hides the ball, holds the count-down and pauses music before the dialog opens.
            pauseGame();
            pauseDialog = new Dialog(GameScreen.this, R.style.SlideAnimLeftRight);
            pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pauseDialog.setContentView(R.layout.dialog_game_screen_back);
            pauseDialog.setCanceledOnTouchOutside(false);
            pauseDialog.setCancelable(false);
            pauseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pauseDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            ImageView homeImg = (ImageView) pauseDialog.findViewById(R.id.imgHome);
            ImageView retryImg = (ImageView) pauseDialog.findViewById(R.id.imgReplay);
            ImageView continueImg = (ImageView) pauseDialog.findViewById(R.id.imgContinue);
            TextView levelNumTxt = (TextView) pauseDialog.findViewById(R.id.levelNumTxt);
            levelNumTxt.setTypeface(gameTypeface);
            levelNumTxt.setShadowLayer(10, 0, 0, getResources().getColor(R.color.popupTextShadow));

            levelNumTxt.setTextSize(textSizes.mediumPad);
            TextView txtHome = (TextView) pauseDialog.findViewById(R.id.txtHome);
            txtHome.setTypeface(gameTypeface);
            txtHome.setTextSize(textSizes.smallPad);
            TextView txtRetry = (TextView) pauseDialog.findViewById(R.id.txtReplay);
            txtRetry.setTypeface(gameTypeface);
            txtRetry.setTextSize(textSizes.smallPad);
            TextView txtContinue = (TextView) pauseDialog.findViewById(R.id.txtContinue);
            txtContinue.setTypeface(gameTypeface);
            txtContinue.setTextSize(textSizes.smallPad);
            continueImg.startAnimation(zoomAllAnim);

            homeImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    gameDataManager.getSoundPlayer().playSound(2);
                    pauseDialog.dismiss();
                    Intent i = new Intent(GameScreen.this, GameLevel.class);
                    startActivity(i);
                    finish();

                }
            });

            retryImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    gameDataManager.getSoundPlayer().playSound(2);
                    pauseDialog.dismiss();
                    resetProgress();
                    resetGame();
                    // pauseGame paused the music, so Replay resumes it after the rebuild.
                    notifyScreenResume();

                }
            });

            continueImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    gameDataManager.getSoundPlayer().playSound(2);
                    pauseDialog.dismiss();
                    // Continue shows the ball, restarts the count-down and resumes music.
                    resumeGame();
                    // A level completion that arrived during the pause is shown now.
                    if (pendingLevelComplete) {
                        showLevelCompleteDialog();
                        pendingLevelComplete = false;
                    }

                }
            });

            pauseDialog.show();

        }
    }

    /**
     * Opens the shop over the board: ads, music paused, count-down held, then views, clicks and
     * box list.
     */
    private void openBuyScreen() {
        showInterstitialAd();
        // The banner stays while the shop is open and is removed by hideHintLayout.
        showBannerAd();
        notifyScreenPause();
        stopProgress();

        shopOpen = true;
        // bindViews must run first; bindBuyClicks and setupBoxList use the fields it fills.
        bindViews();
        bindBuyClicks();
        setupBoxList();

    }

    /**
     * Swaps the box list for the coin purchase panel, sliding it in.
     */
    private void showBuyPanel() {
        coinLayout.setVisibility(View.VISIBLE);
        purchaseLayout.setVisibility(View.VISIBLE);
        coinLayout.startAnimation(slideInAnim());
        purchaseLayout.startAnimation(slideInAnim());
        topBuyLayout.setVisibility(View.INVISIBLE);
        boxList.setVisibility(View.INVISIBLE);
        updateCoinLabel();
        buyPanelOpen = true;

    }

    /**
     * Views hide at once while sliding out; the box list is restored after the 200 ms slide.
     */
    private void hideBuyPanel() {
        coinLayout.setVisibility(View.INVISIBLE);
        purchaseLayout.setVisibility(View.INVISIBLE);
        coinLayout.startAnimation(slideOutAnim());
        purchaseLayout.startAnimation(slideOutAnim());
        // buyPanelOpen stays true until the list is back, so back presses during the slide still
        // go to the panel.
        coinLayout.postDelayed(new Runnable() {

            @Override
            public void run() {

                topBuyLayout.setVisibility(View.VISIBLE);
                boxList.setVisibility(View.VISIBLE);
                buyPanelOpen = false;

            }
        }, 200);
    }

    /**
     * Closes the shop and returns to the board; reached after a boost use or back.
     */
    private void hideHintLayout() {
        removeBannerAd();
        // Restarts the count-down that openBuyScreen held; on an untimed level no count-down
        // thread exists.
        startProgress();
        notifyScreenResume();
        shopOpen = false;
        hintLayout.startAnimation(slideOutAnim());
        // The board is shown again after the 200 ms slide.
        hintLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                hintLayout.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    /**
     * Slides from just past the right edge (screenWidth + 50 px) to its place over 200 ms.
     */
    private Animation slideInAnim() {
        Animation slideUp = new TranslateAnimation(screenWidth + 50, 0, 0, 0);
        slideUp.setDuration(200);

        return slideUp;
    }

    private Animation slideOutAnim() {
        Animation slideDown = new TranslateAnimation(0, screenWidth + 50, 0, 0);
        slideDown.setDuration(200);

        return slideDown;
    }

    /**
     * Looks up the shop views from the XML layout, sets fonts and sizes, and swaps the board for
     * the shop.
     */
    private void bindViews() {
        hintLayout = (LinearLayout) findViewById(R.id.hintLayout);
        hintLayout.setVisibility(View.VISIBLE);
        hintLayout.startAnimation(slideInAnim());

        // The board is hidden but not paused; the shop covers it while open.
        topLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        topBuyLayout = (LinearLayout) findViewById(R.id.topBuyLayout);
        boxList = (ListView) findViewById(R.id.boxList);
        topBuyLayout.setVisibility(View.VISIBLE);
        boxList.setVisibility(View.VISIBLE);
        coinLayout = (RelativeLayout) findViewById(R.id.CoinLayout);

        purchaseLayout = (LinearLayout) findViewById(R.id.purchaseLayout);
        // The coin panel starts hidden; showBuyPanel and flyCoinBox reveal it.
        coinLayout.setVisibility(View.INVISIBLE);
        purchaseLayout.setVisibility(View.INVISIBLE);

        x2BoostImg = (ImageView) findViewById(R.id.imageX2);
        x4BoostImg = (ImageView) findViewById(R.id.imageX4);
        x6BoostImg = (ImageView) findViewById(R.id.imageX6);
        iceBoostImg = (ImageView) findViewById(R.id.imageIceB);
        bombBoostImg = (ImageView) findViewById(R.id.imageBomb);
        buyCoinBtn = (ImageView) findViewById(R.id.buyCoinClick);
        coinImg = (ImageView) findViewById(R.id.coinImg);
        coinLeftTxt = (TextView) findViewById(R.id.txtCoinLeft);
        coinLeftTxt.setTypeface(gameTypeface);
        coinLeftTxt.setTextSize(textSizes.gapSize);

        x2BuyImg = (ImageView) findViewById(R.id.imgx2Buy);
        x2BuyBtn = (ImageView) findViewById(R.id.x2Buy);
        x4BuyImg = (ImageView) findViewById(R.id.imgx4Buy);
        x4BuyBtn = (ImageView) findViewById(R.id.x4Buy);
        x6BuyImg = (ImageView) findViewById(R.id.imgx6Buy);
        x6BuyBtn = (ImageView) findViewById(R.id.x6Buy);
        iceBuyImg = (ImageView) findViewById(R.id.imgIceBuy);
        iceBuyBtn = (ImageView) findViewById(R.id.iceBuy);
        bombBuyImg = (ImageView) findViewById(R.id.imgBombBuy);
        bombBuyBtn = (ImageView) findViewById(R.id.bombBuy);
        x2BoostTxt = (TextView) findViewById(R.id.textX2);
        x2BoostTxt.setTypeface(gameTypeface);
        x2BoostTxt.setTextSize(textSizes.gapSize);

        x4BoostTxt = (TextView) findViewById(R.id.textX4);
        x4BoostTxt.setTypeface(gameTypeface);
        x4BoostTxt.setTextSize(textSizes.gapSize);

        x6BoostTxt = (TextView) findViewById(R.id.textX6);
        x6BoostTxt.setTypeface(gameTypeface);
        x6BoostTxt.setTextSize(textSizes.gapSize);

        iceBoostTxt = (TextView) findViewById(R.id.textIceB);
        iceBoostTxt.setTypeface(gameTypeface);
        iceBoostTxt.setTextSize(textSizes.gapSize);

        bombBoostTxt = (TextView) findViewById(R.id.textBomb);
        bombBoostTxt.setTypeface(gameTypeface);
        bombBoostTxt.setTextSize(textSizes.gapSize);
        buyInstTxt = (TextView) findViewById(R.id.txtBuyInst);
        buyInstTxt.setTypeface(gameTypeface);
        buyInstTxt.setTextSize(textSizes.tinySize);

        x2Txt = (TextView) findViewById(R.id.txtx2);
        x2Txt.setTypeface(gameTypeface);
        x2Txt.setTextSize(textSizes.tinyPad);
        x2ValueTxt = (TextView) findViewById(R.id.txtx2value);
        x2ValueTxt.setTypeface(gameTypeface);
        x2ValueTxt.setTextSize(textSizes.tinyPad);
        x4Txt = (TextView) findViewById(R.id.txtx4);
        x4Txt.setTypeface(gameTypeface);
        x4Txt.setTextSize(textSizes.tinyPad);
        x4ValueTxt = (TextView) findViewById(R.id.txtx4value);
        x4ValueTxt.setTypeface(gameTypeface);
        x4ValueTxt.setTextSize(textSizes.tinyPad);
        x6Txt = (TextView) findViewById(R.id.txtx6);
        x6Txt.setTypeface(gameTypeface);
        x6Txt.setTextSize(textSizes.tinyPad);
        x6ValueTxt = (TextView) findViewById(R.id.txtx6Value);
        x6ValueTxt.setTypeface(gameTypeface);
        x6ValueTxt.setTextSize(textSizes.tinyPad);
        iceTxt = (TextView) findViewById(R.id.txtIce);
        iceTxt.setTypeface(gameTypeface);
        iceTxt.setTextSize(textSizes.tinyPad);
        iceValueTxt = (TextView) findViewById(R.id.txtIceValue);
        iceValueTxt.setTypeface(gameTypeface);
        iceValueTxt.setTextSize(textSizes.tinyPad);
        bombTxt = (TextView) findViewById(R.id.txtBomb);
        bombTxt.setTypeface(gameTypeface);
        bombTxt.setTextSize(textSizes.tinyPad);
        bombValueTxt = (TextView) findViewById(R.id.txtBombValue);
        bombValueTxt.setTypeface(gameTypeface);
        bombValueTxt.setTextSize(textSizes.tinyPad);

    }

    /**
     * All shop views share buttonClickListener, which dispatches by id.
     */
    private void bindBuyClicks() {
        x2BoostImg.setOnClickListener(buttonClickListener);
        x4BoostImg.setOnClickListener(buttonClickListener);
        x6BoostImg.setOnClickListener(buttonClickListener);
        iceBoostImg.setOnClickListener(buttonClickListener);
        bombBoostImg.setOnClickListener(buttonClickListener);
        buyCoinBtn.setOnClickListener(buttonClickListener);
        x2BuyBtn.setOnClickListener(buttonClickListener);
        x4BuyBtn.setOnClickListener(buttonClickListener);
        x6BuyBtn.setOnClickListener(buttonClickListener);
        iceBuyBtn.setOnClickListener(buttonClickListener);
        bombBuyBtn.setOnClickListener(buttonClickListener);

    }

    /**
     * Counts are loaded before the list shows, so the boost labels hold numbers the click handler
     * can parse.
     */
    private void setupBoxList() {
        refreshBoxCounts();
        boxAdapter = new BoxAdapter(this, boxItems, gameTypeface);
        boxList.setAdapter(boxAdapter);

    }

    /**
     * Box list callback; id is the box's position in boxItems.
     */
    @Override
    public void onBoxUse(int id, ImageView target) {
        // One box at a time; boxBusy is cleared by removeBoxAt when the last item of the box
        // lands.
        if (!boxBusy) {
            boxBusy = true;
            GameState item = boxItems.get(id);
            dispatchBoxUse(target, item, id);
        }
    }

    /**
     * Coin counts of 1 and 0 get their own wording; other counts read like "5 coins left."
     */
    private void updateCoinLabel() {
        if (coins > 1)
            coinLeftTxt.setText(coins + " coins left.");
        else if (coins == 1)
            coinLeftTxt.setText(coins + " coin left.");
        else if (coins == 0)
            coinLeftTxt.setText("No any coin left.");
    }

    /**
     * Starts a box's chain at its first non-zero item in the order x2, x4, x6, ice, bomb, coin.
     * Each fly method hands on to the next non-zero item, and the last one removes the box.
     */
    private void dispatchBoxUse(final ImageView v, final GameState item,
                                final int offset) {
        if (item.getX2Count() > 0) {
            flyX2Box(item, v, offset);
        } else if (item.getX4Count() > 0) {
            flyX4Box(item, v, offset);
        } else if (item.getX6Count() > 0) {
            flyX6Box(item, v, offset);
        } else if (item.getIceCount() > 0) {
            flyIceBox(item, v, offset);
        } else if (item.getBombCount() > 0) {
            flyBombBox(item, v, offset);
        } else if (item.getCoinCount() > 0) {
            flyCoinBox(item, v, offset);
        }
    }

    /**
     * Flies one x2 box image from the tapped view to the x2 boost icon in 300 ms, credits the
     * box's x2 count, then goes on with the box's next item.
     */
    private void flyX2Box(final GameState item, final ImageView v,
                          final int offset) {
        int[] array1 = new int[2];
        v.getLocationInWindow(array1);
        // The start is a quarter width right of and above the tapped view: a 120 px view gives 30
        // px.
        int z = ((v.getWidth()) / 4);
        int h = array1[0] + z;
        int v2 = array1[1] - z;
        int array2[] = new int[2];
        x2BoostImg.getLocationInWindow(array2);
        final ImageView box = new ImageView(this);
        Pair<Integer, Integer> boxPair = new Pair<Integer, Integer>(22, 0);
        box.setImageBitmap(bitmapCache.getBitmap(boxPair));
        fakeBoxLayout.addView(box);

        Animation an = new TranslateAnimation(h, array2[0], v2, array2[1]);
        an.setDuration(300);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                box.clearAnimation();
                fakeBoxLayout.removeAllViews();
                // getX2Count is credited as x2 boosts. The addPref key ("bx2" here) must be the
                // same one refreshBoxCountFromStore reads.
                addBoxCount(x2BoostImg, x2BoostTxt, item.getX2Count(), "bx2");
                // Only later items are checked, keeping the fixed order of dispatchBoxUse.
                if (item.getX4Count() > 0) {
                    flyX4Box(item, v, offset);
                } else if (item.getX6Count() > 0) {
                    flyX6Box(item, v, offset);
                } else if (item.getIceCount() > 0) {
                    flyIceBox(item, v, offset);
                } else if (item.getBombCount() > 0) {
                    flyBombBox(item, v, offset);
                } else if (item.getCoinCount() > 0) {
                    flyCoinBox(item, v, offset);
                } else {
                    removeBoxAt(item.getLevel(), offset);
                }

            }
        });
        box.startAnimation(an);
    }

    /**
     * Same flight as flyX2Box, to the x4 icon; credits the box's x4 count under "bx4".
     */
    private void flyX4Box(final GameState item, final ImageView v,
                          final int offset) {
        int[] array1 = new int[2];
        v.getLocationInWindow(array1);
        int z = ((v.getWidth()) / 4);
        int h = array1[0] + z;
        int v2 = array1[1] - z;
        int array2[] = new int[2];
        x4BoostImg.getLocationInWindow(array2);
        final ImageView box = new ImageView(this);
        Pair<Integer, Integer> boxPair = new Pair<Integer, Integer>(44, 0);
        box.setImageBitmap(bitmapCache.getBitmap(boxPair));
        fakeBoxLayout.addView(box);

        Animation an = new TranslateAnimation(h, array2[0], v2, array2[1]);
        an.setDuration(300);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                box.clearAnimation();
                fakeBoxLayout.removeAllViews();
                addBoxCount(x4BoostImg, x4BoostTxt, item.getX4Count(), "bx4");

                if (item.getX6Count() > 0) {
                    flyX6Box(item, v, offset);
                } else if (item.getIceCount() > 0) {
                    flyIceBox(item, v, offset);
                } else if (item.getBombCount() > 0) {
                    flyBombBox(item, v, offset);
                } else if (item.getCoinCount() > 0) {
                    flyCoinBox(item, v, offset);
                } else {
                    removeBoxAt(item.getLevel(), offset);
                }

            }
        });
        box.startAnimation(an);
    }

    /**
     * Same flight, to the x6 icon; credits the x6 count under "bx6".
     */
    private void flyX6Box(final GameState item, final ImageView v,
                          final int offset) {
        int[] array1 = new int[2];
        v.getLocationInWindow(array1);
        int z = ((v.getWidth()) / 4);
        int h = array1[0] + z;
        int v2 = array1[1] - z;
        int array2[] = new int[2];
        x6BoostImg.getLocationInWindow(array2);
        final ImageView box = new ImageView(this);
        Pair<Integer, Integer> boxPair = new Pair<Integer, Integer>(66, 0);
        box.setImageBitmap(bitmapCache.getBitmap(boxPair));
        fakeBoxLayout.addView(box);

        Animation an = new TranslateAnimation(h, array2[0], v2, array2[1]);
        an.setDuration(300);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                box.clearAnimation();
                fakeBoxLayout.removeAllViews();
                addBoxCount(x6BoostImg, x6BoostTxt,
                        item.getX6Count(), "bx6");
                if (item.getIceCount() > 0) {
                    flyIceBox(item, v, offset);
                } else if (item.getBombCount() > 0) {
                    flyBombBox(item, v, offset);
                } else if (item.getCoinCount() > 0) {
                    flyCoinBox(item, v, offset);
                } else {
                    removeBoxAt(item.getLevel(), offset);
                }

            }
        });
        box.startAnimation(an);
    }

    /**
     * Same flight, to the ice icon; credits the ice count under "b9".
     */
    private void flyIceBox(final GameState item, final ImageView v,
                           final int offset) {
        int[] array1 = new int[2];
        v.getLocationInWindow(array1);
        int z = ((v.getWidth()) / 4);
        int h = array1[0] + z;
        int v2 = array1[1] - z;
        int array2[] = new int[2];
        iceBoostImg.getLocationInWindow(array2);
        final ImageView box = new ImageView(this);
        Pair<Integer, Integer> boxPair = new Pair<Integer, Integer>(9, 0);
        box.setImageBitmap(bitmapCache.getBitmap(boxPair));
        fakeBoxLayout.addView(box);

        Animation an = new TranslateAnimation(h, array2[0], v2, array2[1]);
        an.setDuration(300);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                box.clearAnimation();
                fakeBoxLayout.removeAllViews();
                addBoxCount(iceBoostImg, iceBoostTxt, item.getIceCount(),
                        "b9");
                if (item.getBombCount() > 0) {
                    flyBombBox(item, v, offset);
                } else if (item.getCoinCount() > 0) {
                    flyCoinBox(item, v, offset);
                } else {
                    removeBoxAt(item.getLevel(), offset);
                }

            }
        });
        box.startAnimation(an);
    }

    /**
     * Same flight, to the bomb icon; credits the bomb count under "b10".
     */
    private void flyBombBox(final GameState item, final ImageView v,
                            final int offset) {
        int[] array1 = new int[2];
        v.getLocationInWindow(array1);
        int z = ((v.getWidth()) / 4);
        int h = array1[0] + z;
        int v2 = array1[1] - z;
        int array2[] = new int[2];
        bombBoostImg.getLocationInWindow(array2);
        final ImageView box = new ImageView(this);
        Pair<Integer, Integer> boxPair = new Pair<Integer, Integer>(10, 0);
        box.setImageBitmap(bitmapCache.getBitmap(boxPair));
        fakeBoxLayout.addView(box);

        Animation an = new TranslateAnimation(h, array2[0], v2, array2[1]);
        an.setDuration(300);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                box.clearAnimation();
                fakeBoxLayout.removeAllViews();
                addBoxCount(bombBoostImg, bombBoostTxt, item.getBombCount(),
                        "b10");
                if (item.getCoinCount() > 0) {
                    flyCoinBox(item, v, offset);
                } else {
                    removeBoxAt(item.getLevel(), offset);
                }
            }
        });
        box.startAnimation(an);
    }

    /**
     * Coins are always the last item, so this flight ends the box's chain.
     */
    private void flyCoinBox(final GameState item, final ImageView v,
                            final int offset) {
        // The coin panel is shown during the flight so the coin icon is there to fly to.
        coinLayout.setVisibility(View.VISIBLE);
        topBuyLayout.setVisibility(View.INVISIBLE);
        int[] array1 = new int[2];
        v.getLocationInWindow(array1);
        int z = ((v.getWidth()) / 4);
        int h = array1[0] + z;
        int v2 = array1[1] - z;
        int array2[] = new int[2];
        coinImg.getLocationInWindow(array2);
        final ImageView box = new ImageView(this);
        Pair<Integer, Integer> boxPair = new Pair<Integer, Integer>(-2, 0);
        box.setImageBitmap(bitmapCache.getBitmap(boxPair));
        fakeBoxLayout.addView(box);

        Animation an = new TranslateAnimation(h, array2[0], v2, array2[1]);
        an.setDuration(300);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                box.clearAnimation();
                fakeBoxLayout.removeAllViews();
                // Coins are added and stored before the box is removed.
                addCoins(item.getCoinCount());
                removeBoxAt(item.getLevel(), offset);
                // The coin panel stays up for one second after the coins land.
                coinLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coinLayout.setVisibility(View.INVISIBLE);
                        topBuyLayout.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        });
        box.startAnimation(an);
    }

    /**
     * Adds count to the stored total under key level: negative for a use, positive for a box or
     * purchase. The icon is dimmed to 0.3 alpha when the result is zero.
     */
    private void addBoxCount(ImageView img, TextView txt, int count,
                                 String level) {
        Log.e("addBoxView - " + level, count + "");
        // addPref returns the new stored total. The label is set from it, and the click
        // handler later parses it back as the available count.
        int state = gameDataManager.getGameProgress().addPref(count, level, this);
        Log.e(level, state + "");
        // Any count above zero shows the icon at full alpha.
        if (state > 0) {
            img.setAlpha(1f);
        } else if (state == 0 || boostUsed) {
            img.setAlpha(0.3f);
        }
        txt.setText(state + "");

    }

    /**
     * Loads the five stored boost counts under the same keys used when boosts are bought, awarded
     * and used.
     */
    private void refreshBoxCounts() {
        refreshBoxCountFromStore(x2BoostImg, x2BoostTxt, "bx2");
        refreshBoxCountFromStore(x4BoostImg, x4BoostTxt, "bx4");
        refreshBoxCountFromStore(x6BoostImg, x6BoostTxt, "bx6");
        refreshBoxCountFromStore(iceBoostImg, iceBoostTxt, "b9");
        refreshBoxCountFromStore(bombBoostImg, bombBoostTxt, "b10");

    }

    /**
     * Reads one stored count and sets its icon alpha and label, without changing the store.
     */
    private void refreshBoxCountFromStore(ImageView img, TextView txt,
                                          String level) {
        int count = gameDataManager.getGameProgress().readPref(this, level);
        Log.e(level, count + "");
        if (count > 0) {
            img.setAlpha(1f);
        } else {
            img.setAlpha(0.3f);
        }
        txt.setText(count + "");

    }

    /**
     * Prices are checked against the current coins: x2 costs 1, x4 2, x6 3, ice 1, bomb 5.
     */
    private void buyX2Box(final ImageView v) {
        if (!buyingInProgress) {
            // With too few coins only the no-coin dialog shows; nothing is spent.
            if (coins < 1) {
                showNoCoinDialog();
                Log.e("Buy",
                        "No any more coin available for purchase.. click to purchase Multiplier....");
            } else {

                // Coins are taken and the boost added only when the purchase flight ends.
                animateBoxPurchase(x2BuyImg, x2BoostImg, x2BoostTxt,
                        "bx2", 22, 1, v);
            }
        }
    }

    private void buyX4Box(final ImageView v) {

        if (!buyingInProgress) {
            if (coins < 2) {
                showNoCoinDialog();
                Log.e("Buy",
                        "No any more coin available for purchase.. click to purchase Multiplier....");
            } else {

                animateBoxPurchase(x4BuyImg, x4BoostImg, x4BoostTxt,
                        "bx4", 44, 2, v);
            }
        }
    }

    /**
     * The x6 boost costs 3 coins.
     */
    private void buyX6Box(final ImageView v) {
        if (!buyingInProgress) {
            if (coins < 3) {
                showNoCoinDialog();
                Log.e("Buy",
                        "No any more coin available for purchase.. click to purchase Multiplier....");
            } else {

                animateBoxPurchase(x6BuyImg, x6BoostImg, x6BoostTxt,
                        "bx6", 66, 3, v);
            }
        }
    }

    /**
     * The ice boost costs 1 coin.
     */
    private void buyIceBox(final ImageView v) {
        if (!buyingInProgress) {
            if (coins < 1) {
                showNoCoinDialog();
                Log.e("Buy",
                        "No any more coin available for purchase.. click to purchase Multiplier....");
            } else {

                animateBoxPurchase(iceBuyImg, iceBoostImg, iceBoostTxt,
                        "b9", 9, 1, v);
            }
        }
    }

    /**
     * The bomb costs 5 coins.
     */
    private void buyBombBox(final ImageView v) {
        if (!buyingInProgress) {
            if (coins < 5) {
                showNoCoinDialog();
                Log.e("Buy",
                        "No any more coin available for purchase.. click to purchase Multiplier....");
            } else {
                animateBoxPurchase(bombBuyImg, bombBoostImg, bombBoostTxt,
                        "b10", 10, 5, v);
            }
        }
    }

    /**
     * Tells the player there are not enough coins; the sound plays on each call, even while the
     * dialog is up.
     */
    private void showNoCoinDialog() {
        gameDataManager.getSoundPlayer().playSound(7);
        if (noCoinDialog == null || !noCoinDialog.isShowing()) {
            noCoinDialog = new Dialog(GameScreen.this, R.style.SlideAnimLeftRight);
            noCoinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            noCoinDialog.setContentView(R.layout.dialog_no_coin);
            noCoinDialog.setCanceledOnTouchOutside(false);
            noCoinDialog.setCancelable(false);
            noCoinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            noCoinDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            TextView levelNumTxt = (TextView) noCoinDialog.findViewById(R.id.levelNumTxt);
            levelNumTxt.setTypeface(gameTypeface);
            levelNumTxt.setShadowLayer(10, 0, 0, getResources().getColor(R.color.popupTextShadow));
            levelNumTxt.setTextSize(textSizes.largeSize);

            TextView instText = (TextView) noCoinDialog.findViewById(R.id.instText);
            instText.setTypeface(gameTypeface);
            instText.setTextSize(textSizes.mediumPad);
            // The dialog dismisses itself three seconds after it opens.
            levelNumTxt.postDelayed(new Runnable() {

                @Override
                public void run() {
                    noCoinDialog.dismiss();
                }
            }, 3000);
            noCoinDialog.show();
        }

    }

    /**
     * Flies a bought box from its shop image to its boost icon in 300 ms. At the end price coins
     * are taken, the coin label updated and one boost added under level.
     */
    private void animateBoxPurchase(ImageView start, final ImageView destination,
                                    final TextView txt, String level, int boxResId, final int price,
                                    final ImageView buyBtn) {
        int[] array1 = new int[2];
        start.getLocationInWindow(array1);
        int z = ((start.getWidth()) / 4);
        int h = array1[0] + z;
        int v2 = array1[1] - z;
        final String levelNum = level;
        int array2[] = new int[2];
        destination.getLocationInWindow(array2);
        final ImageView box = new ImageView(this);
        Pair<Integer, Integer> boxPair = new Pair<Integer, Integer>(boxResId, 0);
        box.setImageBitmap(bitmapCache.getBitmap(boxPair));
        fakeBoxLayout.addView(box);

        Animation an = new TranslateAnimation(h, array2[0], v2, array2[1]);
        an.setDuration(300);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // buyingInProgress is set once the flight starts and blocks other purchases until
                // it ends.
                buyBtn.setImageResource(R.drawable.buy_select);
                buyingInProgress = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                box.clearAnimation();
                fakeBoxLayout.removeAllViews();
                // Coins are taken only when the flight ends.
                addCoins(-price);
                updateCoinLabel();
                addBoxCount(destination, txt, 1, levelNum);
                // The buy button returns to its normal image once the box is credited.
                buyingInProgress = false;
                buyBtn.setImageResource(R.drawable.buy);
            }
        });
        box.startAnimation(an);
    }

    // Counts the progress bar down, then pushes the board up by one column step and restarts.
    private void startMoveUp() {

        int count = progressCounter;
        Log.e("initMoveUp", "initMoveUp Calling...");
        // Each round runs on a new thread; at zero it posts the push and a restart, which starts
        // the next round's thread.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop keeps sleeping while progressRunning is false, so stopProgress holds
                // the count without ending the thread; only progressStop or zero ends it.
                while (progressCounter > 0 && !progressStop) {
                    // One step per sleepTime while running: 100 steps at 300 ms each take 30 s.
                    if (progressRunning) {
                        progressCounter--;
                        // The bar is updated on the UI thread through uiHandler.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progressCounter);
                            }
                        });
                    }
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        // resetProgress interrupts the sleep, so this loop ends even when a new
                        // one clears progressStop before it wakes.
                        return;
                    }
                }
                // After resetProgress, progressRunning is false, so no push or restart follows.
                if (progressRunning) {
                    // The push runs on the UI thread, where the drop and blast animations
                    // also change the grid.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.daldevan.diamondballcrush.model.Tile[][] temp =
                                    gameDataManager.getGameProgress().pushTilesUp(ballGrid);
                            // pushTilesUp returning null means the grid could not be pushed up. The
                            // game-over callback is skipped when gameOver is already set.
                            if (temp != null) {
                                ballGrid = temp;
                                gameDataManager.getSoundPlayer().playSound(10);
                                Log.e("Column Up", "Column Up...");
                            } else if (!gameOver) {
                                gameListener.onGameOver();
                            }
                        }
                    });
                    // Posted after the push runnable, so the restart runs after the push.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            progressCounter = 100;
                            startMoveUp();
                            Log.e("move Up", "move Up starting...");

                        }
                    });
                }

            }
        });
        progressThread = t;
        t.start();
    }

    /**
     * Lets the count-down advance and keeps its loop alive.
     */
    private void startProgress() {
        progressRunning = true;
        progressStop = false;
    }

    /**
     * Holds the count-down at its current step without ending the thread.
     */
    private void stopProgress() {
        progressRunning = false;
        progressStop = false;
    }

    /**
     * Ends the count-down: the loop stops and the bar is refilled to 100 for the next round.
     */
    private void resetProgress() {
        progressRunning = false;
        progressCounter = 100;
        progressStop = true;
        // Interrupting wakes the thread from its sleep so it exits at once.
        if (progressThread != null)
            progressThread.interrupt();
    }

    /**
     * Back closes the innermost layer first: the coin panel, then the shop, else it opens the
     * pause dialog when no dialog is up.
     */
    @Override
    public void onBackPressed() {
        // With the coin panel open, back returns to the box list.
        if (buyPanelOpen) {
            hideBuyPanel();
        } else if (shopOpen) {
            hideHintLayout();
            if (pendingLevelComplete) {
                showLevelCompleteDialog();
                pendingLevelComplete = false;
            }
        } else if (!isDialogShowing()) {
            // With no dialog up, back pauses the game.
            showPauseDialog();
        }
    }

    /**
     * Pause used by the pause dialog: hides the ball, holds the count-down, pauses music; the ball
     * position is not saved.
     */
    private void pauseGame() {

        boardView.hideBall();
        paused = true;
        stopProgress();
        notifyScreenPause();
    }

    /**
     * Undoes pauseGame.
     */
    private void resumeGame() {
        boardView.showBall();
        paused = false;
        startProgress();
        notifyScreenResume();

    }

    /**
     * Serves a ball deferred while the score count was running.
     */
    private void resumePendingBall() {
        if (newBallPending) {
            spawnNewBall();
            newBallPending = false;
        }
    }

    /**
     * Target levels read like "120/500", others just "120".
     */
    private void updateScoreText(int value) {
        if (levelConfig.isTargetMode())
            scoreTxt.setText(value + "/" + levelConfig.getTargetScore());
        else
            scoreTxt.setText(value + "");
    }

    /**
     * Pause used by onPause. It saves the ball position for resumeBoard, and does nothing while a
     * tracked dialog is up.
     */
    private void pauseBoard() {

        if (!isDialogShowing()) {
            Log.e("gamePause", "gamePause changed..");
            paused = true;
            stopProgress();
            boardView.hideBall();
            // The position is kept in MoveHolder so resumeBoard can restore it.
            com.daldevan.diamondballcrush.model.MoveHolder.pausedBallXY = boardView.getBallXY();
        }

    }

    /**
     * Resume used by onResume; it restores the saved position before showing the ball, and does
     * nothing while a tracked dialog is up.
     */
    private void resumeBoard() {
        if (!isDialogShowing()) {
            paused = false;
            startProgress();
            boardView.setBallXY(com.daldevan.diamondballcrush.model.MoveHolder.pausedBallXY);
            boardView.showBall();
            Log.e("onResume", "ballStatuses changed..");
        }
    }

    /**
     * True when the game-over, level-complete, instructions or pause dialog is showing; the win
     * and no-coin dialogs are not tested.
     */
    private boolean isDialogShowing() {
        return ((gameOverDialog != null && gameOverDialog.isShowing())
                || (levelCompleteDialog != null && levelCompleteDialog.isShowing())
                || (instructionsDialog != null && instructionsDialog.isShowing()) || (pauseDialog != null && pauseDialog
                .isShowing()));
    }

    /**
     * Music pauses, the phone receiver is removed and the board is paused when the activity leaves
     * the foreground.
     */
    @Override
    protected void onPause() {
        notifyScreenPause();
        // Registered in onResume, so each pause unregisters a registered receiver.
        unregisterReceiver(phoneStateReceiver);
        Log.e("", "");
        pauseBoard();
        super.onPause();
    }

    /**
     * Music resumes and the phone receiver is registered again; the board resumes only if
     * pauseBoard paused it.
     */
    @Override
    protected void onResume() {
        notifyScreenResume();
        registerReceiver(phoneStateReceiver, intentFilter);
        super.onResume();
        // paused stays false when pauseBoard skipped because a dialog was up; the dialog's own
        // buttons resume play then.
        if (paused)
            resumeBoard();

    }


    /**
     * Reads the stored total across levels for the header.
     */
    public void loadTotalScore() {
        totalScore = gameDataManager.getGameProgress().getScore();
    }

    /**
     * Called by every layout build. targetReached is left alone.
     */
    private void resetFlags() {
        lastShownScore = 0;
        gameWinFlag = false;
        gameOver = false;
        paused = false;
        startFlag = true;
        gameStarted = false;
        levelEnding = false;
        releaseDone = false;
        pendingFlag = false;
        coinAnimPending = false;
        ballIsBomb = false;
        inputBusy = false;
        shopOpen = false;
        dropAnimPending = false;
        coinAnimPending = false;
        newBallPending = false;
    }

    /**
     * Sound hooks for music track 1 across the activity's life.
     */
    private void notifyScreenCreated() {
        gameDataManager.getSoundPlayer().playMusic(1);
    }

    /**
     * Used by onPause, pauseGame and openBuyScreen.
     */
    private void notifyScreenPause() {
        gameDataManager.getSoundPlayer().pauseSound(1);
    }

    private void notifyScreenResume() {
        gameDataManager.getSoundPlayer().resumeSound(1);
    }

    private void notifyScreenDestroy() {
        gameDataManager.getSoundPlayer().stopSound(1);
    }


    /**
     * Counts the header score up to levelScore in small steps, one every 20 ms. It first queues
     * checkDrops, and at the end shows the exact score and serves any deferred ball.
     */
    class ScoreCountThread extends Thread {
        /**
         * Read by the UI runnables when they run, so a label update may show a later step than the
         * one just posted.
         */
        int displayedScore = 0;

        public void run() {
            try {
                // checkDrops is queued first, while this thread is alive. Any new ball it wants
                // is therefore deferred through newBallPending and released by resumePendingBall
                // at the end of the count.
                GameScreen.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        checkDrops();
                    }
                });
                // The step size depends on the gain: a gain of 80 is above 50, so it counts by 3
                // and takes 27 steps, about 540 ms; a gain of 1200 counts by 100 in 12 steps.
                int scoreDiff = levelScore - lastShownScore;
                displayedScore = lastShownScore;
                // lastShownScore is moved to the target at once, so a later count starts from
                // here.
                lastShownScore = levelScore;
                // Each pass sleeps, posts the label, then steps.
                while (displayedScore < levelScore) {
                    Thread.sleep(20);
                    GameScreen.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            updateScoreText(displayedScore);

                        }
                    });
                    // Larger gains take larger steps, keeping a count to a few dozen steps.
                    if (scoreDiff > 10000) {
                        displayedScore += 1000;
                    } else if (scoreDiff > 5000) {
                        displayedScore += 500;
                    } else if (scoreDiff > 1000) {
                        displayedScore += 100;
                    } else if (scoreDiff > 500) {
                        displayedScore += 50;
                    } else if (scoreDiff > 100) {
                        displayedScore += 8;
                    } else if (scoreDiff > 50) {
                        displayedScore += 3;
                    } else {
                        displayedScore += 1;
                    }
                    // The last step is clamped so the count never passes levelScore.
                    if (displayedScore > levelScore) {
                        displayedScore = levelScore;
                    }
                }
                // The final post shows the exact score and then serves any ball deferred during
                // the count.
                GameScreen.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        updateScoreText(levelScore);
                        // resumePendingBall runs here, after the count, so the deferred new ball
                        // appears only then.
                        resumePendingBall();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
