package com.daldevan.diamondballcrush.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;

import com.daldevan.diamondballcrush.model.Tile;
import com.daldevan.diamondballcrush.ui.BoardMatcher;
import com.daldevan.diamondballcrush.ui.Renderer;

/**
 * A ball that moves sideways until dropped, then falls into a board holder; the hosting Context
 * must be a Renderer.
 */
public class BallImageView extends ImageView {
    private Context context;
    Bitmap image;
    Renderer game;
    /**
     * -1,-1 means not yet placed; the first moving frame puts the ball at 0,10.
     */
    int ballX=-1,ballY=-1;
    private Handler handler;
    /**
     * Milliseconds between redraws while the ball is moving.
     */
    private final int frameDelay=10;
    private float velocityX;
    private float velocityY;
    private float initialSpeed;
    Pair<Integer,Integer> ballPair;

    int bottomY;
    boolean dropped=false;
    boolean landed=false;
    boolean reachedBottom=false;

    private boolean clearing=false;

    boolean refreshing=false;
    private boolean running=false;

    int column;
    int stopX,stopY;

    boolean hidden=false;

     Pair<Integer,Integer> resultPos;

    public BallImageView(Context context, Pair<Integer,Integer> newBallPair,float speed) {
        super(context);
        this.context=context;
        handler=new Handler();
        // Throws ClassCastException unless the Context is a Renderer.
        game=(Renderer)context;
        ballPair=newBallPair;
        initialSpeed=speed;
        image=game.getBallBitmap(newBallPair);
        running=false;
        velocityX = initialSpeed;
        velocityY = 0.0f;

    }

    /**
     * Unlike startBall, this also moves the ball back to -1,-1, restores sideways velocity and
     * loads the bitmap for the new ball pair.
     */
    public void resetBall(Pair<Integer,Integer> newBallPair){
        ballX=-1;
        ballY=-1;
        velocityX = initialSpeed;
        velocityY = 0.0f;
        dropped=false;
        landed=false;
        reachedBottom=false;
        ballPair=newBallPair;
        image=game.getBallBitmap(newBallPair);
        running=true;
        clearing=false;
        refreshing=false;
        hidden=false;
        invalidate();
    }

    public void startBall(){
        Log.e("startBall", "startBall called...");
        dropped=false;
        landed=false;
        reachedBottom=false;
        running=true;
        clearing=false;
        refreshing=false;
        hidden=false;
        invalidate();
    }

    public void pauseBall(){
        running=false;
    }

