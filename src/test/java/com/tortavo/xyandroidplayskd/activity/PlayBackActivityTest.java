/*
 * Robolectric tests for PlayBackActivity that play a recording either online through StubServers
 * or from files already downloaded to the cache. The activity splits a recording into segments,
 * skips the ones marked skip, and reports a single timeline across them. The tests move the main
 * looper's clock by whole segment durations to make segments complete, then read the player's
 * private fields to see which file or URL is playing. The segment and position checks all rest on
 * the durations given for recording 10086 and on the sizes written for recording 6001.
 */
package com.tortavo.xyandroidplayskd.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classchatsdk.ChatClient;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmDialog;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.stubserver.ChatRoutes;
import com.tortavo.stubserver.PlayBackRoutes;
import com.tortavo.stubserver.StubServers;
import com.tortavo.xyandroidplayskd.QXCPlayBackSDKHelper;
import com.tortavo.xyandroidplayskd.R;
import com.tortavo.xyandroidplayskd.api.ApiUtils;
import com.tortavo.xyandroidplayskd.controller.PlayBackController;
import com.tortavo.xyandroidplayskd.player.VideoPlayer;
import com.tortavo.xyandroidplayskd.report.UserVodReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static com.tortavo.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest {

    // positions in ms; the clock may move a little while a test waits for the stand-ins
    // the stand-ins' recording 10086: segments of 262144 ms, 30000 ms (skipped), 131072 ms
    private static final String TOKEN = "key|g1|0|u77|2|10086";
    /**
     * The main looper's shadow; idleFor on it moves the clock so playback positions and segment
     * ends advance without real waiting.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private Application app;
    private Activity home;

    @Before
    public void setUp() {
        // Each test launches its screens from this plain activity and reads their intents back
        // from it.
        app = RuntimeEnvironment.getApplication();
        home = Robolectric.buildActivity(Activity.class).setup().get();
        // The progress map is static, so it is cleared so that progress stored by an earlier test
        // cannot become the resume point here.
        PlayBackRoutes.PROGRESS.clear();
    }

    @Test
    public void playsOnlineRecording() throws Exception {
        StubServers.startAndPoint();
        QXCPlayBackSDKHelper.enterPlayBackClass(home, TOKEN, "小明");
        PlayBackActivity a = launch();
        VideoPlayer player = a.findViewById(R.id.main_video_player);
        // The total counts every segment, skipped ones included: 262144 + 30000 + 131072 = 423216
        // ms.
        PlayBackController controller = (PlayBackController) field(a, "controller");

        // default line (the second), first segment, title, watermark with the user id
        until(() -> player.isPlaying());
        assertTrue(source(player).endsWith("/playback/line2/media?id=10086&i=0"));
        assertNotNull(find(a, "初二数学 一次函数（第3讲）"));
        assertNotNull(find(a, "u77"));
        assertEquals(423216, controller.getTotalProgress());

        // switching the line before any progress loads the new line from its start
        Object first = field(a, "videoBeans");
        find(a, "线路一").performClick();
        until(() -> field(a, "videoBeans") != first);
        // Wait.until only runs work due now, so the clock is moved 1 ms to let anything posted
        // with a short delay run.
        main.idleFor(1, TimeUnit.MILLISECONDS);
        until(() -> player.isPlaying() && source(player).endsWith("/playback/line1/media?id=10086&i=0"));

        // the first completes: the skipped second is passed over
        main.idleFor(262144, TimeUnit.MILLISECONDS);
        until(() -> player.isPlaying() && source(player).endsWith("&i=2"));
        assertEquals(2, field(a, "mVideoIndex"));

        // seek on the combined timeline, pause, progress reported (ts in s), resume, speed
        a.onVideoPlayerControllerListener.seekToForAll(1000L);
        until(() -> player.isPlaying() && source(player).endsWith("&i=0"));
        assertEquals(1000, player.getCurrentPosition(), 100);
        find(a, "暂停").performClick();
        assertTrue(player.isPaused());
        // One report interval with the player paused at 1000 ms stores 1, since progress goes up
        // in seconds.
        main.idleFor(UserVodReport.REPORT_INTERVAL, TimeUnit.MILLISECONDS);
        until(() -> Long.valueOf(1).equals(PlayBackRoutes.PROGRESS.get("u77|10086")));
        // 3000000000 exceeds Integer.MAX_VALUE, 2147483647, and the server is expected to store it
        // unchanged.
        ApiUtils.reportData(TOKEN, 0.5f, 3000000000L); // a ts past the int range goes as it is
        until(() -> Long.valueOf(3000000000L).equals(PlayBackRoutes.PROGRESS.get("u77|10086")));
        find(a, "播放").performClick();
        find(a, "2.0X").performClick();
        // At 2.0X, 500 ms of clock moves playback 1000 ms, from 1000 to about 2000.
        main.idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(2000, player.getCurrentPosition(), 100);

        // switching the line reloads the list and keeps the position
        long before = controller.getCurProgress();
        Object list = field(a, "videoBeans");
        find(a, "线路二").performClick();
        until(() -> field(a, "videoBeans") != list);
        main.idleFor(1, TimeUnit.MILLISECONDS);
        until(() -> player.isPlaying() && source(player).endsWith("/playback/line2/media?id=10086&i=0"));
        // After the reload the combined position matches the one read before the switch, within
        // 100 ms.
        assertEquals(before, a.onMediaPlayerListener.getCurrentPositionOfAll(), 100);

        // back asks to confirm; cancel keeps playing
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        // The right button cancels, so the dialog closes and the screen stays.
        dialog.findViewById(com.tortavo.classcommonlib.R.id.confirm_right).performClick();
        assertFalse(dialog.isShowing() || a.isFinishing());

        // the same user joins the class's chat room elsewhere: toast, screen closes
        until(() -> field(field(a, "connection"), "client") != null);
        // This waits in real time, not on the looper clock, giving work outside the main looper
        // time to go on.
        Thread.sleep(500);
        // The chat server's address comes as host:port.
        String[] address = ChatRoutes.chat().getAddress().split(":");
        ChatClient other = new ChatClient(address[0], Integer.parseInt(address[1]));
        // Joining room 10086 again as u77 is what closes the first screen; this client ignores all
        // its callbacks.
        other.connect("10086", "u77", "小明", 0, new ChatClient.OnChatClientListener() {
            public void onJoined(JSONArray history) { }
            public void onChat(JSONObject msg) { }
            public void onDelChat(String msgId) { }
            public void onLoginRepeat() { }
            public void onError(int code, String msg) { }
        });
        until(a::isFinishing);
        assertEquals("您已登录另外一台设备", ShadowToast.getTextOfLatestToast());
        other.close();
    }

    @Test
    public void playsDownloadedRecording() throws Exception {
        // a recording as the download leaves it: files named by index, media json and url map stored
        File folder = new File(app.getCacheDir(), "download/6001");
        // mkdirs fails if the folder already exists, so the assertion also checks that it starts
        // out absent.
        assertTrue(folder.mkdirs());
        int[] sizes = {2000, 1000, 1500};
        JSONArray data = new JSONArray();
        JSONObject map = new JSONObject();
        for (int i = 0; i < sizes.length; i++) {
            // Each segment file is named by its index and filled with that many zero bytes.
            try (FileOutputStream out = new FileOutputStream(new File(folder, String.valueOf(i)))) {
                out.write(new byte[sizes[i]]);
            }
            String url = "https://cdn.example/6001/seg" + i + ".mp4";
            data.add(new JSONObject().fluentPut("cdn_url", url).fluentPut("size", sizes[i])
                    .fluentPut("duration", sizes[i]).fluentPut("mark", 0).fluentPut("skip", i == 1 ? 1 : 0));
            // The map ties each CDN URL to its local file name, which is how the activity is
            // expected to find files on disk.
            map.put(url, String.valueOf(i));
        }
        XYPreference.addCustomAppProfile("6001-mediajson", new JSONObject().fluentPut("title", "本地课").fluentPut("data", data).toJSONString());
        XYPreference.addCustomAppProfile("6001-mediamap", map.toJSONString());

        // no stand-in servers pointed at: Api keeps its unreachable hosts
        PlayBackActivity.playLocal(home, "key|g1|0|u77|2|6001", app.getCacheDir() + "/download/");
        PlayBackActivity a = launch();
        VideoPlayer player = a.findViewById(R.id.main_video_player);
        until(() -> player.isPlaying());
        assertEquals(folder + "/0", source(player));
        assertNotNull(find(a, "本地课"));
        // 2000 ms ends segment 0; segment 1 is skipped, so the file named 2 plays next.
        main.idleFor(2000, TimeUnit.MILLISECONDS);
        until(() -> player.isPlaying() && source(player).equals(folder + "/2"));
        // Segment 2's 1500 ms ends the recording, leaving the replay button shown.
        main.idleFor(1500, TimeUnit.MILLISECONDS);
        assertTrue(player.isComplete());
        assertNotNull(find(a, "重播"));

        // a segment whose later ones are all skipped: playing ends there too, and 重播 starts over
        data.getJSONObject(1).put("skip", 0);
        data.getJSONObject(2).put("skip", 1);
        XYPreference.addCustomAppProfile("6001-mediajson", new JSONObject().fluentPut("title", "本地课").fluentPut("data", data).toJSONString());
        PlayBackActivity.playLocal(home, "key|g1|0|u77|2|6001", app.getCacheDir() + "/download/");
        PlayBackActivity b = launch();
        VideoPlayer again = b.findViewById(R.id.main_video_player);
        until(() -> again.isPlaying());
        // With the skip flags swapped, segment 1 plays after segment 0, and its 1000 ms end
        // playing because segment 2 is skipped.
        main.idleFor(2000, TimeUnit.MILLISECONDS);
        until(() -> again.isPlaying() && source(again).equals(folder + "/1"));
        main.idleFor(1000, TimeUnit.MILLISECONDS);
        assertTrue(again.isComplete());
        // Replay starts again from segment 0.
        find(b, "重播").performClick();
        until(() -> again.isPlaying() && source(again).equals(folder + "/0"));
    }

    @Test
    public void segmentRulesResumeSourceAndEmptyList() throws Exception {
        StubServers.startAndPoint();
        // the server's progress (300 s) wins: third segment, 7856 ms in
        PlayBackRoutes.PROGRESS.put("u77|10086", 300L);
        PlayBackActivity.playOnLine(home, TOKEN, "小明");
        // The controller is kept so this screen can be destroyed before the next one starts.
        ActivityController<PlayBackActivity> first = controller();
        VideoPlayer player = first.get().findViewById(R.id.main_video_player);
        until(() -> player.isPlaying() && (long) field(first.get(), "lastStartTs") == 300000);
        main.idleFor(1000, TimeUnit.MILLISECONDS);
        until(() -> player.isPlaying() && source(player).endsWith("&i=2"));
        assertEquals(7856, player.getCurrentPosition(), 100);
        first.pause().stop().destroy();

        // the server fails: the locally stored progress (270 s, in the skipped segment) is used,
        // and playing goes on at the next segment that is not skipped
        Api.statusqueryUrl = Api.statusqueryUrl + "-missing";
        // 270000 ms lies between 262144 and 292144, inside skipped segment 1.
        XYPreference.addCustomAppProfile("10086_play_progress", "270000");
        PlayBackActivity.playOnLine(home, TOKEN, "小明");
        PlayBackActivity a = launch();
        VideoPlayer second = a.findViewById(R.id.main_video_player);
        // Playing first shows segment 0, then moves to segment 2 at position 0, not at an offset
        // inside the skipped segment.
        until(() -> second.isPlaying() && source(second).endsWith("&i=0"));
        main.idleFor(1000, TimeUnit.MILLISECONDS);
        until(() -> second.isPlaying() && source(second).endsWith("&i=2"));
        assertEquals(0, second.getCurrentPosition(), 100);
        assertEquals(2, field(a, "mVideoIndex"));

        // a recording whose media list is empty: the toast, the screen closes
        PlayBackActivity.playOnLine(home, "key|g1|0|u77|2|10087", "小明");
        PlayBackActivity empty = launch();
        until(empty::isFinishing);
        assertEquals("没有播放数据", ShadowToast.getTextOfLatestToast());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so there must be one call per start.
     */
    private ActivityController<PlayBackActivity> controller() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
    }

    private PlayBackActivity launch() {
        return controller().get();
    }

    /**
     * Gives "" when no media player exists yet, so endsWith and equals checks simply fail and keep
     * the wait polling.
     */
    private static String source(VideoPlayer player) throws Exception {
        Object mp = field(player, "mediaPlayer");
        return mp == null ? "" : (String) field(mp, "path");
    }

    /**
     * Looks only at fields declared on the target's runtime class, not at inherited ones.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static TextView find(PlayBackActivity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first in child order; returns the first TextView whose text matches exactly, or null
     * if none does.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
