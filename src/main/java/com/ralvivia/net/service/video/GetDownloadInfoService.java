/*
 * Configures the inherited request handling with two overrides, the endpoint path for video
 * download info and DownloadInfoResponse as the type its results are read into.
 */
package com.ralvivia.net.service.video;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.course.DownloadInfoResponse;

public class GetDownloadInfoService extends OpenApiDataServiceBase {
    public GetDownloadInfoService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return  "/c/api/a/f/video/download";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return DownloadInfoResponse.class;
    }
}
