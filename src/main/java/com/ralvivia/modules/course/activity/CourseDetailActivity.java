package com.ralvivia.modules.course.activity;

import com.ralvivia.base.BaseActivity;

/* 课程详情：标题来自清单里的android:label */
public class CourseDetailActivity extends BaseActivity {
}
