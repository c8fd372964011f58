/*
 * Posts a form body to the server URL plus a subclass path on a new background thread and parses
 * the reply with Gson into the subclass's response type. The result goes to the callback on the
 * main thread. Subclasses supply only the path and the type; callers set a callback, then call
 * postLogined. Code 0 goes to onGetData, a nonzero code to onGetError with the server message, and
 * any exception to onGetError with code -1.
 */
package com.ralvivia.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ralvivia.R;
import com.ralvivia.base.BaseApplication;
import com.ralvivia.net.response.Response;
import com.ralvivia.net.response.user.UserDataResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 接口请求基类：子类给出接口地址和返回数据的类型，请求在后台线程发出，结果回到主线程。
 */
public abstract class OpenApiDataServiceBase {
    /**
     * Bound to the main looper, so the callback runs on the UI thread whichever thread finished
     * the request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();
    protected Context mContext;
    private IOpenApiDataServiceCallback callback;
    /**
     * Volatile so a cancel written on another thread is seen by the delivery runnable, which
     * checks it only at delivery time.
     */
    private volatile boolean canceled;

    public OpenApiDataServiceBase(Context pContext) {
        mContext = pContext;
    }

    protected abstract String getResouceURI();

    /**
     * The target must extend Response; otherwise the cast after parsing throws, and the -1 error
     * path runs instead.
     */
    protected abstract Object getDataBeanTypeOrClass();

    public void setCallback(IOpenApiDataServiceCallback callback) {
        this.callback = callback;
    }

    /* 取消之后不再回调 */
    public void cancel() {
        canceled = true;
    }

    /**
     * 以表单形式提交params，已登录时带上token。第二个参数各调用处都传false，这里不用。
     */
    public void postLogined(String params, boolean flag) {
        UserDataResponse.UserDataBean.LoginVoBean user = BaseApplication.getUserData();
        // Example: params "a=1" with token "t" gives "a=1&token=t"; empty params give "token=t";
        // with no logged-in user, params go out unchanged.
        final String body = user == null ? params : (params.isEmpty() ? "" : params + "&") + "token=" + user.token;
        final String url = mContext.getString(R.string.server_url) + getResouceURI();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gson returns null for an empty body, which reaches deliver as a null
                    // response and takes the -1 path.
                    final Response response = gson.fromJson(post(url, body), (Type) getDataBeanTypeOrClass());
                    deliver(response, null);
                } catch (final Exception e) {
                    deliver(null, e);
                }
            }
        }).start();
    }

    private void deliver(final Response response, final Exception e) {
        mainHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (canceled || callback == null) return;
                if (response == null) {
                    callback.onGetError(-1, "网络异常，请稍后再试", e);
                } else if (response.code == 0) {
                    callback.onGetData(response);
                } else {
                    callback.onGetError(response.code, response.msg, null);
                }
            }
        });
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // HttpURLConnection throws here on an HTTP error status, so those replies also become -1
        // errors.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        conn.disconnect();
        return bytes.toString("UTF-8");
    }
}
