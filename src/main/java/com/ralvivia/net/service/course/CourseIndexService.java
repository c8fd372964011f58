/*
 * Posts to the course index path and parses the banner list and the four course lists into
 * CourseIndexResponse for the callback.
 */
package com.ralvivia.net.service.course;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.course.CourseIndexResponse;

public class CourseIndexService extends OpenApiDataServiceBase {
    public CourseIndexService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return "/c/api/a/f/course/index";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return CourseIndexResponse.class;
    }
}
