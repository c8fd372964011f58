/*
 * Robolectric tests that drive the study screen inside MainActivity. They cover the first-run
 * guide and the daily sign-in dialog, pet and energy info, medal dialogs, course cards and the
 * subject/grade picker, the ranking dialog, the buttons that open other screens with a click
 * sound, and background music. Every test starts with open, which logs in, runs SplashActivity
 * until startup data exists, and optionally marks the guide as seen and today as signed in. It
 * then builds MainActivity and waits until the pet name and card adapter are bound. Results that
 * arrive from the network are checked through waitFor. The private mediaPlayer and soundPool of
 * StudyFragment are read by reflection.
 */
package com.ralvivia.modules.study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvivia.AppTestBase;
import com.ralvivia.R;
import com.ralvivia.base.BaseApplication;
import com.ralvivia.base.MainActivity;
import com.ralvivia.base.SplashActivity;
import com.ralvivia.modules.mine.fragment.dialogFragment.MedalYesDialogFragment;
import com.ralvivia.net.response.user.MainInfoResponse.DataBean.PetVoBean;
import com.ralvivia.utils.SpUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyFragmentTest extends AppTestBase {
    /**
     * The controller is kept so that musicPausesOnPauseAndPlaysOnResume can drive onPause and
     * onResume on the same activity that main points to.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void firstStartShowsGuideThenMusicAndDailySignIn() throws Exception {
        open("student", true);
        ImageView page = dialog("guide").getView().findViewById(R.id.image_guide);
        HashSet<Object> pages = new HashSet<>();
        // The guide has four pages and each click moves to the next one. Collecting the four
        // bitmaps in a set proves they are all different, and music stays off while the guide is
        // up.
        for (int i = 0; i < 4; i++) {
            assertFalse(player().isPlaying());
            pages.add(((BitmapDrawable) page.getDrawable()).getBitmap());
            page.performClick();
        }
        assertEquals(4, pages.size());
        // The fourth click closes the guide; the sign-in dialog (tag spelled "sgin_dialog" as the
        // app registers it) then opens and music starts.
        assertTrue(waitFor(() -> dialog("guide") == null && dialog("sgin_dialog") != null));
        assertTrue(player().isPlaying());
        // Reopening with first=true writes no preferences, so only what the first run stored keeps
        // the guide and sign-in dialog from showing again.
        open("student", true);
        assertTrue(dialog("guide") == null && dialog("sgin_dialog") == null);
    }

    @Test
    public void signInShowsReplyOrRefusalAndReloadsPetInfo() {
        open("student", false);
        assertEquals("30/100", text(R.id.tv_energy));
        click(R.id.rl_sign);
        assertTrue(waitFor(() -> "签到成功".equals(tip("sgin_dialog"))));
        dialog("sgin_dialog").getView().findViewById(R.id.iv_close).performClick();
        // Energy goes from 30 to 35 only after the reply dialog is closed, which shows that
        // closing it reloads the pet info.
        assertTrue(waitFor(() -> "35/100".equals(text(R.id.tv_energy))));
        click(R.id.rl_sign);
        // A second sign-in on the same day gets the server's refusal text in the same dialog.
        assertTrue(waitFor(() -> "今天已经签到过了".equals(tip("sgin_dialog"))));
    }

    @Test
    public void petInfoShownWithGifAndCached() throws Exception {
        open("student", false);
        ProgressBar energy = main.findViewById(R.id.pb_energy), ring = main.findViewById(R.id.pb_integral);
        // All four values are joined into one string so one assertion covers them. The energy bar
        // is 30 of 100, the points text is 150, and the points ring is 50 of 200.
        assertEquals("30/100 150 50/200", energy.getProgress() + "/" + energy.getMax() + " " + text(R.id.tv_integral) + " " + ring.getProgress() + "/" + ring.getMax());
        assertEquals("豆豆    Lv2", text(R.id.tv_pet));
        // The student's pet shows the count and hides the advancement icon; xiaohong's pet shows
        // the reverse in buttonsOpenScreensAndDialogsWithClickSound.
        assertEquals(View.GONE, main.findViewById(R.id.iv_jinjie).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_number).getVisibility());
        ImageView gif = main.findViewById(R.id.gif_photo_view);
        assertTrue(waitFor(() -> gif.getDrawable() != null));
        assertEquals("100%", text(R.id.tv_progress));
        // The fragment caches the pet as a Java-serialized PetVoBean under
        // cacheDir/user_info/pet_info; reading it back checks the name.
        Object cached = new ObjectInputStream(new FileInputStream(new File(main.getCacheDir(), "user_info/pet_info"))).readObject();
        assertEquals("豆豆", ((PetVoBean) cached).petName);
    }

    @Test
    public void eachNewMedalOpensItsDialog() {
        open("student", false);
        // Two medals give two MedalYesDialogFragments. Each adds its content text, which is a name
        // and a condition split by a newline, plus a trailing space.
        assertTrue(waitFor(() -> "初露锋芒\n积分达到100 小有积蓄\n金币达到20 ".equals(medals())));
    }

    @Test
    public void cardsShowUserGradeCoursesAndOpenSection() {
        open("student", false);
        RecyclerView cards = main.findViewById(R.id.recyclerView);
        assertEquals(5, cards.getAdapter().getItemCount());
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        Intent section = shadowOf(main).getNextStartedActivity();
        // Clicking the first card's image starts SectionActivity with courseId 1 and the course
        // title.
        assertEquals("SectionActivity 1 力与运动", name(section) + " " + section.getIntExtra("courseId", 0) + " " + section.getStringExtra("title"));
        assertTrue(footer("初中物理 八年级上"));
    }

    @Test
    public void withoutUserDataOpensLogin() {
        buildActivity(SplashActivity.class).setup();
        waitFor(() -> BaseApplication.getStartupDataBean() != null);
        // The splash screen queues its own started activity, so the queue is cleared first;
        // otherwise opened() would read the splash's intent and not the one from MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // No login was done here, so there is no user data and MainActivity is expected to go to
        // LoginActivity.
        main = buildActivity(MainActivity.class).setup().get();
        assertEquals("LoginActivity", opened());
    }

    @Test
    public void pickerLoadsSavesAndShowsChoice() {
        open("student", false);
        assertTrue(footer("初中物理 八年级上"));
        click(R.id.tv_qiehuan);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        NumberPicker subject = (NumberPicker) wheels.getChildAt(0);
        subject.setValue(1);
        // setValue does not call the change listener, so the test calls it by hand as a user
        // scroll would. After that the grade wheel lists the second subject's grades, and max 1
        // means two grades.
        shadowOf(subject).getOnValueChangeListener().onValueChange(subject, 0, 1);
        assertEquals(1, ((NumberPicker) wheels.getChildAt(1)).getMaxValue());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming reloads the cards, four for the new choice. Reopening at the end still shows
        // four, so the choice was saved and not just shown.
        assertTrue(waitFor(() -> ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 4));
        assertTrue(footer("初中化学 九年级上"));
        open("student", false);
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void pickerWithoutStartupDataReturnsToSplash() {
        open("student", false);
        // Startup data is cleared after the screen is built, so only the picker click sees it
        // missing.
        BaseApplication.setStartupDataBean(null);
        assertTrue(footer("初中物理 八年级上"));
        click(R.id.tv_qiehuan);
        assertEquals("SplashActivity", opened());
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rankingListsPointsThenCoinsAndOpensFriends() {
        open("student", false);
        click(R.id.rl_ranking);
        // The test waits for the rank text as well as the dialog, because the dialog exists before
        // the ranking reply fills it; the student is 2nd by points.
        assertTrue(waitFor(() -> dialog("ranking_dialog") != null && "2".equals(text(dialog("ranking_dialog").getView(), R.id.tv_ranking))));
        View view = dialog("ranking_dialog").getView();
        ListView list = view.findViewById(R.id.lv_ranking);
        assertEquals("我的积分: 150", text(view, R.id.tv_integral_gold) + " " + text(view, R.id.tv_integral));
        // getView with a null convertView builds a fresh row outside the list, which the test can
        // click and rebind.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小红 300", text(row, R.id.tv_name) + " " + text(row, R.id.tv_integral));
        row.findViewById(R.id.tv_name).performClick();
        // 小红's row carries dtUserId 1002 and 小刚's carries 1003, so the id shows which row the
        // click came from.
        assertEquals("1002", shadowOf(main).getNextStartedActivity().getStringExtra("dtUserId"));
        // 小刚 has no portrait and sits at position 2 by points. Rebinding 小红's row there must reset
        // the picture to user_head_block rather than keep the old one.
        assertEquals(R.drawable.user_head_block, rebound(list, row, 2));
        view.findViewById(R.id.tv_gold_btn).performClick();
        // The gold tab switches the same dialog to coins: the label, the value 20 and the rank 3
        // all change.
        assertEquals("我的金币: 20 3", text(view, R.id.tv_integral_gold) + " " + text(view, R.id.tv_integral) + " " + text(view, R.id.tv_ranking));
        row = list.getAdapter().getView(1, null, list);
        // By coins 小刚 is at position 0. Rebinding another row to him again gives the default head,
        // and the row then shows his 150 coins.
        assertEquals(R.drawable.user_head_block, rebound(list, row, 0));
        assertEquals("小刚 150", text(row, R.id.tv_name) + " " + text(row, R.id.tv_integral));
        row.findViewById(R.id.iv_header).performClick();
        Intent friend = shadowOf(main).getNextStartedActivity();
        assertEquals("FriendInfoActivity 1003", name(friend) + " " + friend.getStringExtra("dtUserId"));
    }

    @Test
    public void emptyRankingShowsToast() throws Exception {
        open("student", false);
        // The shared server is stopped and a temporary one is bound to the same address, answering
        // every path with an empty appRankListVo.
        server.stop();
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        byte[] reply = "{\"code\":0,\"data\":{\"AppRankingVo\":{\"appRankListVo\":{}}}}".getBytes();
        empty.createContext("/", x -> {
            x.sendResponseHeaders(200, reply.length);
            x.getResponseBody().write(reply);
            x.close();
        });
        empty.start();
        click(R.id.rl_ranking);
        boolean toast = waitFor(() -> "网络出问题啦，请稍后再来哦！".equals(ShadowToast.getTextOfLatestToast()));
        // The temporary server is stopped before the assertion, so the port is freed even when the
        // toast never appears.
        empty.stop(0);
        assertTrue(toast);
    }

    @Test
    public void buttonsOpenScreensAndDialogsWithClickSound() throws Exception {
        open("xiaohong", false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_jinjie).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_number).getVisibility());
        ShadowSoundPool sound = shadowOf((SoundPool) field("soundPool"));
        click(R.id.ll_information);
        // After this click the sound pool is cleared, so the count below covers only the clicks
        // that follow.
        assertTrue(shadowOf(main).getNextStartedActivity().hasExtra("newMsgs"));
        assertTrue(sound.wasResourcePlayed(R.raw.btnclick));
        sound.clearPlayed();
        // Each of these three views opens the pet screen with xiaohong's pet, 咪咪, passed as the
        // serializable "pet_info" extra.
        for (int id : new int[]{R.id.tv_pet, R.id.gif_group_pet, R.id.iv_jinjie}) {
            click(id);
            assertEquals("咪咪", ((PetVoBean) shadowOf(main).getNextStartedActivity().getSerializableExtra("pet_info")).petName);
        }
        String screens = "";
        for (int id : new int[]{R.id.ll_tasks, R.id.ll_gold, R.id.ll_backpack}) {
            click(id);
            screens += opened() + " ";
        }
        assertEquals("TaskActivity GoldActivity BackpackActivity ", screens);
        // Six clicks follow clearPlayed but only three plays are counted, so not every one of them
        // plays the click sound.
        assertEquals(3, sound.getResourcePlaybacks(R.raw.btnclick).size());
        // These three buttons open dialogs rather than activities, so the test waits for all three
        // fragments by tag.
        for (int id : new int[]{R.id.rl_energy, R.id.rl_ranking, R.id.rl_sign}) click(id);
        assertTrue(waitFor(() -> dialog("energy_dialog") != null && dialog("ranking_dialog") != null && dialog("sgin_dialog") != null));
    }

    @Test
    public void soundSwitchOffKeepsMusicAndClicksSilent() throws Exception {
        // The switch is stored before open, so the fragment reads it on creation. Music then stays
        // off after the guide closes, and the task click plays no sound.
        SpUtils.putBoolean(BaseApplication.getContext(), "isSoundSwitch", false);
        open("student", true);
        View page = dialog("guide").getView().findViewById(R.id.image_guide);
        for (int i = 0; i < 4; i++) page.performClick();
        assertTrue(waitFor(() -> dialog("guide") == null));
        assertFalse(player().isPlaying());
        click(R.id.ll_tasks);
        assertFalse(shadowOf((SoundPool) field("soundPool")).wasResourcePlayed(R.raw.btnclick));
    }

    @Test
    public void musicPausesOnPauseAndPlaysOnResume() throws Exception {
        open("student", false);
        assertTrue(player().isPlaying());
        controller.pause();
        assertFalse(player().isPlaying());
        controller.resume();
        assertTrue(player().isPlaying());
    }

    /** Logged in, startup data loaded; unless first: guide seen, signed in today. */
    private void open(String account, boolean first) {
        // The student signs in with 123456 and every other account with 654321.
        login(account, account.equals("student") ? "123456" : "654321");
        buildActivity(SplashActivity.class).setup();
        waitFor(() -> BaseApplication.getStartupDataBean() != null);
        if (!first) {
            SpUtils.putBoolean(BaseApplication.getContext(), "is_new_guide_show", true);
            long now = System.currentTimeMillis();
            // The stored value is the local day number: local millis divided by 86,400,000. In
            // UTC+8 at 00:30 local time, UTC is still the day before; adding the 28,800,000 ms
            // offset moves the count onto the local day, so it matches the day the fragment treats
            // as today.
            SpUtils.putLong(BaseApplication.getContext(), "lastday-number", (now + TimeZone.getDefault().getOffset(now)) / 86400000L);
        }
        controller = buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Waiting for both the pet name and the card adapter makes sure the pet-info and course
        // requests have both been applied before any test asserts.
        assertTrue(waitFor(() -> text(R.id.tv_pet).length() > 0 && ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter() != null));
    }

    /** Binds a row that shows some other picture to position (小刚, no portrait); returns the picture it shows then. */
    private static int rebound(ListView list, View row, int position) {
        ImageView header = row.findViewById(R.id.iv_header);
        // A different image is set first, so the returned id proves that getView replaced the
        // picture rather than left it as it was.
        header.setImageResource(R.mipmap.jifen_);
        list.getAdapter().getView(position, row, list);
        return shadowOf(header.getDrawable()).getCreatedFromResId();
    }

    private DialogFragment dialog(String tag) {
        // Returns null while no fragment holds the tag, which lets callers poll for a dialog to
        // appear or close.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String medals() {
        String shown = "";
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MedalYesDialogFragment) shown += text(f.getView(), R.id.tv_content) + " ";
        }
        return shown;
    }

    private String tip(String tag) {
        // Returns null while the dialog is absent, so the waitFor equality checks stay false
        // instead of throwing.
        return dialog(tag) == null ? null : text(dialog(tag).getView(), R.id.tv_content);
    }

    private boolean footer(String shown) {
        RecyclerView cards = main.findViewById(R.id.recyclerView);
        // Scrolling to the last adapter position makes the RecyclerView bind the footer, which
        // holds tv_qiehuan, tv_course and tv_grade.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        return waitFor(() -> main.findViewById(R.id.tv_qiehuan) != null && shown.equals(text(R.id.tv_course) + " " + text(R.id.tv_grade)));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private String opened() {
        return name(shadowOf(main).getNextStartedActivity());
    }

    private static String name(Intent intent) {
        // Strips everything up to the last dot, so a short name like ".x.y.SectionActivity"
        // becomes "SectionActivity".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private MediaPlayer player() throws Exception {
        return (MediaPlayer) field("mediaPlayer");
    }

    private Object field(String name) throws Exception {
        Field f = StudyFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        // This assumes StudyFragment is the first fragment in MainActivity's support manager.
        return f.get(main.getSupportFragmentManager().getFragments().get(0));
    }

    private String text(int id) {
        // The search starts from the content root, so views inside the fragment and its footer are
        // found.
        return text(main.findViewById(android.R.id.content), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
