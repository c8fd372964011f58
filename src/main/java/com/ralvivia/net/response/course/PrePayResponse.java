/*
 * Gson shape of the prepay reply: a pay type int and a string map of payment settings. The map is
 * filled from a JSON object, whose keys become the map keys.
 */
package com.ralvivia.net.response.course;

import com.ralvivia.net.response.Response;

import java.util.Map;

public class PrePayResponse extends Response {
    public DataBean data;

    public static class DataBean {
        public CourseOrderPayVoBean courseOrderPayVo;

        public static class CourseOrderPayVoBean {
            public int payType;
            /* shareUrl, qrCodeUrl, shareTitle, shareDesc, shareImg */
            public Map<String, String> payCfg;
        }
    }
}
