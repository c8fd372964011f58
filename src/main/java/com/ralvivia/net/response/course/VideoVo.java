/*
 * Id, title and poster URL of one video, parsed by Gson.
 */
package com.ralvivia.net.response.course;

import java.io.Serializable;

/* 可序列化：放进ListFragment的参数里 */
public class VideoVo implements Serializable {
    public int videoId;
    public String videoTitle;
    public String posterUrl;
}
