/*
 * A single daemon thread probes every 5 s, timing a TCP connect to the API host. Each successful
 * result is posted to the main thread, where the listener gets a level and then the delay. start()
 * replaces any running probe thread, and clean() interrupts it; failed probes report nothing.
 */
package com.tortavo.classcommonlib.utils.speed;

import android.os.Handler;
import android.os.Looper;

import com.tortavo.classcommonlib.api.Api;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Measures the network delay every 5 s as the time to open a connection to the API host, and reports
 * it (and its level) on the main thread until clean.
 */
public class SpeedManager {

    /**
     * Created eagerly, so every caller shares one thread and one listener.
     */
    private static final SpeedManager INSTANCE = new SpeedManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDelayLinstener linstener;
    private Thread thread;

    public static SpeedManager getInstance() {
        return INSTANCE;
    }

    public SpeedManager setDelayLinstener(OnDelayLinstener linstener) {
        this.linstener = linstener;
        return this;
    }

    /**
     * Calling clean() first leaves at most one probe thread running.
     */
    public synchronized void start() {
        clean();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt during a connect sets the flag, so the next sleep throws and the
                // loop returns.
                while (!Thread.currentThread().isInterrupted()) {
                    measure();
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "speed-test");
        // Daemon, so the probe thread alone does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void measure() {
        final double delay;
        try {
            URL url = new URL(Api.BASE_URL);
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                // getPort() is -1 when the URL omits it, so the scheme's default port is used. A
                // connect taking over 3000 ms throws and skips this round.
                socket.connect(new InetSocketAddress(url.getHost(), url.getPort() > 0 ? url.getPort() : url.getDefaultPort()), 3000);
            }
            // Nanoseconds to milliseconds: 45,000,000 ns gives 45.0 ms.
            delay = (System.nanoTime() - start) / 1e6;
        } catch (Exception e) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read once into a local, so the same listener gets both calls even if it is
                // swapped in between.
                OnDelayLinstener l = linstener;
                if (l != null) {
                    // 150 ms is not under 100 but is under 300, so it gives level 1.
                    l.onLevel(delay < 100 ? 0 : delay < 300 ? 1 : 2);
                    l.onDelay(delay);
                }
            }
        });
    }

    public synchronized void clean() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
