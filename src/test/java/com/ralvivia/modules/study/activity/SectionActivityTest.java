package com.ralvivia.modules.study.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ralvivia.AppTestBase;
import com.ralvivia.R;
import com.ralvivia.base.BaseApplication;
import com.ralvivia.modules.study.fragment.dialogfragment.BigGiftDialogFragment;
import com.ralvivia.modules.study.fragment.dialogfragment.BuyDialogFragment;
import com.ralvivia.modules.study.fragment.dialogfragment.DownDialogFragment;
import com.ralvivia.modules.study.fragment.dialogfragment.SectionBoxDialogFragment;
import com.ralvivia.modules.videoplay.cache.db.VideoManager;
import com.ralvivia.net.response.account.StartupResponse;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SectionActivityTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<SectionActivity> controller;

    @Test
    public void loadsSection() {
        SectionActivity a = open(1);
        assertEquals(2, pager(a).getAdapter().getCount());
        assertEquals("复习", pager(a).getAdapter().getPageTitle(1));
        // Course 1 has preview items, so the first tab opens.
        assertEquals(0, pager(a).getCurrentItem());
        assertEquals(2, list(a, 0).getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_progress).getVisibility());
        assertEquals(40, ((ProgressBar) a.findViewById(R.id.progressBar)).getProgress());
        // The first box shows the closed-gift image and has a background; the second has none.
        assertEquals(R.mipmap.xiaoliwuhe, image(a, R.id.iv_gift_1));
        assertNotNull(a.findViewById(R.id.iv_gift_1).getBackground());
        assertNull(a.findViewById(R.id.iv_gift_2).getBackground());
    }

    /**
     * 1 of 8 is 12.5 percent and the bar shows 12, so the fraction is cut off, not rounded.
     */
    @Test
    public void progressPercentIsTruncated() {
        // 1 of 8 exercises
        assertEquals(12, ((ProgressBar) open(2).findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void fewerThanThreeBoxesHideTheProgress() {
        assertEquals(View.GONE, open(4).findViewById(R.id.rl_progress).getVisibility());
    }

    @Test
    public void reviewTabShowsWhenPreviewIsEmpty() {
        // Course 2's preview tab is empty, so the review tab at index 1 opens.
        assertEquals(1, pager(open(2)).getCurrentItem());
    }

    @Test
    public void giftBoxes() {
        SectionActivity a = open(1);
        a.findViewById(R.id.iv_gift_1).performClick();
        // Claiming in the gift dialog goes to the server; the toast and the opened image follow
        // once its reply is handled.
        shown(a, BigGiftDialogFragment.class).getView().findViewById(R.id.btn_get).performClick();
        assertTrue(waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> image(a, R.id.iv_gift_1) == R.mipmap.xiaoliwuhe_kai));
        // A claimed box answers with a toast instead of a dialog.
        a.findViewById(R.id.iv_gift_1).performClick();
        assertEquals("您已领过奖品啦！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.iv_gift_2).performClick();
        assertNotNull(shown(a, SectionBoxDialogFragment.class));
    }

    @Test
    public void reviewSelectionIsMarkedOnReturn() {
        SectionActivity a = open(1);
        pager(a).setCurrentItem(1);
        // The review list exists only after its fragment's view is built; list returns null until
        // then.
        waitFor(() -> list(a, 1) != null);
        list(a, 1).performItemClick(null, 1, 1);
        pager(a).setCurrentItem(0);
        PagerAdapter before = pager(a).getAdapter();
        // Pausing and resuming rebuilds the pager with a new adapter, and the test expects it to
        // reopen tab 1 with row 1 still checked.
        controller.pause().resume();
        assertTrue(waitFor(() -> pager(a).getAdapter() != before));
        assertEquals(1, pager(a).getCurrentItem());
        assertEquals(1, list(a, 1).getCheckedItemPosition());
    }

    @Test
    public void cacheOffersPurchaseOrSaysNoVideos() {
        // Startup data is present but empty for this test.
        BaseApplication.setStartupDataBean(new StartupResponse.DataBean());
        SectionActivity a = open(3);
        a.findViewById(R.id.btn_right).performClick();
        // Course 3 is offered for purchase: the dialog's arguments carry its title, id and price.
        Bundle args = shown(a, BuyDialogFragment.class).getArguments();
        assertEquals("声音的传播", args.getString("title"));
        assertEquals(3, args.getInt("courseId"));
        assertEquals("19.9", args.getString("price"));
        open(4).findViewById(R.id.btn_right).performClick();
        assertEquals("该章节下没有视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheChecksTheNetwork() {
        SectionActivity a = open(1);
        ready(true);
        // With no active network at all, caching gives the unavailable toast.
        network(null);
        cache(a);
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        // On mobile data with the counter at 2, caching asks first; declining resets the counter
        // to 0, while accepting sets it to 1 and queues the videos.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        BaseApplication.setNone_wifi_prompt_times(2);
        cache(a);
        prompt(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, BaseApplication.getNone_wifi_prompt_times());
        cache(a);
        prompt(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, BaseApplication.getNone_wifi_prompt_times());
        assertTrue(waitFor(() -> "已加入缓存列表".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void refusedStoragePermissionShowsToast() {
        SectionActivity a = open(1);
        ready(false);
        // Without write permission, the cache step asks for one instead of queueing.
        cache(a);
        assertNotNull(shadowOf(a).getLastRequestedPermission());
        // Delivers a denial for request code 1, as the system would.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您拒绝了存储权限，无法缓存视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheQueuesNewVideosOnce() {
        SectionActivity a = open(1);
        ready(true);
        cache(a);
        assertTrue(waitFor(() -> "已加入缓存列表".equals(ShadowToast.getTextOfLatestToast())));
        // Each queued id is the video id joined to user id 1001, passed to the started service.
        assertEquals(Arrays.asList("101-1001", "102-1001", "103-1001", "104-1001"),
                shadowOf(app).getNextStartedService().getStringArrayListExtra("videoIds"));
        // A new record starts in state 0.
        assertEquals(0, new VideoManager(a).getVideoInfo("104-1001").getState());
        // Cleared so the second wait sees only the new toast.
        ShadowToast.reset();
        cache(a);
        assertTrue(waitFor(() -> "已加入缓存列表".equals(ShadowToast.getTextOfLatestToast())));
        // All four are already recorded, so the second run starts the service with an empty list.
        assertEquals(Collections.emptyList(), shadowOf(app).getNextStartedService().getStringArrayListExtra("videoIds"));
    }

    @Test
    public void loadingCanBeCancelledAndErrorsShow() throws Exception {
        login("student", "123456");
        Robolectric.buildActivity(SectionActivity.class, intent(999)).setup();
        // An unknown course gets the server's error toast, and the loading dialog closes.
        assertTrue(waitFor(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        server.stop();
        // Listens on the freed port so requests connect but never get a reply; try-with-resources
        // closes it.
        try (ServerSocket silent = new ServerSocket(8765)) {
            Robolectric.buildActivity(SectionActivity.class, intent(1)).setup();
            // Cancelled before the request is answered, so the later failure happens after
            // cancellation.
            ShadowDialog.getLatestDialog().cancel();
            // accept waits for the activity's connection and closes it unanswered, which makes
            // that request fail.
            silent.accept().close();
        }
        // the failed request reports nothing once cancelled
        assertFalse(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
    }

    private Intent intent(int courseId) {
        return new Intent(app, SectionActivity.class).putExtra("courseId", courseId).putExtra("title", "章节");
    }

    private SectionActivity open(int courseId) {
        // Logs in only when no user is set, so reopening within a test keeps the same session.
        if (BaseApplication.getUserData() == null) login("student", "123456");
        controller = Robolectric.buildActivity(SectionActivity.class, intent(courseId)).setup();
        SectionActivity a = controller.get();
        // A set adapter marks the section data as loaded.
        assertTrue(waitFor(() -> pager(a).getAdapter() != null));
        return a;
    }

    private static ViewPager pager(SectionActivity a) {
        return (ViewPager) a.findViewById(R.id.viewpager);
    }

    private static ListView list(SectionActivity a, int tab) {
        View v = ((FragmentStatePagerAdapter) pager(a).getAdapter()).getItem(tab).getView();
        return v == null ? null : (ListView) v;
    }

    private static int image(SectionActivity a, int id) {
        // Gives the resource id the shown drawable was created from, for comparison with mipmap
        // ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    private static <T> T shown(SectionActivity a, Class<T> c) {
        // A one-element array lets the lambda store what it finds; the result is the last match,
        // or null if none appears within the wait.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) found[0] = f;
            return found[0] != null;
        });
        return (T) found[0];
    }

    /* wifi, mounted storage, write permission granted or not */
    private void ready(boolean granted) {
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without the grant, write permission stays ungranted.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void network(NetworkInfo info) {
        // null clears the active network, which reads as no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static void cache(SectionActivity a) {
        a.findViewById(R.id.btn_right).performClick();
        shown(a, DownDialogFragment.class).getView().findViewById(R.id.btn_confirm).performClick();
        // Always true, so the looper idles once and posted work runs before returning.
        waitFor(() -> true);
    }

    private static void prompt(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles the looper once so the click's follow-up work runs.
        waitFor(() -> true);
    }
}
