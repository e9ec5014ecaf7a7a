/*
 * Both methods check FloatingStickiesApp.IS_LOGGING_ENABLED before logging, and both write under
 * one tag.
 */
package genius.mohammad.floating.stickies;

import android.util.Log;

/**
 * Debug logging, only while FloatingStickiesApp.IS_LOGGING_ENABLED.
 */
public class Logger {
    private static final String TAG = "FloatingStickies";

    public static void d(String message) {
        if (FloatingStickiesApp.IS_LOGGING_ENABLED)
            Log.d(TAG, message);
    }

    /**
     * Logs the name of the method that called it.
     */
    public static void enter() {
        // Index 0 of the new Throwable's stack trace is enter itself, so index 1 is its caller.
        if (FloatingStickiesApp.IS_LOGGING_ENABLED)
            Log.d(TAG, new Throwable().getStackTrace()[1].getMethodName());
    }
}
