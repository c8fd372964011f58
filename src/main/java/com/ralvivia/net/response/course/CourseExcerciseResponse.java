/*
 * Carries the exercise payload under data, next to the shared code and msg.
 */
package com.ralvivia.net.response.course;

import com.ralvivia.net.response.Response;

public class CourseExcerciseResponse extends Response {
    public CourseExcerciseWraper data;
}
