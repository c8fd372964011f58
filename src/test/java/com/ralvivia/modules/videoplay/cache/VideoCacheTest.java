/*
 * Tests the video cache: VideoManager storing, replacing and looking up VideoInfo rows by id, and
 * DownloadService fetching a list of video ids, then stopping itself. Each download ends in state
 * 2 when it succeeds, and in state 3 for the video the server refuses, with files saved under the
 * app's external files directory by id.
 */
package com.ralvivia.modules.videoplay.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralvivia.AppTestBase;
import com.ralvivia.modules.videoplay.cache.db.VideoManager;
import com.ralvivia.modules.videoplay.cache.service.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wlf.filedownloader.VideoInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh manager is made for each test on the Robolectric application.
     */
    private final VideoManager manager = new VideoManager(app);

    @Test
    public void videoManagerReturnsStoredRowOrNullAndReplaces() {
        assertNull(manager.getVideoInfo("101-1001"));
        manager.addOrUpdateVideo(video("101-1001", 0));
        // Adding the same id again replaces the row, so the later state, 2, is the one read back.
        manager.addOrUpdateVideo(video("101-1001", 2));
        VideoInfo stored = manager.getVideoInfo("101-1001");
        assertEquals("视频101-1001", stored.getName());
        assertEquals(2, stored.getState());
    }

    @Test
    public void downloadServiceCachesVideosAndMarksRefusedOneFailed() throws Exception {
        login("student", "123456");
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("101-1001", "301-1001", "102-1001"));
        for (String id : ids) manager.addOrUpdateVideo(video(id, 0));
        Intent intent = new Intent(app, DownloadService.class).putStringArrayListExtra("videoIds", ids);
        // create and startCommand(0, 1) run the start path once; the test then waits until the
        // service calls stopSelf.
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf()));
        assertEquals(2, manager.getVideoInfo("101-1001").getState());
        // 301-1001 is the refused video and is marked 3; the other two reach 2.
        assertEquals(3, manager.getVideoInfo("301-1001").getState());
        assertEquals(2, manager.getVideoInfo("102-1001").getState());
        File dir = new File(app.getExternalFilesDir(null), "102-1001");
        // Each video gets a folder named by its id, holding the video.m3u8 playlist and its
        // segments. Segment 2 is 64 copies of one line.
        assertTrue(Files.readString(new File(dir, "video.m3u8").toPath()).contains("2.ts"));
        assertEquals("video 102 segment 2\n".repeat(64), Files.readString(new File(dir, "2.ts").toPath()));
    }

    private static VideoInfo video(String id, int state) {
        VideoInfo info = new VideoInfo();
        info.setId(id);
        info.setName("视频" + id);
        info.setState(state);
        return info;
    }
}
