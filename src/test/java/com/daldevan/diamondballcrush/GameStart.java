package com.daldevan.diamondballcrush;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app in its host: `mvn -q test -Dtest=GameStart` starts the launcher activity, lets
 * the menu's intro run and prints the path of a screenshot of the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GameStart {
    @Test
    public void start() throws Exception {
        GameHost.prepare();
        Activity menu = GameHost.launch().get();
        GameHost.run(menu, 3000);
        System.out.println("Screenshot: " + GameHost.screenshot(menu, "menu"));
    }
}
