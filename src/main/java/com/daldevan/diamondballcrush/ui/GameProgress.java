package com.daldevan.diamondballcrush.ui;

import android.app.Activity;

import com.daldevan.diamondballcrush.model.Board;
import com.daldevan.diamondballcrush.model.Tile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * Keeps the player's level, coins, level best and total score, persisting them through
 * PreferenceStore. It also reads level rules and box lists from assets and fills boards.
 */
public class GameProgress {
	public int level =1;

	public int coins = 0;
	public int bestScore = 0;
	int score = 0;
	public int levelCount;
	public int extraCount =0;
	public String coinsKey = "coins";
	public String scoreKey = "SCORE";
	AppManager manager;

	public GameProgress(AppManager a_manager)
	{
		manager = a_manager;
	}

	public void loadCoins(Activity activity)
	{
		// The cached value wins. The stored value is read only while coins is 0. Coins are stored
		// as a string, and Integer.parseInt throws on anything that is not a number.
		if (coins == 0)
		{
			String c = PreferenceStore.getString(activity, coinsKey);
			if (c != null)
			{
				coins = Integer.parseInt(c);
			}
		}
	}

	public int loadBestScore(Activity activity)
	{
		// Best scores are keyed by the level number as text, so level 7 uses the key "7". A
		// missing key gives 0.
		bestScore = PreferenceStore.getInt(activity, Integer.toString(level));

		return bestScore;
	}

	public void loadScore(Activity activity)
	{
		if (score == 0)
		{
			score = PreferenceStore.getInt(activity, scoreKey);
		}
	}

	public int getScore()
	{
		return score;
	}

	public void setScore(int a_score,Activity activity)
	{
		score = a_score;

		PreferenceStore.putInt(activity, scoreKey, score);
	}

	public int readPref(Activity activity,String key){
		int val = PreferenceStore.getInt(activity,key);
		return val;
	}

	/**
	 * Reads, adds and writes back, then returns the new total. An absent key starts from 0.
	 */
	public int addPref(int value,String key,Activity activity){
		int val = PreferenceStore.getInt(activity, key);
		val = val + value;
		PreferenceStore.putInt(activity,key,val);
		return val;
	}

	public void setBestScore(int a_bestScore, Activity activity)
	{
		bestScore = a_bestScore;
		PreferenceStore.putInt(activity, Integer.toString(level), bestScore);
	}

	public int getCoins()
	{
		return coins;
	}

	public void setCoins(int a_coins, Activity activity)
	{
		coins = a_coins;
		PreferenceStore.putString(activity, coinsKey, coins + "");
	}

	public void advanceLevel(Activity activity)
	{
		// Level 200 is the last one. The LEVELS string that PreferenceStore creates has 200 flags.
		if (level < 200)
		{
			level++;
			manager.getPreferenceStore().unlockLevel(activity,level);
		}
	}

	/**
	 * Levels are separated by "||" and boardId is 1-based. Inside a level, "!!" separates pairs of
	 * the form "a,b": rows,speed; target flag,target score; coin type,coin count; timed
	 * flag,countdown time. Pairs after the fourth are parsed but ignored. Example:
	 * "10,10!!1,64!!0,0!!0,5" gives speed 10 and a target of 64. A parse error or an out-of-range id returns null. A missing file or
	 * no "||" returns a default Board.
	 */
	public  Board loadLevelRule(Activity activity , int boardId){

		 Board l_bRule=new Board();
		l_bRule.setLevel(boardId);
		String strRules = "";
		String[] levelRules = null;
		strRules = readRulesFile(activity);
		if (strRules != null)
		{
			// remove new lines from text
			strRules = strRules.replaceAll("\r\n", "");
			strRules = strRules.replaceAll("\n", "");

			StringBuffer rulesBuffer = new StringBuffer(strRules.trim()).append("\n");
			if (rulesBuffer.indexOf("||") != -1)
			{
				levelRules = rulesBuffer.toString().trim().split("\\|\\|");
				levelCount = levelRules.length;
				String currentLevelRule = "";

				try {
					currentLevelRule = levelRules[boardId-1];
					currentLevelRule= currentLevelRule.replaceAll(" ","");
					currentLevelRule = new StringBuilder(currentLevelRule).toString();
					String[] params= currentLevelRule.split("!!");

					for (int i=0; i< params.length; i++) {
						String[] item = params[i].split(",");
						int itemOne = Integer.parseInt(item[0]);
						int itemTwo = Integer.parseInt(item[1]);
						if(i== 0) {
							l_bRule.setRows(itemOne);
							l_bRule.setSpeed(itemTwo);
						}  else if(i== 1) {
							l_bRule.setTargetMode(itemOne==1);
							l_bRule.setTargetScore(itemTwo);
						}
						else if(i== 2) {
							l_bRule.setCoinType(itemOne);
							l_bRule.setCoinCount(itemTwo);

						}
						else if(i== 3) {
							l_bRule.setTimed(itemOne == 1);
							l_bRule.setCountdownTime(itemTwo);
						}

					}
				} catch (Exception ex) {
					l_bRule=null;
				}

			}
		}
		return 	l_bRule;

	}

