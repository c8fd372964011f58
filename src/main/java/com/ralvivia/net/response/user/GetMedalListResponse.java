/*
 * Gson shape of the medal check reply: a list of medals with name, image, description and an int
 * isClaimed value.
 */
package com.ralvivia.net.response.user;

import com.ralvivia.net.response.Response;

import java.io.Serializable;
import java.util.List;

public class GetMedalListResponse extends Response {
    public DataBean data;

    public static class DataBean {
        public List<LevelBean> medalNewGetList;

        public static class LevelBean implements Serializable {
            public String medalName;
            public String medalImg;
            public String medalDesc;
            public int isClaimed;
        }
    }
}
