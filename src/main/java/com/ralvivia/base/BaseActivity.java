/*
 * Gives each subclass gotoLoginActivity, which opens the login screen and finishes the current
 * activity so Back does not return to it.
 */
package com.ralvivia.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.ralvivia.modules.account.activity.LoginActivity;

public class BaseActivity extends AppCompatActivity {

    /* 跳转到登录页，并关闭当前页 */
    public void gotoLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
