/*
 * Plays game audio by integer id. registerSound maps each id to a raw resource; playSound makes a
 * one-shot MediaPlayer and playMusic a looping one, and both store it under its id so that stop,
 * pause and resume can find it. initialize must run first, since it creates the maps and reads the
 * saved switches. The switches are persisted in package-named SharedPreferences, where 1 means on
 * and -1 means off.
 */
package com.daldevan.diamondballcrush.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;

public class SoundPlayer {


    private HashMap<Integer,Integer> soundResIds;
    private HashMap<Integer,MediaPlayer> players;
    private HashMap<Integer,Integer> pausePositions;

    Activity activity;

    /**
     * Static, so all instances share the switches; they hold 0 only until initialize runs.
     */
    public static int soundEnabled=0;
    public static int musicEnabled=0;


    public void initialize(Activity activity){
        this.activity=activity;
        soundResIds=new HashMap<Integer,Integer>();
        players=new HashMap<Integer,MediaPlayer>();
        pausePositions=new HashMap<Integer,Integer>();
        // loadSetting returns 0 for a missing key, so a first launch turns sound on, while a saved
        // -1 keeps it off.
        soundEnabled=loadSetting(activity,"sound_key");
        if(soundEnabled==0){
            soundEnabled=1;
        }

        musicEnabled=loadSetting(activity,"music_key");
        if(musicEnabled==0){
            musicEnabled=1;
        }
    }



    public void registerSound(int id, int resId){
        soundResIds.put(id, resId);
    }

    public void playSound(int id) {

        if(soundEnabled==1) {
            Log.e("playSound", "Play Sound - " + id);

            // The id must be registered: an unknown id gives a null resource that fails on
            // unboxing. An earlier player under this id is stopped and released first.
            stopSound(id);
            MediaPlayer player = MediaPlayer.create(activity, soundResIds.get(id));
            player.start();
            players.put(id, player);
        }

    }
    /**
     * Acts only on a player that pauseSound paused; the position is removed afterwards, so a
     * second resume does nothing.
     */
    public void resumeSound(int id){
        if(players.containsKey(id)){
            if(pausePositions.containsKey(id)){
                players.get(id).seekTo(pausePositions.get(id));
                players.get(id).start();
                pausePositions.remove(id);
            }
        }
    }

    public void pauseSound(int id){
        if(players.containsKey(id)){
            if(players.get(id).isPlaying()){
                players.get(id).pause();
                // The position is read after pausing, so it records where playback stopped.
                pausePositions.put(id, players.get(id).getCurrentPosition());
            }
        }
    }

    public void playMusic(int id) {
        if(musicEnabled==1) {
            // Only id 1 is skipped when it already has a player; any other id gets a new looping
            // player stored under it on every call.
            if(id==1&&players.containsKey(id)){
                Log.e("playSound", "Background tone exist..");
            }else{
                Log.e("playSound", "Play Sound - " + id);
                MediaPlayer player = MediaPlayer.create(activity, soundResIds.get(id));
                player.start();
                player.setLooping(true);
                players.put(id, player);
            }
        }
    }

    /**
     * Removing the entry makes later pause and resume calls for this id do nothing until it is
     * played again.
     */
    public void stopSound(int id){
        if(players.containsKey(id)){
            players.get(id).setLooping(false);
            players.get(id).stop();
            players.get(id).release();
            players.remove(id);
        }
    }

    public int getSoundEnabled(){
        return soundEnabled;
    }

    public int getMusicEnabled(){
        return musicEnabled;
    }

    public void enableMusic(){
        musicEnabled=1;
        saveSetting(activity,"music_key",musicEnabled);
    }

    public void disableMusic(){
        // Off is saved as -1, not 0, because a stored 0 reads back as the default and initialize
        // turns it on.
        musicEnabled=-1;
        saveSetting(activity,"music_key",musicEnabled);
        stopSound(1);//BG music id is 1
    }

    public void enableSound(){
        soundEnabled=1;
        saveSetting(activity,"sound_key",soundEnabled);
    }

    public void disableSound(){
        soundEnabled=-1;
        saveSetting(activity,"sound_key",soundEnabled);
    }

    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public static void saveSetting(Context context,String key,int value){
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public static int loadSetting(Context context,String key){
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }


}
