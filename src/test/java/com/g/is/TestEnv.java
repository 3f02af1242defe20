/*
 * Shared helpers for the Robolectric tests. The sandbox keeps statics alive across test classes,
 * so resetReporter returns the reporter's state, the cached context and the event log to a known
 * start, await polls while letting main looper tasks run, and loggedEvents reads back what the
 * engine wrote.
 */
package com.g.is;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdk.app.context.AppContextHolder;

/** Shared steps of the tests: one Robolectric sandbox keeps the statics across test classes. */
public final class TestEnv {
    /** SlsReporter keeps its state in statics, which live on across the tests of one sandbox. */
    public static void resetReporter() throws Exception {
        SlsReporter.requestPending = false;
        SlsReporter.setRequestCount(0);
        SlsReporter.serverTime = 0;
        SlsReporter.tokenExpireTime = 0;
        SlsReporter.refreshing = false;
        for (String name : new String[]{"errorReported", "errorCount", "lastCheckTime"}) {
            Field field = SlsReporter.class.getDeclaredField(name);
            field.setAccessible(true);
            // The value is chosen by the field's type: false for a boolean, 0 for an int, and 0L
            // for anything else, which here is taken to be a long.
            field.set(null, field.getType() == boolean.class ? (Object) false : field.getType() == int.class ? (Object) 0 : (Object) 0L);
        }
        AppContextHolder.appContext = null; // each test has an Application of its own
        // Deleting the log file means loggedEvents only sees events from the current test.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "log_data.dat").delete();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 seconds, and each round first runs the tasks posted
        // to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    public static List<JSONObject> loggedEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log_data.dat");
        // A missing file gives an empty list rather than an error.
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath())) {
                events.add(new JSONObject(line));
            }
        }
        return events;
    }
}
