/*
 * Robolectric tests that drive StuBigLiveRotateMainActivity against the StubServers room server,
 * with a RoomTeacher playing the teacher's side of the room. Each test starts screens through
 * open(), sends teacher messages, then polls the activity's private fields and views until the
 * expected state shows. The main looper is advanced by hand throughout, because the screen's
 * answers and UI changes run only when it is idled. Every screen and teacher a test creates is
 * kept in a list so tearDown can dispose of it, even when the test fails partway.
 */
package com.tortavo.qxcclasslivepluginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.qxcclasslivepluginsdk.view.liveplayer.LivePlayerView;
import com.tortavo.stubserver.RoomRoutes;
import com.tortavo.stubserver.RoomTeacher;
import com.tortavo.stubserver.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The live class screen enters the room and follows the teacher (a RoomTeacher). */
@RunWith(RobolectricTestRunner.class)
public class StuBigLiveTest {

    /**
     * Teachers made by teacher(); tearDown closes each one after the screens are destroyed.
     */
    private final List<RoomTeacher> teachers = new ArrayList<>();
    /**
     * Every screen opened by open() in the current test, including ones that have already
     * finished, so tearDown can take each one through pause, stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        for (RoomTeacher t : teachers) {
            t.close();
        }
    }

    /**
     * Makes a teacher for the room and registers it for tearDown; tests compare the displayed
     * teacher name against the name given here.
     */
    private RoomTeacher teacher(String room) throws Exception {
        RoomTeacher t = new RoomTeacher(room, 9000, "王老师");
        teachers.add(t);
        return t;
    }

    /** Opens the screen through QXCClassEntryHelper for user 42 in room with liveType. */
    private StuBigLiveRotateMainActivity open(String room, int liveType) throws Exception {
        // Called on every open, so a test may call it more than once, as
        // resultCodesKicksOrientationAndBack does after setting enter codes.
        StubServers.startAndPoint();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The token ends in liveType and room, so open("r1", 5) gives "k|g|1|42|5|r1", the exact
        // string the board-token check later looks for.
        QXCClassEntryHelper.startStuBigLiveClass(from, new QXCClassParams("k|g|1|42|" + liveType + "|" + room, "小明"));
        // The entry helper only asks the launcher to start an activity; the intent it recorded is
        // taken from the shadow and used to build the real screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<StuBigLiveRotateMainActivity> c = Robolectric.buildActivity(StuBigLiveRotateMainActivity.class, intent).setup();
        screens.add(c);
        idle();
        return c.get();
    }

