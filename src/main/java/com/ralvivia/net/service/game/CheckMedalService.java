/*
 * Posts to the medal check path and parses the reply into GetMedalListResponse, the medal list
 * shape, for the callback.
 */
package com.ralvivia.net.service.game;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.user.GetMedalListResponse;

public class CheckMedalService extends OpenApiDataServiceBase {
    public CheckMedalService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return "/c/api/a/f/game/medal/check";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return GetMedalListResponse.class;
    }
}
