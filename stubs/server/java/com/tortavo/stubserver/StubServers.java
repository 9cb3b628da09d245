/*
 * Starts the stand-in servers once per process (HTTP API, and the room and chat servers as they are
 * added) on loopback ports the system picks, and points Api at them.
 */
package com.tortavo.stubserver;

import java.io.IOException;

public class StubServers {

    private static ApiStubServer api;

    public static synchronized void start() throws IOException {
        if (api == null) {
            api = new ApiStubServer(0);
            api.start();
            InteractRoutes.register(api);
        }
    }

    /** Starts the servers if needed, then points the app's Api at them. */
    public static void startAndPoint() throws IOException {
        start();
        ApiPointer.pointAt(api.getBaseUrl());
    }

    public static ApiStubServer api() {
        return api;
    }
}
