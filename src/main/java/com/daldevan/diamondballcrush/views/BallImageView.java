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
    Pair<Integer,Integer> gridPos;

    int bottomY;
    boolean stepped=false;
    boolean landed=false;
    boolean reachedBottom=false;

    private boolean clearing=false;

    boolean refreshing=false;
    private boolean running=false;

    int column;
    int stopX,stopY;

    boolean hidden=false;

     Pair<Integer,Integer> resultPos;

    public BallImageView(Context context, Pair<Integer,Integer> gridData,float speed) {
        super(context);
        this.context=context;
        handler=new Handler();
        // Throws ClassCastException unless the Context is a Renderer.
        game=(Renderer)context;
        gridPos=gridData;
        initialSpeed=speed;
        image=game.getBallBitmap(gridData);
        running=false;
        velocityX = initialSpeed;
        velocityY = 0.0f;

    }

    /**
     * Unlike startBall, this also moves the ball back to -1,-1, restores sideways velocity and
     * loads the bitmap for the new grid data.
     */
    public void resetBall(Pair<Integer,Integer> gridData){
        ballX=-1;
        ballY=-1;
        velocityX = initialSpeed;
        velocityY = 0.0f;
        stepped=false;
        landed=false;
        reachedBottom=false;
        gridPos=gridData;
        image=game.getBallBitmap(gridData);
        running=true;
        clearing=false;
        refreshing=false;
        hidden=false;
        invalidate();
    }

    public void startBall(){
        Log.e("startBall", "startBall called...");
        stepped=false;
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
                        // bounce but calls game.reset.
                        if (ballX > (getWidth() - image.getWidth())) {
                            velocityX = velocityX * (-1);
                        }

                        // past the left side of the screen
                        if (ballX < 0) {
                            game.reset();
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
                            game.setAnimationStep(column);

                        }

                    }

                    game.drawOverlay(canvas);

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
                        game.drawOverlay(canvas);
                        game.drawBackground(canvas);
                        clearing=false;

                    }else if(refreshing){

                        game.drawOverlay(canvas);

                        refreshing=false;

                    }

                }
            }else{
                game.drawOverlay(canvas);
            }

        }else{
            // A hidden ball is drawn at its last position and does not move.
            game.drawOverlay(canvas);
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
        if(!stepped){
            velocityX = 0.0f;
            velocityY = 2.0f*initialSpeed;
            stepped=true;
            findColumn(tiles);
        }else{
            tiles=null;
        }
        return tiles;
    }

    /**
     * The first index must not exceed BoardMatcher.rows holders. getKind holds a holder's left x
     * and getHeight its cell width, as BoardGridView sets them.
     */
    public void findColumn(Tile[][] tiles){
        Tile currentBall;
        int x;
        int xOffset,width;

        for(int i = 0; i <BoardMatcher.rows; i++){

            currentBall =tiles[i][0];
            x= currentBall.getKind();

            xOffset=currentBall.getHeight();
            currentBall.getColumn();

            width=(int)(xOffset/2);
            // Snaps to the holder whose range x minus half-width up to x plus half-width holds
            // ballX; e.g. x 200 and width 100 take ballX 150 to 249 and move it to 200. If none
            // matches, bottomY is left unchanged.
            if((x-width)<=ballX&&ballX<(x+width)){
                ballX=x;
                computeBottom(tiles,i);
                break;
            }
        }
    }

    /**
     * row is a holder index. The ball rests just above the first selected cell; e.g. 8 cells,
     * first selected at 5, cell height 50 and view height 400 give bottomY 250.
     */
    public void computeBottom(Tile[][] tiles,int row){

        column =row;
        Tile currentBall;
        int xOffset,height;

        for(int i = 0; i< BoardMatcher.columns; i++){

            currentBall =tiles[row][i];
            xOffset= currentBall.getXOffset();

            if(currentBall.isSelected()){
                if(i>0){
                    height= BoardMatcher.columns -i;
                    bottomY=getHeight()-height*xOffset;
                }else{
                    // The holder is full at the top cell, so the game ends and the ball stops.
                    bottomY=-1;
                    Log.e("Status","Game Finished. Ball On Top..");
                    game.recycle();
                    running=false;
                }
                break;
            }else{
                // An empty holder gives height 0, so the ball falls to the full view height.
                if(i== BoardMatcher.columns -1){
                    height= BoardMatcher.columns -(i+1);
                    bottomY=getHeight()-height*xOffset;

                    break;
                }
            }
        }
    }

    /**
     * Fills the cell above the first selected one, or the last cell when none is selected. It
     * returns -1,-1 unless gridPos.first is 9.
     */
    public Pair<Integer,Integer> placeBall(Tile[][] tiles,int column){
       resultPos=new Pair<Integer,Integer>(-1,-1);

        for(int i = 0; i< BoardMatcher.columns; i++) {

            if (tiles[column][i].isSelected()) {
                if (i > 0) {
                    tiles[column][i - 1].setSelected(true);
                    tiles[column][i - 1].setLayer(stopX);
                    tiles[column][i - 1].setDepth(stopY);

                    // With 9, the new cell copies its type and score from the one below it instead
                    // of from gridPos.
                    if (gridPos.first == 9) {

                        resultPos=new Pair<Integer,Integer>(column,i-1);

                        tiles[column][i - 1].setYOffset(tiles[column][i].getYOffset());
                        tiles[column][i - 1].setScore(tiles[column][i].getScore());


                    } else {
                        tiles[column][i - 1].setYOffset(gridPos.first);
                        tiles[column][i - 1].setScore(gridPos.second);

                    }

                } else {
                    //Game Over Conditions
                    bottomY = -1;
                    game.recycle();
                }
                break;
            } else {

                if (i == (BoardMatcher.columns - 1)) {
                    tiles[column][i].setSelected(true);

                    tiles[column][i].setLayer(stopX);
                    tiles[column][i].setDepth(stopY);

                    if (gridPos.first == 9) {

                        resultPos=new Pair<Integer,Integer>(column,i);

                        // Copies from the left neighbour first, then the right one, and draws a
                        // random pair only when neither is set.
                        if (column > 0 && tiles[column - 1][i].isSelected()) {
                            tiles[column][i].setYOffset(tiles[column - 1][i].getYOffset());
                            tiles[column][i].setScore(tiles[column - 1][i].getScore());
                        } else if (column < (BoardMatcher.rows - 1) && tiles[column + 1][i].isSelected()) {
                            tiles[column][i].setYOffset(tiles[column + 1][i].getYOffset());
                            tiles[column][i].setScore(tiles[column + 1][i].getScore());
                        } else {

                            Pair<Integer, Integer> ballData = BoardMatcher.randomBallPair();

                            tiles[column][i].setYOffset(ballData.first);
                            tiles[column][i].setScore(ballData.second);
                        }

                    } else {

                        tiles[column][i].setYOffset(gridPos.first);
                        tiles[column][i].setScore(gridPos.second);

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
