/*
 * Gson shape of the course index: banner entries plus four separate course lists, each parsed from
 * its own JSON key.
 */
package com.ralvivia.net.response.course;

import com.ralvivia.net.response.Response;

import java.util.List;

public class CourseIndexResponse extends Response {
    public DataBean data;

    public static class DataBean {
        public List<BannerVo> banner;
        public List<CourseVo> ztCourses;
        public List<CourseVo> mkCourses;
        public List<CourseVo> xqCourses;
        public List<CourseVo> zjCourses;
    }
}
