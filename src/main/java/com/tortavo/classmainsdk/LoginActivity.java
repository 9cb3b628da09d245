/*
 * Reads the typed mobile and password, posts them, and handles three outcomes. If the server
 * answers with a code other than 0, its msg is shown. If the server returns an error, the
 * login-failure text is shown with the server's message appended. If the request fails in
 * transport, the network-failure text is shown. Only an answer with code 0 stores the headers and
 * the mobile, restarts the task at the launcher screen and closes this screen.
 */
package com.tortavo.classmainsdk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.ui.ToastUtils;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.utils.json.ResponseParse;

/**
 * Sign in (opened by RouterUtils.navToLogin): mobile and password are posted to Api.LOGIN; the
 * session headers it answers are stored for every later request, and the main screen opens.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mobile;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobile = findViewById(R.id.login_mobile);
        password = findViewById(R.id.login_password);
        // The mobile field starts with the value XYPreference keeps as the last login mobile, so
        // only the password has to be typed again.
        mobile.setText(XYPreference.getLastLoginMobile());
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile is trimmed of surrounding spaces, but the password is sent exactly as
                // typed, so leading or trailing spaces in it count.
                login(mobile.getText().toString().trim(), password.getText().toString());
            }
        });
    }

    /**
     * phone is final because the success callback, which runs after the request returns, stores it
     * with setMobile.
     */
    private void login(final String phone, String pass) {
        RestClient.builder()
                .url(Api.LOGIN)
                .params("mobile", phone)
                .params("password", pass)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // A request can succeed over the network yet be refused by the server; a
                        // code other than 0 shows the server's msg and leaves the user on this
                        // screen to try again.
                        if (!ResponseParse.checkOK(response)) {
                            ToastUtils.showCenter(LoginActivity.this, ResponseParse.getMsg(response));
                            return;
                        }
                        // data must carry session and xyid. They are saved before navToMain, so
                        // the main screen's first room request already carries the new headers.
                        JSONObject data = JSON.parseObject(response).getJSONObject("data");
                        XYPreference.saveHeaders(data.getString("session"), data.getString("xyid"));
                        XYPreference.setMobile(phone);
                        // true clears the task, so pressing back on the main screen does not
                        // return here; finish() ends this screen as well.
                        RouterUtils.navToMain(LoginActivity.this, true);
                        finish();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // The message from the error callback is appended directly after the
                        // localized login-failure prefix.
                        ToastUtils.showCenter(LoginActivity.this, getString(R.string.login_failure) + msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showCenter(LoginActivity.this, getString(R.string.net_failure));
                    }
                })
                .build()
                .post();
    }
}
