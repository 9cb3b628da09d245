/*
 * Drives ChatShowView in a Robolectric activity and reads the RecyclerView rows it creates: left
 * and right chat rows, system notice rows and a row with preset text. Each add is followed by
 * idling the main looper so the adapter's change is laid out before child views are read. It also
 * checks how an emoji code in the text turns into an image span, how the system prefix is
 * coloured, and how the list is trimmed once it passes its cap.
 */
package com.tortavo.classcommonlib.chatmodule.chatshow;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat list with system notices, as a library user would show it. */
@RunWith(RobolectricTestRunner.class)
public class ChatShowViewTest {

    @Test
    public void showsLeftRightAndSystemRowsAndCapsTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatShowView view = new ChatShowView(activity);
        activity.setContentView(view);
        // Messages are json whose content.txt is shown; false gives a left row with the user-type
        // label hidden, true (next line) a right row with it visible.
        view.addChat(new ChatShowBean("7", "小明", 0, "{\"content\":{\"txt\":\"老师好[微笑]\"}}", false, 1L));
        view.addChat(new ChatShowBean("9", "我", 0, "{\"content\":{\"txt\":\"大家好\"}}", true, 2L));
        shadowOf(Looper.getMainLooper()).idle();
        view.addSysChat("王", 1, "下课了");
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = view.findViewById(R.id.chat_recyclerview);
        assertEquals(3, list.getChildCount());
        View left = list.getChildAt(0);
        assertEquals("小明", ((TextView) left.findViewById(R.id.name_tv)).getText().toString());
        Spanned msg = (Spanned) ((TextView) left.findViewById(R.id.message_tv)).getText();
        // The sent code [微笑] appears as [emoj_smile] in the text, drawn by one ImageSpan.
        assertEquals("老师好[emoj_smile]", msg.toString());
        assertEquals(1, msg.getSpans(0, msg.length(), ImageSpan.class).length);
        assertEquals(View.GONE, left.findViewById(R.id.usertype_tv).getVisibility());
        View right = list.getChildAt(1);
        assertEquals("大家好", ((TextView) right.findViewById(R.id.message_tv)).getText().toString());
        assertEquals(View.VISIBLE, right.findViewById(R.id.usertype_tv).getVisibility());
        Spanned sys = (Spanned) ((TextView) list.getChildAt(2).findViewById(R.id.sys_msg)).getText();
        // Role 1 puts 老师 before the name and role 2 (below) 助教; the prefix 【*消息*】 is six
        // characters, exactly the range of the single colour span.
        assertEquals("【*消息*】老师王:下课了", sys.toString());
        ForegroundColorSpan[] spans = sys.getSpans(0, sys.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, sys.getSpanStart(spans[0]));
        assertEquals(6, sys.getSpanEnd(spans[0]));
        assertEquals(activity.getResources().getColor(R.color.sys_msg_color), spans[0].getForegroundColor());
        view.addSysChat("李", 2, "请安静");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) list.getChildAt(3).findViewById(R.id.sys_msg)).getText().toString().startsWith("【*消息*】助教李"));

        // a bean with a preset text and no message shows that text
        ChatShowBean preset = new ChatShowBean("8", "小红", 0, null, false, 3L);
        preset.setSs(new SpannableString("预设"));
        view.addChat(preset);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("预设", ((TextView) list.getChildAt(4).findViewById(R.id.message_tv)).getText().toString());

        // 5000-row cap: one past the cap drops the oldest 1000 rows
        for (int i = 5; i <= 5000; i++) {
            view.addSysChat("王", 1, "第" + i + "条");
        }
        assertEquals(4001, list.getAdapter().getItemCount());
    }
}
