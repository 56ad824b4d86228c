package com.daldevan.diamondballcrush.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.daldevan.diamondballcrush.model.Animation2;
import com.daldevan.diamondballcrush.model.Bounds;
import com.daldevan.diamondballcrush.model.Particle;
import com.daldevan.diamondballcrush.model.Tile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Finds groups of three or more tiles that share the same positive ball type and are joined
 * up, down, left or right, clears them, and records each cleared tile in a Bounds. rows, columns
 * and rotation are static, so every instance, GameProgress and BoardRenderer share them.
 */
public class BoardMatcher {
	public static boolean enabled = false;
	int matchCount = 1;
	List<Bounds> removedBalls;
	public static int columns = 10;
	public static int rows = 10;
	Map<Pair<Integer, Integer>, Pair<Integer, Integer>> matchCells;
	Tile[][] board;
	public static float rotation = 0;
	String statusKey = "ballStatus";
	Map<String, String> replacements = createStringMap();
	Pair<List<Bounds>, Tile[][]> lastResult;
	boolean[][] visited;

	/**
	 * The type is always 1 to 5 inclusive, paired with 0.
	 */
	public static Pair<Integer, Integer> randomBallPair() {
		int ballType = 1 + new Random().nextInt(5);
		return new Pair<Integer, Integer>(ballType, 0);
	}

	/**
	 * With forBomb set, only the first filled tile of each row is looked at. In the first
	 * row where that tile holds a bomb (10), it and every later tile not holding -1 are cleared, and
	 * scanning stops. Otherwise every cell is run through clearMatchAt. The returned pair holds
	 * the same list and array objects that are kept in lastResult.
	 */
	public Pair<List<Bounds>, Tile[][]> collectRemovals(Tile[][] a_tiles, boolean forBomb) {

		removedBalls = new ArrayList<Bounds>();
		board = a_tiles;
		if (forBomb) {
			boolean bombDone = false;
			for (int row = 0; row < rows; row++) {
				if (bombDone) {
					break;
				}
				for (int column = 0; column < columns; column++) {
					if (a_tiles[row][column].isFilled()) {
						if (a_tiles[row][column].getBallType() == 10) {
							bombDone = true;
							for (int i = column; i < columns; i++) {
								if (a_tiles[row][i].getBallType() != -1) {
									// The snapshot is taken before the tile is reset below, so the
									// record keeps the old type and factor.
									Bounds removedBall = new Bounds();
									removedBall.setHolder(a_tiles[row][i].getHolder());
									removedBall.setLayer(a_tiles[row][i].getLayer());
									removedBall.setBallType(a_tiles[row][i].getBallType());
									removedBall.setFactor(a_tiles[row][i].getFactor());
									a_tiles[row][i].setFilled(false);
									a_tiles[row][i].setBallType(0);
									a_tiles[row][i].setFactor(0);
									removedBalls.add(removedBall);

								}
							}

						}
						break;
					}
				}
			}
		} else {
			// Cells cleared earlier in this pass hold 0, which countConnected rejects, so they
			// never form a group again.
			for (int row = 0; row < rows; row++) {
				for (int column = columns - 1; column >= 0; column--) {
					clearMatchAt(row, column);
				}
			}
		}

		lastResult = new Pair<List<Bounds>, Tile[][]>(removedBalls, a_tiles);
		return lastResult;
	}

	/**
	 * board must already be set by collectRemovals or isMatchAt. matchCells and visited are
	 * rebuilt on each call, so groups from earlier cells never carry over.
	 */
	public void clearMatchAt(int a_row, int a_column) {

		matchCells = new HashMap<Pair<Integer, Integer>, Pair<Integer, Integer>>();
		visited = new boolean[rows][columns];

		addCell(a_row, a_column);
		visited[a_row][a_column] = true;
		countConnected(board[a_row][a_column].getBallType(), a_row, a_column, visited);

		// Remove the cells when at least three of them are connected.
		if (matchCells.size() >= 3) {
			Log.e("MapSize", "" + matchCells.size());
			removeCells(matchCells);
		}
	}

