/*
 * Posts to the parents pay log path. The reply is parsed as a bare Response, so success carries
 * only code and msg.
 */
package com.ralvivia.net.service.account;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.Response;

public class ParentsPayLogService extends OpenApiDataServiceBase {
    public ParentsPayLogService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return "/c/api/a/f/account/parentspay/log";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return Response.class;
    }
}
