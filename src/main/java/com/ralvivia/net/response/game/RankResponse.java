/*
 * Gson shape of the ranking reply: the user's own point and coin totals with their ranks, plus two
 * ranked lists, one by points and one by coins.
 */
package com.ralvivia.net.response.game;

import com.ralvivia.net.response.Response;

import java.util.List;

public class RankResponse extends Response {
    public DataBean data;

    public static class DataBean {
        /**
         * Gson matches field names exactly, so the JSON key must be the capitalized AppRankingVo.
         */
        public AppRankingVoBean AppRankingVo;

        public static class AppRankingVoBean {
            public int userPoint;
            public int userjfRank;
            public int userCoin;
            public int userjbRank;
            public AppRankListVoBean appRankListVo;

            public static class AppRankListVoBean {
                public List<AppUserPointVoListBean> appUserPointVoList;
                public List<AppuserGoldcoinVoListBean> appuserGoldcoinVoList;

                public static class AppUserPointVoListBean {
                    public int rankNum;
                    public String nickname;
                    public int userPoint;
                    public String portrait;
                    public int dtUserId;
                }

                /**
                 * Shares rankNum, nickname, portrait and dtUserId with the point entry, but
                 * carries coinValue in place of userPoint.
                 */
                public static class AppuserGoldcoinVoListBean {
                    public int rankNum;
                    public String nickname;
                    public int coinValue;
                    public String portrait;
                    public int dtUserId;
                }
            }
        }
    }
}