    /**
     * Runs only what is due on the main looper now; it does not move the clock for delayed work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike idle(), each round moves the looper clock 100 ms forward, so delayed posts fire, then
     * sleeps 10 ms of real time for work on other threads; it fails after 5 s of wall time.
     */
    private static void until(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out: " + what);
            }
            Thread.sleep(10);
        }
    }

    /** The teacher's next message cmd, idling the main looper (where the screen answers) meanwhile. */
    private static JSONObject await(RoomTeacher teacher, String cmd) throws Exception {
        // At most 100 rounds; each round first idles the looper so the screen can send, then waits
        // briefly on the teacher for the command.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject m = teacher.await(cmd, 50);
            if (m != null) {
                return m;
            }
        }
        throw new AssertionError("no " + cmd);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static boolean playing(StuBigLiveRotateMainActivity a) throws Exception {
        // True only when the player view holds an inner player and that player's playing flag is
        // set; a stopped stream leaves the inner player null.
        Object player = field(field(a, "videoPlayer"), "player");
        return player != null && StuBigLiveTest.<Boolean>field(player, "playing");
    }

    @Test
    public void entersRoomFollowsTeacherAndAnswersRemoteRequests() throws Exception {
        RoomTeacher teacher = teacher("r1");
        StuBigLiveRotateMainActivity a = open("r1", 5);
        // Waiting for the join notice ensures the screen is in the room before its title and
        // teacher name are checked.
        await(teacher, "userInNotify");
        TextView title = a.findViewById(R.id.title);
        until("title", () -> "直播课堂 r1".equals(title.getText().toString()));
        LivePlayerView player = field(a, "videoPlayer");
        TextView name = (TextView) player.getChildAt(0);
        until("teacher name", () -> "王老师".equals(name.getText().toString()));
        // whiteboard: slave board with the class token, master board once the master token comes (type 5)
        until("boards", () -> RoomRoutes.boardTokens.contains("k|g|1|42|5|r1") && RoomRoutes.boardTokens.contains("k|g|1|42|5|r1m"));

        // video: whiteboard on top, stream pulled from the selected (first) line
        teacher.send("teacherUpMediaBC", "mediaDoType", 2, "streamName", "s1", "width", 1280, "height", 720, "userName", "张老师");
        until("video plays", () -> playing(a));
        // The first of the two lines is selected by default, so the pull address ends in line1
        // plus the stream name.
        assertTrue(((String) field(a, "rtmptAddr")).endsWith("/line1/s1.flv"));
        assertEquals("张老师", name.getText().toString());
        assertEquals(StuBigLiveRotateMainActivity.LAYOUT_MODE_TOP_WB, (int) field(a, "layoutMode"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.drag_layout).getVisibility());

        // remote requests over the room: 1000 device info, 1002 lines, 1003 switch line and re-pull
        teacher.send("roomTransMessageRq", "dstId", 42, "type", 1000, "message", "");
        JSONObject rs = await(teacher, "roomTransMessageRs");
        assertEquals(1000, rs.getIntValue("type"));
        JSONObject dev = JSON.parseObject(rs.getString("message"));
        // The device report gives the local room server address, built from its port, as the main
        // proxy.
        assertEquals("127.0.0.1:" + StubServers.room().getPort(), dev.getString("mainproxy"));
        assertTrue(dev.getString("rtmpPlay").endsWith("/line1/s1.flv"));
        teacher.send("roomTransMessageRq", "dstId", 42, "type", 1002, "message", "");
        rs = await(teacher, "roomTransMessageRs");
        // The line list reply is a JSON array; the room server offers two lines.
        assertEquals(2, JSON.parseArray(rs.getString("message")).size());
        teacher.send("roomTransMessageRq", "dstId", 42, "type", 1003, "message", "{\"lineId\":\"2\"}");
        rs = await(teacher, "roomTransMessageRs");
        assertEquals(0, JSON.parseObject(rs.getString("message")).getIntValue("code"));
        // The reply carries the student's user id from the token as its source.
        assertEquals(42, rs.getLongValue("srcId"));
        until("line 2 pulled", () -> ((String) field(a, "rtmptAddr")).endsWith("/line2/s1.flv") && playing(a));
        // The chosen line is also saved in preferences, so it outlives this screen.
        assertEquals("2", XYPreference.getSelectMediaLine());

        // courseware and camera: video on top; vertical live: full screen in portrait; audio: audio mark
        teacher.send("teacherUpMediaBC", "mediaDoType", 3, "streamName", "s1", "userName", "张老师");
        until("courseware", () -> (int) field(a, "layoutMode") == StuBigLiveRotateMainActivity.LAYOUT_MODE_TOP_VIDEO);
        // In the top-video layout the player view becomes the top container's first child.
        assertTrue(((ViewGroup) a.findViewById(R.id.top_container)).getChildAt(0) instanceof LivePlayerView);
        teacher.send("teacherUpMediaBC", "mediaDoType", 6, "streamName", "s1", "userName", "张老师");
        until("vertical live", () -> (int) field(a, "layoutMode") == StuBigLiveRotateMainActivity.LAYOUT_MODE_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        teacher.send("teacherUpMediaBC", "mediaDoType", 1, "streamName", "s1", "userName", "张老师");
        until("audio", () -> (int) field(a, "layoutMode") == StuBigLiveRotateMainActivity.LAYOUT_MODE_TOP_WB
                && a.findViewById(R.id.audiolive_view).getVisibility() == View.VISIBLE);
        // the screen pulls 100 ms after a media change: let the (Robolectric) clock run past it
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        until("audio plays", () -> playing(a));

        // media down: stream stopped, name back to the teacher's
        teacher.send("teacherDownMediaBC", "streamName", "s1");
        // Media down clears the inner player, which playing() reports as false.
        until("stopped", () -> field(player, "player") == null);
        assertNull(field(a, "rtmptAddr"));
        assertEquals("王老师", name.getText().toString());

        // the user switching the line
        teacher.send("teacherUpMediaBC", "mediaDoType", 2, "streamName", "s2", "userName", "张老师");
        until("s2 plays", () -> playing(a));
        // The switch-line panel's first child holds the line items in order, so child 0 is line
        // one.
        ViewGroup lines = (ViewGroup) ((ViewGroup) a.findViewById(R.id.switchline_view)).getChildAt(0);
        lines.getChildAt(0).performClick();
        until("line 1 pulled", () -> ((String) field(a, "rtmptAddr")).endsWith("/line1/s2.flv") && playing(a));
        assertEquals("已切换到线路一", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultCodesKicksOrientationAndBack() throws Exception {
        StubServers.startAndPoint();
        // The room server answers these rooms with the given result code, and the screen finishes
        // on it with the matching toast.
        StubServers.room().setEnterCode("r701", 701);
        StubServers.room().setEnterCode("r403", 403);
        StuBigLiveRotateMainActivity a = open("r701", 1);
        until("701", a::isFinishing);
        assertEquals("登录人数已达上限，无法进入课堂", ShadowToast.getTextOfLatestToast());
        a = open("r403", 1);
        until("403", a::isFinishing);
        assertEquals("您没有权限进入该课堂", ShadowToast.getTextOfLatestToast());

        RoomTeacher teacher = teacher("r2");
        StuBigLiveRotateMainActivity first = open("r2", 1);
        await(teacher, "userInNotify");
        // orientation button: landscape, then back to portrait once the screen is landscape
        a = first;
        a.findViewById(R.id.switch_screen_iv).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, a.getRequestedOrientation());
        // Changing qualifiers does not notify a running activity by itself, so
        // onConfigurationChanged is called by hand; the button then sees landscape and asks for
        // portrait.
        RuntimeEnvironment.setQualifiers("+land");
        a.onConfigurationChanged(a.getResources().getConfiguration());
        a.findViewById(R.id.switch_screen_iv).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, a.getRequestedOrientation());

        // the same user entering elsewhere closes this screen
        StuBigLiveRotateMainActivity second = open("r2", 1);
        until("duplicate", first::isFinishing);
        // the chat's own repeat-login toast may come before or after it
        assertTrue(ShadowToast.showedToast("您的账号已在其他设备登录"));
        // kicked out by the teacher
        teacher.send("KickoutUserRq", "dstId", 42, "errorcode", 1);
        until("kicked", second::isFinishing);
        assertEquals("您已被老师请出课堂", ShadowToast.getTextOfLatestToast());

        // back asks to confirm, then leaves
        StuBigLiveRotateMainActivity third = open("r2", 1);
        // Back only shows a confirm dialog; the screen keeps running until the dialog's left
        // button is pressed.
        third.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!third.isFinishing() && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.tortavo.classmainsdk.R.id.confirm_left).performClick();
        assertTrue(third.isFinishing());
    }
}
