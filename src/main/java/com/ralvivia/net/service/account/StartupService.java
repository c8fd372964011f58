/*
 * Posts to the startup path and parses the subject and grade lists and the introduction URL into
 * StartupResponse.
 */
package com.ralvivia.net.service.account;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.account.StartupResponse;

public class StartupService extends OpenApiDataServiceBase {
    public StartupService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return "/c/api/a/f/startup";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return StartupResponse.class;
    }
}
