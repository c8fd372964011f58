package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK 6.x (not served by any registry): a share thumbnail from a URL
 * or a resource. Android's text share sheet carries no thumbnail, so nothing is loaded.
 */
public class UMImage {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
