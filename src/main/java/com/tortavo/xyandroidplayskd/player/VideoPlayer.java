/*
 * Wraps one IjkMediaPlayer per opened address in a view that owns the play state and the window
 * mode. open builds a fresh engine and prepares it asynchronously; once prepared, it applies the
 * stored speed and any pending seek (skipTo) before starting. Every state change goes through
 * setState, which forwards it to the controller. start and switchPlaySource register the view with
 * VideoPlayerManager, which first releases any other registered player. Segment addresses are
 * resolved against the line set by setSource, and the window and orientation calls need the view's
 * context to be an Activity.
 */
package com.tortavo.xyandroidplayskd.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tortavo.xyandroidplayskd.controller.PlayBackController;
import com.tortavo.xyandroidplayskd.manager.VideoPlayerManager;
import com.tortavo.xyandroidplayskd.utils.VideoLogUtil;

import java.io.IOException;
import java.util.Map;

import tv.qxcdanmaku.ijk.media.player.IMediaPlayer;
import tv.qxcdanmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player view: one media engine player for the current address, its play state and window
 * mode, and the controller laid over it.
 */
public class VideoPlayer extends FrameLayout {

    /**
     * Play states forwarded to the controller; restart opens a new engine from the completed,
     * error or idle state.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    /**
     * Window modes; mode is changed only by enterFullScreen and exitFullScreen.
     */
    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;
    public static final int MODE_TINY_WINDOW = 12;

    /**
     * Replaced on every open, so it belongs to the current address only; it is null before the
     * first open and after release or setUp.
     */
    private IjkMediaPlayer mediaPlayer;
    private PlayBackController controller;
    private OnVideoPlayerListener listener;
    private AudioManager audioManager;
    private String url;
    /**
     * Line prefix for relative segment addresses, read by address at each open.
     */
    private String source;
    private int state = STATE_IDLE;
    private int mode = MODE_NORMAL;
    /**
     * Pending seek in ms, applied by onPrepared and then cleared; 0 means no seek, so playback
     * starts from the beginning.
     */
    private long skipTo;
    /**
     * Kept so that each new engine gets the chosen speed when it is prepared.
     */
    private float speed = 1f;
    /**
     * 0 from open until the engine is prepared, then 100; no finer buffering value is tracked.
     */
    private int bufferPercentage;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public interface OnVideoPlayerListener {
        public void onCompletion(IMediaPlayer iMediaPlayer);

        public void onMediaInfo(IMediaPlayer iMediaPlayer, int what, int extra);

        public void onError(int errorType, int errorExtra);

        public void onSeekComplete();
    }

    /** The engine kind (111: ijk); this player has the ijk engine only. */
    public void setPlayerType(int playerType) {
    }

