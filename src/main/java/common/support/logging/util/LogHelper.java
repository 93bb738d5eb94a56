/*
 * Static helpers that write debug lines by joining a message with a value, and that build
 * StringBuilders and joined strings for callers; no state is kept between calls.
 */
package common.support.logging.util;

import android.util.Log;

/**
 * Debug-log and string-joining helpers shared by the download, ffmpeg and player code.
 */
public final class LogHelper {

    public static void log(String message, String value, String tag) {
        Log.d(tag, message + value);
    }

    /**
     * Appends into the caller's builder, which keeps the value afterwards, so logging the same
     * builder again repeats the text.
     */
    public static void log(StringBuilder message, String value, String tag) {
        Log.d(tag, message.append(value).toString());
    }

    public static void logInt(String message, int value, String tag) {
        Log.d(tag, message + value);
    }

    public static void logWithCode(String message, int code, String tag) {
        Log.d(tag, message + code);
    }

    public static void logWithTag(StringBuilder message, String value, String tag) {
        Log.d(tag, message.append(value).toString());
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder buildMessage(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder append(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Also appends into dir: dir "a/b", separator "/" and name "c" return "a/b/c" and leave dir
     * holding the same text.
     */
    public static String joinPath(StringBuilder dir, String separator, String name) {
        return dir.append(separator).append(name).toString();
    }
}
