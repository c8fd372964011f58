/*
 * Holds parsed exercise data for a course. The nested ProgressBean writes its five ints to a
 * Parcel and reads them back in the same order through CREATOR.
 */
package com.ralvivia.net.response.course;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/* 章节练习数据：学习内容、购买信息（已购买时为null）、进步宝箱 */
public class CourseExcerciseWraper {
    public CourseStudyVo appCourseStudyVo;
    public NeedBuyCourseVoBean needBuyCourseVo;
    public ProgressCompletionBean progressCompletion;

    public static class NeedBuyCourseVoBean {
        public int courseId;
        public String title;
        public String priceYuan;
    }

    public static class ProgressCompletionBean {
        public int completeCount;
        public int maxTargetCount;
        public List<ProgressBean> progressList;
    }

    /* 一个宝箱，isAward为1表示已领取；作为参数传给宝箱对话框 */
    public static class ProgressBean implements Parcelable {
        public int userCourseProgressId;
        public int completeCount;
        public int targetCount;
        public int isAward;
        public int awardCoin;

        @Override
        public int describeContents() {
            // Zero because the parcel holds only ints and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order must match the read order in createFromParcel; because every value
            // is an int, swapping two lines would silently mix the fields.
            dest.writeInt(userCourseProgressId);
            dest.writeInt(completeCount);
            dest.writeInt(targetCount);
            dest.writeInt(isAward);
            dest.writeInt(awardCoin);
        }

        /**
         * The platform looks up this static CREATOR by name to rebuild a ProgressBean from a
         * Parcel and to size arrays of them.
         */
        public static final Creator<ProgressBean> CREATOR = new Creator<ProgressBean>() {
            @Override
            public ProgressBean createFromParcel(Parcel in) {
                ProgressBean bean = new ProgressBean();
                bean.userCourseProgressId = in.readInt();
                bean.completeCount = in.readInt();
                bean.targetCount = in.readInt();
                bean.isAward = in.readInt();
                bean.awardCoin = in.readInt();
                return bean;
            }

            @Override
            public ProgressBean[] newArray(int size) {
                return new ProgressBean[size];
            }
        };
    }
}
