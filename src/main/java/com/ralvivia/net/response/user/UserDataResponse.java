/*
 * Gson shape of the login reply. Its token is the value postLogined appends as the token form
 * field once BaseApplication returns this login data.
 */
package com.ralvivia.net.response.user;

import com.ralvivia.net.response.Response;

public class UserDataResponse extends Response {
    public UserDataBean data;

    public static class UserDataBean {
        public LoginVoBean loginVo;

        public static class LoginVoBean {
            public int dtUserId;
            public int eduGrade;
            public String nickname;
            public String token;
        }
    }
}
