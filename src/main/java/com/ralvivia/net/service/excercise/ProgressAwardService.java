/*
 * Posts to the progress award path. Only code and msg are parsed, so code 0 alone signals success.
 */
package com.ralvivia.net.service.excercise;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.Response;

public class ProgressAwardService extends OpenApiDataServiceBase {
    public ProgressAwardService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return "/c/api/a/f/excercise/progress/award";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return Response.class;
    }
}
