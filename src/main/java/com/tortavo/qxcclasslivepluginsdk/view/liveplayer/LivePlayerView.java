/*
 * Owns at most one IjkMediaPlayer at a time, plus a name label pinned to the bottom-start corner.
 * play stops and releases the current player, then prepares a new one asynchronously from the URL.
 * Once it is prepared it starts and reports hasVideo and then success; errors go to onError.
 * Callbacks check that their player is still the current one, so a stream that was replaced or
 * stopped before it answered reports nothing. The speed and buffer calls act on the current
 * player, and the getters give 0 when none exists.
 */
package com.tortavo.qxcclasslivepluginsdk.view.liveplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.qxcdanmaku.ijk.media.player.IMediaPlayer;
import tv.qxcdanmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays the teacher's live stream (a pull URL) through the media engine, with the publisher's name
 * over it.
 */
public class LivePlayerView extends FrameLayout {

    public interface OnLivePlayerViewListener {
        void onSuccess();

        void onError();

        void onHasVideo(boolean hasVideo);

        void onClick();
    }

    private final TextView nameView;
    private IjkMediaPlayer player;
    private OnLivePlayerViewListener listener;
    private boolean enableDrag;
    private boolean fitScreen;

    public LivePlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        addView(nameView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        // Taps on the player area go to the listener's onClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    public void setOnLivePlayerViewListener(OnLivePlayerViewListener listener) {
        this.listener = listener;
    }

    public void setEnableDrag(boolean enableDrag) {
        this.enableDrag = enableDrag;
    }

    /** Whether the picture is fitted to the screen (vertical live) rather than kept in its ratio. */
    public void setFitScreen(boolean fitScreen) {
        this.fitScreen = fitScreen;
    }

    public void setShowInfo(boolean show) {
        nameView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /** Stops what plays, then plays url. */
    public void play(String url, final boolean hasVideo) {
        // Releasing the old player first leaves one decoder running; any late callbacks from it
        // are ignored by the identity checks below.
        stop();
        final IjkMediaPlayer p = new IjkMediaPlayer();
        // player is assigned before preparation starts, so the callbacks can see p as the current
        // player.
        player = p;
        p.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // A prepare that arrives after stop or after a newer play is dropped, so a stale
                // stream never starts or reports success.
                if (player != p) {
                    return;
                }
                p.start();
                if (listener != null) {
                    // hasVideo comes from the caller of play, not from the stream itself.
                    listener.onHasVideo(hasVideo);
                    listener.onSuccess();
                }
            }
        });
        p.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (player == p && listener != null) {
                    listener.onError();
                }
                return true;
            }
        });
        // Failures while setting the source or starting preparation are reported through onError,
        // the same as errors during playback.
        try {
            p.setDataSource(url);
            p.prepareAsync();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            // Clearing the field is what makes the pending callbacks of this player stale.
            player = null;
        }
    }

    public void setSpeed(float speed) {
        if (player != null) {
            // Ignored when nothing plays. The speed is not kept, so the player made by the next
            // play starts at its default speed.
            player.setSpeed(speed);
        }
    }

    /** The time of the frame on show (ms into the stream). */
    public long getFrameTs() {
        // Also 0 when no player exists, so a caller cannot tell "no player" apart from a stream at
        // its very start.
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getAudioBufferDuration() {
        return player == null ? 0 : player.getAudioCachedDuration();
    }

    public long getVideoBufferDuration() {
        return player == null ? 0 : player.getVideoCachedDuration();
    }

    public long getVideoCachedBytes() {
        return player == null ? 0 : player.getVideoCachedBytes();
    }

    public long getAudioCachedBytes() {
        return player == null ? 0 : player.getAudioCachedBytes();
    }

    public long getVideoCachedPackets() {
        return player == null ? 0 : player.getVideoCachedPackets();
    }

    public long getAudioCachedPackets() {
        return player == null ? 0 : player.getAudioCachedPackets();
    }
}
