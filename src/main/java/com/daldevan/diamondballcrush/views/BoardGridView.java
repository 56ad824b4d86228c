package com.daldevan.diamondballcrush.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.daldevan.diamondballcrush.model.Tile;
import com.daldevan.diamondballcrush.ui.Renderer;

/**
 * Draws the holder grid and, unless frozen, rebuilds a fresh Tile for every cell on each draw and
 * passes them to Renderer.onBoardBuilt.
 */
public class BoardGridView extends View {
     Tile[][] ballStatuses;
     boolean drawn= false;
     boolean sized = false;
     boolean frozen = false;
    private int numHolders;
    private int numLayers;
    private Paint bgPaint = new Paint();
    private Paint cellPaint = new Paint();
    private Paint linePaint = new Paint();
    private int cellHeight;
    private int cellWidth;
    private boolean[][] occupied;
    Context context;
    Renderer game;
    public BoardGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setColor(0x883C3B3B);
        cellPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cellPaint.setColor(0x880799AB);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(0x44000000);
        this.context=context;
        game=(Renderer)this.context;
    }

    /**
     * Both constructors set game, which onDraw needs whenever the grid is not frozen.
     */
    public BoardGridView(Context context) {
        this(context, null);
        this.context=context;
    }

    public void setNumColumns(int numHolders) {
        this.numHolders = numHolders;
        rebuildGrid();

    }
    public void setNumRows(int numLayers) {
        this.numLayers = numLayers;
        rebuildGrid();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuildGrid();
    }

    private void rebuildGrid() {

        // Nothing is built until both counts are set; the setters may be called in either order.
        if(numHolders < 1 || numLayers < 1){
            return;
        }
        // Integer division leaves spare pixels at the right and bottom; e.g. width 500 with 3
        // holders gives cells 166 wide and 2 spare pixels.
        cellWidth=this.getWidth()/numHolders;
        cellHeight=this.getHeight()/numLayers;
        occupied = new boolean[numHolders][numLayers];
        // While frozen the existing Tiles are kept, so after a resize they hold pixel positions
        // from the old size.
        if(!frozen) {
            ballStatuses = new Tile[numHolders][numLayers];
        }
        sized = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Log.e("onDraw","Grid onDraw called..........");
        if (numHolders == 0 || numLayers == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        boolean pattern = false;
        for ( int col = 0; col < numHolders; col++ ) {
            if( pattern == true ){
                pattern = false;
            }
            else{
                pattern = true;
            }
            for ( int row = 0; row < numLayers; row++ ) {
                // Every unfrozen draw resets each cell to empty with factor 0, so placed balls
                // survive only while the grid is frozen.
                if(!frozen){ //Rebuild the cell details unless the grid is frozen
                    ballStatuses[col][row]=new Tile();
                    ballStatuses[col][row].setX(col*cellWidth);
                    ballStatuses[col][row].setY(row*cellHeight);
                    ballStatuses[col][row].setHolder(col);//Holder index number
                    ballStatuses[col][row].setLayer(row);//Layer index number
                    ballStatuses[col][row].setCellWidth(cellWidth);//Cell Dimension(width of cell)
                    ballStatuses[col][row].setCellHeight(cellHeight);//Cell Dimension(height of cell)
                    ballStatuses[col][row].setBallType(0);//Ball type
                    ballStatuses[col][row].setFilled(false);//Holds a ball
                    ballStatuses[col][row].setFactor(0);//Ball factor
                }
                //Alternating cell pattern, both cells use the same paint
                if(pattern){
                    pattern = false;
                    canvas.drawRect(
                            col*cellWidth, row*cellHeight,
                            (col+1)*cellWidth, (row+1)*cellHeight,
                            cellPaint);
                }
                else{
                    pattern = true;
                    canvas.drawRect(col*cellWidth, row*cellHeight,
                            (col+1)*cellWidth, (row+1)*cellHeight,
                            cellPaint);
                }
            }
        }
        // Draw the top border and the vertical and horizontal grid lines
        canvas.drawLine(0, 0, width, 0, linePaint);
        for (int i = 1; i < numHolders; i++){//Draw Vertical Holder Divisions
            canvas.drawLine((i*cellWidth), 0, (i*cellWidth), height, linePaint);
        }
        for (int i = 1; i < numLayers; i++){//Draw Horizontal Row Divisions
            canvas.drawLine(0, (i*cellHeight), width, (i*cellHeight), linePaint);
        }
        if(!frozen){
            game.onBoardBuilt(ballStatuses);
        }

        if(!drawn){
            drawn=true;
        }
    }

    public void lockGrid(){
        frozen=true;
    }
    public void unlockGrid(){
        frozen=false;
    }

    /**
     * Returns the live array, not a copy; it is null until rebuildGrid has run with both counts
     * set.
     */
    public Tile[][] getBallStatuses(){
        return ballStatuses;
    }


}