	/**
	 * The same "||" split is applied to game_box.txt, trimmed like the level rules so the last
	 * element carries no "\n". Returns null when the file is missing or has no "||".
	 */
	public String[] loadBoxLines(Activity activity)
	{
		String strRules = "";
		String[] levelRules = null;
		strRules = readBoxFile(activity);
		if (strRules != null)
		{
			// remove new lines from text
			strRules = strRules.replaceAll("\r\n", "");
			strRules = strRules.replaceAll("\n", "");

			StringBuffer rulesBuffer = new StringBuffer(strRules.trim()).append("\n");
			if (rulesBuffer.indexOf("||") != -1)
			{
				levelRules = rulesBuffer.toString().trim().split("\\|\\|");
			}

		}
		return levelRules;

	}


	private String getRulesPath() {
		return "levels/level_rules.txt";
	}
	private String getBoxPath() {
		return "levels/game_box.txt";
	}

	/**
	 * Returns null when the asset cannot be opened or is empty. Line endings come back as "\n".
	 */
	public String readRulesFile(Activity activity)
	{

		InputStream is;

		String strPath = "";
		String strRulesText = null;

		try
		{
			strPath = getRulesPath();
			is = activity.getAssets().open(strPath);
			StringBuffer buf = new StringBuffer();
			if(is!=null)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String str;
				while ((str = reader.readLine()) != null)
				{
					buf.append(str + "\n");
				}
				if (buf.length() != 0)
				{
					strRulesText = buf.toString();
					reader.close();
				}


			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}

		return strRulesText;
	}

