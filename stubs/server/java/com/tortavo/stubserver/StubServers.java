/*
 * Starts the stand-in servers once per process (the HTTP API with every area's routes, the CDN, the
 * room server and the chat server) on loopback ports the system picks, and points Api at them.
 */
package com.tortavo.stubserver;

import java.io.IOException;

public class StubServers {

    private static ApiStubServer api;
    private static RoomStubServer room;

    public static synchronized void start() throws IOException {
        if (api == null) {
            api = new ApiStubServer(0);
            DownloadRoutes.register(api);
            AppRoutes.register(api);
            api.start();
            room = new RoomStubServer();
            RoomRoutes.register(api);
            ChatRoutes.register(api);
            PlayBackRoutes.register(api);
            InteractRoutes.register(api);
        }
    }

    /** Starts the servers if needed, then points the app's Api at them. */
    public static void startAndPoint() throws IOException {
        start();
        ApiPointer.pointAt(api.getBaseUrl());
    }

    public static RoomStubServer room() {
        return room;
    }

    public static ApiStubServer api() {
        return api;
    }
}
