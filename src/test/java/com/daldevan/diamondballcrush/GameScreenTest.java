/*
 * Plays levels through GameScreen's own fields on a fixed 360 by 640 dp screen. start unlocks
 * levels up to the chosen one in LEVELS, taps its cell in level select and builds GameScreen from
 * the intent that tap started; play also presses Play in the instructions dialog. board writes
 * balls straight into ballGrid, with colours relative to the next ball, and drop steps the looper
 * until the moving ball is over a column, then taps the overlay. The countdown runs on its own
 * thread, so waits use GameHost.until, which lets looper and real time pass together. listen marks
 * how many players exist and heard lists the raw sounds started after that, in order.
 */
package com.daldevan.diamondballcrush;

import static com.daldevan.diamondballcrush.GameHost.music;
import static com.daldevan.diamondballcrush.GameHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevan.diamondballcrush.model.Board;
import com.daldevan.diamondballcrush.model.Tile;
import com.daldevan.diamondballcrush.ui.GameProgress;
import com.daldevan.diamondballcrush.ui.PreferenceStore;
import com.daldevan.diamondballcrush.ui.SoundPlayer;
import com.daldevan.diamondballcrush.views.BoardGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A level played from level select: its start, turns, objectives, countdown, ends and pause. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GameScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by start so tests can pause, stop or destroy the game screen.
     */
    private ActivityController<GameScreen> controller;
    /**
     * Index in GameHost.players where heard starts; zero until listen, so heard then lists every
     * sound since prepare.
     */
    private int heard;

    @Before
    public void prepare() {
        GameHost.prepare();
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void instructionsShowTheLevelAndPlayStartsBallAndCountdown() throws Exception {
        // A stored best of 500 for level 105, kept under the level's number, shows as its top
        // score.
        PreferenceStore.putInt(app, "105", 500);
        GameScreen game = start(105);
        Dialog instructions = ShadowDialog.getLatestDialog();
        assertEquals("Level : 105", text(instructions, R.id.levelNumTxt));
        assertEquals("Target Score : 1150", text(instructions, R.id.targetTxt));
        assertEquals("Release 2Coin", text(instructions, R.id.coinTxt));
        assertEquals("Top Score: 500", text(instructions, R.id.topScoreTxt));
        assertEquals(2, coins(game));
        // Up to the instructions, exactly these three sounds were made, in this order.
        assertEquals(Arrays.asList(R.raw.click1, R.raw.bg_music, R.raw.instruction), heard());
        int x = game.boardView.getBallXY().first;
        GameHost.run(game, 500);
        // Before Play the ball does not move.
        assertEquals(x, (int) game.boardView.getBallXY().first);

        instructions.findViewById(R.id.imgPlay).performClick();
        assertFalse(instructions.isShowing());
        // The Play click is the fourth sound.
        assertEquals(R.raw.click1, (int) heard().get(3));
        // The countdown only starts after Play; waiting for it to drop below 100 also lets the
        // ball move.
        until(game, () -> game.progressBar.getProgress() < 100);
        assertTrue(game.boardView.getBallXY().first > x);
        assertEquals(View.VISIBLE, game.progressBar.getVisibility());

        GameScreen one = start(1);
        instructions = ShadowDialog.getLatestDialog();
        assertEquals("Level : 1", text(instructions, R.id.levelNumTxt));
        assertEquals("Target Score : 110", text(instructions, R.id.targetTxt));
        assertEquals(View.GONE, instructions.findViewById(R.id.coinTxt).getVisibility());
        assertEquals(View.GONE, instructions.findViewById(R.id.topScoreTxt).getVisibility());
        // Level 1 has no coins, no stored best and no visible countdown.
        assertEquals(0, coins(one));
        assertEquals(View.INVISIBLE, one.progressBar.getVisibility());
        instructions.findViewById(R.id.imgHome).performClick();
        assertOpened(one, GameLevel.class);
    }

    @Test
    public void turnBlastsJoinedBallsScoresWithMultiplierAndResolvesCascade() throws Exception {
        GameScreen game = play(2);
        // The ball joins two of its colour, one of them x2; the ball above that one then falls
        // beside two of its own colour.
        board(game, "", "yy", "yxb", "a", "xb");
        // The x at column 2, cell 8 gets the x2 factor.
        game.ballGrid[2][8].setFactor(2);
        listen();
        // The ball lands at column 3, cell 8, between the x at column 2 and the x at column 4:
        // three x blast. The y from column 2, cell 7 then falls to cell 8 beside the two y of
        // column 1, a second blast; columns 1 to 4 keep just 3 balls, at cell 9 of columns 2, 3
        // and 4.
        drop(game, 3);
        // Input is blocked from the tap until the turn ends.
        assertTrue(game.inputBusy);
        until(game, () -> game.effectLayer.getChildCount() > 0);
        assertEquals(Arrays.asList(R.raw.ball_down_test, R.raw.ball_blast_main), heard());
        // The ball rests where the board draws the cell above the column's top ball.
        Tile landed = game.ballGrid[3][8];
        assertEquals(new Pair<Integer, Integer>(landed.getX(),
                landed.getY() + game.gridOffsetY), game.boardView.getBallXY());
        // The score shows against the target as score/target.
        until(game, () -> "90/120".equals(game.scoreTxt.getText().toString()) && !game.inputBusy);
        assertEquals(90, game.levelScore);
        assertEquals(Arrays.asList(R.raw.ball_down_test, R.raw.ball_blast_main, R.raw.score_plus,
                R.raw.ball_blast_main, R.raw.score_plus), heard());
        assertEquals(3, balls(game, 1, 2, 3, 4));
        assertTrue(game.ballGrid[2][9].isFilled() && game.ballGrid[3][9].isFilled());
        // A sound played again releases its earlier player.
        assertEquals(ShadowMediaPlayer.State.END,
                shadowOf(GameHost.players.get(heard + 2)).getState());
        // A grid made from a layout draws too, and the started game keeps its board.
        BoardGridView inflated = new BoardGridView(game, null);
        inflated.setNumColumns(10);
        inflated.setNumRows(10);
        Tile[][] board = game.ballGrid;
        inflated.draw(new Canvas());
        assertTrue(board == game.ballGrid);
    }

    @Test
    public void iceTakesTheColourItLandsOnAndBombClearsItsColumnButCoins() throws Exception {
        GameScreen game = play(2);
        // Column 0 holds a over b, column 1 the same, column 2 x over a coin over y.
        board(game, "ab", "ab", "xcy");
        // The pair set here comes with the next ball; the one already moving is x's colour and
        // lands at column 0, cell 7.
        game.nextBallPair = new Pair<Integer, Integer>(9, 0);
        int x = game.ballGrid[2][7].getBallType();
        // Untapped, the ball turns at the right edge and drops by itself at the left one.
        for (int i = 0; i < 1000 && !game.inputBusy; i++) {
            GameHost.run(game, 16);
        }
        until(game, () -> !game.inputBusy);
        assertEquals(x, game.ballGrid[0][7].getBallType());
        game.nextBallPair = new Pair<Integer, Integer>(10, 0);
        int a = game.ballGrid[0][8].getBallType();
        // The next ball lands on column 1's a and takes its colour; the three a (two in column 1,
        // one in column 0) blast for 30, and x falls to column 0, cell 8.
        drop(game, 1);
        until(game, () -> game.ballGrid[1][7].isFilled());
        assertEquals(a, game.ballGrid[1][7].getBallType());
        until(game, () -> game.levelScore == 30 && !game.inputBusy);
        assertEquals(x, game.ballGrid[0][8].getBallType());
        assertEquals(3, balls(game, 0, 1));

        // The ball set at 817 clears column 2 except its coin, which falls to cell 9 (type -1).
        drop(game, 2);
        until(game, () -> game.levelScore == 60 && !game.inputBusy);
        assertEquals(1, balls(game, 2));
        assertEquals(-1, game.ballGrid[2][9].getBallType());
    }

    @Test
    public void releasedCoinCompletesCoinLevelAndKeepsBestScore() throws Exception {
        // Level 3's best is 20 and the total 100; a 30 raises the total by the gain over the best:
        // 100 + (30 − 20) = 110.
        PreferenceStore.putInt(app, "3", 20);
        PreferenceStore.putInt(app, "SCORE", 100);
        GameScreen game = play(3);
        assertEquals(1, coins(game));
        // Level 3's coin lies one cell under its column's top ball.
        assertEquals(1, coinDepth(game.ballGrid)); // placement type 1: under the top ball

        releaseCoins(game);
        until(game, () -> "2".equals(game.coinsTxt.getText().toString()));
        assertEquals("2", PreferenceStore.getString(app, "coins"));
        Dialog complete = completeDialog(game);
        assertEquals("Your Score : 30", text(complete, R.id.scoreTxt));
        assertEquals("Best Score : 30", text(complete, R.id.topScoreTxt));
        assertEquals(30, PreferenceStore.getInt(app, "3"));
        assertEquals(110, PreferenceStore.getInt(app, "SCORE"));
        // Levels 1 to 3 were open; completing 3 opens 4.
        assertEquals("11110", PreferenceStore.getString(app, "LEVELS").substring(0, 5));
        assertTrue(heard().containsAll(Arrays.asList(R.raw.coin_release, R.raw.win)));

        // Replay: the same level; a score that is no better keeps the best and the total.
        complete.findViewById(R.id.imgReplay).performClick();
        GameHost.run(game, 500);
        Dialog instructions = ShadowDialog.getLatestDialog();
        assertEquals("Level : 3", text(instructions, R.id.levelNumTxt));
        assertEquals("Top Score: 30", text(instructions, R.id.topScoreTxt));
        instructions.findViewById(R.id.imgPlay).performClick();
        releaseCoins(game);
        complete = completeDialog(game);
        assertEquals("Best Score : 30", text(complete, R.id.topScoreTxt));
        // Replaying with 30 again adds nothing, as 30 is no gain over the best.
        assertEquals(110, PreferenceStore.getInt(app, "SCORE"));
        complete.findViewById(R.id.imgNext).performClick();
        GameHost.run(game, 500);
        assertEquals("Level : 4", text(ShadowDialog.getLatestDialog(), R.id.levelNumTxt));
    }

    @Test
    public void targetAndCoinLevelEndsWhenBothAreMetAndItsBoxFliesToTheShop() throws Exception {
        // Ten two-character box fields; completing level 20 turns the second from "00" to "10", as
        // asserted below.
        PreferenceStore.putString(app, "game_box", "11,00,00,00,00,00,00,00,00,00");
        GameScreen game = play(20);
        // 270 plus the first blast's 30 reaches 300, yet the level goes on while its coin is not
        // released.
        game.levelScore = 270;
        // The first ball joins the x at column 0, cell 9 and column 1, cell 8; the second lands at
        // column 4, cell 7 between the x of columns 3 and 5, and the coin at column 3 comes up:
        // 330.
        board(game, "x", "xb", "y", "xcb", "ya", "xab");
        drop(game, 0);
        until(game, () -> game.levelScore == 300 && !game.inputBusy);
        assertFalse(game.levelEnding);

        drop(game, 4);
        // The flying box is an image in fakeMoveLayout.
        until(game, () -> game.fakeMoveLayout.getChildCount() > 0 && game.levelEnding);
        assertTrue(game.fakeMoveLayout.getChildAt(0) instanceof ImageView);
        assertEquals("11,10,00,00,00,00,00,00,00,00", PreferenceStore.getString(app, "game_box"));
        Dialog complete = completeDialog(game);
        assertEquals("Your Score : 330", text(complete, R.id.scoreTxt));
        // Index 20 is level 21, now unlocked.
        assertEquals('1', PreferenceStore.getString(app, "LEVELS").charAt(20));
        complete.findViewById(R.id.imgHome).performClick();
        assertOpened(game, GameLevel.class);
    }

    @Test
    public void lastLevelShowsGameCompletedAndUnlocksNothing() throws Exception {
        GameScreen game = play(200);
        String levels = PreferenceStore.getString(app, "LEVELS");
        // 2070 plus the coin release's 30 gives 2100.
        game.levelScore = 2070;
        releaseCoins(game);
        until(game, () -> game.gameWinDialog != null && game.gameWinDialog.isShowing());
        Dialog win = game.gameWinDialog;
        assertEquals("Game Completed!", text(win, R.id.levelNumTxt));
        assertEquals("Your Score : 2100", text(win, R.id.scoreTxt));
        // Completing the last level changes no stored levels and keeps level 200.
        assertEquals(levels, PreferenceStore.getString(app, "LEVELS"));
        assertEquals(200, game.gameDataManager.getGameProgress().level);
        win.findViewById(R.id.imgReplay).performClick();
        GameHost.run(game, 500);
        Dialog instructions = ShadowDialog.getLatestDialog();
        assertEquals("Level : 200", text(instructions, R.id.levelNumTxt));
        instructions.findViewById(R.id.imgPlay).performClick();
        game.levelScore = 2070;
        releaseCoins(game);
        until(game, () -> game.gameWinDialog.isShowing());
        game.gameWinDialog.findViewById(R.id.imgExit).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void countdownPushesColumnsUpUntilAFullColumnEndsTheGame() throws Exception {
        GameScreen game = play(4);
        // Level 4's countdown step; 5 ms makes the counter run out fast.
        assertEquals(592, game.sleepTime);
        game.sleepTime = 5;
        // Column 0 holds a over b, with the a at cell 8 carrying factor 2; column 3 holds one a.
        board(game, "ab", "", "", "a");
        game.ballGrid[0][8].setFactor(2);
        listen();
        // Only real time passes here, not looper time, so the counter runs out but its push cannot
        // run yet.
        while (game.progressCounter > 0) {
            Thread.sleep(5);
        }
        Thread.sleep(100);
        // The push waits for the UI thread, where the turns change the grid too.
        assertEquals(2, balls(game, 0));
        until(game, () -> heard().contains(R.raw.ball_up));
        assertEquals(Arrays.asList(R.raw.ball_up), heard());
        // The push adds a ball to the bottom of each column and moves the rest up one, taking
        // factors with them: column 0's factor 2 goes from cell 8 to cell 7, and the column now
        // holds 3.
        for (int column = 0; column < 10; column++) {
            assertTrue(game.ballGrid[column][9].getBallType() > 0);
        }
        assertEquals(2, game.ballGrid[0][7].getFactor());
        assertEquals(0, game.ballGrid[0][8].getFactor());
        assertEquals(3, balls(game, 0));
        // The countdown starts again after the push.
        until(game, () -> game.progressCounter < 100);

        // Column 0 filled to all ten cells: the next push ends the game.
        board(game, "aabbaabbaa");
        until(game, () -> game.gameOver);
        Dialog over = ShadowDialog.getLatestDialog();
        until(game, over::isShowing);
        assertTrue(heard().contains(R.raw.game_over_tone));
        // Retry reopens level 4's instructions.
        over.findViewById(R.id.imgRetry).performClick();
        GameHost.run(game, 500);
        Dialog instructions = ShadowDialog.getLatestDialog();
        assertEquals("Level : 4", text(instructions, R.id.levelNumTxt));
        instructions.findViewById(R.id.imgPlay).performClick();

        // A ball dropped into a full column ends the game too.
        board(game, "", "aabbaabbaa");
        // Column 1 holds ten balls, so the dropped ball has no cell.
        drop(game, 1);
        until(game, () -> game.gameOver);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgHome).performClick();
        assertOpened(game, GameLevel.class);
    }

    @Test
    public void backPausesUntilContinueReplayOrHome() throws Exception {
        GameScreen game = play(2);
        listen();
        // Back shows the pause dialog; its sound is the only one since listen.
        game.onBackPressed();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        int x = game.boardView.getBallXY().first;
        GameHost.run(game, 500);
        assertEquals(x, (int) game.boardView.getBallXY().first);
        assertFalse(music().isPlaying());
        // Pausing freezes the ball, pauses the music and stops the countdown.
        assertFalse(game.progressRunning);
        assertEquals(Arrays.asList(R.raw.game_over_tone), heard());

        pause.findViewById(R.id.imgContinue).performClick();
        GameHost.run(game, 500);
        // Continue lets the ball and the music go on.
        assertTrue(game.boardView.getBallXY().first > x);
        assertTrue(music().isPlaying());

        game.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgReplay).performClick();
        GameHost.run(game, 500);
        // Replay from pause keeps the music playing and reopens level 2's instructions.
        assertEquals("Level : 2", text(ShadowDialog.getLatestDialog(), R.id.levelNumTxt));
        assertTrue(music().isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.imgPlay).performClick();

        game.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgHome).performClick();
        assertOpened(game, GameLevel.class);
    }

    @Test
    public void countdownEndsOnReplayAndWhenTheScreenIsLeft() throws Exception {
        GameScreen game = play(4);
        // A 60 s step keeps the countdown thread in a long wait; 700 ms of real time let it start.
        game.sleepTime = 60000;
        Thread.sleep(700);
        Thread first = game.progressThread;
        game.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgReplay).performClick();
        GameHost.run(game, 500);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgPlay).performClick();
        // After replay and Play a new thread runs; the first must end within two seconds despite
        // its 60 s step.
        first.join(2000);
        assertFalse(first.isAlive());

        Thread second = game.progressThread;
        game.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgHome).performClick();
        // Leaving by Home and destroying the screen must end the second thread the same way.
        controller.pause().stop().destroy();
        second.join(2000);
        assertFalse(second.isAlive());
    }

    @Test
    public void levelCompletedDuringPauseShowsOnContinueAndRingingPauses() throws Exception {
        GameScreen game = play(2);
        // 90 plus this blast's 30 meets level 2's target of 120.
        game.levelScore = 90;
        board(game, "x", "x");
        // The ball lands at column 2, cell 9 beside the two x and blasts.
        drop(game, 2);
        until(game, () -> game.effectLayer.getChildCount() > 0);
        game.onBackPressed();
        Dialog pause = ShadowDialog.getLatestDialog();
        // Back during the blast pauses; the completion is held as pending while the pause dialog
        // stays.
        until(game, () -> game.pendingLevelComplete);
        assertTrue(pause.isShowing());
        pause.findViewById(R.id.imgContinue).performClick();
        // Continue shows the held completion instead of resuming the countdown.
        assertTrue(game.levelCompleteDialog.isShowing());
        assertFalse(game.progressRunning);

        game.levelCompleteDialog.findViewById(R.id.imgReplay).performClick();
        GameHost.run(game, 500);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgPlay).performClick();
        // A phone state broadcast without ringing does not pause.
        game.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        GameHost.run(game, 100);
        assertFalse(game.paused);
        // A ringing call pauses the game and shows the pause dialog, the one with Continue.
        shadowOf(game.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(game.paused);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imgContinue) != null);
    }

    @Test
    public void musicFollowsTheScreenAndNoEffectPlaysWhenSoundsAreOff() throws Exception {
        // -1 stores sound effects as off.
        SoundPlayer.saveSetting(app, "sound_key", -1);
        GameScreen game = play(2);
        MediaPlayer music = music();
        assertTrue(music.isPlaying());
        board(game, "", "x", "x");
        drop(game, 3);
        until(game, () -> game.levelScore == 30 && !game.inputBusy);
        // With effects off and listen never called, the music is the only player since prepare.
        assertEquals(Arrays.asList(R.raw.bg_music), heard());

        controller.pause();
        assertFalse(music.isPlaying());
        controller.resume();
        assertTrue(music.isPlaying());
        controller.pause().stop().destroy();
        // Destroying the screen releases the music player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void everyLevelHasAnObjectiveAndGetsHarder() {
        Activity activity = Robolectric.buildActivity(GameLevel.class).setup().get();
        // Level rules are read without a running game; each level may only keep or raise speed,
        // target and coin count, and only keep or shorten a timed level's countdown.
        GameProgress progress = new GameProgress(null);
        List<Integer> coinTypes = new ArrayList<Integer>();
        int speed = 0, target = 0, coins = 0, time = Integer.MAX_VALUE, both = 0;
        for (int level = 1; level <= 200; level++) {
            Board board = progress.loadLevelRule(activity, level);
            // A level with neither a target nor coins would give no next ball and never end.
            assertTrue("level " + level, board.isTargetMode() || board.getCoinType() > 0);
            assertTrue(board.getSpeed() >= speed);
            speed = board.getSpeed();
            if (board.isTargetMode()) {
                assertTrue(board.getTargetScore() >= target);
                target = board.getTargetScore();
            }
            if (board.getCoinType() > 0) {
                // A coin level needs at least one coin, and never fewer than the level before.
                assertTrue(board.getCoinCount() >= Math.max(coins, 1));
                coins = board.getCoinCount();
                coinTypes.add(board.getCoinType());
                both += board.isTargetMode() ? 1 : 0;
            }
            if (board.isTimed()) {
                assertTrue(board.getCountdownTime() <= time);
                time = board.getCountdownTime();
            }
        }
        assertEquals(200, progress.levelCount);
        assertTrue(coinTypes.containsAll(Arrays.asList(1, 2, 3)));
        // Some level is timed and some needs both a target and coins.
        assertTrue(time < Integer.MAX_VALUE && both > 0);
    }

    @Test
    public void coinTypesTwoAndThreeLieTwoUnderTheTopAndAtTheBottom() {
        for (int type = 2; type <= 3; type++) {
            Tile[][] grid = new Tile[10][10];
            for (Tile[] column : grid) {
                Arrays.setAll(column, cell -> new Tile());
            }
            // Coin type 2 must put the coin two under its column's top, type 3 three or more
            // under.
            new GameProgress(null).fillBoard(grid, 1, type);
            int depth = coinDepth(grid);
            assertTrue(type == 2 ? depth == 2 : depth >= 3);
        }
    }

    /** Starts a level as a user does: its cell in level select. */
    private GameScreen start(int level) {
        char[] unlocked = new char[200];
        Arrays.fill(unlocked, '0');
        // The first level characters are '1', so levels 1 to level are open; e.g. level 3 gives
        // "111" then 197 '0'.
        Arrays.fill(unlocked, 0, level, '1');
        PreferenceStore.putString(app, "LEVELS", new String(unlocked));
        Activity levelSelect = Robolectric.buildActivity(GameLevel.class).setup().get();
        ((GridView) levelSelect.findViewById(R.id.levelGrid)).performItemClick(null, level - 1, 0);
        // The game is built from the intent that tap started, so it reads the level from it.
        controller = Robolectric.buildActivity(GameScreen.class,
                shadowOf(levelSelect).getNextStartedActivity());
        GameScreen game = controller.setup().get();
        // Half a second lets the instructions dialog show.
        GameHost.run(game, 500);
        return game;
    }

    private GameScreen play(int level) {
        GameScreen game = start(level);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgPlay).performClick();
        return game;
    }

    /**
     * Sets the board: each string is a column's balls down to its bottom; x is the colour of the
     * first ball, a, b and y three others, c a coin and . an empty cell.
     */
    private static void board(GameScreen game, String... columns) {
        // Colours are relative to the next ball, so x always matches the ball the test drops.
        int x = game.nextBallPair.first;
        String colours = "xaby";
        for (int column = 0; column < 10; column++) {
            String balls = column < columns.length ? columns[column] : "";
            for (int cell = 0; cell < 10; cell++) {
                // Columns are bottom-aligned: "xcb" fills cells 7 to 9, and cell 6 gives at −1, an
                // empty cell.
                int at = cell - (10 - balls.length());
                char ball = at >= 0 ? balls.charAt(at) : '.';
                Tile tile = game.ballGrid[column][cell];
                tile.setFilled(ball != '.');
                tile.setBallType(ball == '.' ? 0 : ball == 'c' ? -1
                        : (x - 1 + colours.indexOf(ball)) % 5 + 1);
                // Clears factors left from an earlier board.
                tile.setFactor(0);
            }
        }
    }

    /** A ball that joins two of its colour, each on a coin: both coins come to the top. */
    private void releaseCoins(GameScreen game) throws InterruptedException {
        board(game, "", "xcb", "ya", "xcb");
        // The ball lands at column 2, cell 7 between the two x, and both coins under them rise.
        drop(game, 2);
    }

    /** Taps when the moving ball is over the column. */
    private static void drop(GameScreen game, int column) {
        // The column's window starts half a cell left of its edge: with a cell width of 36, column
        // 3 spans x from 90 to 125.
        int left = column * game.cellWidth - game.cellWidth / 2;
        // At most 2000 frames, then the test fails.
        for (int i = 0; i < 2000; i++) {
            int x = game.boardView.getBallXY().first;
            if (x >= left && x < left + game.cellWidth) {
                // A tap on the overlay drops the moving ball.
                game.touchOverlay.performClick();
                return;
            }
            GameHost.run(game, 16);
        }
        throw new AssertionError("the ball never came over column " + column);
    }

    private static Dialog completeDialog(GameScreen game) throws InterruptedException {
        // The dialog appears after blasts and counts, so the wait lets looper and real time pass.
        until(game, () -> game.levelCompleteDialog != null && game.levelCompleteDialog.isShowing());
        return game.levelCompleteDialog;
    }

    private static int balls(GameScreen game, int... columns) {
        int n = 0;
        for (int column : columns) {
            for (Tile tile : game.ballGrid[column]) {
                n += tile.isFilled() ? 1 : 0;
            }
        }
        return n;
    }

    private static int coins(GameScreen game) {
        int n = 0;
        for (Tile[] column : game.ballGrid) {
            for (Tile tile : column) {
                // A coin is a filled cell of type -1.
                n += tile.isFilled() && tile.getBallType() == -1 ? 1 : 0;
            }
        }
        return n;
    }

    /** How far under its column's top the coin lies (3 or more: at the bottom, 4 to 6 tall). */
    private static int coinDepth(Tile[][] grid) {
        for (Tile[] column : grid) {
            for (int cell = 0; cell < 10; cell++) {
                // The first coin found, column by column from the top down, is measured.
                if (column[cell].getBallType() == -1) {
                    int top = cell;
                    // Climbs while the cell above is filled: a coin at cell 8 under balls at 6 and
                    // 7, with 5 empty, gives top 6 and depth 2.
                    while (column[top - 1].isFilled()) {
                        top--;
                    }
                    return cell - top;
                }
            }
        }
        throw new AssertionError("no coin");
    }

    private void assertOpened(GameScreen game, Class<?> screen) {
        assertEquals(screen.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void listen() {
        heard = GameHost.players.size();
    }

    /** The sounds started since listen, in order. */
    private List<Integer> heard() {
        List<Integer> ids = new ArrayList<Integer>();
        // Copying goes through the synchronized list's toArray, which holds its lock, so the
        // countdown thread cannot add a player mid-copy.
        List<MediaPlayer> all = new ArrayList<MediaPlayer>(GameHost.players);
        for (MediaPlayer player : all.subList(heard, all.size())) {
            // Each player's raw resource id names the sound it played.
            ids.add(shadowOf(player).getSourceResId());
        }
        return ids;
    }
}
