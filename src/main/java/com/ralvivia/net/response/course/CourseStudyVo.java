/*
 * Study content of one course: id, title, poster, price text and two video lists.
 */
package com.ralvivia.net.response.course;

import java.util.List;

public class CourseStudyVo {
    public int courseId;
    public String courseTitle;
    public String posterUrl;
    public String priceYuan;
    public List<VideoVo> previewVideos;
    public List<VideoVo> reviewVideos;
}
