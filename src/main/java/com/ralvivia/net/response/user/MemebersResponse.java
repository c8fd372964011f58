/*
 * Response carrying a data object with one super member, typed from the explore response's nested
 * bean, plus a list of members.
 */
package com.ralvivia.net.response.user;

import com.ralvivia.net.response.Response;
import com.ralvivia.net.response.explore.GetExploreResponse;

import java.util.List;

public class MemebersResponse extends Response {

    public DataBean data;



    public static class DataBean {

        public GetExploreResponse.DataBean.SuperMemberBean superMember;

        public List<MemberListBean> memberList;

    }
}