    /** Whether the screen follows the device orientation; off keeps (locks) the current one. */
    public void setOpenOrientation(boolean openOrientation) {
        // SENSOR lets the screen follow the device.
        if (openOrientation) {
            activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (activity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /** The line addresses are taken from: a segment address without a scheme or root is read against it. */
    public void setSource(String source) {
        this.source = source;
    }

    /** Sets the address to play; the player goes back to idle. */
    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        // Reset so that a seek meant for the previous address is not applied to this one.
        skipTo = 0;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Back to idle, the only state from which start opens anything.
        setState(STATE_IDLE);
    }

    public void setController(PlayBackController controller) {
        // The old controller view is swapped out only when a different controller is given.
        if (this.controller != controller) {
            removeView(this.controller);
            this.controller = controller;
            addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The current state is pushed each time, so a newly attached controller shows the right
        // labels at once.
        controller.onPlayStateChanged(state);
    }

    public void setOnVideoPlayerListener(OnVideoPlayerListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Ignored unless the player is idle and has an address, so repeated calls do not open
        // twice.
        if (state == STATE_IDLE && url != null) {
            // Registering first releases any other current player, so only one engine plays.
            VideoPlayerManager.instance().setCurrentVideoPlayer(this);
            open();
        }
    }

    private void open() {
        // The previous engine is released before a new one is made, so switching addresses never
        // leaves two decoders alive.
        if (mediaPlayer != null) mediaPlayer.release();
        final IjkMediaPlayer player = new IjkMediaPlayer();
        mediaPlayer = player;
        bufferPercentage = 0;
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                bufferPercentage = 100;
                setState(STATE_PREPARED);
                // Speed and any pending seek are applied before start, so playback begins at the
                // chosen rate and place; PREPARED lasts only until the PLAYING state set in this
                // same callback.
                mp.setSpeed(speed);
                if (skipTo > 0) mp.seekTo(skipTo);
                skipTo = 0;
                mp.start();
                setState(STATE_PLAYING);
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                setState(STATE_COMPLETED);
                if (listener != null) listener.onCompletion(mp);
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                VideoLogUtil.d("onError ——> " + what + " " + url);
                setState(STATE_ERROR);
                if (listener != null) listener.onError(what, extra);
                // Returning true marks the error as handled by this listener.
                return true;
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Info events are only forwarded to the screen; the state is not changed here.
                if (listener != null) listener.onMediaInfo(mp, what, extra);
                return true;
            }
        });
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (listener != null) listener.onSeekComplete();
            }
        });
        try {
            // The address is resolved at open time, so a changed source takes effect on the next
            // open.
            player.setDataSource(address());
            // PREPARING is set before prepareAsync, so a seekTo during preparation is stored in
            // skipTo instead of reaching the engine.
            setState(STATE_PREPARING);
            player.prepareAsync();
        } catch (IOException e) {
            // A bad data source ends in the error state, from which restart opens again.
            setState(STATE_ERROR);
        }
    }

    private String address() {
        // The url counts as absolute when it starts with a slash or has a scheme. Otherwise the
        // source is prepended as plain text with no separator: source "S/" and url "a.mp4" give
        // "S/a.mp4". With no source, the url is used as it is.
        boolean absolute = url.startsWith("/") || url.contains("://");
        return absolute || source == null ? url : source + url;
    }

    private void setState(int state) {
        this.state = state;
        // Every change reaches the controller, which updates its labels and its progress loop.
        if (controller != null) controller.onPlayStateChanged(state);
    }

    public void pause() {
        // Only playing states can pause; buffering-while-playing becomes buffering-while-paused,
        // so restart resumes into the matching state.
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    public void restart() {
        if (state == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (state == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        } else if (state == STATE_COMPLETED || state == STATE_ERROR || state == STATE_IDLE) {
            open();
        }
    }

    public void setSpeed(float speed) {
        // Stored even with no engine, so the next prepared engine uses it.
        this.speed = speed;
        if (mediaPlayer != null) mediaPlayer.setSpeed(speed);
    }

    /** Plays the current address again (after the source changed), from where it was. */
    public void switchSource() {
        // Replays the same address from the current position, so a source changed through
        // setSource is picked up without losing the place.
        switchPlaySource(url, getCurrentPosition());
    }

    public void switchSource(String url) {
        switchPlaySource(url, 0);
    }

    public void switchPlaySource(String url) {
        switchPlaySource(url, 0);
    }

    /** Plays url from position (ms). */
    public void switchPlaySource(String url, long position) {
        this.url = url;
        // Set so that onPrepared seeks there: position 30000 starts the new address 30 s in.
        skipTo = position;
        VideoPlayerManager.instance().setCurrentVideoPlayer(this);
        open();
    }

    public void seekTo(long position) {
        // The engine cannot seek while preparing, so the position waits in skipTo; with no engine
        // and not preparing, the call does nothing.
        if (state == STATE_PREPARING) {
            skipTo = position;
        } else if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Idle again, so start can open the address later.
        setState(STATE_IDLE);
    }

    public void setVolume(int volume) {
        // Flag 0 changes the music stream volume without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void onOrientationLandscape() {
        activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void enterFullScreen() {
        // Hides the status bar; mode records the change for exitFullScreen and isFullScreen.
        activity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mode = MODE_FULL_SCREEN;
    }

    public boolean exitFullScreen() {
        // False tells the caller that nothing changed because the player was not in full screen.
        if (mode != MODE_FULL_SCREEN) return false;
        activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mode = MODE_NORMAL;
        return true;
    }

    public void switchPortraintScreen() {
        activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        exitFullScreen();
    }

    /** The full-screen switch: full screen in landscape, or back to normal in portrait. */
    public void updateSwichFull() {
        // Toggles between portrait in normal mode and landscape in full screen.
        if (isFullScreen()) {
            switchPortraintScreen();
        } else {
            onOrientationLandscape();
            enterFullScreen();
        }
    }

    private Activity activity() {
        // The view must be created with an Activity context, otherwise this cast throws.
        return (Activity) getContext();
    }

    public long getTcpSpeed() {
        // 0 when there is no engine.
        return mediaPlayer == null ? 0 : mediaPlayer.getTcpSpeed();
    }

    public long getCurrentPosition() {
        // Position and duration are those of the current address only, in ms, and both are 0 when
        // there is no engine.
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public int getPlayStatus() {
        return state;
    }

    public boolean isIdle() { return state == STATE_IDLE; }

    public boolean isPreparing() { return state == STATE_PREPARING; }

    public boolean isPrepared() { return state == STATE_PREPARED; }

    public boolean isPlaying() { return state == STATE_PLAYING; }

    public boolean isPaused() { return state == STATE_PAUSED; }

    public boolean isBufferingPlaying() { return state == STATE_BUFFERING_PLAYING; }

    public boolean isBufferingPaused() { return state == STATE_BUFFERING_PAUSED; }

    public boolean isComplete() { return state == STATE_COMPLETED; }

    public boolean isError() { return state == STATE_ERROR; }

    public boolean isNormal() { return mode == MODE_NORMAL; }

    public boolean isFullScreen() { return mode == MODE_FULL_SCREEN; }

    public boolean isTinyWindow() { return mode == MODE_TINY_WINDOW; }
}
