/*
 * Startup screen that requests startup data and stores it in BaseApplication. It then opens login
 * if no user is held in memory, or MainActivity otherwise. On failure it only shows the error text
 * and stays on this screen.
 */
package com.ralvivia.base;

import android.content.Intent;
import android.os.Bundle;

import com.ralvivia.R;
import com.ralvivia.net.IOpenApiDataServiceCallback;
import com.ralvivia.net.response.account.StartupResponse;
import com.ralvivia.net.service.account.StartupService;
import com.ralvivia.utils.UIUtils;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StartupService service = new StartupService(this);
        service.setCallback(new IOpenApiDataServiceCallback<StartupResponse>() {
            @Override
            public void onGetData(StartupResponse data) {
                BaseApplication.setStartupDataBean(data.data);
                // userData lives only in memory, so after a fresh process start it is null here
                // unless something set it earlier.
                if (BaseApplication.getUserData() == null) {
                    gotoLoginActivity();
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    // Finishing removes the splash screen from the back stack.
                    finish();
                }
            }

            @Override
            public void onGetError(int errorCode, String errorMsg, Throwable error) {
                UIUtils.showToast(SplashActivity.this, errorMsg);
            }
        });
        service.postLogined("", false);
    }
}
