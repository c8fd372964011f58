package com.ralvivia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralvivia.AppTestBase;
import com.ralvivia.R;
import com.ralvivia.modules.account.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void launcherLoadsStartupDataThenOpensLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(waitFor(() -> BaseApplication.getStartupDataBean() != null));
        assertEquals(3, BaseApplication.getStartupDataBean().subjectEduGradeList.size());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The launcher finishes itself after starting the login screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rightPasswordOpensMain() {
        Activity login = loginWith("student", "123456");
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1001, BaseApplication.getUserData().dtUserId);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        loginWith("student", "wrong");
        assertTrue(waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(BaseApplication.getUserData());
    }

    @Test
    public void emptyFieldSendsNothing() {
        // With the server down, the expected toast can only come from the check made before
        // sending.
        server.stop();
        loginWith("student", "");
        // Never true, so the looper runs the full wait and any late response would have shown
        // first.
        waitFor(() -> false);
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerReachesOnGetError() {
        server.stop();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(waitFor(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
        // Nothing was started, so the app stays on the launcher after the error.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Builds a fresh login screen, types both fields and taps login; the caller waits for the
     * outcome.
     */
    private Activity loginWith(String account, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }
}