	public String readBoxFile(Activity activity)
	{
		InputStream is;

		String strPath = "";
		String strBoxText=null;
		try
		{
			strPath = getBoxPath();
			is = activity.getAssets().open(strPath);
			StringBuffer buf = new StringBuffer();
			if(is!=null)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String str;
				while ((str = reader.readLine()) != null)
				{
					buf.append(str + "\n");
				}
				if (buf.length() != 0)
				{
					strBoxText = buf.toString();
					reader.close();
				}
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		return strBoxText;
	}


	
	/**
	 * Each row gets 4 to 6 tiles at its right end. Each tile's value is chosen so that it
	 * completes no group of three. Then a coinCount of 1 or 2 places that many -1 coins of type
	 * coinType, and 3 or more places one coin of each type. A negative coinCount places none.
	 */
	public Tile[][] fillBoard(Tile[][] a_board,int coinCount, int coinType) {
		Tile[][] board = a_board;
		for (int row=0; row < BoardMatcher.rows; row++) {
			int filling = randomInRange(4, 6);
			int len = BoardMatcher.columns - filling;
			for (int column=BoardMatcher.columns-1; column >= len; column--) {
				BoardMatcher bm = new BoardMatcher();
				board[row][column].setFilled(true);
				fillCell(bm, row, column, board);
			}
			
		}
		if(coinCount!=0){
			if (coinCount>0 && coinCount<3){
				if(coinType==1){
					placeCoinsOneUnderTop(coinCount,board);
				}else if(coinType==2){
					placeCoinsTwoUnderTop(coinCount,board);
				}else if(coinType==3){
					placeCoinsAtBottom(coinCount,board);
				}
			}else if (coinCount>=3){
				placeMixedCoins(coinCount,board);
			}
		}
		
		return board;
	}//end method fillBoard()

	private void placeMixedCoins(int coinCount,Tile[][] board){
		placeCoinsOneUnderTop(1,board);
		placeCoinsTwoUnderTop(1,board);
		placeCoinsAtBottom(1,board);
	}
	
	/**
	 * In a random row, sets the tile one column right of the first filled tile to -1, or two
	 * columns right if that one already holds -1. A row with no filled tile gets nothing.
	 */
	public void placeCoinsOneUnderTop(int a_coinCount,Tile[][] a_board){
		int matchFound =0;
		if(a_coinCount!=0){
			for (int i=0;i<a_coinCount;i++){
				int rowIndex = randomInRange(0, BoardMatcher.rows-1);
				matchFound = 0;
			for (int columnIndex=0; columnIndex<BoardMatcher.columns; columnIndex++){
				if (matchFound == 0){

					if(a_board[rowIndex][columnIndex].isFilled()){
						if(a_board[rowIndex][columnIndex+1].getBallType()!=-1){
							a_board[rowIndex][columnIndex+1].setBallType(-1);
						}else{
							a_board[rowIndex][columnIndex+2].setBallType(-1);
						}
						matchFound = 1;
						break;
					}
				}else{
					break;
				}

			}
		}
		}
		
	}
	/**
	 * Works like placeCoinsOneUnderTop but uses offsets of two and three.
	 */
	public void placeCoinsTwoUnderTop(int a_coinCount,Tile[][] a_board){
		int matchFound =0;
		if(a_coinCount!=0){
			for (int i=0;i<a_coinCount;i++){
				int rowIndex = randomInRange(0, BoardMatcher.rows-1);
				matchFound = 0;
			for (int columnIndex=0; columnIndex<BoardMatcher.columns; columnIndex++){
				if (matchFound == 0){
					if(a_board[rowIndex][columnIndex].isFilled()){
						if(a_board[rowIndex][columnIndex+2].getBallType()!=-1){
							a_board[rowIndex][columnIndex+2].setBallType(-1);
						}else{
							a_board[rowIndex][columnIndex+3].setBallType(-1);
						}
						matchFound = 1;
						break;
					}
				}else{
					break;
				}
			}
		  }
		}
		
	}
	
	/**
	 * Uses the last column, or the second-to-last if the last already holds -1, and only when the
	 * last column's tile is filled.
	 */
	public void placeCoinsAtBottom(int a_coinCount,Tile[][] a_board){
		int matchFound =0;
		if(a_coinCount!=0){
			for (int i=0;i<a_coinCount;i++){
				int rowIndex = randomInRange(0, BoardMatcher.rows-1);
				matchFound = 0;
			for (int columnIndex=BoardMatcher.columns-1; columnIndex>=0; columnIndex--){
				if (matchFound == 0){
					if(a_board[rowIndex][BoardMatcher.columns-1].isFilled()){
						if(a_board[rowIndex][BoardMatcher.columns-1].getBallType()!=-1){
							a_board[rowIndex][BoardMatcher.columns-1].setBallType(-1);
						}else{
							a_board[rowIndex][BoardMatcher.columns-2].setBallType(-1);
						}
						matchFound = 1;
						break;
					}
				}else{
					break;
				}
			}
		}
		}
		
	}

	/**
	 * Returns null without changes when any row's leftmost tile is filled. Otherwise every
	 * filled tile moves one column left, and every row gets a new tile in its last column.
	 */
	public Tile[][] pushTilesUp(Tile[][] a_tiles) {
		Tile[][] board=null;
		for (int rowIndex = 0; rowIndex < BoardMatcher.rows; rowIndex++) {
			// if the first column of a row is filled there is no room to drop the pieces
			if (a_tiles[rowIndex][0].isFilled()) {
				return board;
			}
		}

		for (int rowIndex = 0; rowIndex < BoardMatcher.rows; rowIndex++) {
			for (int columnIndex = 0; columnIndex < BoardMatcher.columns; columnIndex++) {
				// Scanning left to right means a tile moved into columnIndex-1 has already been
				// passed, so each tile moves exactly once.
				if (a_tiles[rowIndex][columnIndex].isFilled()) {
					a_tiles[rowIndex][columnIndex].setFilled(false);
						a_tiles[rowIndex][columnIndex - 1].setFilled(true);
						a_tiles[rowIndex][columnIndex - 1].setBallType(a_tiles[rowIndex][columnIndex].getBallType());
						a_tiles[rowIndex][columnIndex - 1].setFactor(a_tiles[rowIndex][columnIndex].getFactor());

				}

			}
		}
		for (int rowIndex = 0; rowIndex < BoardMatcher.rows; rowIndex++) {
			int columnIndex = BoardMatcher.columns - 1;
			BoardMatcher bm = new BoardMatcher();
			a_tiles[rowIndex][columnIndex].setFilled(true);

			fillCell(bm, rowIndex, columnIndex, a_tiles);
		}

		return a_tiles;
	}

	/**
	 * Keeps drawing new random values until the tile no longer completes a group of three. The
	 * factor is reset to 0.
	 */
	public void fillCell(BoardMatcher bm, int row, int col, Tile[][] a_tiles) {
		a_tiles[row][col].setBallType(randomBallType());
		a_tiles[row][col].setFactor(0);


		if (bm.isMatchAt(row, col, a_tiles)){
			fillCell(bm, row, col, a_tiles);
		}
	}// end method fillCell()

	public static int randomInRange(int min, int max) {
		Random rand = new Random();
		// Both ends are inclusive, so (4, 6) yields 4, 5 or 6.
		return rand.nextInt((max - min) + 1) + min;
	}

	public static int randomBallType() {
		int ballType = 1 + new Random().nextInt(5);
		return ballType;
	}
}
