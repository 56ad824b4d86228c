/*
 * Static helpers read and write one SharedPreferences file named after the package, with null for
 * a missing string and 0 for a missing int. Each write uses commit, which writes synchronously.
 * Instances also cache two status strings. "LEVELS" holds one '0' or '1' per level, and "game_box"
 * is a comma list with one entry per box. Each cache is loaded on its first change, and the whole
 * string is saved again on every change.
 */
package com.daldevan.diamondballcrush.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferenceStore {


	String levelStatus;
	String boxStatus;
	AppManager manager;

	public PreferenceStore(AppManager a_manager)
	{
		manager = a_manager;
	}

	public void unlockLevel(Activity activity,int level)
	{
		if (levelStatus == null)
		{
			levelStatus = getLevelStatus(activity);
		}
		char[] statusArray = levelStatus.toCharArray();
		// level is 1-based, so level 200 sets index 199. A level above the string length throws.
		statusArray[level-1] = '1';
		levelStatus = new String(statusArray);
		putString(activity,"LEVELS",levelStatus);
	}

	public void setBoxStatus(Activity activity,String status, int itemCount, int position)
	{
		if (boxStatus == null)
		{
			// itemCount is used only when nothing is saved yet. A saved list with fewer than
			// position+1 entries throws.
			boxStatus = getBoxStatus(activity,itemCount);
		}
		String[] statusArray = boxStatus.split(",");
		statusArray[position] = status;
		StringBuilder sb = new StringBuilder();
		int index =0;
		// The entries are joined again with commas and no trailing comma, for example "00,01,00".
		for(String s:statusArray){
			if(index>= statusArray.length-1){
				sb.append(s);
			}else{
				sb.append(s+",");
			}
			index++;
		}
		boxStatus = sb.toString();
		putString(activity,"game_box",boxStatus);
	}

	public  String getLevelStatus(Activity activity)
	{

		Log.e("getLevelString","getLevelString called");
		levelStatus = PreferenceStore.getString(activity, "LEVELS");
		if(levelStatus ==null){
			// "1" plus 199 zeros makes 200 characters, with only level 1 unlocked.
			levelStatus = "1";
			for(int i =1;i<200;i++){
				levelStatus = levelStatus+"0";
			}
			PreferenceStore.putString(activity, "LEVELS", levelStatus);
		}
		return levelStatus;

	}

	public  String getBoxStatus(Activity activity,int count)
	{

		Log.e("getBoxStatusStr","getBoxStatusStr called");
		boxStatus = PreferenceStore.getString(activity, "game_box");
		if(boxStatus ==null){
			// A count of 3 gives "00,00,00". A count of 0 or less still gives one "00".
			boxStatus = "00";
			for(int i =1;i<count;i++){
				boxStatus = boxStatus+",00";
			}
			PreferenceStore.putString(activity, "game_box", boxStatus);
		}
		return boxStatus;

	}


	public static void putString(Context context, String key, String value)
	{
		// Every key, including the numeric level keys used for best scores, shares this single
		// file.
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void putInt(Context context, String key, int value)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static String getString(Context context, String key)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		return pref.getString(key, null);
	}

	public static int getInt(Context context, String key)
	{
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
		return pref.getInt(key, 0);
	}


}
