/*
 * Posts to the sign-in path. The reply parses as a bare Response, so only code and msg reach the
 * callback.
 */
package com.ralvivia.net.service.user;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.Response;

public class SignInService extends OpenApiDataServiceBase {
    public SignInService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return "/c/api/a/f/user/signin";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return Response.class;
    }
}
