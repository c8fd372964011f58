/*
 * Logger that writes debug messages to logcat under the tag ralvivia, shared through one static
 * instance.
 */
package com.ralvivia.log;

import android.util.Log;

/* 写到logcat的日志 */
public class AndroidLogger implements Logger {
    private static final AndroidLogger logger = new AndroidLogger();

    public static Logger getLogger() {
        return logger;
    }

    @Override
    public void debug(String msg) {
        Log.d("ralvivia", msg);
    }
}
