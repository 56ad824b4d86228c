/*
 * Checks the main menu started as the launcher does, after GameHost.prepare has emptied the game's
 * singletons: its intro, the settings dialog's sound and music switches, the instructions screen,
 * the page icon and the leaderboard. Sounds are counted through GameHost.players, which records
 * each MediaPlayer made; countSounds marks a baseline and sounds gives how many were made after
 * it, so a silenced click shows as zero. The settings tests start a second fresh process to prove
 * a switch is read back from storage. The leaderboard tests show that a first click only signs in
 * and later clicks submit the score and open the board.
 */
package com.daldevan.diamondballcrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevan.diamondballcrush.games.GameHelper;
import com.daldevan.diamondballcrush.ui.AppManager;
import com.daldevan.diamondballcrush.ui.BoardMatcher;
import com.daldevan.diamondballcrush.ui.LeaderboardManager;
import com.daldevan.diamondballcrush.ui.SoundPlayer;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
    /**
     * Kept so a test can stop, restart or destroy the menu it launched.
     */
    private ActivityController<? extends Activity> controller;
    private Activity menu;
    /** The sounds made before the test last counted (each MediaPlayer.create). */
    private int counted;

    @Before
    public void startMenu() {
        // Clears the singletons before launch, so the menu starts as in a new process.
        GameHost.prepare();
        controller = GameHost.launch();
        menu = controller.get();
    }

    @Test
    public void introShowsBallsTitlePlayButtonAndIcons() {
        assertTrue(menu instanceof GameMenu);
        // The intro takes three seconds of looper time before all eight views are shown.
        GameHost.run(menu, 3000);
        int[] shown = {R.id.ballLeft, R.id.ballCenter, R.id.ballRight, R.id.imgTitle, R.id.btnPlay,
                R.id.setingIcon, R.id.lboardIcon, R.id.fbIcon};
        for (int id : shown) {
            View view = menu.findViewById(id);
            // The view's resource name is the failure message, naming which one is hidden.
            assertTrue(menu.getResources().getResourceEntryName(id), view.isShown());
        }
    }

    @Test
    public void soundOffIsShownKeptOverStartsAndSilencesClicks() {
        Dialog dialog = openSettings();
        assertEquals(R.drawable.sound, icon(dialog, R.id.imgSound));
        // Turning sound off swaps the icon but leaves the dialog open; it closes by itself within
        // 600 ms of looper time.
        dialog.findViewById(R.id.imgSound).performClick();
        assertEquals(R.drawable.sound_off, icon(dialog, R.id.imgSound));
        assertTrue(dialog.isShowing());
        GameHost.run(menu, 600);
        assertFalse(dialog.isShowing());

        // A new process: the stored choice is read again.
        controller.pause().stop().destroy();
        // Empties the singletons again, so the launch must read the stored choice.
        GameHost.prepare();
        menu = GameHost.launch().get();
        countSounds();
        dialog = openSettings();
        assertEquals(R.drawable.sound_off, icon(dialog, R.id.imgSound));
        // With sound off, the click that opened settings made no player.
        assertEquals(0, sounds());
        dialog.findViewById(R.id.imgSound).performClick();
        assertEquals(R.drawable.sound, icon(dialog, R.id.imgSound));
        // Turning sound on stores 1 under sound_key, and that click is heard: one new player.
        assertEquals(1, SoundPlayer.loadSetting(menu, "sound_key"));
        assertEquals(1, sounds());
    }

    @Test
    public void musicOffStopsTheBackgroundMusicAndIsKept() throws Exception {
        Dialog dialog = openSettings();
        assertEquals(R.drawable.music, icon(dialog, R.id.imgMusic));
        // The game screen's background music, as it starts it.
        SoundPlayer player = AppManager.getInstance(menu).getSoundPlayer();
        // Starts the music as the game screen does, so the switch has a playing player to act on.
        player.playMusic(1);
        MediaPlayer music = GameHost.music();
        assertTrue(music.isPlaying());
        dialog.findViewById(R.id.imgMusic).performClick();
        assertEquals(R.drawable.music_mute, icon(dialog, R.id.imgMusic));
        // Muting releases the player (state END), not just pauses it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        GameHost.run(menu, 600);
        assertFalse(dialog.isShowing());
        countSounds();
        player.playMusic(1);
        // While muted, asking for music makes no player at all.
        assertEquals(0, sounds());
        assertEquals(R.drawable.music_mute, icon(openSettings(), R.id.imgMusic));
    }

    @Test
    public void backClosesSettingsOnlyAndInstructionsIconOpensInstructions() {
        Dialog dialog = openSettings();
        // Back with settings open closes the dialog and leaves the menu running.
        menu.onBackPressed();
        assertFalse(dialog.isShowing());
        assertFalse(menu.isFinishing());

        dialog = openSettings();
        dialog.findViewById(R.id.imgInst).performClick();
        // The dialog closes and the instructions screen starts within 300 ms.
        GameHost.run(menu, 300);
        assertFalse(dialog.isShowing());
        assertEquals(GameInstruction.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void instructionsSayEveryRuleAndWhatEachBoxHoldsAndBackOpensMenu() throws Exception {
        Activity instructions = Robolectric.buildActivity(GameInstruction.class).setup().get();
        // The instruction texts are the children of the view two levels under the content root, in
        // screen order.
        ViewGroup texts = (ViewGroup) ((ViewGroup) instructions.findViewById(android.R.id.content))
                .getChildAt(0);
        texts = (ViewGroup) texts.getChildAt(0);
        for (int i = 0; i < texts.getChildCount(); i++) {
            String text = ((TextView) texts.getChildAt(i)).getText().toString();
            // No text may be blank or still hold placeholder wording.
            assertFalse(text, text.isEmpty() || text.contains("to be filled in"));
        }
        String[] names = {"x2", "x4", "x6", "ice ball", "bomb", "coin"};
        // Entries are split on "||" and their fields on commas: a level, then six counts in the
        // order of names. A made-up entry "10,1,0,0,0,0,2" needs a text starting "Earned by
        // completing level 10:" that holds " 1 x2" and " 2 coin" and never "x4".
        for (String entry : readAsset("levels/game_box.txt").split("\\|\\|")) {
            String[] fields = entry.trim().split(",");
            int level = Integer.parseInt(fields[0]);
            // The box's text is the one right after the view whose text is the box's name for that
            // level.
            String box = textAfter(texts, BoardMatcher.getBoxName(level));
            assertTrue(box, box.startsWith("Earned by completing level " + level + ":"));
            for (int i = 0; i < names.length; i++) {
                int count = Integer.parseInt(fields[i + 1]);
                // The leading space keeps a count of 2 from matching inside "12 x2".
                assertTrue(box, count > 0 ? box.contains(" " + count + " " + names[i])
                        : !box.contains(names[i]));
            }
        }

        instructions.onBackPressed();
        assertEquals(GameMenu.class.getName(),
                shadowOf(instructions).getNextStartedActivity().getComponent().getClassName());
        assertTrue(instructions.isFinishing());
    }

    @Test
    public void facebookPageOpensOnlyWithANetwork() {
        ConnectivityManager connectivity =
                (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the icon must only show a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu.findViewById(R.id.fbIcon).performClick();
        assertEquals("No network connection, try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // A connected Wi-Fi network lets the same click open the page.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        menu.findViewById(R.id.fbIcon).performClick();
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/ExampleStudioPage", page.getDataString());
    }

    @Test
    public void leaderboardSignsInFirstThenSubmitsTotalScoreAndOpensBoard() {
        String board = menu.getString(R.string.leaderboard_id);
        // Only the growth of the submitted list is checked, so its size before is kept.
        int before = Games.Leaderboards.getSubmittedScores(board).size();
        AppManager.getInstance(menu).getGameProgress().setScore(1234, menu);
        View icon = menu.findViewById(R.id.lboardIcon);

        icon.performClick();
        // The first click only signs in: nothing is opened and nothing submitted.
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
        assertEquals(before, Games.Leaderboards.getSubmittedScores(board).size());

        // Signed in, the click submits the stored total (1234) and opens the board for a result
        // with request code 1000.
        icon.performClick();
        List<Long> scores = Games.Leaderboards.getSubmittedScores(board);
        assertEquals(before + 1, scores.size());
        assertEquals(1234L, (long) scores.get(before));
        IntentForResult shown =
                shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(1000, shown.requestCode);
        assertEquals(Games.Leaderboards.ACTION_SHOW_LEADERBOARD, shown.intent.getAction());
    }

    @Test
    public void signInOutlastsStopAndEndsWhenTheBoardAsksToReconnect() {
        View icon = menu.findViewById(R.id.lboardIcon);
        icon.performClick();
        // Sign-in outlasts a stop and restart: the next click opens the board directly.
        controller.pause().stop().restart().start().resume();
        icon.performClick();
        assertEquals(1000, shadowOf(menu).getNextStartedActivityForResult().requestCode);

        // The board answering with the reconnect result signs out, so the next click only signs in
        // again.
        shadowOf(menu).receiveResult(new Intent(Games.Leaderboards.ACTION_SHOW_LEADERBOARD),
                GameHelper.RESULT_RECONNECT_REQUIRED, null);
        icon.performClick();
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
    }

    @Test
    public void inGameScoreReachesTheBoardOnceSignedIn() {
        String board = menu.getString(R.string.leaderboard_id);
        int before = Games.Leaderboards.getSubmittedScores(board).size();
        LeaderboardManager.getInstance(menu).submitScore(300);
        // The first in-game submit only signs in, shown by its status toast, and the 300 is not
        // sent; the second submit sends its 500.
        assertEquals("status: onSignInSucceeded", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Games.Leaderboards.getSubmittedScores(board).size());

        LeaderboardManager.getInstance(menu).submitScore(500);
        List<Long> scores = Games.Leaderboards.getSubmittedScores(board);
        assertEquals(before + 1, scores.size());
        assertEquals(500L, (long) scores.get(before));
    }

    private Dialog openSettings() {
        // The settings icon is only clickable after the intro's three seconds.
        GameHost.run(menu, 3000);
        menu.findViewById(R.id.setingIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static int icon(Dialog dialog, int id) {
        // The drawable resource the icon was made from tells which state it shows.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void countSounds() {
        counted = GameHost.players.size();
    }

    private int sounds() {
        return GameHost.players.size() - counted;
    }

    private String readAsset(String name) throws Exception {
        try (InputStream in = menu.getAssets().open(name)) {
            // The "\A" delimiter makes the scanner return the whole stream as one token; an empty
            // asset would make next throw.
            return new Scanner(in).useDelimiter("\\A").next();
        }
    }

    private static String textAfter(ViewGroup texts, String title) {
        // Stops one short of the end so i + 1 exists; a title in the last view is not matched.
        for (int i = 0; i < texts.getChildCount() - 1; i++) {
            if (((TextView) texts.getChildAt(i)).getText().toString().equals(title)) {
                return ((TextView) texts.getChildAt(i + 1)).getText().toString();
            }
        }
        throw new AssertionError("no " + title);
    }
}
