/*
 * Gson shape of the order reply; its only declared value is the order id, nested two levels under
 * data.
 */
package com.ralvivia.net.response.course;

import com.ralvivia.net.response.Response;

public class CourseOrderResponse extends Response {
    public DataBean data;

    public static class DataBean {
        public AppCourseOrderDetailVoBean appCourseOrderDetailVo;

        public static class AppCourseOrderDetailVoBean {
            public String orderId;
        }
    }
}
