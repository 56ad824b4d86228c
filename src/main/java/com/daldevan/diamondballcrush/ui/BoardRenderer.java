/*
 * Draws every filled tile's bitmap at the tile's x and y, with y moved down by yOffset. Coin tiles
 * (-1) are rotated about their centre by the rotation value that BoardMatcher shares. Each call
 * adds 2 degrees to that value, so coins spin from frame to frame.
 */
package com.daldevan.diamondballcrush.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Pair;

import com.daldevan.diamondballcrush.model.Tile;

public class BoardRenderer {
	Renderer activity;

	public BoardRenderer(Context a_activity) {
		// The cast needs the given context to implement Renderer, or construction throws
		// ClassCastException.
		activity = (Renderer)a_activity;
	}

	public void drawTiles(Canvas canvas, Tile[][] a_tiles, int yOffset) {

		// The check runs before drawing, so a value of 362 is drawn as 0.
		if (BoardMatcher.rotation > 360) {
			BoardMatcher.rotation = 0;
		}
		for (int row = 0; row < BoardMatcher.rows; row++) {
			for (int column = BoardMatcher.columns - 1; column >= 0; column--) {
				int xPos = a_tiles[row][column].getX();
				int yPos = a_tiles[row][column].getY();
				yPos = yPos + yOffset;
				if (a_tiles[row][column].isFilled()) {
					Pair<Integer, Integer> drawBallPair = new Pair<Integer, Integer>(a_tiles[row][column].getBallType(), a_tiles[row][column].getFactor());
					 Bitmap ball = activity.getBallBitmap(drawBallPair);
					if (a_tiles[row][column].getBallType() == - 1) {

						Matrix matrix = new Matrix();
						// Rotating about the bitmap centre before translating keeps the coin
						// spinning in place inside its cell.
						matrix.postRotate(BoardMatcher.rotation, ball.getWidth() / 2, ball.getHeight() / 2);
						matrix.postTranslate(xPos, yPos);

						canvas.drawBitmap(ball, matrix, null);

					} else {
						canvas.drawBitmap(ball, xPos, yPos, null);
					}

				}
			}
		}
		BoardMatcher.rotation = BoardMatcher.rotation + 2;
	}
}
