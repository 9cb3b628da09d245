package com.tortavo.qxcclasslivepluginsdk.fragment;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classchatsdk.ChatClient;
import com.tortavo.classcommonlib.chatmodule.InputEditView;
import com.tortavo.classcommonlib.chatmodule.bigchatshow.ChatShowAdapter;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;
import com.tortavo.classcommonlib.ui.tabview.CommomViewTab;
import com.tortavo.qxcclasslivepluginsdk.R;
import com.tortavo.qxcclasslivepluginsdk.controller.ChatController;
import com.tortavo.qxcclasslivepluginsdk.view.chat.PopChatView;
import com.tortavo.stubserver.ChatRoutes;
import com.tortavo.stubserver.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7 through the chat parts the class screen joins (ChatController, ChatFragmant in CommomViewTab
 * with the tab input, PopChatView), wired as StuBigLiveRotateMainActivity wires them, against the
 * chat server stand-in; a teacher and another student join with the chat client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmantTest {
    private final List<JSONObject> teacherGot = new CopyOnWriteArrayList<>();
    private ChatClient teacher;
    private ChatClient other;

    @After
    public void tearDown() {
        teacher.close();
        other.close();
    }

    private ChatClient join(String user, String name, int type, final List<JSONObject> got) throws Exception {
        String[] address = ChatRoutes.chat().getAddress().split(":");
        ChatClient client = new ChatClient(address[0], Integer.parseInt(address[1]));
        final List<String> joined = new CopyOnWriteArrayList<>();
        client.connect("L1", user, name, type, new ChatClient.OnChatClientListener() {
            public void onJoined(JSONArray history) { joined.add("ok"); }
            public void onChat(JSONObject msg) { got.add(msg); }
            public void onDelChat(String msgId) { }
            public void onLoginRepeat() { }
            public void onError(int code, String msg) { }
        });
        await(() -> !joined.isEmpty());
        return client;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    private static TextView row(RecyclerView list, int i, int id) {
        return (TextView) list.getChildAt(i).findViewById(id);
    }

    @Test
    public void chatRoundTripFilterDeleteAndMute() throws Exception {
        StubServers.startAndPoint();
        teacher = join("T1", "张老师", 1, teacherGot);
        teacher.sendChat("{\"content\":{\"txt\":\"上课前先预习\"}}");
        await(() -> teacherGot.size() == 1);

        // the student's chat parts, wired as the class screen wires them
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        CommomViewTab tab = new CommomViewTab(activity);
        final InputEditView tabInput = new InputEditView(activity);
        final PopChatView pop = new PopChatView(activity);
        root.addView(tab, new LinearLayout.LayoutParams(-1, 0, 2));
        root.addView(tabInput);
        root.addView(pop, new LinearLayout.LayoutParams(-1, 0, 1));
        activity.setContentView(root);
        String token = "k|g1|1|S1|1|L1";
        pop.init(token, "小明", false);
        final ChatFragmant fragmant = ChatFragmant.create("小明", token, false);
        tab.addView("聊天", fragmant).build();
        final ChatController controller = new ChatController(activity);
        fragmant.setOnChatFragmentListener(new ChatFragmant.OnChatFragmentListener() {
            public void tipUrlClick(String url) { }
            public void topViewClose() { }
            public void onChatFragmentClick() { }
            public void onSendMsg(String chat) { controller.sendMsg(chat); }
            public void onChatInited() { }
        });
        fragmant.setChatEdit(tabInput);
        controller.setOnChatControllerListener(new ChatController.OnChatControllerListener() {
            public void onHistoryChat(List<ChatShowBean> list) { fragmant.addHistoryChat(list); pop.addHistoryChat(list); }
            public void onChatMsg(ChatShowBean bean) { fragmant.addChat(bean); pop.addChat(bean); }
            public void onDelChat(String msgId) { fragmant.delChat(msgId); pop.delChat(msgId); }
            public void onError(int code, String msg) { fail(msg); }
        });
        controller.connect(token, "小明", false);

        // history in both lists
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView tabList = fragmant.getView().findViewById(R.id.chat_recyclerview);
        final RecyclerView popList = pop.findViewById(R.id.recyclerView);
        await(() -> tabList.getAdapter().getItemCount() == 1 && popList.getAdapter().getItemCount() == 1);
        assertEquals(ChatRoutes.chat().getAddress(), controller.getLine().getAddress());

        // sent from the tab input: reaches the teacher, comes back on the right
        ((EditText) tabInput.findViewById(com.tortavo.classcommonlib.R.id.chat_edit)).setText("老师好");
        tabInput.findViewById(com.tortavo.classcommonlib.R.id.send_btn).performClick();
        await(() -> tabList.getChildCount() == 2 && popList.getChildCount() == 2);
        await(() -> teacherGot.size() == 2);
        assertEquals("小明", teacherGot.get(1).getString("name"));
        assertEquals("{\"content\":{\"txt\":\"老师好\"}}", teacherGot.get(1).getString("content"));
        assertEquals("老师好", row(tabList, 1, com.tortavo.classcommonlib.R.id.message_tv).getText().toString());
        assertEquals(ChatShowAdapter.TYPE_LEFT, tabList.getAdapter().getItemViewType(0));
        assertEquals(ChatShowAdapter.TYPE_RIGHT, tabList.getAdapter().getItemViewType(1));
        assertEquals("小明:老师好", row(popList, 1, R.id.content).getText().toString());
        assertEquals("老师", row(tabList, 0, com.tortavo.classcommonlib.R.id.usertype_tv).getText().toString());

        // another student's message, then the teacher-only switch filters and unfilters it
        other = join("S2", "小红", 0, new CopyOnWriteArrayList<JSONObject>());
        other.sendChat("{\"content\":{\"txt\":\"我是小红\"}}");
        await(() -> tabList.getAdapter().getItemCount() == 3 && popList.getAdapter().getItemCount() == 3);
        CheckBox teaOnly = tabInput.findViewById(com.tortavo.classcommonlib.R.id.look_tea_switch);
        teaOnly.setChecked(true);
        assertEquals(2, tabList.getAdapter().getItemCount());
        teaOnly.setChecked(false);
        assertEquals(3, tabList.getAdapter().getItemCount());

        // the teacher deletes the other student's message: gone from both lists
        await(() -> teacherGot.size() == 3);
        teacher.delChat(teacherGot.get(2).getString("id"));
        await(() -> tabList.getAdapter().getItemCount() == 2 && popList.getAdapter().getItemCount() == 2);
        assertEquals("小明:老师好", row(popList, 1, R.id.content).getText().toString());

        // muted (this user, then everyone) the tab input is locked with the muted text
        EditText edit = tabInput.findViewById(com.tortavo.classcommonlib.R.id.chat_edit);
        fragmant.setChatEnable(false);
        assertFalse(edit.isEnabled());
        assertEquals("您已被禁言", edit.getHint().toString());
        fragmant.setChatEnable(true);
        assertTrue(edit.isEnabled());
        fragmant.setChatOpen(false);
        assertFalse(edit.isEnabled());
        fragmant.setChatOpen(true);
        assertTrue(edit.isEnabled());
    }
}
