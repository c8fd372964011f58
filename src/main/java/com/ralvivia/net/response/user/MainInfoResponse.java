/*
 * Gson shape of the main screen reply: pet state with its point range, unread message counts by
 * kind, a new-message flag, and current and maximum energy.
 */
package com.ralvivia.net.response.user;

import com.ralvivia.net.response.Response;

import java.io.Serializable;

public class MainInfoResponse extends Response {
    public DataBean data;

    public static class DataBean {
        public PetVoBean petVo;
        public NewMsgCountVoBean newMsgCountVo;
        public int hasNewMsg;
        public int energyValue;
        public int maxEnergyValue;

        /**
         * Serializable so the pet data can be put into a Bundle or an Intent as an extra.
         */
        public static class PetVoBean implements Serializable {
            public String petName;
            public int petLevel;
            public String petImg;
            public int petPoint;
            public int minPetPoint;
            public int maxPetPoint;
            public int isUpStage;
        }

        public static class NewMsgCountVoBean implements Serializable {
            public int sysMsgCount;
            public int friendMsgCount;
        }
    }
}
