/*
 * Posts to the main info path; success delivers a MainInfoResponse with pet, message and energy
 * data.
 */
package com.ralvivia.net.service.user;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.user.MainInfoResponse;

public class MainInfoService extends OpenApiDataServiceBase {
    public MainInfoService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return "/c/api/a/f/user/maininfo";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return MainInfoResponse.class;
    }
}
