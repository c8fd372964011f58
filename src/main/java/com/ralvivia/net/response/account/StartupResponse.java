/*
 * Gson shape of the startup reply: each subject has an id, a name and its list of grades with id
 * and name. There is also a single introduction page URL.
 */
package com.ralvivia.net.response.account;

import com.ralvivia.net.response.Response;

import java.util.List;

public class StartupResponse extends Response {
    public DataBean data;

    public static class DataBean {
        public List<SubjectEduGradeListBean> subjectEduGradeList;
        public String chpIntroduceUrl;

        public static class SubjectEduGradeListBean {
            public int subjectId;
            public String subjectName;
            public List<EduGradeListBean> eduGradeList;

            public static class EduGradeListBean {
                public int gradeId;
                public String name;
            }
        }
    }
}
