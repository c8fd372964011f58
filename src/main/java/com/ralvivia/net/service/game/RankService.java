/*
 * Posts to the rank path and parses both ranking lists and the user's own ranks into RankResponse.
 */
package com.ralvivia.net.service.game;

import android.content.Context;

import com.ralvivia.net.OpenApiDataServiceBase;
import com.ralvivia.net.response.game.RankResponse;

public class RankService extends OpenApiDataServiceBase {
    public RankService(Context pContext) {
        super(pContext);
    }

    @Override
    protected String getResouceURI() {
        return "/c/api/a/f/game/rank";
    }

    @Override
    protected Object getDataBeanTypeOrClass() {
        return RankResponse.class;
    }
}
