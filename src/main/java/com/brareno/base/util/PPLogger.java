/*
 * Each level method formats its arguments with String.format before logging. The overloads that
 * take a Throwable pass it on to Log, so its stack trace is printed.
 */
package com.brareno.base.util;

import android.util.Log;

/**
 * Formats its messages with String.format and writes them to android.util.Log under one tag.
 */
public class PPLogger {

    private final String tag;

    public PPLogger(String tag) {
        this.tag = tag;
    }

    public void i(String format, Object... args) {
        // Formatting runs even when Log filters this level out. A format such as "%d" given a
        // non-number argument throws IllegalFormatConversionException.
        Log.i(tag, String.format(format, args));
    }

    public void d(String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public void w(String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }

    public void w(String format, Throwable throwable, Object... args) {
        Log.w(tag, String.format(format, args), throwable);
    }

    public void w(Throwable throwable) {
        Log.w(tag, throwable);
    }

    public void e(String message) {
        // Unlike the others, the text is logged as is, so a "%" in it needs no escaping.
        Log.e(tag, message);
    }

    public void e(String format, Throwable throwable, Object... args) {
        Log.e(tag, String.format(format, args), throwable);
    }
}
