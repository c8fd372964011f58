package com.umeng.socialize.bean;

/* Stand-in for the Umeng share SDK 6.x (not served by any registry): the platforms the app shares to. */
public enum SHARE_MEDIA {
    WEIXIN, QQ
}
