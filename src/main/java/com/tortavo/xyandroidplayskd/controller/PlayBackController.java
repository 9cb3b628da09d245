/*
 * Builds the playback overlay in code and keeps it in step with the player. VideoPlayer pushes
 * each state change into onPlayStateChanged, which starts or stops a one-second loop. The loop
 * reads the combined position from OnMediaPlayerListener and moves the seek bar and the time text.
 * Clicks and seek-bar releases go out through OnVideoPlayerControllerListener, and line picks
 * through OnSwitchLineListener. The segment, speed and line rows are rebuilt by their setters
 * through choices, and setMax must be called before positions show on the bar. The listeners are
 * called without null checks, so they must be set before the user can click.
 */
package com.tortavo.xyandroidplayskd.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortavo.xyandroidplayskd.bean.PlayBackLineBean;
import com.tortavo.xyandroidplayskd.bean.VideoBean;
import com.tortavo.xyandroidplayskd.constant.Constant;
import com.tortavo.xyandroidplayskd.controller.listener.OnMediaPlayerListener;
import com.tortavo.xyandroidplayskd.controller.listener.OnSwitchLineListener;
import com.tortavo.xyandroidplayskd.controller.listener.OnVideoPlayerControllerListener;
import com.tortavo.xyandroidplayskd.player.VideoPlayer;
import com.tortavo.xyandroidplayskd.view.subsectionbar.SeekBarBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The controls laid over the player: back and title on top; loading text in the middle; at the
 * bottom the seek bar (per mille of the whole recording, marked sections drawn on it) and a row with
 * play/pause, current/total time, segments, speeds, lines and the full-screen switch. Positions are
 * ms on the combined timeline of all segments, read through OnMediaPlayerListener once a second.
 */
public class PlayBackController extends FrameLayout {

    /**
     * Text colour of the chosen button in a choice row; every other button is white.
     */
    private static final int SELECTED = Color.parseColor("#FF7043");

    private final TextView title;
    private final TextView loading;
    private final SeekBar seekBar;
    private final TextView playPause;
    private final TextView time;
    private final LinearLayout segments;
    private final LinearLayout speeds;
    private final LinearLayout lines;
    private final TextView switchFull;
    /**
     * Reused by dispatchDraw for every marked section, with only its colour changed.
     */
    private final Paint paint = new Paint();

    private OnVideoPlayerControllerListener controllerListener;
    private OnMediaPlayerListener mediaPlayerListener;
    private OnSwitchLineListener switchLineListener;
    /**
     * Marked sections drawn over the seek bar; start and end are per mille of the bar, like its
     * progress.
     */
    private List<SeekBarBean> seekBarBeans = new ArrayList<>();
    /**
     * Only the value 1 changes anything, in onPlayStateChanged.
     */
    private int loadingType;
    /**
     * Total duration in ms, shown as the second half of the time text and returned by
     * getTotalProgress.
     */
    private long length;
    /**
     * Divisor that maps a ms position onto the 0–1000 seek bar; while it is 0 the bar is left as
     * it is.
     */
    private long max;
    /**
     * Last known combined position, kept so the time text does not drop to 0 while no position is
     * reported.
     */
    private long curProgress;
    /**
     * True while a finger is on the seek bar, so the periodic update does not pull the thumb away
     * during the drag.
     */
    private boolean tracking;

