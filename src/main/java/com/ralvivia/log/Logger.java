/*
 * One-level logging interface; AndroidLogger sends it to logcat.
 */
package com.ralvivia.log;

public interface Logger {
    void debug(String msg);
}
