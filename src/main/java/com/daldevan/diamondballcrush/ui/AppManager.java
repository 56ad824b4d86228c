/*
 * Keeps one shared AppManager that creates the ScreenSizer, PreferenceStore, GameProgress and
 * SoundPlayer lazily, each on first request, and reuses them afterwards. The constructor stores
 * the activity first, because the getters and loaders read it. It then loads the best score,
 * registers the sounds, and loads coins and score.
 */
package com.daldevan.diamondballcrush.ui;

import android.app.Activity;

import com.daldevan.diamondballcrush.R;

public class AppManager {
    public static AppManager instance;
    ScreenSizer screenSizer;
    PreferenceStore preferenceStore;
    GameProgress gameProgress;
    private SoundPlayer soundPlayer;
    public Activity activity;



    /**
     * The activity is used only when no instance exists yet; later calls return the stored
     * instance even if they pass a different activity.
     */
    public static  AppManager getInstance(Activity appActivity){
        if(instance==null){
            instance =new AppManager(appActivity);
        }

        return instance;
    }

    /**
     * The constructor is public, so calling it directly makes an instance separate from the one
     * getInstance stores.
     */
    public AppManager(Activity appActivity){
        activity = appActivity;

        getGameProgress().loadBestScore(activity);
        loadSounds(activity);
        getGameProgress().loadCoins(activity);
        getGameProgress().loadScore(activity);
    }


    public SoundPlayer getSoundPlayer(){
        if(soundPlayer==null){
            soundPlayer=new SoundPlayer();
        }
        return soundPlayer;
    }

    /**
     * initialize must run before registration because it creates the map that registerSound writes
     * to; playSound and playMusic look up these ids, and disableMusic stops id 1, mapped here to
     * bg_music.
     */
    public void loadSounds(Activity activity){
        SoundPlayer player = getSoundPlayer();
        player.initialize(activity);
        player.registerSound(1, R.raw.bg_music);
        player.registerSound(2, R.raw.click1);
        player.registerSound(3, R.raw.ball_down_test);
        player.registerSound(4, R.raw.ball_blast_main);
        player.registerSound(5, R.raw.score_plus);
        player.registerSound(6, R.raw.coin_release);
        player.registerSound(7, R.raw.game_over_tone);
        player.registerSound(8, R.raw.instruction);
        player.registerSound(9, R.raw.win);
        player.registerSound(10, R.raw.ball_up);

    }

    /**
     * ScreenSizer computes all its sizes in its constructor from this activity.
     */
    public ScreenSizer getScreenSizer() {
        if(screenSizer==null){
            screenSizer=new ScreenSizer(this,activity);
        }
        return screenSizer;
    }

    public PreferenceStore getPreferenceStore() {
        if(preferenceStore==null){
            preferenceStore=new PreferenceStore(this);
        }
        return preferenceStore;
    }

    public GameProgress getGameProgress() {
        if(gameProgress==null){
            gameProgress=new GameProgress(this);
        }
        return gameProgress;
    }
}
