/*
 * Runs the game's main menu screen, which first plays an intro animation and then routes taps to
 * the level screen, a settings dialog, a social page or the online leaderboard. onCreate hides the
 * real menu views and, half a second later, starts a chain in which a temporary image flies from a
 * computed start point to each real view's window position, and the real view is revealed only
 * when that flight ends. Each step starts the next from its onAnimationEnd, so the order is left
 * ball, right ball, center ball, title, play button, then the three icons together. The settings
 * dialog reads and toggles sound and music through the shared AppManager sound player.
 */
package com.daldevan.diamondballcrush;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.adsdk.AdDistribution;
import com.google.android.gms.games.Games;
import com.daldevan.diamondballcrush.games.BaseGamesActivity;
import com.daldevan.diamondballcrush.ui.AppManager;
import com.daldevan.diamondballcrush.ui.BoardMatcher;
import com.daldevan.diamondballcrush.views.SquareImageViewH;

public class GameMenu extends BaseGamesActivity implements OnClickListener {

    /**
     * Real menu controls; they stay invisible until their fly-in animation ends, and all four
     * route clicks to this activity's onClick.
     */
    SquareImageViewH playButton, settingIcon, leaderboardIcon, fbIcon;
    AppManager appManager;
    ImageView titleImage;
    /**
     * fakeLayout and fakeIconLayout hold the moving ImageViews used by the intro; their children
     * are fetched by index (0 to 2 in each), so the layout must keep at least three ImageView
     * children in that order.
     */
    RelativeLayout parentLayout, fakeIconLayout, fakeLayout, bottomLayout;
    Typeface typeface;
    Dialog settingDialog;

    SquareImageViewH ballLeft, ballCenter, ballRight;

    /**
     * Each field is a separate Animation instance; pulseAnimation and playZoomAnimation load the
     * same resource but do not share state.
     */
    Animation rotateLeftAnimation, rotateRightAnimation, playZoomAnimation, zoomCenterAnimation,
            pulseAnimation, zoomTestAnimation;

    /**
     * Created on the main thread in initViews, so the delayed intro task runs on the UI thread
     * where views may be touched.
     */
    private Handler handler;

