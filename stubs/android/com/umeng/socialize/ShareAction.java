package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the Umeng share SDK 6.x (not served by any registry): hands the link to Android's own
 * share sheet, aimed at the platform's app, then reports the result. A WeChat share also sends the
 * local broadcast "weixin_shared_success", as WeChat's callback does in the real app.
 */
public class ShareAction {
    private Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private UMWeb mWeb;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setPackage(mPlatform == SHARE_MEDIA.WEIXIN ? "com.tencent.mm" : "com.tencent.mobileqq")
                .putExtra(Intent.EXTRA_SUBJECT, mWeb.getTitle())
                .putExtra(Intent.EXTRA_TEXT, mWeb.getDescription() + " " + mWeb.toUrl());
        mListener.onStart(mPlatform);
        mActivity.startActivity(Intent.createChooser(send, mWeb.getTitle()));
        mListener.onResult(mPlatform);
        if (mPlatform == SHARE_MEDIA.WEIXIN) {
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("weixin_shared_success"));
        }
    }

    public void close() {
        mActivity = null;
        mListener = null;
    }
}
