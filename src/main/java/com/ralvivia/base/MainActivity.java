/*
 * Main screen after login: a ViewPager holding the study and course fragments, with a TabLayout
 * whose labels come from the adapter's page titles.
 */
package com.ralvivia.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ralvivia.R;
import com.ralvivia.modules.course.fragment.CourseFragment;
import com.ralvivia.modules.study.fragment.StudyFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new StudyFragment());
        fragments.add(new CourseFragment());
        // The order must match the fragments list: index 0 labels the study page and index 1 the
        // course page.
        String[] titles = {getString(R.string.tab_study), getString(R.string.tab_course)};
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new BaseFragmentAdapter(getSupportFragmentManager(), fragments, titles));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Connects tabs and pages so that tapping a tab switches the page and swiping moves the
        // tab. Tab labels are read from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }
}
