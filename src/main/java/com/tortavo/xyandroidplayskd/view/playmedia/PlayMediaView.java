/*
 * Plays an audio or video file in step with remote start, pause and stop commands, each start or
 * pause becoming a pending action that is applied after the listener's delay once an
 * IjkMediaPlayer has been prepared for the current URL. setPlayUrl builds a new player only when
 * the URL changes, and its prepared callback applies whatever command is waiting, so a command
 * that arrives before preparation finishes is not lost. applyPending seeks, starts or pauses,
 * shows or hides the view and then reports the action to the listener, while stop releases the
 * player at once and reports the URL that was loaded. The view starts hidden, with a centred white
 * title on black.
 */
package com.tortavo.xyandroidplayskd.view.playmedia;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;

import tv.qxcdanmaku.ijk.media.player.IMediaPlayer;
import tv.qxcdanmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 老师播放的音视频文件：按老师的开始/暂停/停止和播放位置同步播放（与白板同样延时）。
 * 视频（或设置了 showView）时显示画面区域，音频只播放声音。
 */
public class PlayMediaView extends FrameLayout {
    /**
     * Callbacks for the host: onStart, onPause and onStop report commands once applied, delayTime
     * sets how long each start or pause waits, and onClick forwards taps anywhere on the view.
     */
    public interface OnPlayMediaViewListener {
        public void onStart(String type, String playUrl, long playTime, long totalTime, String from);

        public void onStop(String playUrl, long playTime);

        public void onPause(String type, String playUrl, long playTime, long totalTime, String from);

        public void onVisibilityChange(int visibility);

        public long delayTime();

        public void onClick();
    }

    private static final String FROM = "teacher";
    private OnPlayMediaViewListener onPlayMediaViewListener;
    private final TextView titleTv;
    private IjkMediaPlayer player;
    private boolean prepared;
    private boolean showView = true;
    private String playUrl;
    private String type;
    private long duration;
    /** 准备好后要执行的操作：开始或暂停到 pendingTime */
    private Boolean pendingPlay;
    /**
     * Position passed to seekTo when the pending command is applied, and the playTime then
     * reported to the listener.
     */
    private long pendingTime;

    public PlayMediaView(Context context) {
        this(context, null);
    }

    public PlayMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        titleTv = new TextView(context);
        titleTv.setTextColor(Color.WHITE);
        titleTv.setGravity(Gravity.CENTER);
        addView(titleTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlayMediaViewListener != null) {
                    onPlayMediaViewListener.onClick();
                }
            }
        });
        setVisibility(GONE);
    }

    public void setOnPlayMediaViewListener(OnPlayMediaViewListener listener) {
        this.onPlayMediaViewListener = listener;
    }

    public void setShowView(boolean showView) {
        this.showView = showView;
    }

    public void setMarginTop(int marginTop) {
        LayoutParams lp = (LayoutParams) titleTv.getLayoutParams();
        lp.topMargin = marginTop;
        titleTv.setLayoutParams(lp);
    }

    /** 换了文件时重新准备播放器 */
    public void setPlayUrl(String playUrl, String type, long duration) {
        this.type = type;
        this.duration = duration;
        // Type and duration are updated on every call, but the player is kept when the same URL
        // comes again, so a repeated call neither restarts preparation nor loses the position.
        if (player != null && playUrl.equals(this.playUrl)) {
            return;
        }
        // releasePlayer also clears prepared and any pending command, so a command meant for the
        // old file is never applied to the new one.
        releasePlayer();
        this.playUrl = playUrl;
        // Shows only the last path segment, e.g. ".../a/b.mp3" gives "b.mp3"; with no '/'
        // lastIndexOf returns -1 and the whole URL is shown.
        titleTv.setText("老师正在播放：" + playUrl.substring(playUrl.lastIndexOf('/') + 1));
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Runs when async preparation completes; applying here covers a command whose
                // delay ran out while the player was not ready yet.
                prepared = true;
                applyPending();
            }
        });
        try {
            player.setDataSource(playUrl);
            player.prepareAsync();
        } catch (IOException e) {
            // On a failed data source the player is dropped and playUrl cleared, so a later
            // setPlayUrl with the same URL builds a fresh player.
            releasePlayer();
        }
    }

    public void start(long playTime) {
        schedule(true, playTime);
    }

    public void pause(long playTime) {
        schedule(false, playTime);
    }

    public void stop(long playTime) {
        // A stop takes effect at once, with no delay, and cancels any start or pause still waiting
        // to run.
        removeCallbacks(applyRunnable);
        // The URL is read before releasePlayer clears it, so the listener gets the file that was
        // loaded; nothing is reported when no file was set.
        String url = playUrl;
        releasePlayer();
        changeVisibility(GONE);
        if (url != null && onPlayMediaViewListener != null) {
            onPlayMediaViewListener.onStop(url, playTime);
        }
    }

    private final Runnable applyRunnable = new Runnable() {
        @Override
        public void run() {
            applyPending();
        }
    };

    private void schedule(boolean play, long playTime) {
        pendingPlay = play;
        pendingTime = playTime;
        removeCallbacks(applyRunnable);
        // Each new command overwrites the previous one and restarts the delay, so of several quick
        // commands only the last is applied; without a listener the delay is 0 ms.
        postDelayed(applyRunnable, onPlayMediaViewListener == null ? 0 : onPlayMediaViewListener.delayTime());
    }

    private void applyPending() {
        // The command stays pending until the player exists and is prepared; the prepared callback
        // then calls this again.
        if (player == null || !prepared || pendingPlay == null) {
            return;
        }
        boolean play = pendingPlay;
        pendingPlay = null;
        // Seeking before start or pause lines playback up with the position that came with the
        // command.
        player.seekTo(pendingTime);
        if (play) {
            player.start();
        } else {
            player.pause();
        }
        // Video is always shown; audio stays hidden only when showView is false.
        changeVisibility(showView || "video".equals(type) ? VISIBLE : GONE);
        if (onPlayMediaViewListener == null) {
            return;
        }
        if (play) {
            onPlayMediaViewListener.onStart(type, playUrl, pendingTime, duration, FROM);
        } else {
            onPlayMediaViewListener.onPause(type, playUrl, pendingTime, duration, FROM);
        }
    }

    private void changeVisibility(int visibility) {
        // The listener hears only real changes, not repeated requests for the visibility already
        // set.
        if (getVisibility() != visibility) {
            setVisibility(visibility);
            if (onPlayMediaViewListener != null) {
                onPlayMediaViewListener.onVisibilityChange(visibility);
            }
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // These are reset even when there is no player, returning the view to its initial state.
        prepared = false;
        pendingPlay = null;
        playUrl = null;
    }
}
