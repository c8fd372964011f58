/*
 * Holds app-wide state in static fields so any class can read it without a context: the
 * application context, startup data, the logged-in user, the screen size and a prompt counter.
 * onCreate sets the context and screen size and initializes the feedback SDK. The other values
 * stay null or zero until their setters are called. Nothing is persisted, so all of it is lost
 * when the process ends.
 */
package com.ralvivia.base;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.ralvivia.net.response.account.StartupResponse;
import com.ralvivia.net.response.user.UserDataResponse;

/**
 * 应用全局状态：启动数据、登录用户、屏幕尺寸和非wifi下的缓存提示次数，都只保存在内存里。
 */
public class BaseApplication extends Application {
    private static Context context;
    private static StartupResponse.DataBean startupDataBean;
    private static UserDataResponse.UserDataBean.LoginVoBean userData;
    /**
     * Both sizes are in pixels and are set only once, in onCreate, so a later rotation does not
     * change them.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int none_wifi_prompt_times;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getContext works for code that runs after this, such as CacheManager
        // building its cache path.
        context = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        FeedbackAPI.init(this);
    }

    public static Context getContext() {
        return context;
    }

    public static StartupResponse.DataBean getStartupDataBean() {
        return startupDataBean;
    }

    public static void setStartupDataBean(StartupResponse.DataBean startupDataBean) {
        BaseApplication.startupDataBean = startupDataBean;
    }

    /**
     * SplashActivity treats null here as no logged-in user and sends the user to login.
     */
    public static UserDataResponse.UserDataBean.LoginVoBean getUserData() {
        return userData;
    }

    public static void setUserData(UserDataResponse.UserDataBean.LoginVoBean userData) {
        BaseApplication.userData = userData;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getNone_wifi_prompt_times() {
        return none_wifi_prompt_times;
    }

    public static void setNone_wifi_prompt_times(int none_wifi_prompt_times) {
        BaseApplication.none_wifi_prompt_times = none_wifi_prompt_times;
    }
}
