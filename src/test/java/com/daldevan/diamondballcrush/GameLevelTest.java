/*
 * Checks the level select screen through Robolectric, as a user meets it: opened from the menu's
 * Play button or built directly, with the unlocked levels written beforehand to the LEVELS
 * preference. Cells are read from the grid's visible children, so each test first lets looper time
 * pass for the grid to lay out and scroll. Tapping a cell must store the level in AppManager's
 * game progress and start GameScreen. The back button's result depends on the "apprater"
 * preferences: it opens the menu directly or first shows the rate prompt, whose buttons the last
 * two tests drive.
 */
package com.daldevan.diamondballcrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.adapter.smaato.BannerContainer;
import com.daldevan.diamondballcrush.ui.AppManager;
import com.daldevan.diamondballcrush.ui.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameLevelTest {
    /**
     * One day in milliseconds; moving date_firstlaunch back by it makes the first launch a day
     * old.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;
    private SharedPreferences rater;

    @Before
    public void prepare() {
        GameHost.prepare();
        app = RuntimeEnvironment.getApplication();
        // The rate prompt's counters live here; tests rewrite launch_count and date_firstlaunch to
        // choose whether the next back shows the prompt.
        rater = app.getSharedPreferences("apprater", 0);
    }

    @Test
    public void playOpensLevelSelectWhereOnlyLevelOneIsOpenAndStartsTheGame() {
        Activity menu = GameHost.launch().get();
        // The menu's intro runs first, so Play is on screen before it is clicked.
        GameHost.run(menu, 3000);
        menu.findViewById(R.id.btnPlay).performClick();
        assertTrue(menu.isFinishing());
        Intent play = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameLevel.class.getName(), play.getComponent().getClassName());
        // Builds level select from the intent the menu started, as the system would.
        Activity level = Robolectric.buildActivity(GameLevel.class, play).setup().get();
        GameHost.run(level, 500);

        assertTrue(((ViewGroup) level.findViewById(R.id.adLayout)).getChildAt(0)
                instanceof BannerContainer);
        GridView grid = (GridView) level.findViewById(R.id.levelGrid);
        // A fresh install has 200 cells and only the first unlocked: cell 0 reads "01" and is
        // open, cell 1 reads "02" and is locked.
        assertEquals(200, grid.getCount());
        assertCell(grid, 0, "01", true);
        assertCell(grid, 1, "02", false);

        // A locked cell starts nothing and keeps the screen open.
        tap(grid, 1);
        assertNull(shadowOf(level).getNextStartedActivity());
        assertFalse(level.isFinishing());
        tap(grid, 0);
        assertEquals(GameScreen.class.getName(),
                shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        // Position 0 stands for level 1, stored in the shared progress for GameScreen to read.
        assertEquals(1, AppManager.getInstance(level).getGameProgress().level);
        assertTrue(level.isFinishing());
    }

    @Test
    public void gridScrollsToTheCurrentLevelAndShowsALevelUnlockedMeanwhile() {
        StringBuilder levels = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            // One character per level, '1' meaning unlocked: levels 1 to 120 open, so the current
            // one sits at position 119.
            levels.append(i < 120 ? '1' : '0');
        }
        PreferenceStore.putString(app, "LEVELS", levels.toString());
        // A new process whose ad layer is not set up: the banner throws.
        GameHost.clearStatic("com.adsdk.AdDistribution", "currentProvider");
        ActivityController<GameLevel> controller = Robolectric.buildActivity(GameLevel.class).setup();
        GameLevel level = controller.get();
        // The banner fails, yet the screen opens with an empty ad layout.
        assertEquals(0, ((ViewGroup) level.findViewById(R.id.adLayout)).getChildCount());
        GridView grid = (GridView) level.findViewById(R.id.levelGrid);
        // Two seconds let the smooth scroll reach the row of level 120; cell fails if it is still
        // off screen.
        GameHost.run(level, 2000);
        assertCell(grid, 119, "120", true);
        assertCell(grid, 120, "121", false);

        controller.pause().stop();
        // Finishing level 120 while the screen is stopped must unlock 121, and the grid shows it
        // after restart without a new activity.
        AppManager.getInstance(level).getGameProgress().level = 120;
        AppManager.getInstance(level).getGameProgress().advanceLevel(level);
        controller.restart().start().resume();
        GameHost.run(level, 100);
        assertCell(grid, 120, "121", true);
    }

    @Test
    public void levelSelectWithTheCurrentLevelPastTheFirstScreenOpensScrolledToItAndStartsIt() {
        StringBuilder levels = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            // 57 open levels put the current cell past the first screen, so the grid must have
            // scrolled (first visible above 0).
            levels.append(i < 57 ? '1' : '0');
        }
        PreferenceStore.putString(app, "LEVELS", levels.toString());
        GameLevel level = newLevelSelect();
        GridView grid = (GridView) level.findViewById(R.id.levelGrid);
        GameHost.run(level, 2000);
        assertTrue(grid.getFirstVisiblePosition() > 0);
        assertCell(grid, 56, "57", true);
        assertCell(grid, 57, "58", false);

        // Position 56 is level 57.
        tap(grid, 56);
        assertEquals(GameScreen.class.getName(),
                shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        assertEquals(57, AppManager.getInstance(level).getGameProgress().level);
        assertTrue(level.isFinishing());
    }

    @Test
    public void backOpensMenuUntilFiveLaunchesAndADaySinceTheFirstThenLaterOpensMenu() {
        // The first level select records one launch and its time, and back goes straight to the
        // menu.
        assertBackOpensMenu(newLevelSelect());
        assertEquals(1, rater.getLong("launch_count", 0));
        long first = rater.getLong("date_firstlaunch", 0);
        assertTrue(first > 0);

        // Each new level select counts one launch (as the count of 1 above shows), so 4 becomes 5,
        // but the first launch is not yet a day old: no prompt.
        rater.edit().putLong("launch_count", 4).commit();
        assertBackOpensMenu(newLevelSelect());

        // 3 becomes 4 with a day passed: no prompt; the next one makes 5 with a day passed, so
        // back shows the prompt.
        rater.edit().putLong("launch_count", 3).putLong("date_firstlaunch", first - DAY).commit();
        assertBackOpensMenu(newLevelSelect());
        GameLevel level = newLevelSelect();
        Dialog dialog = backToRatePrompt(level);
        dialog.findViewById(R.id.imgLater).performClick();
        assertFalse(dialog.isShowing());
        assertOpenedMenu(level);
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPageAndIsNeverAskedAgain() {
        assertBackOpensMenu(newLevelSelect());
        long first = rater.getLong("date_firstlaunch", 0);
        // Nine launches and a day passed: the next back asks.
        rater.edit().putLong("launch_count", 9).putLong("date_firstlaunch", first - DAY).commit();
        String details = "details?id=" + app.getPackageName();
        GameLevel level = newLevelSelect();
        Dialog dialog = backToRatePrompt(level);
        // Rate opens the store link, closes the prompt, keeps level select open and records that
        // it is never asked again.
        dialog.findViewById(R.id.imgRate).performClick();
        assertEquals("market://" + details,
                shadowOf(level).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertFalse(level.isFinishing());
        assertTrue(rater.getBoolean("dontshowagain", false));
        assertBackOpensMenu(level);

        // No app opens the store link: the web page is opened.
        rater.edit().putBoolean("dontshowagain", false).commit();
        // With activities checked, starting an intent nothing resolves fails, so the store link
        // cannot open and only the https filter below can answer.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        level = newLevelSelect();
        backToRatePrompt(level).findViewById(R.id.imgRate).performClick();
        assertEquals("https://play.google.com/store/apps/" + details,
                shadowOf(level).getNextStartedActivity().getDataString());
    }

    private static GameLevel newLevelSelect() {
        return Robolectric.buildActivity(GameLevel.class).setup().get();
    }

    private static Dialog backToRatePrompt(GameLevel level) {
        // Comparing the latest dialog before and after back tells whether back showed a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        level.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        // The prompt stands in for leaving: nothing is started yet.
        assertNull(shadowOf(level).getNextStartedActivity());
        return dialog;
    }

    private static void assertBackOpensMenu(GameLevel level) {
        Dialog before = ShadowDialog.getLatestDialog();
        level.onBackPressed();
        // Back showed no dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertOpenedMenu(level);
    }

    private static void assertOpenedMenu(Activity level) {
        assertEquals(GameMenu.class.getName(),
                shadowOf(level).getNextStartedActivity().getComponent().getClassName());
        assertTrue(level.isFinishing());
    }

    private static View cell(GridView grid, int position) {
        // GridView only has children for the shown cells, so a position maps to child position
        // minus the first shown; e.g. first shown 50, position 56 is child 6.
        int first = grid.getFirstVisiblePosition();
        assertTrue(position + " not shown from " + first,
                position >= first && position <= grid.getLastVisiblePosition());
        return grid.getChildAt(position - first);
    }

    private static void assertCell(GridView grid, int position, String label, boolean unlocked) {
        View cell = cell(grid, position);
        TextView text = (TextView) cell.findViewById(R.id.levelTextView);
        assertEquals(label, text.getText().toString());
        // An unlocked cell shows its number and the unlock background; a locked one hides the
        // number and shows the lock.
        assertEquals(unlocked, text.getVisibility() == View.VISIBLE);
        assertEquals(unlocked ? R.drawable.unlock : R.drawable.lock, shadowOf(
                cell.findViewById(R.id.frameLevel).getBackground()).getCreatedFromResId());
    }

    private static void tap(GridView grid, int position) {
        // Clicks as the grid's listener sees a tap, with the cell's view and its position as both
        // position and id.
        grid.performItemClick(cell(grid, position), position, position);
    }
}
