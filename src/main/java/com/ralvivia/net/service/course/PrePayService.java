/*
 * Posts to the course prepay path and parses the pay type and the payment settings map into
 * PrePayResponse.
 */
package com.ralvivia.net.service.course;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.course.PrePayResponse;

public class PrePayService extends OpenApiDataServiceBase {
    public PrePayService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return "/c/api/a/f/course/prepay";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return PrePayResponse.class;
    }
}