	/**
	 * fillCell uses this to reject a fresh value. It returns true when the tile links to at least
	 * two other tiles of the same value. It also replaces board with a_tiles.
	 */
	public boolean isMatchAt(int a_row, int a_column, Tile[][] a_tiles) {

		matchCells = new HashMap<Pair<Integer, Integer>, Pair<Integer, Integer>>();
		visited = new boolean[rows][columns];
		board = a_tiles;
		addCell(a_row, a_column);
		visited[a_row][a_column] = true;
		countConnected(a_tiles[a_row][a_column].getBallType(), a_row, a_column, visited);

		return (matchCells.size() >= 3);
	}

	/*
	 * Searches cells around the given row/column to see if they're part of a triple match The position of the cell passed
	 * in should already have been added to the map.
	 */
	public int countConnected(int a_value, int a_row, int a_column, boolean[][] a_visited) {

		// Only positive values are ball types that can match
		if (a_value <= 0) {
			return matchCount;
		}

		// Check the tiles around the given row to see if they match.
		if (a_row - 1 >= 0 && a_value == board[a_row - 1][a_column].getBallType() && a_visited[a_row - 1][a_column] == false) {
			// Each cell is marked visited before the recursion goes into it, so no cell is entered
			// twice. On a board that is all one colour the depth reaches rows*columns, which is
			// 100.
			addCell(a_row - 1, a_column);
			a_visited[a_row - 1][a_column] = true;
			matchCount++;
			countConnected(a_value, a_row - 1, a_column, a_visited);
		}
		if (a_row + 1 < rows && a_value == board[a_row + 1][a_column].getBallType() &&
				a_visited[a_row + 1][a_column] == false) {
			addCell(a_row + 1, a_column);
			a_visited[a_row + 1][a_column] = true;
			matchCount++;
			countConnected(a_value, a_row + 1, a_column, a_visited);
		}
		if (a_column - 1 >= 0 && a_value == board[a_row][a_column - 1].getBallType() &&
				a_visited[a_row][a_column - 1] == false) {
			addCell(a_row, a_column - 1);
			a_visited[a_row][a_column - 1] = true;
			matchCount++;
			countConnected(a_value, a_row, a_column - 1, a_visited);
		}
		if (a_column + 1 < columns && a_value == board[a_row][a_column + 1].getBallType() &&
				a_visited[a_row][a_column + 1] == false) {
			addCell(a_row, a_column + 1);
			a_visited[a_row][a_column + 1] = true;
			matchCount++;
			countConnected(a_value, a_row, a_column + 1, a_visited);
		}

		// matchCount is a field that grows across calls. Callers here use matchCells.size()
		// instead.
		return matchCount;
	}

	// Adds a cell as part of a match
	public void addCell(int a_row, int a_column) {
		// The pair is both key and value, so the map works as a set and re-adding a cell has no
		// effect.
		Pair<Integer, Integer> cell = new Pair<Integer, Integer>(a_row, a_column);
		matchCells.put(cell, cell);
	}

	// remove balls cell which has been marked as part of a match in matchCells
	public void removeCells(Map<Pair<Integer, Integer>, Pair<Integer, Integer>> a_cells) {

		// HashMap iteration order is unspecified, so removedBalls is not in row order within a
		// group.
		for (Map.Entry<Pair<Integer, Integer>, Pair<Integer, Integer>> entry : a_cells.entrySet()) {

			int row = entry.getKey().first;
			int col = entry.getKey().second;

			Bounds removedBall = new Bounds();
			removedBall.setHolder(board[row][col].getHolder());
			removedBall.setLayer(board[row][col].getLayer());
			removedBall.setBallType(board[row][col].getBallType());
			removedBall.setFactor(board[row][col].getFactor());

			board[row][col].setFilled(false);
			board[row][col].setBallType(0);
			board[row][col].setFactor(0);

			removedBalls.add(removedBall);

		}


	}


