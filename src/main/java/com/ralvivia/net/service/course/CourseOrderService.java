/*
 * Posts to the course order path; on success the callback gets a CourseOrderResponse holding the
 * order id.
 */
package com.ralvivia.net.service.course;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.course.CourseOrderResponse;

public class CourseOrderService extends OpenApiDataServiceBase {
    public CourseOrderService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return "/c/api/a/f/course/order";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return CourseOrderResponse.class;
    }
}
