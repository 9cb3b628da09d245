/*
 * Exercises QXCClassDownloadHelper and QXCDeleteDownloadHepler under Robolectric against local
 * stub servers, checking the listener events they send, the files written under a temporary folder
 * and the entries kept in XYPreference. Each test starts the stubs, clears the recorded Range
 * headers, then drives a helper and turns the main looper through await until the expected event
 * shows up. The recording is chosen by the last field of the token, and its files are expected as
 * files named 0 and 2 in a folder named after that id. Cases cover a full download, pause and
 * resume from a saved offset, deletion by several routes, query failures with their codes, offsets
 * past 2 GB, a file with no length and a temp file that cannot be opened.
 */
package com.tortavo.androiddownloadsdk;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tortavo.androiddownloadsdk.logmodule.ErrorCode;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.stubserver.DownloadRoutes;
import com.tortavo.stubserver.StubServers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QXCClassDownloadHelperTest {

    /** key|groupId|ts|userId|liveType|liveId: recording 10086 of the stand-in (files 0 and 2). */
    private static final String TOKEN = "k|g|1700000000|u1|3|10086";
    /**
     * Expected total reported on finish: 262144 bytes of file 0 plus 131072 of file 2, 393216 in
     * all.
     */
    private static final long SIZE = 262144 + 131072;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * await reads events and downSize on the test thread while callbacks may write them elsewhere,
     * hence a copy-on-write list and a volatile field.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private volatile long downSize;
    private String path;

    /**
     * Records each callback as a string the tests compare against, such as "finished 10086 393216
     * ex"; progress only updates downSize.
     */
    private final QXCDownLoadListener listener = new QXCDownLoadListener() {
        public void onStart(String id, Object exParams) {
            events.add("start " + id);
        }

        public void onProgress(String id, Object exParams, long totalSize, long down, long rate) {
            downSize = down;
        }

        public void onPause(String id, Object exParams) {
            events.add("pause " + id);
        }

        public void onFinished(String id, Object exParams, long size) {
            events.add("finished " + id + " " + size + " " + exParams);
        }

        public void onError(String id, Object exParams, int errorCode, Exception e) {
            // Only the code is recorded; id and exception are not compared.
            events.add("error " + errorCode);
        }
    };

    private final OnDeleteListener onDelete = new OnDeleteListener() {
        public void success(String id, Object exParams) {
            events.add("deleted " + id);
        }

        public void error(String id, Object exParams, int errorCode, String msg) {
            events.add("delete error " + id + " " + errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clearing RANGES here makes index 0 the first ranged request of the current test.
        StubServers.startAndPoint();
        DownloadRoutes.RANGES.clear();
        path = tmp.newFolder("download").getPath();
    }

    /** Runs the main looper, its clock in 100 ms steps, until the condition holds. */
    private void await(Callable<Boolean> condition) throws Exception {
        // A 20 s wall-clock limit; the failure message lists the events seen so far.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > deadline) {
                fail("timed out; events " + events);
            }
            // Advancing the looper clock lets delayed main-thread posts run, and the short sleep
            // gives worker threads time between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private QXCClassDownloadHelper helper(String id) {
        // Every helper built here carries "ex" as its extra parameter, which is why finished
        // events end in " ex".
        return new QXCClassDownloadHelper(id, TOKEN, path, 0.1f, app, listener, "ex");
    }

    private void assertDownloaded() {
        File dir = new File(path, "10086");
        assertEquals(262144, new File(dir, "0").length());
        assertEquals(131072, new File(dir, "2").length());
        // Exactly two entries: no cache or temp file may be left beside the finished files.
        assertEquals(2, dir.list().length);
    }

    private void assertDeleted() {
        assertFalse(new File(path, "10086").exists());
        // Besides the folder, both stored entries for the recording must be gone.
        assertEquals("", XYPreference.getCustomAppProfile("10086-mediajson"));
        assertEquals("", XYPreference.getCustomAppProfile("10086-mediamap"));
    }

    @Test
    public void startDownLoadFetchesTheListAndEveryFile() throws Exception {
        helper("").startDownLoad();   // the id comes from the token
        // Waits for the finished event carrying the summed size of both files and the extra
        // parameter.
        await(() -> events.contains("finished 10086 " + SIZE + " ex"));

        assertEquals("start 10086", events.get(0));
        assertTrue(downSize > 0);   // progress came on rate ticks
        assertDownloaded();
        // The map must have two entries whose values are the local names 0 and 2, the values
        // JsonUtils.jsonToListForLocal puts in place of each cdn_url.
        Map<?, ?> map = JSON.parseObject(XYPreference.getCustomAppProfile("10086-mediamap"));
        assertEquals(2, map.size());
        assertTrue(map.containsValue("0") && map.containsValue("2"));
        assertTrue(XYPreference.getCustomAppProfile("10086-mediajson").contains("\"title\""));
        // Canonical paths are compared so a temp folder reached through a link still matches the
        // open descriptors.
        String dir = new File(path).getCanonicalPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {   // no file of the download is left open
            assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(dir));
        }
        await(() -> Long.valueOf(SIZE).equals(DownloadRoutes.STATS.get(TOKEN)));   // reported on stop
    }

    @Test
    public void pausedDownloadResumesFromTheSavedOffset() throws Exception {
        QXCClassDownloadHelper helper = helper("10086");
        helper.startDownLoad();
        // Pausing only after bytes have arrived makes the saved offset lie strictly between 0 and
        // the length of file 0.
        await(() -> downSize > 0);
        helper.pauseDownLoad();
        await(() -> events.contains("pause 10086"));
        // The resume offset of file 0 is stored as decimal text in thread0_0.cache inside the
        // recording folder.
        String saved = new String(Files.readAllBytes(new File(path, "10086/thread0_0.cache").toPath()));
        assertTrue(saved, Long.parseLong(saved) > 0 && Long.parseLong(saved) < 262144);

        helper.startDownLoad();
        await(() -> events.contains("finished 10086 " + SIZE + " ex"));
        // The second recorded range must start at the saved offset and end at 262143, the last
        // byte of a 262144-byte file.
        assertEquals("/10086/0.mp4 bytes=" + saved + "-262143", DownloadRoutes.RANGES.get(1));
        assertDownloaded();
    }

    @Test
    public void deleteRemovesTheFolderAndMapsAfterPausing() throws Exception {
        // a running download is paused, then deleted
        QXCClassDownloadHelper helper = helper("10086");
        helper.startDownLoad();
        await(() -> downSize > 0);
        // Deleting a running download pauses it first, so the events are exactly start, pause,
        // deleted.
        helper.deleteDownLoad(onDelete);
        await(() -> events.contains("deleted 10086"));
        assertEquals(Arrays.asList("start 10086", "pause 10086", "deleted 10086"), events);
        assertDeleted();

        // the same, synchronously (off the main thread: it waits for the pause)
        downSize = 0;
        QXCClassDownloadHelper sync = helper("10086");
        sync.startDownLoad();
        await(() -> downSize > 0);
        FutureTask<Integer> result = new FutureTask<>(sync::deleteDownLoadSync);
        new Thread(result).start();
        await(result::isDone);
        // 1 means the recording was deleted; the failing case at the end returns 0.
        assertEquals(1, (int) result.get());
        assertDeleted();

        // by the live id in the token when the id is blank
        QXCDeleterDownLoaderBuilder byToken = new QXCDeleterDownLoaderBuilder().id(" ").token(TOKEN).path(path).onDeleteListener(onDelete);
        // Folder and map are created again so the static delete has something to remove; the blank
        // id " " makes it take the live id from the token.
        assertTrue(new File(path, "10086/0").mkdirs());
        XYPreference.addCustomAppProfile("10086-mediamap", "{}");
        QXCDeleteDownloadHepler.deleteDownLoad(byToken);
        // A second "deleted 10086" after the first one marks the callback of this delete.
        await(() -> events.lastIndexOf("deleted 10086") > events.indexOf("deleted 10086"));
        assertDeleted();
        assertTrue(new File(path, "10086/0").mkdirs());
        assertEquals(1, QXCDeleteDownloadHepler.deleteDownLoadSync(byToken));
        assertDeleted();

        // a folder that can't be deleted: removing "<dir>/." fails, even for root
        helper(".").deleteDownLoad(onDelete);
        // The error event carries the id "." and DELTET_FILE_ERROR.
        await(() -> events.contains("delete error . " + ErrorCode.DELTET_FILE_ERROR));
        QXCDeleteDownloadHepler.deleteDownLoad(byToken.id("."));
        await(() -> events.lastIndexOf("delete error . " + ErrorCode.DELTET_FILE_ERROR) > events.indexOf("delete error . " + ErrorCode.DELTET_FILE_ERROR));
        // 0 is the failing result, against the 1 returned by the successful sync deletes above.
        assertEquals(0, QXCDeleteDownloadHepler.deleteDownLoadSync(byToken));
    }

    @Test
    public void recordQueryFailuresReportTheirCodes() throws Exception {
        // Each case pairs a token with the first event expected; the recording id at the end of
        // the token picks the stub's answer.
        String[][] cases = {
                {"k|g|1|u1|3|404404", "error " + ErrorCode.RECORD_QUERY_ERROR},    // answers code 0
                {"k|g|1|u1|3|10087", "error " + ErrorCode.RECORD_MEDIAINFO_ERROR}, // empty media answer
                {"k|g|1|u1|3|10088", "error " + ErrorCode.RECORD_MEDIAINFO_ERROR}, // no data list
                {TOKEN, "error 1001"},                                             // connection refused
        };
        for (String[] c : cases) {
            // For the last case the query URL points at a port that was bound and then closed, so
            // the connection is refused and error 1001 comes back.
            if (c[0].equals(TOKEN)) {
                ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                closed.close();
                Api.recordqueryUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/recordquery";
            }
            events.clear();
            // Built with the constructor that has no extra parameter.
            new QXCClassDownloadHelper("", c[0], path, 1f, app, listener).startDownLoad();
            // Only the first event is checked: a failed query reports its error before any start.
            await(() -> !events.isEmpty());
            assertEquals(c[1], events.get(0));
        }
        assertEquals("", XYPreference.getCustomAppProfile("10088-mediajson"));   // not kept

        // The query URL still points at the closed port, so getting RECORD_MEDIAINFO_ERROR instead
        // of 1001 shows the stored json is used without a query.
        XYPreference.addCustomAppProfile("10086-mediajson", "{\"title\":\"x\"}");   // a kept list without data
        events.clear();
        new QXCClassDownloadHelper("", TOKEN, path, 1f, app, listener).startDownLoad();
        await(() -> !events.isEmpty());
        assertEquals("error " + ErrorCode.RECORD_MEDIAINFO_ERROR, events.get(0));
    }

    @Test
    public void filesPast2GbWithoutALengthMissingOrUnopenable() throws Exception {
        // a file past 2 GB resumes from its saved offset
        File cache = new File(path, "10089/thread0_0.cache");
        assertTrue(cache.getParentFile().mkdirs());
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so the offset must be read and sent
        // as a long.
        Files.write(cache.toPath(), "3000000000".getBytes());
        QXCClassDownloadHelper big = new QXCClassDownloadHelper("", "k|g|1|u1|3|10089", path, 1f, app, listener);
        big.startDownLoad();
        // Pausing as soon as one range is recorded keeps the test from transferring the rest of
        // the file.
        await(() -> !DownloadRoutes.RANGES.isEmpty());
        big.pauseDownLoad();
        await(() -> events.contains("pause 10089"));
        // The range runs from the saved offset to 3999999999, one less than the file length the
        // stub reports.
        assertEquals("/10089/0.mp4 bytes=3000000000-3999999999", DownloadRoutes.RANGES.get(0));

        // a file sent without a length is downloaded whole; then one the CDN lacks is an error
        events.clear();
        new QXCClassDownloadHelper("", "k|g|1|u1|3|10090", path, 1f, app, listener).startDownLoad();
        // Waits for exactly two events: the start, then the error of the missing file.
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("start 10090", "error 1001"), events);
        // RANGES was not cleared after the 10089 part, so index 1 is the first request for 10090:
        // open-ended from byte 0.
        assertEquals("/10090/0.mp4 bytes=0-", DownloadRoutes.RANGES.get(1));
        // All 65536 bytes sent are kept as file 0 even though the next file failed.
        assertEquals(65536, new File(path, "10090/0").length());

        // a temp file that can't be opened (a folder in its place) is an error; a new start tries again
        String error = "error " + ErrorCode.FILE_DOWN_IOERROR;
        // A directory at the temp file's path makes opening it for writing fail.
        assertTrue(new File(path, "10086/0.tmp").mkdirs());
        QXCClassDownloadHelper blocked = helper("10086");
        blocked.startDownLoad();
        await(() -> events.contains(error));
        await(() -> {   // started again until the failed start has reset on its own thread
            if (events.lastIndexOf(error) > events.indexOf(error)) {
                return true;
            }
            // A start made while the failed one is still resetting may not retry, so it is
            // repeated until a second FILE_DOWN_IOERROR shows a retry ran into the same folder.
            blocked.startDownLoad();
            return false;
        });
    }
}
