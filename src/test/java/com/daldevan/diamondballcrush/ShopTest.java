/*
 * Robolectric tests that drive the shop panel of GameScreen by clicks, as a user would. play()
 * seeds unlocked levels in preferences and walks menu, level grid, game screen and the Play
 * dialog. openShop and tap click and then let GameHost.run pass some milliseconds, so panels and
 * flying items finish before the next assertion. Boost counts, coins and boxes are seeded and read
 * through PreferenceStore keys ("bx2", "b10", "coins", "game_box"), and the assertions check both
 * the shown text and the stored values. calmBoard and front reshape the board so that a dropped
 * ball matches, or does not, as each test needs.
 */
package com.daldevan.diamondballcrush;

import static com.daldevan.diamondballcrush.GameHost.music;
import static com.daldevan.diamondballcrush.GameHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevan.diamondballcrush.model.Tile;
import com.daldevan.diamondballcrush.ui.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The shop that the hint button opens in a level: boosts, buying with coins, game boxes, back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ShopTest {
    /**
     * Application context for PreferenceStore. Tests write their values before play() so that the
     * screens find them when they start.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void prepare() {
        // Runs before each test, ahead of any preference seeding the test does.
        GameHost.prepare();
        // Frames follow the looper clock (by default each frame moves the clock on at once), so
        // a box is seen in flight.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void boostGoesToTheNextBallOncePerBall() throws Exception {
        // One x2 boost and one bomb boost ("b10"). "bx4" is never written, so its counter reads 0.
        PreferenceStore.putInt(app, "bx2", 1);
        PreferenceStore.putInt(app, "b10", 1);
        GameScreen game = play(2);
        // Keeps the upcoming ball's colour so the later pair assertions can compare against it.
        int ball = calmBoard(game);
        openShop(game);
        assertEquals("1", text(game, R.id.textX2));
        assertEquals("0", text(game, R.id.textX4));
        assertEquals("1", text(game, R.id.textBomb));
        // While the shop is open, music and level progress are paused and one ad view sits in
        // adLayout. Using a boost undoes all three.
        assertFalse(music().isPlaying());
        assertFalse(game.progressRunning);
        assertEquals(1, ((ViewGroup) game.findViewById(R.id.adLayout)).getChildCount());

        tap(game, R.id.imageX2);
        // The boost keeps the ball's colour and sets the pair's second value to 2. The stored
        // count drops from 1 to 0.
        assertEquals(new Pair<Integer, Integer>(ball, 2), game.nextBallPair);
        assertEquals(0, PreferenceStore.getInt(app, "bx2"));
        assertEquals("0", text(game, R.id.textX2));
        assertEquals(View.GONE, game.findViewById(R.id.hintLayout).getVisibility());
        assertTrue(music().isPlaying());
        assertTrue(game.progressRunning);
        assertEquals(0, ((ViewGroup) game.findViewById(R.id.adLayout)).getChildCount());

        // A second boost for the same ball is ignored; the next ball takes one again.
        openShop(game);
        tap(game, R.id.imageBomb);
        assertEquals(1, PreferenceStore.getInt(app, "b10"));
        assertEquals(new Pair<Integer, Integer>(ball, 2), game.nextBallPair);

        // Back closes the shop and the overlay click drops the ball. Waiting on inputBusy lets the
        // next ball arrive before the bomb is tried again.
        game.onBackPressed();
        game.touchOverlay.performClick();
        until(game, () -> !game.inputBusy);
        openShop(game);
        tap(game, R.id.imageBomb);
        // With a new ball, the bomb replaces the pair with (10, 0) and uses up its one stored
        // count.
        assertEquals(new Pair<Integer, Integer>(10, 0), game.nextBallPair);
        assertEquals(0, PreferenceStore.getInt(app, "b10"));
    }

    @Test
    public void buyingTakesEachPriceAndAddsOneBoost() throws Exception {
        // Coins are stored as a string. Traced below: x2 costs 1 (13 to 12), x4, x6, ice and bomb
        // together cost 11 (12 to 1), and ice alone costs 1.
        PreferenceStore.putString(app, "coins", "13");
        GameScreen game = play(2);
        openShop(game);
        tap(game, R.id.buyCoinClick);
        assertTrue(game.findViewById(R.id.purchaseLayout).isShown());
        assertEquals("13 coins left.", text(game, R.id.txtCoinLeft));

        game.findViewById(R.id.x2Buy).performClick();
        GameHost.run(game, 100);
        // Only 100 ms have passed, so the x2 box is still flying. Coins stay at 12 and "b10" stays
        // at 0.
        tap(game, R.id.bombBuy); // ignored: the x2 box is in flight
        assertEquals("12 coins left.", text(game, R.id.txtCoinLeft));
        assertEquals(0, PreferenceStore.getInt(app, "b10"));
        tap(game, R.id.x4Buy);
        tap(game, R.id.x6Buy);
        tap(game, R.id.iceBuy);
        tap(game, R.id.bombBuy);
        assertEquals("1 coin left.", text(game, R.id.txtCoinLeft));
        assertEquals("1", PreferenceStore.getString(app, "coins"));
        for (String key : new String[]{"bx2", "bx4", "bx6", "b9", "b10"}) {
            assertEquals(key, 1, PreferenceStore.getInt(app, key));
        }

        // One coin is too few for x4. A no-coin dialog shows, the count is unchanged, and the
        // dialog closes by itself within 3000 ms.
        tap(game, R.id.x4Buy);
        Dialog noCoin = ShadowDialog.getLatestDialog();
        assertTrue(noCoin.isShowing());
        assertEquals(1, PreferenceStore.getInt(app, "bx4"));
        GameHost.run(game, 3000);
        assertFalse(noCoin.isShowing());
        // Ice still fits the last coin, so "b9" goes from 1 to 2 and the label switches to its
        // zero-coin wording.
        tap(game, R.id.iceBuy);
        assertEquals("No any coin left.", text(game, R.id.txtCoinLeft));
        assertEquals(2, PreferenceStore.getInt(app, "b9"));
    }

    @Test
    public void earnedBoxesOpenOneAtATimeIntoTheCounts() throws Exception {
        // Each two-character entry is one box. A "1" in the first place means earned and a "1" in
        // the second means opened. Here the first two boxes are earned but unopened, so the list
        // shows them plus the next locked box.
        PreferenceStore.putString(app, "game_box", "10,10,00,00,00,00,00,00,00,00");
        GameScreen game = play(2);
        openShop(game);
        assertEquals(3, boxes(game).getChildCount());
        assertEquals("Mini Box ( 1-IceBall 2-X2  ) Click on box to use it ", box(game, 0));
        assertEquals("Super Box ( 1-IceBall 2-X2 1-X4 1-Bomb  ) Click on box to use it ",
                box(game, 1));
        assertEquals("Star Box ( 1-IceBall 1-X2 1-X4 1-X6 5-Coin ) Complete Level 40 to unlock",
                box(game, 2));

        // The locked box does not open, nor does a second box while the first one empties.
        boxes(game).getChildAt(2).findViewById(R.id.gameBox).performClick();
        // Taps the locked Star Box first, then the Mini Box, then the Super Box while the Mini Box
        // is still emptying.
        boxes(game).getChildAt(0).findViewById(R.id.gameBox).performClick();
        boxes(game).getChildAt(1).findViewById(R.id.gameBox).performClick();
        // The Mini Box's contents fly one at a time: both x2s land before the ice ball.
        until(game, () -> "2".equals(text(game, R.id.textX2))); // x2 first, then the ice ball
        assertEquals("0", text(game, R.id.textIceB));
        until(game, () -> "1".equals(text(game, R.id.textIceB)));
        GameHost.run(game, 100);
        // Only the Mini Box's entry turned to "11". The Super Box moves up to the first row, and
        // its x4 never arrived.
        assertEquals("11,10,00,00,00,00,00,00,00,00",
                PreferenceStore.getString(app, "game_box"));
        assertEquals(2, PreferenceStore.getInt(app, "bx2"));
        assertEquals(1, PreferenceStore.getInt(app, "b9"));
        assertEquals(0, PreferenceStore.getInt(app, "bx4"));
        assertEquals(2, boxes(game).getChildCount());
        assertTrue(box(game, 0).startsWith("Super Box"));
    }

    @Test
    public void lastBoxIsEarnedAtLevel180AndOpens() throws Exception {
        // Every box except the last is earned and opened; the last is neither.
        PreferenceStore.putString(app, "game_box", "11,11,11,11,11,11,11,11,11,00");
        PreferenceStore.putString(app, "coins", "2");
        GameScreen game = play(180);
        openShop(game);
        assertEquals("Super Coin ( 40-Coin ) Complete Level 180 to unlock", box(game, 0));
        game.onBackPressed();

        // The level one move from its end: its score reached, one coin left, at the front of the
        // last column. The ball, dropped at once, lands in the first column and matches nothing.
        calmBoard(game);
        front(game, 9).setBallType(-1);
        // Setting the score here means the dropped ball ends the level without any match being
        // needed.
        game.levelScore = 1900;
        game.touchOverlay.performClick();
        until(game, () -> game.levelCompleteDialog != null && game.levelCompleteDialog.isShowing());
        // Completing level 180 marks the last box as earned but not opened.
        assertEquals("11,11,11,11,11,11,11,11,11,10", PreferenceStore.getString(app, "game_box"));

        // Moving to the next level and pressing Play rebuilds the shop, which now lists the box as
        // usable.
        game.levelCompleteDialog.findViewById(R.id.imgNext).performClick();
        GameHost.run(game, 500);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgPlay).performClick();
        openShop(game);
        assertEquals("Super Coin ( 40-Coin ) Click on box to use it ", box(game, 0));
        boxes(game).getChildAt(0).findViewById(R.id.gameBox).performClick();
        GameHost.run(game, 100);
        // What flies to the coin counter is a coin.
        ViewGroup flights = (ViewGroup) game.findViewById(R.id.fakeBoxLayout);
        ImageView flying = (ImageView) flights.getChildAt(0);
        // The flying image is the very bitmap cached under (-2, 0), the one the board's coin uses.
        assertSame(game.bitmapCache.getBitmap(new Pair<Integer, Integer>(-2, 0)),
                ((BitmapDrawable) flying.getDrawable()).getBitmap());
        GameHost.run(game, 400);
        // 2 seeded coins, plus 1 collected from the board, plus 40 from the box, make 43.
        assertEquals("43", PreferenceStore.getString(app, "coins"));
        assertEquals("11,11,11,11,11,11,11,11,11,11", PreferenceStore.getString(app, "game_box"));
        // With every box opened and no locked one left, the list is empty.
        assertEquals(0, boxes(game).getChildCount());
    }

    @Test
    public void backClosesBuyPanelThenShopThenShowsTheLevelCompleteThatWaited() throws Exception {
        GameScreen game = play(2);
        // One match from the target (120): the ball joins the two balls on top of the first column.
        int ball = calmBoard(game);
        // The top tile and the one under it take the ball's colour, so the dropped ball makes
        // three. The score goes from 90 to the 120 target.
        Tile top = front(game, 0);
        top.setBallType(ball);
        game.ballGrid[0][Arrays.asList(game.ballGrid[0]).indexOf(top) + 1].setBallType(ball);
        game.levelScore = 90;
        game.touchOverlay.performClick();
        // A child in the effect layer means the match has started. The shop is opened before the
        // level-complete dialog can appear.
        until(game, () -> game.effectLayer.getChildCount() > 0);
        openShop(game);
        tap(game, R.id.buyCoinClick);
        // With the shop open, completion is only flagged and no dialog is built.
        until(game, () -> game.pendingLevelComplete);
        assertNull(game.levelCompleteDialog);

        // The first back press closes only the purchase panel and leaves the box list showing. The
        // second closes the shop, and then the held dialog shows.
        game.onBackPressed();
        GameHost.run(game, 300);
        assertFalse(game.findViewById(R.id.purchaseLayout).isShown());
        assertTrue(game.findViewById(R.id.boxList).isShown());
        assertNull(game.levelCompleteDialog);
        game.onBackPressed();
        GameHost.run(game, 300);
        assertEquals(View.GONE, game.findViewById(R.id.hintLayout).getVisibility());
        assertTrue(game.levelCompleteDialog.isShowing());
    }

    /** Starts a level as a user does: the menu's play button, the level's cell, Play. */
    private GameScreen play(int level) {
        // One character per level, 200 in all. The first `level` characters are '1': for example,
        // play(2) gives "11" followed by 198 zeros.
        char[] unlocked = new char[200];
        Arrays.fill(unlocked, '0');
        Arrays.fill(unlocked, 0, level, '1');
        PreferenceStore.putString(app, "LEVELS", new String(unlocked));
        Activity menu = GameHost.launch().get();
        menu.findViewById(R.id.btnPlay).performClick();
        // Each screen is built from the intent the previous screen started. The grid position is
        // level - 1 because positions count from 0.
        Activity levels = Robolectric.buildActivity(GameLevel.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ((GridView) levels.findViewById(R.id.levelGrid)).performItemClick(null, level - 1, 0);
        GameScreen game = Robolectric.buildActivity(GameScreen.class,
                shadowOf(levels).getNextStartedActivity()).setup().get();
        // After 500 ms the latest dialog is the level's start dialog, and its Play button begins
        // the level.
        GameHost.run(game, 500);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgPlay).performClick();
        return game;
    }

    /** Colours the board's balls in two colours that never join and differ from the ball's. */
    private static int calmBoard(GameScreen game) {
        int ball = game.nextBallPair.first;
        // Two colours chosen by cycling: for example, ball 3 gives a = 4 and b = 5. Tiles are
        // painted by the parity of column + cell, so neighbours in a column or a row never share a
        // colour.
        int a = ball % 5 + 1;
        int b = a % 5 + 1;
        for (int column = 0; column < 10; column++) {
            for (int cell = 0; cell < 10; cell++) {
                // Only filled tiles are recoloured; empty cells stay empty.
                if (game.ballGrid[column][cell].isFilled()) {
                    game.ballGrid[column][cell].setBallType((column + cell) % 2 == 0 ? a : b);
                }
            }
        }
        return ball;
    }

    /** The top ball of a board column. */
    private static Tile front(GameScreen game, int column) {
        // Scans from cell 0, so the first filled tile is the column's front.
        for (Tile tile : game.ballGrid[column]) {
            if (tile.isFilled()) {
                return tile;
            }
        }
        // Fails the test if the column has no ball at all.
        throw new AssertionError("empty column " + column);
    }

    private static void openShop(GameScreen game) {
        // The hint button opens the shop, and 300 ms lets the panel show.
        game.hintButton.performClick();
        GameHost.run(game, 300);
    }

    private static void tap(GameScreen game, int id) {
        game.findViewById(id).performClick();
        // 400 ms lets a bought or used item finish its flight before the next step.
        GameHost.run(game, 400);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView boxes(GameScreen game) {
        return (ListView) game.findViewById(R.id.boxList);
    }

    private static String box(GameScreen game, int row) {
        // Joins the row's label and its instructions without a separator. getChildAt only sees
        // rows that are laid out.
        View view = boxes(game).getChildAt(row);
        return ((TextView) view.findViewById(R.id.textBox)).getText() + ""
                + ((TextView) view.findViewById(R.id.boxInstructions)).getText();
    }


}
