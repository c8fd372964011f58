/*
 * Caches each video listed in the "videoIds" extra, one after another, on the IntentService worker
 * thread. For each id it loads the VideoInfo row, stores state 1, fetches download info, and saves
 * the m3u8 playlist and every segment file. It then stores state 2 on success, or 3 if no info
 * arrived or any write failed. Queued intents are handled one at a time.
 */
package com.ralvivia.modules.videoplay.cache.service;

import android.app.IntentService;
import android.content.Intent;

import com.ralvivia.modules.videoplay.cache.db.VideoManager;
import com.ralvivia.net.IOpenApiDataServiceCallback;
import com.ralvivia.net.response.course.DownloadInfoResponse;
import com.ralvivia.net.service.video.GetDownloadInfoService;

import org.wlf.filedownloader.VideoInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

/**
 * 缓存extra "videoIds"里的视频（VideoManager里已有的记录）：逐个取下载信息，把播放列表和分段写到
 * 外部文件目录下，每个视频一个文件夹，并记下状态。做完后自行停止。
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        VideoManager videoManager = new VideoManager(this);
        for (String id : intent.getStringArrayListExtra("videoIds")) {
            VideoInfo videoInfo = videoManager.getVideoInfo(id);
            // State 1 is stored before the fetch and the save, and is overwritten by 2 or 3
            // afterwards.
            videoInfo.setState(1);
            videoManager.addOrUpdateVideo(videoInfo);
            DownloadInfoResponse.DataBean.VideoDownloadVoBean vo = getDownloadInfo(id);
            // Only a non-null vo with every file written gives 2; a null vo or any IOException
            // gives 3.
            videoInfo.setState(vo != null && save(id, vo) ? 2 : 3);
            videoManager.addOrUpdateVideo(videoInfo);
        }
    }

    /* 回调在主线程，这里等它回来；被拒绝时返回null */
    private DownloadInfoResponse.DataBean.VideoDownloadVoBean getDownloadInfo(String id) {
        // A one-element array lets the anonymous callback pass a value back, since captured locals
        // must be final.
        final DownloadInfoResponse[] result = new DownloadInfoResponse[1];
        // A count of one means whichever callback fires first releases the wait.
        final CountDownLatch latch = new CountDownLatch(1);
        GetDownloadInfoService service = new GetDownloadInfoService(this);
        service.setCallback(new IOpenApiDataServiceCallback<DownloadInfoResponse>() {
            @Override
            public void onGetData(DownloadInfoResponse data) {
                result[0] = data;
                latch.countDown();
            }

            @Override
            public void onGetError(int errorCode, String errorMsg, Throwable error) {
                latch.countDown();
            }
        });
        service.postLogined("videoId=" + id, false);
        try {
            // Blocks this worker thread until a callback counts down.
            latch.await();
        } catch (InterruptedException e) {
            // Interruption counts as a failed fetch, so the video ends in state 3.
            return null;
        }
        // The error callback leaves result[0] null, which gives null here.
        return result[0] == null ? null : result[0].data.videoDownloadVo;
    }

    private boolean save(String id, DownloadInfoResponse.DataBean.VideoDownloadVoBean vo) {
        // getExternalFilesDir(null) is the app-specific external files directory; each video gets
        // a folder named by its id.
        File dir = new File(getExternalFilesDir(null), id);
        dir.mkdirs();
        try {
            // The playlist text is written as UTF-8 bytes to video.m3u8 in the video's folder.
            write(new ByteArrayInputStream(vo.m3u8Content.getBytes("UTF-8")), new File(dir, "video.m3u8"));
            // Segments download one at a time; the first failure ends the loop and leaves earlier
            // files in place.
            for (String url : vo.tsUrls) {
                write(new URL(url).openStream(), new File(dir, url.substring(url.lastIndexOf('/') + 1)));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void write(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
    }
}
