/*
 * Posts to the user course path and parses the course list into GetCourseResponse, which the
 * callback receives on success.
 */
package com.ralvivia.net.service.user;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.user.GetCourseResponse;

public class GetCourseService extends OpenApiDataServiceBase {
    public GetCourseService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return "/c/api/a/f/user/course";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return GetCourseResponse.class;
    }
}
