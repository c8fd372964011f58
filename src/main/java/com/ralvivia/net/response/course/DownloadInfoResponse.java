/*
 * Models the reply for a single video's download details: the inherited response fields plus a
 * nested data bean that carries the video's ids, titles, ordering, quality, playlist text, expiry
 * time and segment URLs, all as public fields with no logic.
 */
package com.ralvivia.net.response.course;

import com.ralvivia.net.response.Response;

import java.util.List;

public class DownloadInfoResponse extends Response {
    public DataBean data;

    public static class DataBean {
        public VideoDownloadVoBean videoDownloadVo;

        public static class VideoDownloadVoBean {
            public int subjectId;
            public int courseId;
            public int videoId;
            public String videoTitle;
            public String posterUrl;
            public int timeLength;
            public String timeLengthStr;
            public String coursePosterUrl;
            public String courseTitle;
            public int courseOrder;
            public int videoOrder;
            public int videoType;
            public String videoQuality;
            public String m3u8Content;
            /**
             * Held as a long, so timestamp-sized values beyond the int range do not overflow.
             */
            public long expiresAtTime;
            public List<String> tsUrls;
        }

    }

}
