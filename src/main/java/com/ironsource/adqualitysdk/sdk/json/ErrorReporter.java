/*
 * Writes an error-level Android log entry with the given tag, message and throwable.
 */
package com.ironsource.adqualitysdk.sdk.json;

import android.util.Log;

public final class ErrorReporter {
    public static void report(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
