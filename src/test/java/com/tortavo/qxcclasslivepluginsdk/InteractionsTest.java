/*
 * Drives the live class screen with a RoomTeacher that sends teacher commands and receives the
 * student's replies. Each interaction is checked end to end: questions and their result sync, the
 * red-packet lottery, product and ad cards, countdown, top tip, whiteboard graffiti, hand-up and
 * mic invitations, and teacher media playback. Each test opens the screen on a fresh room in
 * enterClass and closes both sides in leave. Tests wait on view state with until. teacherGets
 * idles the main looper between short waits so the screen's queued work, including its replies,
 * can run. find and its wrappers search the view tree for buttons and texts by their exact label.
 */
package com.tortavo.qxcclasslivepluginsdk;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.chooseoption.QuestionView;
import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmDialog;
import com.tortavo.classcommonlib.web.QXYWebView;
import com.tortavo.qxcclasslivepluginsdk.fragment.ChatFragmant;
import com.tortavo.qxcclasslivepluginsdk.view.ToolsBarView;
import com.tortavo.qxcclasslivepluginsdk.view.QXCWhiteBoardView;
import com.tortavo.stubserver.InteractRoutes;
import com.tortavo.stubserver.RoomTeacher;
import com.tortavo.stubserver.StubServers;
import com.tortavo.xyandroidplayskd.view.playmedia.PlayMediaView;

import org.junit.After;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.qxcdanmaku.ijk.media.player.IjkMediaPlayer;

