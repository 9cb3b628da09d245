/*
 * Builds one TextView row per Line in a vertical column on a dark panel that stays hidden until
 * switchShowAndHiden. Rows map to lines by index: row i shows lines.get(i), and refresh colours
 * each row yellow when its line is selected and white otherwise. select is reached from a row tap
 * or from switchLine. It marks one line as selected by identity in the list given to initData,
 * stores its id with XYPreference, recolours the rows and then calls onLineClick.
 */
package com.tortavo.qxcclasslivepluginsdk.view.line;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.utils.storage.XYPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The media line panel: one row per line, the selected one marked. Choosing a line (a tap or
 * switchLine) selects it in the shared list, stores it with XYPreference and tells the listener.
 */
public class SwitchLineView extends FrameLayout {

    public interface OnSwitchLineViewListener {
        void onLineClick(Line line);
    }

    private final LinearLayout content;
    private List<Line> lines = new ArrayList<>();
    private OnSwitchLineViewListener listener;

    public SwitchLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(0xCC000000);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public void setOnSwitchLineViewListener(OnSwitchLineViewListener listener) {
        this.listener = listener;
    }

    public void initData(List<Line> lines) {
        // The list is kept as given, not copied, so selection flags set later land on the caller's
        // Line objects.
        this.lines = lines;
        // Old rows are removed first so the row count equals lines.size(); refresh relies on this
        // when it indexes lines by child position.
        content.removeAllViews();
        for (final Line line : lines) {
            TextView row = new TextView(getContext());
            row.setText(line.getTitle());
            row.setGravity(Gravity.CENTER);
            row.setPadding(0, 24, 0, 24);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(line);
                }
            });
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Colours rows from the selected flags the lines already carry; nothing is stored or
        // reported here.
        refresh();
    }

    /** Switches to the line with this id; an unknown id changes nothing. */
    public void switchLine(String lineId) {
        for (Line line : lines) {
            // The first line with an equal id wins, so a later line with a duplicate id is never
            // chosen.
            if (line.getId().equals(lineId)) {
                select(line);
                return;
            }
        }
    }

    private void select(Line line) {
        for (Line l : lines) {
            // Compared by identity, so only the object passed in ends up selected. Example: with
            // three lines and the second one tapped, the flags become false, true, false.
            l.setSelected(l == line);
        }
        // Stored before the listener runs, so the stored line is already the new one when
        // onLineClick fires.
        XYPreference.setSelectMediaLine(line.getId());
        refresh();
        // Tapping the line that is already selected still comes through here and reports it again.
        if (listener != null) {
            listener.onLineClick(line);
        }
    }

    private void refresh() {
        for (int i = 0; i < content.getChildCount(); i++) {
            ((TextView) content.getChildAt(i)).setTextColor(lines.get(i).isSelected() ? Color.YELLOW : Color.WHITE);
        }
    }

    public void switchShowAndHiden() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void setContentHeight(int height) {
        // Only the panel's height changes; its width stays match_parent.
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        lp.height = height;
        content.setLayoutParams(lp);
    }
}