    public void updateBottom(boolean  cancel){
        if(!cancel){
            reachedBottom=true;
            bottomY=getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the first draw after a reset sets bottomY to the full view height; afterwards
        // reachedBottom is true, so the value from computeBottom is kept.
        updateBottom(reachedBottom);

        if(!hidden){

            if(running){
                if(!clearing&&!refreshing){

                    if (ballX<0&&ballY<0){
                        //Ball not yet initiated, start falling from top
                        ballX=0;
                        ballY=10;
                    }else{
                        //Ball already started, let it fall down with proper speed from initial position
                        ballX += velocityX;
                        ballY += velocityY;

                        // The right edge bounces by reversing velocityX; the left edge does not
                        // bounce but calls game.onBallAtLeftEdge.
                        if (ballX > (getWidth() - image.getWidth())) {
                            velocityX = velocityX * (-1);
                        }

                        // past the left side of the screen
                        if (ballX < 0) {
                            game.onBallAtLeftEdge();
                        }

                        // reached the bottom: stop the ball there
                        if ((ballY > (bottomY - image.getHeight()))||ballY<0) {

                            velocityY = 0.0f;
                            velocityX = 0.0f;

                            ballY = bottomY - image.getHeight();
                            stopX=ballX;
                            stopY=ballY;
                            landed=true;

                            // Reports the holder index that computeBottom stored in column.
                            game.onBallLanded(column);

                        }

                    }

                    game.drawTiles(canvas);

                    Paint mPaint=new Paint();

                    mPaint.setAntiAlias(true);
                    mPaint.setFilterBitmap(true);
                    mPaint.setDither(true);

                    canvas.drawBitmap(image, ballX, ballY, mPaint);
                    // Frames stop once landed; after that the view redraws only when something
                    // else invalidates it.
                    if(!landed) {
                        handler.postDelayed(redrawTask, frameDelay);
                    }

                }else{
                    // Clearing and refreshing each last for a single draw and then reset
                    // themselves.
                    if(clearing){
                        game.drawTiles(canvas);
                        game.startPendingAnimation(canvas);
                        clearing=false;

                    }else if(refreshing){

                        game.drawTiles(canvas);

                        refreshing=false;

                    }

                }
            }else{
                game.drawTiles(canvas);
            }

        }else{
            // A hidden ball is drawn at its last position and does not move.
            game.drawTiles(canvas);
            canvas.drawBitmap(image, ballX, ballY,null);
        }
    }

    private Runnable redrawTask = new Runnable() {
        public void run() {
            invalidate();
        }
    };

    /**
     * The first call turns the ball into a straight fall at twice the initial speed, e.g. 5 gives
     * 10 per frame. Later calls return null, so callers can tell the drop was already taken.
     */
    public Tile[][] dropBall(Tile[][] tiles) {
        if(!dropped){
            velocityX = 0.0f;
            velocityY = 2.0f*initialSpeed;
            dropped=true;
            findColumn(tiles);
        }else{
            tiles=null;
        }
        return tiles;
    }

    /**
     * The first index must not exceed BoardMatcher.rows holders. Each holder's first tile gives
     * its left x and cell width.
     */
    public void findColumn(Tile[][] tiles){
        Tile tile;
        int x;
        int cellWidth,halfWidth;

        for(int i = 0; i <BoardMatcher.rows; i++){

            tile =tiles[i][0];
            x= tile.getX();

            cellWidth=tile.getCellWidth();
            tile.getHolder();

            halfWidth=cellWidth/2;
            // Snaps to the holder whose range x minus halfWidth up to x plus halfWidth holds
            // ballX; e.g. x 200 and cellWidth 100 take ballX 150 to 249 and move it to 200. If none
            // matches, bottomY is left unchanged.
            if((x-halfWidth)<=ballX&&ballX<(x+halfWidth)){
                ballX=x;
                computeBottom(tiles,i);
                break;
            }
        }
    }

    /**
     * The ball rests just above the first filled cell of the holder; e.g. 8 cells,
     * first filled at 5, cell height 50 and view height 400 give bottomY 250.
     */
    public void computeBottom(Tile[][] tiles,int holder){

        column =holder;
        Tile tile;
        int cellHeight,stackHeight;

        for(int i = 0; i< BoardMatcher.columns; i++){

            tile =tiles[holder][i];
            cellHeight= tile.getCellHeight();

            if(tile.isFilled()){
                if(i>0){
                    stackHeight= BoardMatcher.columns -i;
                    bottomY=getHeight()-stackHeight*cellHeight;
                }else{
                    // The holder is full at the top cell, so the game ends and the ball stops.
                    bottomY=-1;
                    Log.e("Status","Game Finished. Ball On Top..");
                    game.onGameOver();
                    running=false;
                }
                break;
            }else{
                // An empty holder gives stackHeight 0, so the ball falls to the full view height.
                if(i== BoardMatcher.columns -1){
                    stackHeight= BoardMatcher.columns -(i+1);
                    bottomY=getHeight()-stackHeight*cellHeight;

                    break;
                }
            }
        }
    }

    /**
     * Fills the cell above the first filled one, or the last cell when none is filled. It
     * returns -1,-1 unless ballPair.first is 9.
     */
    public Pair<Integer,Integer> placeBall(Tile[][] tiles,int column){
       resultPos=new Pair<Integer,Integer>(-1,-1);

        for(int i = 0; i< BoardMatcher.columns; i++) {

            if (tiles[column][i].isFilled()) {
                if (i > 0) {
                    tiles[column][i - 1].setFilled(true);
                    tiles[column][i - 1].setStopX(stopX);
                    tiles[column][i - 1].setStopY(stopY);

                    // With 9, the new cell copies its type and factor from the one below it instead
                    // of from ballPair.
                    if (ballPair.first == 9) {

                        resultPos=new Pair<Integer,Integer>(column,i-1);

                        tiles[column][i - 1].setBallType(tiles[column][i].getBallType());
                        tiles[column][i - 1].setFactor(tiles[column][i].getFactor());


                    } else {
                        tiles[column][i - 1].setBallType(ballPair.first);
                        tiles[column][i - 1].setFactor(ballPair.second);

                    }

                } else {
                    //Game Over Conditions
                    bottomY = -1;
                    game.onGameOver();
                }
                break;
            } else {

                if (i == (BoardMatcher.columns - 1)) {
                    tiles[column][i].setFilled(true);

                    tiles[column][i].setStopX(stopX);
                    tiles[column][i].setStopY(stopY);

                    if (ballPair.first == 9) {

                        resultPos=new Pair<Integer,Integer>(column,i);

                        // Copies from the left neighbour first, then the right one, and draws a
                        // random pair only when neither is set.
                        if (column > 0 && tiles[column - 1][i].isFilled()) {
                            tiles[column][i].setBallType(tiles[column - 1][i].getBallType());
                            tiles[column][i].setFactor(tiles[column - 1][i].getFactor());
                        } else if (column < (BoardMatcher.rows - 1) && tiles[column + 1][i].isFilled()) {
                            tiles[column][i].setBallType(tiles[column + 1][i].getBallType());
                            tiles[column][i].setFactor(tiles[column + 1][i].getFactor());
                        } else {

                            Pair<Integer, Integer> ballData = BoardMatcher.randomBallPair();

                            tiles[column][i].setBallType(ballData.first);
                            tiles[column][i].setFactor(ballData.second);
                        }

                    } else {

                        tiles[column][i].setBallType(ballPair.first);
                        tiles[column][i].setFactor(ballPair.second);

                    }
                    break;
                }
            }
        }
        return resultPos;
    }

    public void beginClear(){
        clearing =true;
        invalidate();
    }

    public void beginRefresh(){
        refreshing = true;
        invalidate();
    }

    public void hideBall(){
        hidden = true;
    }

    public void showBall(){
        hidden = false;
        invalidate();
    }

    public Pair<Integer,Integer> getBallXY(){
        return new Pair<Integer, Integer>(ballX,ballY);
    }

    public void setBallXY(Pair<Integer,Integer> xy){
        ballX=xy.first;
        ballY=xy.second;
    }
}
