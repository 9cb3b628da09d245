/*
 * Runs the class screen's chat against the ChatRoutes chat server. ChatClient connections act as
 * the teacher and another student, and a RoomTeacher sends room commands. The main test follows
 * one flow: history on join, sending from both inputs, left and right rows, the teacher-only
 * filter, deletion, the 5000-row trim, muting, landscape danmu, and closing the connection on
 * leave. chat connects a client and waits for its join, and tearDown closes whatever a test left
 * open. The second test checks that PopChatView alone scrolls to the last history row.
 */
package com.tortavo.qxcclasslivepluginsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classchatsdk.ChatClient;
import com.tortavo.classcommonlib.barragemodule.view.BarrageView;
import com.tortavo.classcommonlib.chatmodule.bigchatshow.ChatShowAdapter;
import com.tortavo.classcommonlib.chatmodule.bigchatshow.ChatShowView;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.qxcclasslivepluginsdk.view.chat.PopChatView;
import com.tortavo.stubserver.ChatRoutes;
import com.tortavo.stubserver.RoomTeacher;
import com.tortavo.stubserver.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.tortavo.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat in the class screen, against the chat and room server stand-ins; the teacher (and
 * another student) chat with the chat client, the teacher's room commands come from a RoomTeacher.
 */
@RunWith(RobolectricTestRunner.class)
public class StuBigChatTest {
    /**
     * Ids from the common library's chat input layout, used by send for both input views.
     */
    private static final int EDIT = com.tortavo.classcommonlib.R.id.chat_edit;
    private static final int SEND = com.tortavo.classcommonlib.R.id.send_btn;
    /**
     * Every client opened by chat, closed in tearDown.
     */
    private final List<ChatClient> clients = new ArrayList<>();
    private RoomTeacher roomTeacher;
    private ActivityController<StuBigLiveRotateMainActivity> screen;

