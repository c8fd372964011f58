package com.ralvivia.modules.course.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvivia.AppTestBase;
import com.ralvivia.R;
import com.ralvivia.base.BaseApplication;
import com.ralvivia.base.MainActivity;
import com.ralvivia.base.SplashActivity;
import com.ralvivia.modules.WebviewActivity;
import com.ralvivia.modules.course.activity.CourseDetailActivity;
import com.ralvivia.utils.SpUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseFragmentTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can reach the activity and pause it.
     */
    private ActivityController<MainActivity> main;
    private CourseFragment tab;

    @Test
    public void loadsPackageSubjectAndSavesIt() {
        open(true);
        assertEquals("物理", text(R.id.tv_arrow));
        // Both the subject id and its shown name are written to preferences after a load.
        assertEquals("1", SpUtils.getString(app, "subject_course_info", ""));
        assertEquals("物理", SpUtils.getString(app, "subject_course_info_str", ""));
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("力与运动", name(R.id.header_chapter));
        // The chapter group has one course, which the header takes, leaving the grid empty.
        assertEquals(0, count(R.id.grid_chapter));
    }

    /**
     * Three courses give a header plus two grid cells; an even count hides the header and puts
     * both courses in the grid.
     */
    @Test
    public void oddGroupPutsFirstCourseInHeaderEvenGroupHasNone() {
        open(true);
        assertEquals("光的折射", name(R.id.header_zhuanti));
        assertEquals(2, count(R.id.grid_zhuanti));
        assertEquals(View.GONE, find(R.id.header_module).getVisibility());
        assertEquals(2, count(R.id.grid_module));
    }

    @Test
    public void savedSubjectLoadsAndItsEmptyGroupIsHidden() {
        // Preset before opening, so the first load uses subject 2 instead of 1.
        SpUtils.putString(app, "subject_course_info", "2");
        open(true);
        assertEquals("化学", text(R.id.tv_arrow));
        assertEquals("物质的变化", name(R.id.header_chapter));
        for (int id : new int[]{R.id.tv_course_pack, R.id.grid_pack, R.id.header_pack}) {
            assertEquals(View.GONE, find(id).getVisibility());
        }
    }

    @Test
    public void pullReloadsLastSavedSubject() {
        open(true);
        // Changed after the first load, so onRefresh has to reread the preference rather than
        // reuse the shown subject.
        SpUtils.putString(app, "subject_course_info", "4");
        tab.onRefresh();
        waitLoaded();
        assertEquals("数学", text(R.id.tv_arrow));
        assertEquals("全等三角形", name(R.id.header_chapter));
    }

    @Test
    public void popupChoiceLoadsAndSavesSubjectAndCarouselFollowsBanners() {
        open(true);
        // Position 2 in the popup list is subject 4, as the saved id shows.
        choose(2);
        assertEquals("数学", text(R.id.tv_arrow));
        assertEquals("4", SpUtils.getString(app, "subject_course_info", ""));
        // The carousel is hidden for a subject without banners and shown again for one that has
        // them.
        assertEquals(View.GONE, find(R.id.icv_ads).getVisibility());
        choose(0);
        assertEquals("物理", text(R.id.tv_arrow));
        assertEquals(View.VISIBLE, find(R.id.icv_ads).getVisibility());
    }

    /**
     * Opens the popup, which marks the arrow selected, then picks a row and confirms. It checks
     * that the popup and the selection are cleared, then waits for the new subject to load.
     */
    private void choose(int position) {
        find(R.id.tv_arrow).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing() && find(R.id.tv_arrow).isSelected());
        ListView list = popup.getContentView().findViewById(R.id.lv_popup);
        list.performItemClick(null, position, position);
        popup.getContentView().findViewById(R.id.btn_submit).performClick();
        assertFalse(popup.isShowing() || find(R.id.tv_arrow).isSelected());
        waitLoaded();
    }

    @Test
    public void cellsAndHeadersOpenCourseDetail() {
        open(true);
        GridView grid = (GridView) find(R.id.grid_module);
        grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));
        assertEquals(6, started().getIntExtra("courseId", 0));
        find(R.id.header_chapter).performClick();
        assertEquals(1, started().getIntExtra("courseId", 0));
        find(R.id.header_zhuanti).performClick();
        Intent intent = started();
        assertEquals(2, intent.getIntExtra("courseId", 0));
        assertEquals("课程详情", Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get().getTitle());
    }

    @Test
    public void bannerWithPageOpensWebviewOtherOpensNothing() {
        open(true);
        // Moves the main-looper clock 100 ms, running work posted for that span before the pages
        // are tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pager().getChildAt(1).performClick();
        // The second banner has no page URL, so no activity starts and started returns null.
        assertNull(started());
        pager().getChildAt(0).performClick();
        Intent intent = started();
        assertEquals("http://127.0.0.1:8765/page/physics", intent.getStringExtra("url"));
        ViewGroup content = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get().findViewById(android.R.id.content);
        // The web screen's first content child is the WebView, and it loaded exactly the passed
        // URL.
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void noStartupDataSendsBackToSplash() {
        // Without the launcher run, startup data stays null, as AppTestBase resets it.
        open(false);
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void carouselTurnsWhileResumedAndStopsOnPause() {
        open(true);
        // Three seconds advance the carousel from page 0 to 1; six more after the pause leave it
        // on 1, so paging stops while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager().getCurrentItem());
        main.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, pager().getCurrentItem());
    }

    /* 取启动数据（可不取）、登录，打开主页并等课程页加载完 */
    private void open(boolean startup) {
        if (startup) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor(() -> BaseApplication.getStartupDataBean() != null);
        }
        login("student", "123456");
        // Drops intents recorded so far, such as the launcher's start of login, so started reports
        // only what the main screen opens.
        shadowOf(app).clearNextStartedActivities();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The last CourseFragment in the list wins; tab stays null if there is none.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof CourseFragment) tab = (CourseFragment) f;
        }
        waitLoaded();
    }

    private void waitLoaded() {
        // Loading counts as done once the swipe layout stops refreshing; the test fails if that
        // takes longer than about five seconds.
        assertTrue(waitFor(() -> !((SwipeRefreshLayout) find(R.id.swipe_container)).isRefreshing()));
    }

    private View find(int id) {
        return tab.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private String name(int header) {
        return ((TextView) find(header).findViewById(R.id.course_name)).getText().toString();
    }

    private int count(int grid) {
        return ((GridView) find(grid)).getCount();
    }

    private ViewPager pager() {
        // The carousel view's first child is taken as its ViewPager.
        return (ViewPager) ((ViewGroup) find(R.id.icv_ads)).getChildAt(0);
    }

    private Intent started() {
        // Removes and returns the oldest unread started intent, or null when none is left.
        return shadowOf(main.get()).getNextStartedActivity();
    }
}
