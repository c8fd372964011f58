/*
 * Posts to the course exercise path; the reply parses into CourseExcerciseResponse, with study,
 * purchase and chest progress data.
 */
package com.ralvivia.net.service.course;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.course.CourseExcerciseResponse;

public class CourseExcerciseService extends OpenApiDataServiceBase {
    public CourseExcerciseService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return "/c/api/a/f/course/excercise";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return CourseExcerciseResponse.class;
    }
}
