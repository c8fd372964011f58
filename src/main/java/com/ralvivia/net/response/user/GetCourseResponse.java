/*
 * Gson shape of the user's course list: each entry has an id, a title and a poster image URL.
 */
package com.ralvivia.net.response.user;

import com.ralvivia.net.response.Response;

import java.util.List;

public class GetCourseResponse extends Response {
    public DataBean data;

    public static class DataBean {
        public List<CoursesBean> courses;

        public static class CoursesBean {
            public int courseId;
            public String title;
            public String posterUrl;
        }
    }
}
