/*
 * Login screen: it reads the account and password and rejects empty input with a toast. Otherwise
 * it posts them through LoginService. On success the returned user is stored in BaseApplication,
 * where SplashActivity looks for it, and MainActivity replaces this screen. On failure the error
 * message is shown and the user can try again.
 */
package com.ralvivia.modules.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralvivia.R;
import com.ralvivia.base.BaseActivity;
import com.ralvivia.base.BaseApplication;
import com.ralvivia.base.MainActivity;
import com.ralvivia.net.IOpenApiDataServiceCallback;
import com.ralvivia.net.response.user.UserDataResponse;
import com.ralvivia.net.service.account.LoginService;
import com.ralvivia.utils.UIUtils;

public class LoginActivity extends BaseActivity {
    private EditText etAccount;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The account is trimmed but the password is not, so spaces in the password are sent as
        // typed.
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString();
        // isEmpty counts null and zero length as empty, so an account made only of spaces fails
        // the check after trimming.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            UIUtils.showToast(this, "请输入账号和密码");
            return;
        }
        LoginService service = new LoginService(this);
        service.setCallback(new IOpenApiDataServiceCallback<UserDataResponse>() {
            @Override
            public void onGetData(UserDataResponse data) {
                BaseApplication.setUserData(data.data.loginVo);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing removes login from the back stack, so Back from MainActivity does not
                // return here.
                finish();
            }

            @Override
            public void onGetError(int errorCode, String errorMsg, Throwable error) {
                UIUtils.showToast(LoginActivity.this, errorMsg);
            }
        });
        // The values are joined into a form-style string as they are; account a with password b
        // becomes account=a&password=b.
        service.postLogined("account=" + account + "&password=" + password, false);
    }
}