    /**
     * Refreshes the progress and posts itself again a second later, so it keeps running until
     * onPlayStateChanged or onDetachedFromWindow removes it.
     */
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            showProgress();
            postDelayed(this, 1000);
        }
    };

    public PlayBackController(Context context) {
        super(context);
        setWillNotDraw(false);
        // Children stack in FrameLayout order: top row, loading text, seek bar, bottom row, with
        // later ones drawn over earlier ones.
        LinearLayout top = row(Gravity.TOP);
        TextView back = text(top, "返回");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerListener.onBack();
            }
        });
        title = text(top, "");
        loading = new TextView(context);
        loading.setTextColor(Color.WHITE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        LayoutParams seekParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // The 40 dp margin matches the bottom row's height, so the bar sits just above that row
        // instead of under it.
        seekParams.bottomMargin = dp(40);
        addView(seekBar, seekParams);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cleared before the seek so the next update can move the thumb again; the
                // listener gets the bar's per-mille value (0–1000), not ms.
                tracking = false;
                controllerListener.seekToForAll(seekBar.getProgress());
            }
        });

        LinearLayout bottom = row(Gravity.BOTTOM);
        playPause = text(bottom, "播放");
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerListener.onRestartOrPause();
            }
        });
        time = text(bottom, "00:00/00:00");
        segments = sub(bottom);
        speeds = sub(bottom);
        lines = sub(bottom);
        switchFull = text(bottom, "全屏");
        switchFull.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerListener.onSwitchFull();
            }
        });
    }

    /**
     * Converts dp to pixels and truncates: 40 dp at density 2.75 gives 110 px.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * A 40 dp high, half-transparent black strip, pinned to the top or bottom edge by gravity.
     */
    private LinearLayout row(int gravity) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(0x66000000);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40), gravity));
        return row;
    }

    private LinearLayout sub(LinearLayout parent) {
        LinearLayout sub = new LinearLayout(getContext());
        parent.addView(sub);
        return sub;
    }

    /**
     * Each label is a white, padded TextView appended to parent; select relies on every child of a
     * choice row being a TextView.
     */
    private TextView text(LinearLayout parent, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(dp(8), 0, dp(8), 0);
        parent.addView(view);
        return view;
    }

    private interface OnChoice {
        void chosen(View v, int index);
    }

    /** Fills row with one button per label; a click marks it and reports its index. */
    private void choices(final LinearLayout row, List<String> labels, int selected, final OnChoice onChoice) {
        // Cleared first, so calling a setter again replaces the buttons instead of adding more.
        row.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            final int index = i;
            text(row, labels.get(i)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is marked before the callback runs, so the new choice shows even if
                    // the callback changes nothing.
                    select(row, index);
                    onChoice.chosen(v, index);
                }
            });
        }
        // An index of -1 or one past the end marks no button.
        select(row, selected);
    }

    /**
     * Colours the button at index and resets all others, so at most one is marked.
     */
    private void select(LinearLayout row, int index) {
        for (int i = 0; i < row.getChildCount(); i++) {
            ((TextView) row.getChildAt(i)).setTextColor(i == index ? SELECTED : Color.WHITE);
        }
    }

    public void setOnVideoPlayerControllerListener(OnVideoPlayerControllerListener listener) {
        controllerListener = listener;
    }

    public void setOnMediaPlayerListener(OnMediaPlayerListener listener) {
        mediaPlayerListener = listener;
    }

    public void setOnSwitchLineListener(OnSwitchLineListener listener) {
        switchLineListener = listener;
    }

    /** 1: the loading text shows the network speed while the player prepares. */
    public void setLoadingType(int loadingType) {
        this.loadingType = loadingType;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSeekBarBeans(List<SeekBarBean> seekBarBeans) {
        this.seekBarBeans = seekBarBeans;
        invalidate();
    }

    public void setSpeedes(final List<Float> speedList, int index) {
        List<String> labels = new ArrayList<>();
        // Each label is the float value plus X: 1.5 becomes "1.5X".
        for (Float speed : speedList) labels.add(speed + "X");
        choices(speeds, labels, index, new OnChoice() {
            @Override
            public void chosen(View v, int i) {
                controllerListener.setSpeed(speedList.get(i));
            }
        });
    }

    public void initPlayLintListView(final List<PlayBackLineBean> lineBeans) {
        List<String> labels = new ArrayList<>();
        // Stays -1 when no line bean is selected, so no button is marked at first.
        int selected = -1;
        for (int i = 0; i < lineBeans.size(); i++) {
            labels.add(lineBeans.get(i).getTitle());
            if (lineBeans.get(i).isSelected()) selected = i;
        }
        final int current = selected;
        choices(lines, labels, selected, new OnChoice() {
            // Kept inside the callback so that a click on the line already in use is ignored
            // instead of switching to it again.
            int selectedIndex = current;

            @Override
            public void chosen(View v, int i) {
                if (i == selectedIndex) return;
                selectedIndex = i;
                // The beans' selected flags are updated before the listener runs, so only the
                // clicked line is marked when the listener reads them.
                for (int j = 0; j < lineBeans.size(); j++) lineBeans.get(j).setSelected(j == i);
                switchLineListener.lineSelectedClick(lineBeans.get(i));
            }
        });
    }

    /** Local recordings have one line: the line choice is hidden. */
    public void setLocalPlay(boolean localPlay) {
        lines.setVisibility(localPlay ? GONE : VISIBLE);
    }

    public void setShowSwitchFull(boolean show) {
        switchFull.setVisibility(show ? VISIBLE : GONE);
    }

    /** One button per segment that is not skipped. */
    public void setmVideoBeans(ArrayList<VideoBean> videoBeans) {
        List<String> labels = new ArrayList<>();
        final List<Integer> indexes = new ArrayList<>();
        // Skipped segments get no button, and buttons are numbered 1, 2, … in visible order. With
        // segments 0, 1 and 2 and segment 1 skipped, indexes holds [0, 2], the labels are "1" and
        // "2", and the second button sends index 2.
        for (int i = 0; i < videoBeans.size(); i++) {
            if (videoBeans.get(i).isSkip()) continue;
            indexes.add(i);
            labels.add(String.valueOf(indexes.size()));
        }
        // The map from button position to segment index is kept on the row so that setVideosIndex
        // can translate back.
        segments.setTag(indexes);
        choices(segments, labels, 0, new OnChoice() {
            @Override
            public void chosen(View v, int i) {
                controllerListener.switchPlaySource(v, indexes.get(i));
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void setVideosIndex(int index) {
        // Translates a segment index to its button position: with indexes [0, 2], index 2 marks
        // the second button, while a skipped or unknown index gives -1 and marks none. The tag is
        // read without a check, so setmVideoBeans must have run first.
        select(segments, ((List<Integer>) segments.getTag()).indexOf(index));
    }

    public void setLength(long length) {
        this.length = length;
        // Redraws at once so the new total shows without waiting for the next tick.
        showProgress();
    }

    public void setMax(long max) {
        this.max = max;
    }

    public void cleanData() {
        // Resets the shown position to 0; the next getCurProgress call may replace it with a
        // reported position.
        curProgress = 0;
        seekBar.setProgress(0);
        showProgress();
    }

    public void updateNetSpeedProgress(String speed) {
        loading.setText("加载中 " + speed);
    }

    public long getTotalProgress() {
        return length;
    }

    /** The position on the combined timeline; the last known one while no segment is selected. */
    public long getCurProgress() {
        // A value of Constant.NO_READY from the listener means no position is known, and the
        // previous value is kept.
        if (mediaPlayerListener != null) {
            long position = mediaPlayerListener.getCurrentPositionOfAll();
            if (position != Constant.NO_READY) curProgress = position;
        }
        return curProgress;
    }

    public void onPlayStateChanged(int state) {
        // Removed first, so a repeated playing state never leaves two loops running.
        removeCallbacks(updateProgress);
        loading.setVisibility(state == VideoPlayer.STATE_PREPARING ? VISIBLE : GONE);
        if (state == VideoPlayer.STATE_PREPARING) {
            loading.setText("加载中");
            // With loading type 1, the screen is asked to start feeding network speed into
            // updateNetSpeedProgress.
            if (loadingType == 1) controllerListener.onUpdateNetSpeedProgress();
        }
        // The label follows the state: one text while playing, one after completion, and the play
        // text for every other state.
        playPause.setText(state == VideoPlayer.STATE_PLAYING ? "暂停" : state == VideoPlayer.STATE_COMPLETED ? "重播" : "播放");
        // Only the playing state runs the loop; in any other state the time and bar keep their
        // last values.
        if (state == VideoPlayer.STATE_PLAYING) post(updateProgress);
    }

    private void showProgress() {
        long position = getCurProgress();
        // Per-mille position: 90,000 ms of a 360,000 ms max gives 250. The product is a long, so
        // it does not overflow before the division.
        if (!tracking && max > 0) seekBar.setProgress((int) (position * 1000 / max));
        time.setText(format(position) + "/" + format(length));
    }

    /**
     * Minutes are not capped at 59: 3,725,000 ms gives "62:05".
     */
    private static String format(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop so it does not keep posting once the view has left the window.
        removeCallbacks(updateProgress);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the marks appear over the seek bar.
        super.dispatchDraw(canvas);
        // The track begins after the bar's padding, so the marks line up with the thumb's range.
        int left = seekBar.getLeft() + seekBar.getPaddingLeft();
        int width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        int middle = (seekBar.getTop() + seekBar.getBottom()) / 2;
        for (SeekBarBean bean : seekBarBeans) {
            paint.setColor(bean.getColor());
            // Each mark is a 4 dp high strip centred on the bar. With a 1000 px track, start 250
            // and end 500 cover pixels 250 to 500 from the track's left edge.
            canvas.drawRect(left + width * bean.getStart() / 1000f, middle - dp(2), left + width * bean.getEnd() / 1000f, middle + dp(2), paint);
        }
    }
}
