/*
 * Builds QuestionChooseView2 in a Robolectric activity and drives it through questionNotify,
 * option clicks and the submit button, recording each selection the listener receives. Type 0 must
 * show two fixed options whatever count is sent; type 2 shows lettered options with single choice,
 * where an empty submit only shows a toast and a real submit passes the question id and chosen
 * ids.
 */
package com.tortavo.classcommonlib.chooseoption;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chooser's rules: option count per type, single selection, an empty answer. */
@RunWith(RobolectricTestRunner.class)
public class QuestionChooseView2Test {

    private QuestionChooseView2 view;
    private final List<List<Long>> submits = new ArrayList<>();

    private Button option(int i) {
        RecyclerView rv = view.findViewById(R.id.recycler_view);
        return rv.getChildAt(i).findViewById(R.id.question_choose_btn);
    }

    /**
     * Measuring and laying out at a fixed 1000×600 before idling gives the RecyclerView a size, so
     * it creates the rows option() reads.
     */
    private void idle() {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optionsSelectionAndSubmit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new QuestionChooseView2(activity);
        activity.setContentView(view);
        view.setOnQuestionChooseListener(new QuestionChooseView2.OnQuestionChooseListener() {
            @Override
            public void onSubmit(long questionId, int msgType, List<Long> selectId) {
                // Every submit in this test belongs to question 7.
                assertEquals(7L, questionId);
                submits.add(selectId);
            }
        });
        Button submit = view.findViewById(R.id.chooseSubmitHor);

        // type 0 always has two fixed options, whatever count is sent
        view.questionNotify(7, 0, 5, 0);
        idle();
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.recycler_view)).getChildCount());
        assertEquals("对", option(0).getText().toString());

        // letters, single choice: the last click wins; nothing chosen gives the toast
        view.questionNotify(7, 2, 4, 0);
        idle();
        assertEquals("老师发起问答，请作答(单选)", ((TextView) view.findViewById(R.id.question_choose_title)).getText().toString());
        assertEquals("D", option(3).getText().toString());
        submit.performClick();
        assertEquals("请先选择答案", ShadowToast.getTextOfLatestToast());
        assertTrue(submits.isEmpty());
        option(0).performClick();
        idle();
        option(2).performClick();
        idle();
        option(2).performClick();
        idle();
        submit.performClick();
        // The second click on option 2 leaves it chosen rather than clearing it, and the earlier
        // click on option 0 was replaced; the option at index 2 is submitted as id 3.
        assertEquals(Arrays.asList(3L), submits.get(0));
    }
}
