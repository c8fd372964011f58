package com.ralvivia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvivia.base.BaseApplication;
import com.ralvivia.net.IOpenApiDataServiceCallback;
import com.ralvivia.net.response.user.UserDataResponse;
import com.ralvivia.net.service.account.LoginService;
import com.ralvivia.server.ApiServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Shared by the tests and the start: the server stand-in, fresh app state, and waiting on the main looper. */
public abstract class AppTestBase {
    protected ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start(8765);
        BaseApplication.setUserData(null);
        BaseApplication.setStartupDataBean(null);
        BaseApplication.setNone_wifi_prompt_times(0);
        // an hour long: a short looping track floods the main looper as the clock moves
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (5 s at most); returns whether it did. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Logs in through the app's own LoginService, as LoginActivity does. */
    public static void login(String account, String password) {
        LoginService service = new LoginService(RuntimeEnvironment.getApplication());
        service.setCallback(new IOpenApiDataServiceCallback<UserDataResponse>() {
            public void onGetData(UserDataResponse data) {
                BaseApplication.setUserData(data.data.loginVo);
            }

            public void onGetError(int errorCode, String errorMsg, Throwable error) {
                throw new AssertionError(errorMsg);
            }
        });
        service.postLogined("account=" + account + "&password=" + password, false);
        waitFor(() -> BaseApplication.getUserData() != null);
    }
}
