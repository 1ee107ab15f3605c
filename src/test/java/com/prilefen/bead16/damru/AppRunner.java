package com.prilefen.bead16.damru;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prilefen.board_game.engine.StatsHandler;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as the launcher does and reads what reaches the native stand-in's log. */
public final class AppRunner {

    private AppRunner() {
    }

    public static ActivityController<Callbreak> launch(Intent intent) {
        // Clears earlier tests' log lines so awaitEngine matches only this launch.
        ShadowLog.clear();
        newStatsBatch();
        // setup() runs create, start, postCreate, resume and visible, so onResume's intent
        // handling has finished on return.
        ActivityController<Callbreak> controller = Robolectric.buildActivity(Callbreak.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * A batch timer left pending when an earlier test's looper was reset never fires; a new process
     * starts with no batch at all.
     */
    private static void newStatsBatch() {
        try {
            for (String name : new String[] {"statsCounter", "statsTimerInProgress"}) {
                Field field = StatsHandler.class.getDeclaredField(name);
                field.setAccessible(true);
                // statsCounter goes back to an empty string and statsTimerInProgress to false.
                field.set(null, name.equals("statsCounter") ? "" : (Object) false);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static ActivityController<Callbreak> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the engine log holds a line starting with prefix, or 10 s pass. */
    public static String awaitEngine(String prefix) throws InterruptedException {
        // 200 rounds with a 50 ms sleep make the 10 s limit; null is returned if nothing matched.
        for (int i = 0; i < 200; i++) {
            idle();
            for (String line : engine()) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            // The sleep lets work on other threads post back to the main looper.
            Thread.sleep(50);
        }
        return null;
    }

    public static List<String> engine() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
