/*
 * Plain holder for one cached video's record. Each private field has a getter and a setter that
 * stores the value unchecked, so null strings and any int state are accepted.
 */
package org.wlf.filedownloader;

/* 缓存视频的记录，id为"<videoId>-<dtUserId>"；state：0等待，1下载中，2完成，3失败 */
public class VideoInfo {
    private String id;
    private String name;
    private String posterUrl;
    private String createDatetime;
    /**
     * Defaults to 0 until set, the same value the comment above uses for waiting.
     */
    private int state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