	/**
	 * Each row is scanned right to left. The unbroken run of filled tiles at the right end is
	 * skipped. After the first empty tile, each filled tile yields an Animation2 whose drop count is
	 * the number of empty tiles to its right. Example: reading right to left, [filled, empty,
	 * empty, filled] gives the last tile drop count 2.
	 */
	public static List<Animation2> collectDrops(Tile[][] a_tiles) {

		List<Animation2> animations = new ArrayList<>();

		for (int rowIndex = 0; rowIndex < rows; rowIndex++) {

			boolean blankSpace = false;
			int dropCount = 0;

			for (int columnIndex = columns - 1; columnIndex >= 0; columnIndex--) {

				if (blankSpace) {
					if (a_tiles[rowIndex][columnIndex].isFilled()) {
						Tile filledBall = a_tiles[rowIndex][columnIndex];

						Animation2 ballAnimation = new Animation2();
						ballAnimation.setHolder(filledBall.getHolder());
						ballAnimation.setLayer(filledBall.getLayer());
						ballAnimation.setX(filledBall.getX());
						ballAnimation.setY(filledBall.getY());

						ballAnimation.setBallType(filledBall.getBallType());
						ballAnimation.setFactor(filledBall.getFactor());

						ballAnimation.setDropCount(dropCount);
						ballAnimation.setCellWidth(filledBall.getCellWidth());
						ballAnimation.setCellHeight(filledBall.getCellHeight());

						animations.add(ballAnimation);
					} else {
						if (columnIndex >= 0) {
							dropCount++;
						}
					}
				} else {
					if (!a_tiles[rowIndex][columnIndex].isFilled()) {
						blankSpace = true;
						dropCount++;
					}
				}
			}
		}
		return animations;
	}

	/**
	 * Only the first filled tile from the left in each row is inspected. A Particle is emitted
	 * only when that tile holds a coin (-1).
	 */
	public static List<Particle> collectReleasedCoins(Tile[][] a_tiles) {

		List<Particle> coins = new ArrayList<>();
		for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
			boolean blankSpace = false;


			for (int columnIndex = 0; columnIndex < columns; columnIndex++) {
				if (blankSpace) {
					break;
				} else {
					if (a_tiles[rowIndex][columnIndex].isFilled()) {
						blankSpace = true;
						if (a_tiles[rowIndex][columnIndex].getBallType() == -1) {
							Particle coin = new Particle();
							coin.setX(a_tiles[rowIndex][columnIndex].getX());
							coin.setY(a_tiles[rowIndex][columnIndex].getY());
							coin.setHolder(a_tiles[rowIndex][columnIndex].getHolder());
							coin.setLayer(a_tiles[rowIndex][columnIndex].getLayer());
							coin.setCellWidth(a_tiles[rowIndex][columnIndex].getCellWidth());
							coin.setCellHeight(a_tiles[rowIndex][columnIndex].getCellHeight());
							coin.setBallType(a_tiles[rowIndex][columnIndex].getBallType());

							coin.setFactor(a_tiles[rowIndex][columnIndex].getFactor());

							coins.add(coin);
						}
					}

				}

			}


		}
		return coins;
	}

	/**
	 * Returns true as soon as any filled tile holds a coin (-1).
	 */
	public static boolean hasCoinCell(Tile[][] a_tiles) {
		boolean hasCoin = false;

		for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
			for (int columnIndex = columns - 1; columnIndex >= 0; columnIndex--) {
				if (a_tiles[rowIndex][columnIndex].isFilled()) {
					if (a_tiles[rowIndex][columnIndex].getBallType() == -1) {
						return true;
					}
				}
			}
		}

		return hasCoin;
	}


	public Map<String, String> createStringMap() {

		Map<String, String> strMap = new HashMap<String, String>();
		strMap.put("a", "aa");
		strMap.put("b", "bb");
		strMap.put("c", "cc");
		strMap.put("d", "dd");

		return strMap;
	}

	/**
	 * Returns false when there is no active network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
	}

	public static void showNoNetworkToast(Context context) {
		Toast.makeText(context, "No network connection, try again", Toast.LENGTH_LONG).show();
	}

	/**
	 * Only 1, 20, 40 and so on in steps of 20 up to 180 have names. Any other number returns null.
	 */
	public static String getBoxName(int boxNo) {
		String boxName = null;
		if (boxNo == 1) {
			boxName = "Mini Box";
		} else if (boxNo == 20) {
			boxName = "Super Box";
		} else if (boxNo == 40) {
			boxName = "Star Box";
		} else if (boxNo == 60) {
			boxName = "Coin Box";
		} else if (boxNo == 80) {
			boxName = "MultiPlier Box";
		} else if (boxNo == 100) {
			boxName = "Galaxy Box";
		} else if (boxNo == 120) {
			boxName = "Fire Box";
		} else if (boxNo == 140) {
			boxName = "Golden Box";
		} else if (boxNo == 160) {
			boxName = "Mega Box";
		} else if (boxNo == 180) {
			boxName = "Super Coin";
		}
		return boxName;
	}
}
