/*
 * The start runner: starts the stand-in servers and the app under Robolectric (the app's host on
 * these machines), then prints what it shows. Run it with the README's start command.
 */
package com.tortavo.stubserver;

import android.app.Application;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.xy.xydownloadviewsdk.data.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServers.startAndPoint();
        if (System.getProperty("teacher") != null) {
            RoomTeacher.console(System.getProperty("teacher"), System.in); // -Dteacher=<liveId>: stdin lines play the teacher
        }
        System.out.println("== app started: " + app.getClass().getName());
        System.out.println("user type: " + SystemUtils.getUserType() + ", environment: " + Api.envType);
        System.out.println("api: " + Api.BASE_URL + " -> " + Api.USER_ROOM);
        System.out.println("download folder: " + Config.filePath);
    }
}
