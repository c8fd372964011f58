package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for Alibaba's feedback SDK (not served by any registry): only what the app calls,
 * the initialisation that keeps the application context.
 */
public class FeedbackAPI {
    public static Context mContext;

    public static void init(Application application) {
        mContext = application;
    }
}