    /**
     * setContentView must run before initViews, because every findViewById there needs the
     * inflated layout; the listeners are set last, once the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_menu);
        appManager = AppManager.getInstance(this);
        // Loaded once and reused for the three text labels in every settings dialog built later.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/ROCKEB.TTF");
        initViews();
        initAnimations();
        setClickListeners();
    }

    /**
     * Finds the views, loads the intro animations, hides the menu and schedules the intro chain.
     */
    private void initViews() {
        // Any exception from the ad SDK setup is swallowed, so the menu still builds if that call
        // fails.
        try {
            AdDistribution.initialize(this, "YOUR_APP_ID",
                    AdDistribution.StoreType.GOOGLE);
        } catch (Exception e) {

        }
        parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        fakeLayout = (RelativeLayout) findViewById(R.id.fakeLayout);
        fakeIconLayout = (RelativeLayout) findViewById(R.id.fakeIconLayout);

        bottomLayout = (RelativeLayout) findViewById(R.id.layoutBottom);
        playButton = (SquareImageViewH) findViewById(R.id.btnPlay);

        titleImage = (ImageView) findViewById(R.id.imgTitle);
        ballLeft = (SquareImageViewH) findViewById(R.id.ballLeft);
        ballCenter = (SquareImageViewH) findViewById(R.id.ballCenter);
        ballRight = (SquareImageViewH) findViewById(R.id.ballRight);

        settingIcon = (SquareImageViewH) findViewById(R.id.setingIcon);
        fbIcon = (SquareImageViewH) findViewById(R.id.fbIcon);
        leaderboardIcon = (SquareImageViewH) findViewById(R.id.lboardIcon);

        playZoomAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.zoomall);
        zoomTestAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.zoomtest);
        rotateLeftAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.rotate_l);
        rotateRightAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.rotate_r);
        zoomCenterAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.zoom_c);

        Log.e("getWidth: ", "Balle-left: - " + ballLeft.getWidth()
                + " BallRight :- " + ballRight.getWidth() + " BallCenter :- "
                + ballCenter.getWidth());

        // The handler is created here because the intro chain is posted on it a few lines below.
        handler = new Handler();

        // Views must be hidden before the chain starts, since each animation step reveals its real
        // view only when its fly-in ends.
        hideViews();

        // Sizes and window positions read before the first layout pass are zero, and every animate
        // method reads them, so the chain starts after 500 ms instead of immediately.
        handler.postDelayed(ballAnimationTask, 500);

        Log.e("getWidth: ", "Balle-left: - " + ballLeft.getWidth()
                + " BallRight :- " + ballRight.getWidth() + " BallCenter :- "
                + ballCenter.getWidth());

    }

    /**
     * Loads the animation used to pulse the instructions icon inside the settings dialog.
     */
    private void initAnimations() {
        pulseAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.zoomall);
    }

    /**
     * All four controls share this activity as listener; onClick tells them apart by view id.
     */
    private void setClickListeners() {
        playButton.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        fbIcon.setOnClickListener(this);
        leaderboardIcon.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * clearAnimation removes any running or finished animation on the animated views so that
     * INVISIBLE takes effect at once.
     */
    private void hideViews() {
        ballLeft.clearAnimation();
        ballLeft.setVisibility(View.INVISIBLE);
        ballCenter.clearAnimation();
        ballCenter.setVisibility(View.INVISIBLE);
        ballRight.clearAnimation();
        ballRight.setVisibility(View.INVISIBLE);
        playButton.clearAnimation();
        playButton.setVisibility(View.INVISIBLE);
        titleImage.setVisibility(View.INVISIBLE);
        settingIcon.setVisibility(View.INVISIBLE);
        leaderboardIcon.setVisibility(View.INVISIBLE);
        fbIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Every branch plays the same click sound before acting; a click from any other view does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == playButton.getId()) {
            appManager.getSoundPlayer().playSound(2);
            Intent playerSelectionIntent = new Intent(this, GameLevel.class);
            startActivity(playerSelectionIntent);
            // finish removes the menu, so pressing back on the level screen does not return here.
            finish();
        } else if (v.getId() == settingIcon.getId()) {
            appManager.getSoundPlayer().playSound(2);
            showSettingsDialog();
            Log.e("SettingIcon", "Clicked..");
        } else if (v.getId() == fbIcon.getId()) {
            appManager.getSoundPlayer().playSound(2);
            Log.e("onClick", "Fb Like Clicked....");
            openFacebookPage();

        } else if (v.getId() == leaderboardIcon.getId()) {
            appManager.getSoundPlayer().playSound(2);
            // The score passed in is the stored progress score from AppManager, submitted before
            // the board is shown.
            showLeaderboard(appManager.getGameProgress().getScore());
        }

    }

    /**
     * When signed in, submits the score and opens the leaderboard screen; otherwise only reconnect
     * is called, so that tap submits nothing.
     */
    public void showLeaderboard(int my_score) {
        Log.e("TotalScore ", my_score + "");
        try {
            if (isSignedIn()) {
                Games.Leaderboards.submitScore(getApiClient(),
                        getResources().getString(R.string.leaderboard_id),
                        my_score);
                // Request code 1000 tags the result that returns when the leaderboard screen
                // closes.
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
                        getApiClient(),
                        getResources().getString(R.string.leaderboard_id)),
                        1000);
            } else if (!(isSignedIn())) {
                reconnect();
            }

        } catch (Exception e) {
            // Any failure in submitting or opening is printed, so a tap never crashes the menu.
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh dialog on each open, so the sound and music icons always show the state
     * current at that moment.
     */
    private void showSettingsDialog() {
        // Skips the build while a dialog is already showing, so repeated taps cannot stack
        // dialogs.
        if (settingDialog == null || !settingDialog.isShowing()) {
            appManager.getSoundPlayer().playSound(8);
            settingDialog = new Dialog(this, R.style.SlideAnimLeftRight);
            settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            settingDialog.setContentView(R.layout.setting_dialog);
            // Touching outside the dialog does not close it; it closes through its icons or the
            // back key.
            settingDialog.setCanceledOnTouchOutside(false);
            settingDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            settingDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            final ImageView soundIcon = (ImageView) settingDialog
                    .findViewById(R.id.imgSound);
            final ImageView musicIcon = (ImageView) settingDialog
                    .findViewById(R.id.imgMusic);
            final ImageView instIcon = (ImageView) settingDialog
                    .findViewById(R.id.imgInst);
            // The instructions icon pulses each time the dialog opens.
            instIcon.startAnimation(pulseAnimation);

            final TextView sound = (TextView) settingDialog
                    .findViewById(R.id.txtSound);
            final TextView music = (TextView) settingDialog
                    .findViewById(R.id.txtMusic);
            final TextView instructions = (TextView) settingDialog
                    .findViewById(R.id.txtInst);
            instructions.setSingleLine();

            sound.setTypeface(typeface);
            music.setTypeface(typeface);
            instructions.setTypeface(typeface);

            // The states are 1 for on and -1 for off; any other value leaves the icon as in the
            // layout, and a tap on it then does nothing.
            final int soundState = (appManager.getSoundPlayer().getSoundEnabled());
            if (soundState == 1) {
                soundIcon.setImageResource(R.drawable.sound);// sound on
            } else if (soundState == -1) {
                soundIcon.setImageResource(R.drawable.sound_off);// sound OFF
            }
            final int musicState = (appManager.getSoundPlayer().getMusicEnabled());
            if (musicState == 1) {
                musicIcon.setImageResource(R.drawable.music);
            } else if (musicState == -1) {
                musicIcon.setImageResource(R.drawable.music_mute);
            }

            // The toggle uses the state captured when the dialog was built; the dialog then
            // closes, so the next open reads the new state.
            soundIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (soundState == 1) {
                        appManager.getSoundPlayer().disableSound();
                        soundIcon.setImageResource(R.drawable.sound_off);
                    } else if (soundState == -1) {
                        appManager.getSoundPlayer().enableSound();
                        soundIcon.setImageResource(R.drawable.sound);
                    }
                    // The 500 ms delay leaves the new icon visible briefly before the dialog
                    // closes.
                    soundIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            settingDialog.dismiss();
                        }
                    }, 500);
                    // The click sound is played after the sound setting changes, so it follows the
                    // new setting.
                    appManager.getSoundPlayer().playSound(2);
                }
            });
            // Works like the sound toggle: flips music from the captured state, swaps the icon and
            // closes the dialog after 500 ms.
            musicIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (musicState == 1) {
                        appManager.getSoundPlayer().disableMusic();
                        musicIcon.setImageResource(R.drawable.music_mute);
                    } else if (musicState == -1) {
                        appManager.getSoundPlayer().enableMusic();
                        musicIcon.setImageResource(R.drawable.music);
                    }
                    musicIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            settingDialog.dismiss();
                        }
                    }, 500);
                    appManager.getSoundPlayer().playSound(2);
                }
            });
            // Waits 200 ms, then closes the dialog and replaces the menu with the instructions
            // screen.
            instIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    instIcon.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            settingDialog.dismiss();
                            Intent toInstructions = new Intent(GameMenu.this,
                                    GameInstruction.class);
                            startActivity(toInstructions);
                            // finish removes the menu from the back stack, the same as when Play
                            // is pressed.
                            finish();
                        }
                    }, 200);
                    appManager.getSoundPlayer().playSound(2);
                }
            });
            settingDialog.show();
        }
    }

    // Starts the intro chain: left ball, right ball, center ball, title, play button, icons.
    private Runnable ballAnimationTask = new Runnable() {

        @Override
        public void run() {
            // First step of the chain; each later step is started from the previous step's
            // onAnimationEnd.
            animateLeftBall();

        }
    };

    /**
     * Flies a ball image from near the horizontal middle to the left ball's window position, then
     * reveals the real left ball and starts the right ball.
     */
    private void animateLeftBall() {
        int[] ballLeftLoc = new int[2];
        // getLocationInWindow fills the array with x at index 0 and y at index 1, in window
        // pixels.
        ballLeft.getLocationInWindow(ballLeftLoc);
        int ballSize = ballLeft.getHeight();
        int ballWidth = ballLeft.getWidth();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        LayoutParams params = new LayoutParams(ballWidth, ballSize);
        // The same child 0 carries all three balls one after another; this is only possible
        // because each ball's flight starts after the previous one ends.
        final ImageView ball = (ImageView) fakeLayout.getChildAt(0);
        ball.setLayoutParams(params);
        ball.setImageResource(R.drawable.ball_left);

        // TranslateAnimation takes fromX, toX, fromY, toY as pixel offsets from the moving view's
        // own position; with a 1080 px wide screen and a 200 px ball height, fromX is 540 - 100 =
        // 440, and the flight ends at the left ball's window x and y.
        Animation animation = new TranslateAnimation(screenWidth / 2
                - ballSize / 2, ballLeftLoc[0], 0, ballLeftLoc[1]);
        animation.setDuration(300);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ballLeft.setVisibility(View.VISIBLE);
                ballLeft.startAnimation(rotateLeftAnimation);
                // Clearing the image hides the moving copy, so only the real ball, now visible, is
                // seen.
                ball.setImageResource(0);
                animateRightBall();

            }
        });

        ball.startAnimation(animation);

    }

    /**
     * Same as the left ball, using the right ball's position and drawable; when it ends, it starts
     * the center ball.
     */
    private void animateRightBall() {

        int[] ballRightLoc = new int[2];
        ballRight.getLocationInWindow(ballRightLoc);
        int ballSize = ballRight.getHeight();
        int ballWidth = ballRight.getWidth();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        LayoutParams params = new LayoutParams(ballWidth, ballSize);
        // Reuses child 0, which the left ball emptied when its flight ended.
        final ImageView ball = (ImageView) fakeLayout.getChildAt(0);
        ball.setLayoutParams(params);
        ball.setImageResource(R.drawable.ball_right);

        Animation animation = new TranslateAnimation(screenWidth / 2
                - ballSize / 2, ballRightLoc[0], 0, ballRightLoc[1]);
        animation.setDuration(300);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ballRight.setVisibility(View.VISIBLE);
                ballRight.startAnimation(rotateRightAnimation);
                ball.setImageResource(0);
                animateCenterBall();

            }
        });

        ball.startAnimation(animation);

    }

    /**
     * Same flight for the center ball, which zooms instead of rotating; when it ends, it starts
     * the title.
     */
    private void animateCenterBall() {
        int[] ballCenterLoc = new int[2];
        ballCenter.getLocationInWindow(ballCenterLoc);
        int ballSize = ballCenter.getHeight();
        int ballWidth = ballCenter.getWidth();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        LayoutParams params = new LayoutParams(ballWidth, ballSize);
        final ImageView ball = (ImageView) fakeLayout.getChildAt(0);
        ball.setLayoutParams(params);
        ball.setImageResource(R.drawable.ball_middle);

        Animation animation = new TranslateAnimation(screenWidth / 2
                - ballSize / 2, ballCenterLoc[0], 0, ballCenterLoc[1]);
        animation.setDuration(300);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ballCenter.setVisibility(View.VISIBLE);
                ballCenter.startAnimation(zoomCenterAnimation);
                ball.setImageResource(0);
                animateTitle();

            }
        });

        ball.startAnimation(animation);

    }

    /**
     * Flies the settings icon from a point inside the play button to its place; this and the two
     * sibling icon methods all start from the same call in animatePlayButton.
     */
    private void animateSettingsIcon() {

        int[] startLoc = new int[2];
        playButton.getLocationInWindow(startLoc);
        int startSize = playButton.getWidth();
        // gap shifts the start point a quarter of the play button's width to the right; a 240 px
        // button gives 60 px.
        int gap = startSize / 4;
        int[] endLoc = new int[2];
        settingIcon.getLocationInWindow(endLoc);
        int endSize = settingIcon.getHeight();
        int endWidth = settingIcon.getWidth();

        LayoutParams params = new LayoutParams(endWidth, endSize);
        final ImageView settingIconImageView = (ImageView) fakeIconLayout
                .getChildAt(0);
        settingIconImageView.setLayoutParams(params);
        settingIconImageView.setImageResource(R.drawable.settings_icon);

        // The end y is lifted by a quarter of the icon's width; a 120 px icon ends 30 px above its
        // window y.
        Animation animation = new TranslateAnimation(startLoc[0] + gap,
                endLoc[0], startLoc[1], endLoc[1] - (endWidth / 4));
        animation.setDuration(300);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                settingIcon.setVisibility(View.VISIBLE);
                settingIconImageView.setImageResource(0);

            }
        });

        settingIconImageView.startAnimation(animation);
    }

    /**
     * Same flight as the settings icon, using child 1 and the leaderboard icon's position.
     */
    private void animateLeaderboardIcon() {

        int[] startLoc = new int[2];
        playButton.getLocationInWindow(startLoc);
        int startSize = playButton.getWidth();
        int gap = startSize / 4;
        int[] endLoc = new int[2];
        leaderboardIcon.getLocationInWindow(endLoc);
        int endSize = leaderboardIcon.getHeight();
        int endWidth = leaderboardIcon.getWidth();

        LayoutParams params = new LayoutParams(endWidth, endSize);
        final ImageView lBoardIcon = (ImageView) fakeIconLayout.getChildAt(1);
        lBoardIcon.setLayoutParams(params);
        lBoardIcon.setImageResource(R.drawable.leaderborad);

        Animation animation = new TranslateAnimation(startLoc[0] + gap,
                endLoc[0], startLoc[1], endLoc[1] - (endWidth / 4));
        animation.setDuration(300);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                leaderboardIcon.setVisibility(View.VISIBLE);
                lBoardIcon.setImageResource(0);

            }
        });

        lBoardIcon.startAnimation(animation);
    }

    /**
     * Same flight as the settings icon, using child 2 and the social icon's position.
     */
    private void animateFbIcon() {
        int[] startLoc = new int[2];
        playButton.getLocationInWindow(startLoc);
        int startSize = playButton.getWidth();
        int gap = startSize / 4;
        int[] endLoc = new int[2];
        fbIcon.getLocationInWindow(endLoc);
        int endSize = fbIcon.getHeight();
        int endWidth = fbIcon.getWidth();

        LayoutParams params = new LayoutParams(endWidth, endSize);
        final ImageView fIcon = (ImageView) fakeIconLayout.getChildAt(2);
        fIcon.setLayoutParams(params);
        fIcon.setImageResource(R.drawable.fb_icon);

        Animation animation = new TranslateAnimation(startLoc[0] + gap,
                endLoc[0], startLoc[1], endLoc[1] - (endWidth / 4));
        animation.setDuration(300);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fbIcon.setVisibility(View.VISIBLE);
                fIcon.setImageResource(0);

            }
        });

        fIcon.startAnimation(animation);
    }

    /**
     * Drops the title from above into its place, then reveals the real title and starts the play
     * button.
     */
    private void animateTitle() {
        int[] loc = new int[2];
        titleImage.getLocationInWindow(loc);
        int titleHeight = titleImage.getHeight();
        int titleWidth = titleImage.getWidth();

        DisplayMetrics mertrics = getResources().getDisplayMetrics();
        int screenWidth = mertrics.widthPixels;

        LayoutParams params = new LayoutParams(titleWidth, titleHeight);
        // Uses child 1 of fakeLayout, so it never shares a view with the balls, which use child 0.
        final ImageView ball = (ImageView) fakeLayout.getChildAt(1);
        ball.setLayoutParams(params);
        ball.setImageResource(R.drawable.title_icon);

        // x starts centered, with screen width 1080 and title width 600 giving 540 - 300 = 240,
        // and y starts at minus the title's height, so the image begins one full title height
        // above its own spot.
        Animation animation = new TranslateAnimation(
                (screenWidth / 2) - titleWidth / 2, loc[0], -titleHeight,
                loc[1]);

        animation.setDuration(200);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleImage.setVisibility(View.VISIBLE);
                ball.setImageResource(0);
                animatePlayButton();
            }
        });

        ball.startAnimation(animation);
    }

    /**
     * Slides the play button in from the left, then reveals and zooms the real button and launches
     * the three icon flights at once.
     */
    private void animatePlayButton() {
        int[] startLoc = new int[2];
        playButton.getLocationInWindow(startLoc);
        int startSize = playButton.getHeight();
        int startWidth = playButton.getWidth();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;

        LayoutParams params = new LayoutParams(startWidth, startSize);
        final ImageView ball = (ImageView) fakeLayout.getChildAt(2);
        ball.setLayoutParams(params);
        ball.setImageResource(R.drawable.play_icon);

        // x starts one button width to the left; y starts at half the screen height minus three
        // quarters of the width, so a 1920 px screen with a 240 px button gives 960 - 180 = 780,
        // and it ends a quarter width (60 px) above the button's window y.
        Animation animation = new TranslateAnimation(-startWidth, startLoc[0],
                (screenHeight / 2) - ((startWidth * 3) / 4), startLoc[1]
                        - (startWidth / 4));
        animation.setDuration(300);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playButton.setVisibility(View.VISIBLE);
                playButton.startAnimation(playZoomAnimation);
                ball.setImageResource(0);
                // The three icons start together, which works because they use three different
                // children of fakeIconLayout.
                animateSettingsIcon();
                animateLeaderboardIcon();
                animateFbIcon();

            }
        });

        ball.startAnimation(animation);
    }

    /**
     * Back first closes an open settings dialog; only when none is showing does it leave the menu.
     */
    @Override
    public void onBackPressed() {
        if (settingDialog != null && settingDialog.isShowing()) {

            Log.e("onBackPressed", "dialog_setting.dismiss");
            settingDialog.dismiss();
        } else {
            Log.e("onBackPressed", "onBackPressed");
            super.onBackPressed();
        }
    }

    /**
     * Sign-in results are ignored here; the leaderboard path checks isSignedIn itself on each tap.
     */
    @Override
    public void onSignInFailed() {

    }

    @Override
    public void onSignInSucceeded() {

    }

    /**
     * Opens the page in whatever app handles the link when a network is available; otherwise only
     * a toast is shown.
     */
    private void openFacebookPage() {
        if (BoardMatcher.isNetworkAvailable(GameMenu.this)) {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/ExampleStudioPage"));
            // setFlags replaces all flags with CLEAR_TOP, and the two URI permission flags are
            // then added on top.
            facebookIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            facebookIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(facebookIntent);
        } else {
            BoardMatcher.showNoNetworkToast(GameMenu.this);
        }
    }

}