import static com.tortavo.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's interactions reach the class screen through the room stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InteractionsTest {

    /**
     * Student id put in the fourth field of the class params string and later sent as dstId, so
     * invitations target this student.
     */
    private static final long STUDENT = 501;
    /**
     * Counts rooms across tests; together with the nano time it gives each test its own liveId.
     */
    private static int rooms;
    /**
     * Shadow of the main looper. It runs the screen's posted work and advances the clock in
     * countDown.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private RoomTeacher teacher;
    private ActivityController<StuBigLiveRotateMainActivity> controller;
    private StuBigLiveRotateMainActivity activity;

    @Before
    public void enterClass() throws Exception {
        // The servers are started and pointed at before the screen is built, since the screen
        // sends userInNotify once it is set up.
        StubServers.startAndPoint();
        String liveId = "j8-" + (++rooms) + "-" + System.nanoTime();
        teacher = new RoomTeacher(liveId, 9000, "王老师");
        // The last field of the params string is the liveId the RoomTeacher was opened on, which
        // ties the screen to this teacher.
        QXCClassParams params = new QXCClassParams("key|1|0|" + STUDENT + "|1|" + liveId, "小明");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StuBigLiveRotateMainActivity.class);
        intent.putExtra("qxcclass", params);
        // The orientation extra is read from the same params object, so both extras agree.
        intent.putExtra("screentype", params.getScreenOrientType());
        // setup runs create, start and resume, so the screen is live when the test body starts.
        controller = Robolectric.buildActivity(StuBigLiveRotateMainActivity.class, intent).setup();
        activity = controller.get();
        // Waits until the screen has announced the student to the room, so every test starts after
        // the join.
        teacherGets("userInNotify");
    }

    @After
    public void leave() {
        teacher.close();
        // Runs the rest of the lifecycle so the screen is torn down before the next test builds a
        // new one.
        controller.pause().stop().destroy();
    }

    @Test
    public void questionRoundTrip() throws Exception {
        QuestionView questionView = activity.findViewById(R.id.selectchoose_view);
        // The choose layout and the result view are separate children of the question view, and
        // the test follows each one's visibility.
        final View chooseView = questionView.findViewById(com.tortavo.classcommonlib.R.id.chooseLayoutHorizontal);
        final View resultView = questionView.findViewById(com.tortavo.classcommonlib.R.id.questionResultView);
        // answerType 2 = letters, showTimes = option count, questionType 1 = multiple choice
        teacher.send("questionNotify", "id", 11, "answerType", 2, "showTimes", 4, "questionType", 1, "time", 0);
        until(() -> chooseView.getVisibility() == View.VISIBLE);
        RecyclerView options = chooseView.findViewById(com.tortavo.classcommonlib.R.id.recycler_view);
        // showTimes 4 gives four option rows.
        until(() -> options.getChildCount() == 4);
        assertEquals("老师发起问答，请作答(多选)", text(chooseView, com.tortavo.classcommonlib.R.id.question_choose_title));
        // Children 1 and 3 are the second and fourth options. The reply reports them 1-based as 2
        // and 4, both in selectOption and in the report's comma-joined answers.
        option(options, 1).performClick();
        option(options, 3).performClick();
        // visibleButton only finds a 提交 button under shown views, so this click also proves the
        // choose layout is visible.
        visibleButton(chooseView, "提交").performClick();

        JSONObject answer = teacherGets("questionResult");
        assertEquals(11, answer.getLongValue("id"));
        assertEquals(2, answer.getIntValue("msgType"));
        assertEquals(Arrays.asList(2, 4), answer.getJSONArray("selectOption"));
        // The report reaches the server apart from the room reply, so the test waits for one to be
        // stored and reads the latest.
        until(() -> !InteractRoutes.QUESTION_REPORTS.isEmpty());
        Map<String, String> report = InteractRoutes.QUESTION_REPORTS.get(InteractRoutes.QUESTION_REPORTS.size() - 1);
        assertEquals("11", report.get("question_id"));
        assertEquals("2,4", report.get("answers"));
        assertEquals("2", report.get("msg_type"));
        // Submitting shows the result view right away, before any result sync arrives.
        assertEquals(View.VISIBLE, resultView.getVisibility());

        // the teacher's result sync: items come unsorted; answerCorrect = 提交人数, answerTotal 1 = show it
        JSONArray items = new JSONArray();
        items.add(item(2, 3, "60%"));
        items.add(item(1, 2, "40%"));
        teacher.send("questionResultSync", "id", 11, "answerType", 2, "resultItems", items,
                "answerPercentage", "60", "answerCorrect", 5, "answerTotal", 1);
        // answerCorrect 5 fills the submit count. answerPercentage 60 is shown with a percent sign
        // as the correct rate.
        until(() -> "5".equals(text(resultView, com.tortavo.classcommonlib.R.id.submit_num_value)));
        assertEquals("60%", text(resultView, com.tortavo.classcommonlib.R.id.right_num_value));
        RecyclerView results = resultView.findViewById(com.tortavo.classcommonlib.R.id.result_recycler_view);
        until(() -> results.getChildCount() == 2);
        // Rows are ordered by questionIndex, not by arrival. Index 1 comes first as A, with 40%
        // shown as 40.0% and a count of 2; index 2 follows as B with 60.0% and 3.
        assertEquals("A\n40.0%\n2人", text(results.getChildAt(0), com.tortavo.classcommonlib.R.id.circle_choose_view));
        assertEquals("B\n60.0%\n3人", text(results.getChildAt(1), com.tortavo.classcommonlib.R.id.circle_choose_view));

        // answered: the same question is not shown again; stop closes the view
        teacher.send("questionNotify", "id", 11, "answerType", 2, "showTimes", 4, "questionType", 1, "time", 0);
        // Id 11 is already answered, so the repeated notify hides the result view and leaves the
        // choose layout gone instead of asking again.
        until(() -> resultView.getVisibility() == View.GONE);
        assertEquals(View.GONE, chooseView.getVisibility());
        // finish 1 closes the whole question view.
        teacher.send("teacherQuestionStop", "finish", 1);
        until(() -> questionView.getVisibility() == View.GONE);
    }

    @Test
    public void lotteryRedPacket() throws Exception {
        View redBad = activity.findViewById(R.id.redbad_view);
        // type 1 brings up the red packet view for lottery 77.
        teacher.send("lotteryNotifyBC", "id", 77, "type", 1);
        until(() -> redBad.getVisibility() == View.VISIBLE);
        visibleButton(redBad, "开").performClick();
        // Opening the packet asks the room for a result with the same lottery id.
        JSONObject rq = teacherGets("lotteryResultRq");
        assertEquals(77, rq.getLongValue("id"));
        // result 1 is a win, shown with the congratulation text. The stop that follows carries the
        // same id and hides the view.
        teacher.send("lotteryResultRs", "result", 1);
        until(() -> findText(redBad, "恭喜你，抢到红包了！"));
        teacher.send("lotteryStop", "id", 77);
        until(() -> redBad.getVisibility() == View.GONE);
    }

    @Test
    public void productAndAd() throws Exception {
        View card = activity.findViewById(R.id.product_card);
        ToolsBarView toolsBar = activity.findViewById(R.id.toolbar_view);
        // Putting a product up shows its card and adds the course button to the toolbar.
        teacher.send("onProductUpBC", "productName", "数学提高班", "productId", "p1", "productDescription", "20 节课",
                "productRealPrice", "99", "productVirtualPrice", "199", "productUrl", "http://127.0.0.1/course/p1");
        until(() -> card.getVisibility() == View.VISIBLE);
        assertTrue(findText(card, "数学提高班"));
        // The course button's parent is the toolbar while the product is up; after onProductDownBC
        // it is detached.
        assertEquals(toolsBar, toolsBar.getCourseBtn().getParent());
        visibleButton(card, "查看详情").performClick();
        assertWebPage("http://127.0.0.1/course/p1");
        teacher.send("onProductDownBC", "productId", "p1");
        until(() -> card.getVisibility() == View.GONE);
        assertEquals(null, toolsBar.getCourseBtn().getParent());

        View ad = activity.findViewById(R.id.ad_view);
        teacher.send("onAdUpBC", "id", "ad1", "creativeTitle", "暑期特惠", "targetUrl", "http://127.0.0.1/ad/1");
        until(() -> ad.getVisibility() == View.VISIBLE);
        // The ad is hidden by hand so the test can check that the toolbar's last child shows it
        // again.
        ad.setVisibility(View.GONE);
        toolsBar.getChildAt(toolsBar.getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, ad.getVisibility());
        findTextView(ad, "暑期特惠").performClick();
        assertWebPage("http://127.0.0.1/ad/1");
        // The ad is taken down by adListID. With both product and ad down, the toolbar has no
        // children left.
        teacher.send("onAdDownBC", "adListID", "ad1");
        until(() -> ad.getVisibility() == View.GONE);
        assertEquals(0, toolsBar.getChildCount());
    }

    @Test
    public void countDown() throws Exception {
        TextView count = activity.findViewById(R.id.time_count_view);
        // countDownStatus 1 starts the count; 90 seconds shows as minutes and seconds, 01:30.
        teacher.send("countDown", "countDownTime", 90, "countDownStatus", 1);
        until(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("01:30", count.getText().toString());
        // Advancing the looper clock by one second runs one tick, giving 01:29.
        main.idleFor(1, TimeUnit.SECONDS);
        assertEquals("01:29", count.getText().toString());
        // Status 2 stops the count, hides the view and shows the stop toast.
        teacher.send("countDown", "countDownTime", 0, "countDownStatus", 2);
        until(() -> count.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.timecount_stop), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topTip() throws Exception {
        View tip = activity.findViewById(R.id.topTipView);
        // jsonMsg is itself a JSON string that carries the tip's content and its link.
        teacher.send("TopTipMsgBC", "messageId", 5, "jsonMsg", "{\"content\":\"今晚8点答疑\",\"url\":\"http://127.0.0.1/tip\"}");
        until(() -> findText(tip, "今晚8点答疑"));
        // portrait: the chat tab shows the tip, the bar stays hidden
        assertEquals(View.INVISIBLE, tip.getVisibility());
        ChatFragmant chat = ReflectionHelpers.getField(activity, "chatFragmant");
        assertTrue(chat.isTopTipShow());
        findTextView(tip, "今晚8点答疑").performClick();
        assertWebPage("http://127.0.0.1/tip");
        // visibleButton skips views that are not VISIBLE, so the bar is shown by hand before its
        // close button can be found.
        tip.setVisibility(View.VISIBLE);
        visibleButton(tip, "关闭").performClick();
        assertEquals(View.GONE, tip.getVisibility());
        // Closing the bar also clears the tip from the chat tab.
        assertFalse(chat.isTopTipShow());
    }

    @Test
    public void graffitiHandUpAndMic() throws Exception {
        // The whiteboard's private isEnable flag is read by reflection to see whether drawing is
        // allowed.
        QXCWhiteBoardView board = ReflectionHelpers.getField(activity, "whiteBoardView");
        teacher.send("graffitiBC", "messageId", 1);
        until(() -> ReflectionHelpers.<Boolean>getField(board, "isEnable"));
        teacher.send("graffitiStop", "messageId", 1);
        until(() -> !ReflectionHelpers.<Boolean>getField(board, "isEnable"));

        ToolsBarView toolsBar = activity.findViewById(R.id.toolbar_view);
        // handup 1 adds the hand-up button to the toolbar. Each click toggles the student's
        // request, sent first as 1 and then as 0.
        teacher.send("handUpOp", "handup", 1);
        until(() -> toolsBar.getHandleUpBtn().getParent() == toolsBar);
        toolsBar.getHandleUpBtn().performClick();
        assertEquals(1, teacherGets("bigClassUserHandUpRq").getIntValue("handup"));
        toolsBar.getHandleUpBtn().performClick();
        assertEquals(0, teacherGets("bigClassUserHandUpRq").getIntValue("handup"));

        // invitation with the permission: agree answers 1, then the teacher opens the mic
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With RECORD_AUDIO granted, an invitation for this student shows a ConfirmDialog. Its
        // right button agrees and replies op 1.
        teacher.send("mediaInteractRq", "dstId", STUDENT, "opType", 1, "sepType", 0);
        until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.tortavo.classcommonlib.R.id.confirm_right).performClick();
        assertEquals(1, teacherGets("bigClassMediaInteractUserRs").getIntValue("op"));
        // The teacher then opens the student's media, which sets the screen's isOpenRtc flag. A
        // later opType 0 withdraws it with a toast.
        teacher.send("notifyUserOpenMedia", "dstId", STUDENT, "opType", 1);
        until(() -> ReflectionHelpers.<Boolean>getField(activity, "isOpenRtc"));
        teacher.send("mediaInteractRq", "dstId", STUDENT, "opType", 0, "sepType", 0);
        until(() -> !ReflectionHelpers.<Boolean>getField(activity, "isOpenRtc"));
        assertEquals("老师已取消和您互动！", ShadowToast.getTextOfLatestToast());

        // refuse answers 0
        teacher.send("mediaInteractRq", "dstId", STUDENT, "opType", 1, "sepType", 0);
        // The latest dialog is the new invitation; its left button refuses and replies op 0.
        until(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.tortavo.classcommonlib.R.id.confirm_left).performClick();
        assertEquals(0, teacherGets("bigClassMediaInteractUserRs").getIntValue("op"));

        // the hand-up button goes when the teacher ends hand-up
        teacher.send("handUpOp", "handup", 0);
        until(() -> toolsBar.getHandleUpBtn().getParent() == null);

        // without the permission it is requested; denied answers 0
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission denied, the screen requests it. The poll allows for no request
        // having been made yet.
        teacher.send("mediaInteractRq", "dstId", STUDENT, "opType", 1, "sepType", 0);
        until(() -> Manifest.permission.RECORD_AUDIO.equals(shadowOf(activity).getLastRequestedPermission() == null
                ? null : shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]));
        // The denial is delivered directly with the request's own code, after which the screen
        // replies op 0.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, teacherGets("bigClassMediaInteractUserRs").getIntValue("op"));
    }

    @Test
    public void teacherMediaPlay() throws Exception {
        // A temporary file of 5000 zero bytes serves as the play URL.
        File media = File.createTempFile("teacher", ".mp4");
        try (FileOutputStream out = new FileOutputStream(media)) {
            out.write(new byte[5000]);
        }
        PlayMediaView player = activity.findViewById(R.id.playe_media_view);
        // playTime 1000 starts playback one second into a 5000 duration.
        teacher.send("mediaPlayStart", "type", "video", "playUrl", media.getPath(), "playTime", 1000, "duration", 5000, "from", "t");
        until(() -> player.getVisibility() == View.VISIBLE);
        // The view's private player field is read by reflection to check its playing flag and
        // position.
        IjkMediaPlayer engine = ReflectionHelpers.getField(player, "player");
        assertTrue(ReflectionHelpers.<Boolean>getField(engine, "playing") && engine.getCurrentPosition() >= 1000);
        // The pause carries its own playTime, and the player is left exactly at it, 2000.
        teacher.send("mediaPlayPause", "type", "video", "playUrl", media.getPath(), "playTime", 2000, "duration", 5000, "from", "t");
        until(() -> !ReflectionHelpers.<Boolean>getField(engine, "playing"));
        assertEquals(2000, engine.getCurrentPosition());
        // The stop names the media by url and hides the player view.
        teacher.send("mediaPlayStop", "url", media.getPath(), "playTime", 2000);
        until(() -> player.getVisibility() == View.GONE);
    }

    // ---- helpers ----

    private static JSONObject item(int index, int count, String percent) {
        // Builds one result row: the option index, how many chose it, its percentage text, and
        // isResult 0.
        JSONObject o = new JSONObject();
        o.put("questionIndex", index);
        o.put("questionCount", count);
        o.put("selectPercent", percent);
        o.put("isResult", 0);
        return o;
    }

    /**
     * Checks that the latest dialog is a shown QXYWebView whose WebView last loaded url. It then
     * presses back and expects the dialog closed, so no web dialog stays open for the next check.
     */
    private void assertWebPage(String url) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QXYWebView);
        assertTrue(dialog.isShowing());
        // The WebView is found by type alone; a null text skips the TextView cast in find.
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class, null, false);
        assertNotNull(web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    /**
     * Returns the choose button inside the option row at 0-based child index i among the rows now
     * laid out.
     */
    private static View option(RecyclerView options, int i) {
        return options.getChildAt(i).findViewById(com.tortavo.classcommonlib.R.id.question_choose_btn);
    }

    /**
     * Reads the text of the TextView with this id under root. A missing id or a view that is not a
     * TextView ends in an exception.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds a shown Button with exactly this label. If there is none, the test fails with the
     * label as the message.
     */
    private static Button visibleButton(View root, String text) {
        Button b = find(root, Button.class, text, true);
        assertNotNull(text, b);
        return b;
    }

    /**
     * Finds a TextView with exactly this text whether shown or not, or returns null.
     */
    private static TextView findTextView(View root, String text) {
        return find(root, TextView.class, text, false);
    }

    /**
     * True when any TextView under root, shown or not, carries exactly this text.
     */
    private static boolean findText(View root, String text) {
        return find(root, TextView.class, text, false) != null;
    }

    /** The first view of this type (with this text, when given; shown only, when asked) under root. */
    private static <T extends View> T find(View root, Class<T> type, String text, boolean visibleOnly) {
        // When visibleOnly is set, a root that is INVISIBLE or GONE cuts off its whole subtree.
        if (visibleOnly && root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The cast to TextView runs only when text is given, so text searches need TextView or a
        // subclass such as Button.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        // Depth-first over children in index order, so of two matching views the one reached first
        // through earlier children wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text, visibleOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits up to ten seconds of real time for the teacher to receive cmd. It idles the main
     * looper before each short await so the screen's queued work can send it.
     */
    private JSONObject teacherGets(String cmd) throws Exception {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < deadline) {
            main.idle();
            JSONObject m = teacher.await(cmd, 20);
            if (m != null) {
                return m;
            }
        }
        // fail throws, so the return below is never reached.
        fail("teacher got no " + cmd);
        return null;
    }
}
