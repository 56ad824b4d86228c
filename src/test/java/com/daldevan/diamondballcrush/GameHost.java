package com.daldevan.diamondballcrush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.daldevan.diamondballcrush.ui.AppManager;
import com.daldevan.diamondballcrush.views.BallImageView;
import com.daldevan.diamondballcrush.views.BoardGridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the Android host gives the game here: media info for its sounds, a fresh process (the
 * game's singletons are emptied between tests), the launcher start, the looper clock with the
 * renderer's part (Robolectric never calls onDraw, so the board and ball views are drawn every
 * 16 ms of looper time) and screenshots.
 */
public final class GameHost {
    private static final String[] SINGLETONS = {
            "com.daldevan.diamondballcrush.ui.AppManager",
            "com.daldevan.diamondballcrush.ui.BitmapCache",
            "com.daldevan.diamondballcrush.ui.ScreenMetrics",
            "com.daldevan.diamondballcrush.ui.LeaderboardManager",
            "com.app.apppromotion.Prefence",
            "com.app.apppromotion.ReferenceHandler",
            "com.adapter.smaato.AdMobAdapter",
            "com.adapter.smaato.AmazonAdapter",
            "com.adapter.smaato.ChartboostAdapter",
            "com.adapter.smaato.InMobiAdapter",
            "com.adapter.smaato.MillennialAdapter",
            "com.adapter.smaato.SmaatoAdapter",
            "com.adapter.smaato.TorvoZoAdapter",
    };

    /** Every sound player the game made since prepare, in order (some on the countdown's thread). */
    public static final List<MediaPlayer> players =
            Collections.synchronizedList(new ArrayList<MediaPlayer>());

    private GameHost() {
    }

    /**
     * Call first in each test: the host's media info and a fresh process. Each sound lasts ten
     * minutes: the host's looping player (the game's music) doubles its queued events each time
     * it loops, so it must not reach its end within a test. Frames (layout, scrolls) come every
     * 15 ms of looper time, as on a device, not at once: the level select's smooth scroll waits
     * frame by frame for its row, so the looper would never be idle (run lets frames come).
     */
    public static void prepare() {
        ShadowChoreographer.setPaused(true);
        // The animation clock is kept per thread and every test runs on one: without a fresh one
        // it stays at the last test's time while the looper clock starts again (scrolls wait).
        try {
            Field clock = AnimationUtils.class.getDeclaredField("sAnimationState");
            clock.setAccessible(true);
            ((ThreadLocal<?>) clock.get(null)).remove();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (String name : SINGLETONS) {
            clearStatic(name, "instance");
        }
    }

    /** Sets a static field of the game's code to null, as a new process would have it. */
    public static void clearStatic(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            if (Modifier.isStatic(f.getModifiers())) {
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the manifest's launcher activity, as the launcher does, and returns its controller. */
    public static ActivityController<? extends Activity> launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        try {
            Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(launcher, main).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets ms of looper time pass, drawing the board and ball views of the activity each 16 ms
     * while they are shown (a hidden view is not drawn, so its ball does not move).
     */
    public static void run(Activity activity, long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawGame(activity);
        }
    }

    /** Lets looper time and real time pass together (the countdown and the score count). */
    public static void until(Activity activity, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            run(activity, 48);
            Thread.sleep(48);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the game did not get there");
        }
    }

    /** The game's music: its one looping player. */
    public static MediaPlayer music() {
        synchronized (players) {
            for (MediaPlayer player : players) {
                if (player.isLooping()) {
                    return player;
                }
            }
        }
        throw new AssertionError("no music");
    }

    private static void drawGame(Activity activity) {
        List<View> views = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                        Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            }
        }
    }

    private static void collect(View view, List<View> views) {
        if (view instanceof BoardGridView || view instanceof BallImageView) {
            views.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    /** Draws the activity's window into target/screenshots/name.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws IOException {
        return screenshot(activity.getWindow().getDecorView().getRootView(), name);
    }

    /** Draws a window's root view (an activity's or a dialog's) into target/screenshots/name.png. */
    public static File screenshot(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
