/*
 * Shows a GIF from a URL by copying it into the app cache and handing the cached file to Glide.
 * displayImage shows an existing cached file at once. Otherwise it starts a worker thread that
 * downloads the file and posts percentage updates to the progress wheel and text on the main
 * thread. On success it hides them and calls show, which reads the GIF's pixel size to give the
 * view the requested width at the GIF's aspect ratio.
 */
package com.ralvivia.widget.gif;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifImageView;

/* gif先下载到缓存目录（显示下载进度），再用Glide按给定宽度显示 */
public class AlxGifHelper {
    /**
     * Bound to the main looper so results from the worker thread can touch views.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void displayImage(final String url, final GifImageView gifView, final ProgressWheel progressWheel, final TextView tvProgress, final int width) {
        // The same URL always maps to the same file name, so a finished download is reused by
        // later calls.
        final File file = new File(gifView.getContext().getCacheDir(), "gif/" + url.hashCode() + ".gif");
        if (file.exists()) {
            show(file, gifView, width);
            return;
        }
        progressWheel.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.VISIBLE);
        // Network and file I/O run off the main thread, because Android does not allow network
        // access on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    file.getParentFile().mkdirs();
                    // Bytes go to a temporary file in the same folder and take the cache name only
                    // after the read ends, so a half-written download never carries the name the
                    // exists check looks for.
                    File tmp = File.createTempFile("gif", ".tmp", file.getParentFile());
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    byte[] buffer = new byte[4096];
                    int done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // total is -1 when the server sends no length, which gives 0 here; with
                        // 10000 bytes total and 4096 read, progress is 0.4096 and the text shows
                        // 40%.
                        final float progress = total > 0 ? (float) done / total : 0;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressWheel.setProgress(progress);
                                tvProgress.setText((int) (progress * 100) + "%");
                            }
                        });
                    }
                    out.close();
                    in.close();
                    tmp.renameTo(file);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressWheel.setVisibility(View.GONE);
                            tvProgress.setVisibility(View.GONE);
                            show(file, gifView, width);
                        }
                    });
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tvProgress.setText("加载失败");
                        }
                    });
                }
            }
        }).start();
    }

    /* 按gif的宽高比把控件设为给定宽度，再显示 */
    private static void show(File file, GifImageView gifView, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header sizes into options, without building a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (width > 0 && options.outWidth > 0) {
            ViewGroup.LayoutParams lp = gifView.getLayoutParams();
            lp.width = width;
            // A width of 300 and a 400x200 GIF give a height of 300*200/400 = 150; integer
            // division drops any fraction.
            lp.height = width * options.outHeight / options.outWidth;
            gifView.setLayoutParams(lp);
        }
        Glide.with(gifView.getContext().getApplicationContext()).load(file).asGif().into(gifView);
    }
}
