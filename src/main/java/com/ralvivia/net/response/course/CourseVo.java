/*
 * One course entry in the course index lists.
 */
package com.ralvivia.net.response.course;

public class CourseVo {
    public int courseId;
    public String title;
    public String subTitle;
    public String posterUrl;
}
