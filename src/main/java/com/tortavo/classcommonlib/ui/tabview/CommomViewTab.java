/*
 * Titles and pages are collected by addView(title, page) without touching the screen. build() then
 * creates one equally weighted title per page and adds all fragments to the content frame in one
 * transaction, hiding all but the first. A title tap calls select, which shows its page and hides
 * the rest. Pages added after build() get neither a title nor a fragment.
 */
package com.tortavo.classcommonlib.ui.tabview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over pages: a row of titles and, below it, the page (a support Fragment) of the chosen
 * title. addView(title, page)… then build() adds the pages; the first one shows.
 */
public class CommomViewTab extends LinearLayout {
    private final LinearLayout titleRow;
    private final FrameLayout content;
    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> pages = new ArrayList<>();

    public CommomViewTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleRow = new LinearLayout(context);
        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(context);
        // Fragment transactions place pages by container id, so the frame needs a generated id
        // unique in the view hierarchy.
        content.setId(View.generateViewId());
        // Height 0 with weight 1 makes the page area take all the height left below the title row.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Returns this so calls chain, e.g. tab.addView("A", a).addView("B", b).build().
     */
    public CommomViewTab addView(String title, Fragment page) {
        titles.add(title);
        pages.add(page);
        return this;
    }

    public void build() {
        // The view's context must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentTransaction ft = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            // Copied to a final local so each title's click listener keeps its own index.
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(titles.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 16, 0, 16);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            titleRow.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            ft.add(content.getId(), pages.get(i));
            // Page 0 is left visible, so after build the first title's page shows.
            if (i > 0) {
                ft.hide(pages.get(i));
            }
        }
        // commit() schedules the transaction rather than running it at once.
        ft.commit();
    }

    private void select(int index) {
        FragmentTransaction ft = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            if (i == index) {
                ft.show(pages.get(i));
            } else {
                ft.hide(pages.get(i));
            }
        }
        ft.commit();
    }
}
