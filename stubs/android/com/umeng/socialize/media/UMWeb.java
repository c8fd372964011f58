package com.umeng.socialize.media;

/* Stand-in for the Umeng share SDK 6.x (not served by any registry): a shared web link. */
public class UMWeb {
    private String mUrl;
    private String mTitle;
    private String mDescription;

    public UMWeb(String url) {
        mUrl = url;
    }

    public String toUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /* the text share sheet shows no thumbnail */
    public void setThumb(UMImage thumb) {
    }
}