    @After
    public void tearDown() {
        // screen and roomTeacher stay null in the pop chat test, so each is checked before
        // closing.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        for (ChatClient c : clients) {
            c.close();
        }
        if (roomTeacher != null) {
            roomTeacher.close();
        }
    }

    private ChatClient chat(String user, String name, int type, List<JSONObject> got) throws Exception {
        // The server address is host:port, and the two parts feed the ChatClient constructor.
        String[] address = ChatRoutes.chat().getAddress().split(":");
        ChatClient client = new ChatClient(address[0], Integer.parseInt(address[1]));
        clients.add(client);
        // A CopyOnWriteArrayList, so the polling test thread and the listener can both touch it.
        List<String> joined = new CopyOnWriteArrayList<>();
        // Every client joins room c1, the room the screen's params name. Below, type 1 is used for
        // the teacher and 0 for a student.
        client.connect("c1", user, name, type, new ChatClient.OnChatClientListener() {
            public void onJoined(JSONArray history) { joined.add("ok"); }
            public void onChat(JSONObject msg) { got.add(msg); }
            public void onDelChat(String msgId) { }
            public void onLoginRepeat() { }
            public void onError(int code, String msg) { }
        });
        // Returns once onJoined has fired, so the client can send right away.
        until(() -> !joined.isEmpty());
        return client;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void send(View input, String txt) {
        ((EditText) input.findViewById(EDIT)).setText(txt);
        // Clicking send with the text in place submits it from whichever input view is passed.
        input.findViewById(SEND).performClick();
    }

    @Test
    public void chatRoundTripFilterDeleteMuteAndBarrage() throws Exception {
        // The teacher's room and chat connection come first, and its message reaches the server
        // before the student enters, so it arrives as history.
        StubServers.startAndPoint();
        roomTeacher = new RoomTeacher("c1", 9000, "王老师");
        List<JSONObject> teacherGot = new CopyOnWriteArrayList<>();
        ChatClient teacher = chat("9000", "王老师", 1, teacherGot);
        teacher.sendChat("{\"content\":{\"txt\":\"先预习\"}}");
        until(() -> teacherGot.size() == 1);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The entry helper starts the screen from a plain activity, and the intent it fires is
        // picked up to build the screen.
        QXCClassEntryHelper.startStuBigLiveClass(from, new QXCClassParams("k|g|1|42|5|c1", "小明"));
        Intent intent = shadowOf(from).getNextStartedActivity();
        screen = Robolectric.buildActivity(StuBigLiveRotateMainActivity.class, intent).setup();
        StuBigLiveRotateMainActivity a = screen.get();
        // Up to 100 rounds of idling the main looper and a 50 await, until the screen's
        // userInNotify reaches the room.
        for (int i = 0; i < 100 && roomTeacher.await("userInNotify", 50) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the history in the tab and in the pop chat
        RecyclerView tab = a.findViewById(R.id.xyviewTab).findViewById(com.tortavo.classcommonlib.R.id.chat_recyclerview);
        RecyclerView pop = a.findViewById(R.id.popChatView).findViewById(R.id.recyclerView);
        // The one history message shows in both the tab list and the pop chat.
        until(() -> tab.getAdapter().getItemCount() == 1 && pop.getAdapter().getItemCount() == 1);

        // sent from the tab input and from the floating input: reach the server, come back on the right
        View tabInput = a.findViewById(R.id.chatEdit_view_tab);
        send(tabInput, "老师好");
        until(() -> tab.getAdapter().getItemCount() == 2);
        // chatEdit_viwe is the floating input. The teacher's third message is this one, under the
        // student's name 小明.
        send(a.findViewById(R.id.chatEdit_viwe), "我懂了");
        until(() -> tab.getAdapter().getItemCount() == 3 && pop.getAdapter().getItemCount() == 3 && teacherGot.size() == 3);
        assertEquals("小明", teacherGot.get(2).getString("name"));
        assertEquals("老师好", text(tab.getChildAt(1), com.tortavo.classcommonlib.R.id.message_tv));
        assertEquals("我懂了", ((ChatShowBean) ((ChatShowAdapter) tab.getAdapter()).getData().get(2).getField("item")).getMessage());
        // The student's own messages use the right-hand row type, while the teacher's use the left
        // with a 老师 tag. The pop chat puts the sender's name before a plain colon.
        assertEquals(ChatShowAdapter.TYPE_RIGHT, tab.getAdapter().getItemViewType(1));
        assertEquals(ChatShowAdapter.TYPE_RIGHT, tab.getAdapter().getItemViewType(2));
        assertEquals("小明:我懂了", ((PopChatView.MyAdapter) pop.getAdapter()).getItems().get(2).getMessage());
        // the teacher's message on the left with its tag
        assertEquals(ChatShowAdapter.TYPE_LEFT, tab.getAdapter().getItemViewType(0));
        assertEquals("老师", text(tab.getChildAt(0), com.tortavo.classcommonlib.R.id.usertype_tv));

        // another student's message; the teacher-only switch filters it out and back
        List<JSONObject> otherGot = new CopyOnWriteArrayList<>();
        chat("77", "小红", 0, otherGot).sendChat("{\"content\":{\"txt\":\"我是小红\"}}");
        // 小红's message brings both lists to four rows.
        until(() -> tab.getAdapter().getItemCount() == 4 && pop.getAdapter().getItemCount() == 4);
        CheckBox teaOnly = tabInput.findViewById(com.tortavo.classcommonlib.R.id.look_tea_switch);
        // The switch filters the tab at once. It hides 小红's row and leaves the teacher's row plus
        // the student's two, 3 in all; unchecking brings back 4.
        teaOnly.setChecked(true);
        assertEquals(3, tab.getAdapter().getItemCount());
        teaOnly.setChecked(false);
        assertEquals(4, tab.getAdapter().getItemCount());

        // the teacher deletes it: gone from both lists
        until(() -> teacherGot.size() == 4);
        // Index 3 is 小红's message as the teacher received it, and its server id deletes it from
        // both lists.
        ChatRoutes.chat().delChat("c1", teacherGot.get(3).getString("id"));
        until(() -> tab.getAdapter().getItemCount() == 3 && pop.getAdapter().getItemCount() == 3);
        // past 5000 rows the oldest 1000 go; a later delete still removes its own row
        ChatShowView show = a.findViewById(R.id.xyviewTab).findViewById(R.id.chat_show_view);
        // 3 rows plus 4998 makes 5001, one past the 5000 limit. The oldest 1000 are dropped,
        // leaving 4001.
        for (int i = 0; i < 4998; i++) {
            ChatShowBean bean = new ChatShowBean("77", "小红", 0, "{\"content\":{\"txt\":\"" + i + "\"}}", false, i, false);
            bean.setId("n" + i);
            show.addChat(bean);
        }
        until(() -> tab.getAdapter().getItemCount() == 4001);
        // Row k now holds n(k+997), so n3997 sits at row 3000. Deleting it leaves 4000 rows, with
        // n3996 at 2999, n3998 at 3000 and n4997 last at 3999.
        ChatRoutes.chat().delChat("c1", "n3997");
        until(() -> tab.getAdapter().getItemCount() == 4000);
        List<MultipleItemEntity> rows = ((ChatShowAdapter) tab.getAdapter()).getData();
        assertEquals("n4997", ((ChatShowBean) rows.get(3999).getField("item")).getId());
        assertEquals("n3996", ((ChatShowBean) rows.get(2999).getField("item")).getId());
        assertEquals("n3998", ((ChatShowBean) rows.get(3000).getField("item")).getId());

        // muting this user, then everyone, disables the inputs with the muted text; unmuting enables
        EditText tabEdit = tabInput.findViewById(EDIT);
        TextView bottom = a.findViewById(R.id.livebottomview).findViewById(R.id.bottom_chat_tv);
        // dstId 42 matches the fourth field of the params, this student. type 0 mutes and type 1
        // unmutes. The muted text shows as the tab hint, on the bottom bar and as the danmu tip.
        roomTeacher.send("userChatMgr", "dstId", 42, "type", 0);
        until(() -> !tabEdit.isEnabled());
        assertEquals("您已被禁言", tabEdit.getHint().toString());
        assertEquals("您已被禁言", bottom.getText().toString());
        assertEquals("您已被禁言", text(a.findViewById(R.id.chatdanmu_btn), R.id.chattip_tv));
        roomTeacher.send("userChatMgr", "dstId", 42, "type", 1);
        until(() -> tabEdit.isEnabled());
        // Unmuting brings back the bottom bar's 说点什么... prompt.
        assertEquals("说点什么...", bottom.getText().toString());
        // chatMgr with isAllowChat false mutes the whole room and disables the input the same way.
        roomTeacher.send("chatMgr", "isAllowChat", false);
        until(() -> !tabEdit.isEnabled());
        roomTeacher.send("chatMgr", "isAllowChat", true);
        until(() -> tabEdit.isEnabled());

        // landscape, danmu on: a new message flies with the sender's name; the danmu button turns it off
        RuntimeEnvironment.setQualifiers("+land");
        a.onConfigurationChanged(a.getResources().getConfiguration());
        BarrageView barrage = a.findViewById(R.id.barrageView);
        assertEquals(View.VISIBLE, barrage.getVisibility());
        List<String> flown = new ArrayList<>();
        // Each view added to the barrage is a flying message, and its text is recorded.
        barrage.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) { flown.add(((TextView) child).getText().toString()); }
            public void onChildViewRemoved(View parent, View child) { }
        });
        teacher.sendChat("{\"content\":{\"txt\":\"看黑板\"}}");
        until(() -> flown.size() == 1);
        // Danmu text joins sender name and message with a full-width colon, unlike the pop chat's
        // plain one.
        assertEquals("王老师：看黑板", flown.get(0));
        // The danmu button turns the barrage off.
        a.findViewById(R.id.danmu_iv).performClick();
        assertFalse(barrage.getVisibility() == View.VISIBLE);

        // leaving the class closes its chat connection
        assertTrue(ChatRoutes.chat().isIn("c1", "42"));
        // Destroying the screen must take user 42 out of room c1 on the chat server. screen is
        // cleared so tearDown does not destroy it again.
        screen.pause().stop().destroy();
        screen = null;
        until(() -> !ChatRoutes.chat().isIn("c1", "42"));
    }

    // history that comes while the pop chat is at its bottom scrolls to the last row
    @Test
    public void popChatHistoryScrollsToTheLastRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopChatView popChat = new PopChatView(activity);
        // A fixed 520 by 400 layout gives the list a real height, so only some of the 30 rows fit.
        activity.setContentView(popChat, new ViewGroup.LayoutParams(520, 400));
        popChat.init("k|g|1|42|5|c1", "小明", false);
        List<ChatShowBean> history = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            history.add(new ChatShowBean("77", "小红", 0, "{\"content\":{\"txt\":\"第" + i + "条\"}}", false, i));
        }
        popChat.addHistoryChat(history);
        // Two seconds of looper time let the posted layout and scroll run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        RecyclerView list = popChat.findViewById(R.id.recyclerView);
        // Position 29 is the last of the 30 rows.
        assertEquals(29, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
    }
}
