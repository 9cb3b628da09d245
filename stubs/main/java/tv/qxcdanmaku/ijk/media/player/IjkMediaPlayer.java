/*
 * Stand-in for the media engine (an ijkplayer fork under tv.qxcdanmaku). It decodes nothing: it
 * checks that the file or URL is there, takes its byte length as the duration in ms (a URL that
 * gives no length is a live stream: no duration, no end), lets the position follow the clock
 * (SystemClock.uptimeMillis) times the speed, and completes at the end. Callbacks come on the main
 * thread. It caches nothing: its cache getters answer 0.
 */
package tv.qxcdanmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class IjkMediaPlayer implements IMediaPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    private String path;
    private long duration = -1;
    private long position;
    private long startedAt;
    private float speed = 1f;
    private boolean prepared;
    private boolean playing;
    private boolean released;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        this.path = path;
    }

    @Override
    public void prepareAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long length = probe(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (length == Long.MIN_VALUE) {
                            if (onErrorListener != null) {
                                onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_IO, 0);
                            }
                            return;
                        }
                        duration = length;
                        prepared = true;
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(IjkMediaPlayer.this);
                        }
                        // Rendering start is reported right after onPrepared, before any start()
                        // and whether or not the source has video, whereas ijkplayer reports it
                        // once the first video frame is drawn.
                        if (onInfoListener != null) {
                            onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                        }
                    }
                });
            }
        }, "ijk-prepare").start();
    }

    /** The byte length of the file or URL, -1 for a stream without one, MIN_VALUE when it isn't there. */
    private static long probe(String path) {
        try {
            if (!path.contains("://") || path.startsWith("file://")) {
                File file = new File(path.startsWith("file://") ? path.substring(7) : path);
                return file.isFile() ? file.length() : Long.MIN_VALUE;
            }
            // A URL is checked with one HEAD request with 5 s timeouts, and any non-2xx answer
            // counts as missing, whereas ijkplayer opens and reads the stream itself.
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            long length = connection.getContentLengthLong();
            connection.disconnect();
            return code / 100 == 2 ? length : Long.MIN_VALUE;
        } catch (IOException | RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (duration >= 0 && position >= duration) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(complete);
        if (playing && duration >= 0) {
            // The end comes from this timer, not from decoding to the last frame as in ijkplayer:
            // (duration − position) / speed ms, so a 10000 ms length at position 4000 and speed 2
            // completes after 3000 ms.
            handler.postDelayed(complete, (long) Math.ceil((duration - position) / speed));
        }
    }

    private void hold() {
        position = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    public void pause() {
        if (playing) {
            hold();
            playing = false;
            handler.removeCallbacks(complete);
        }
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void release() {
        stop();
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void seekTo(long msec) {
        hold();
        position = duration >= 0 ? Math.max(0, Math.min(msec, duration)) : Math.max(0, msec);
        scheduleCompletion();
        // Seek complete is posted at once, as nothing is read at the new position, unlike
        // ijkplayer.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null && !released) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public long getDuration() {
        return Math.max(duration, 0);
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return duration >= 0 ? Math.min(now, duration) : now;
    }

    @Override
    public void setSpeed(float speed) {
        hold();
        this.speed = speed;
        scheduleCompletion();
    }

    /** Network read speed in bytes/s: this stand-in reads no stream, so always 0. */
    public long getTcpSpeed() {
        return 0;
    }

    public long getVideoCachedDuration() {
        return 0;
    }

    public long getAudioCachedDuration() {
        return 0;
    }

    public long getVideoCachedBytes() {
        return 0;
    }

    public long getAudioCachedBytes() {
        return 0;
    }

    public long getVideoCachedPackets() {
        return 0;
    }

    public long getAudioCachedPackets() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }
}
