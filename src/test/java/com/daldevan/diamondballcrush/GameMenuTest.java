package com.daldevan.diamondballcrush;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
    private Activity menu;

    @Before
    public void startMenu() {
        GameHost.prepare();
        menu = GameHost.launch().get();
    }

    @Test
    public void introShowsBallsTitlePlayButtonAndIcons() {
        assertTrue(menu instanceof GameMenu);
        GameHost.run(menu, 3000);
        int[] shown = {R.id.ballLeft, R.id.ballCenter, R.id.ballRight, R.id.imgTitle, R.id.btnPlay,
                R.id.setingIcon, R.id.lboardIcon, R.id.fbIcon};
        for (int id : shown) {
            View view = menu.findViewById(id);
            assertTrue(menu.getResources().getResourceEntryName(id), view.isShown());
        }
    }
}
