/*
 * Points the base request at the login path and parses the reply as UserDataResponse, whose token
 * postLogined then adds to later requests.
 */
package com.ralvivia.net.service.account;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.user.UserDataResponse;

public class LoginService extends OpenApiDataServiceBase {
    public LoginService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return "/c/api/a/f/user/login";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return UserDataResponse.class;
    }
}
