/*
 * Starts the app under Robolectric and checks what MyApplication sets up at launch. That covers
 * user and environment type from manifest meta-data, the room endpoint for that environment, a
 * working preference store, the download folder and its database file, and activity tracking.
 */
package com.tortavo.classmainsdk;

import android.app.Activity;
import android.app.Application;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classmainsdk.activity.MyActivityManager;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startAppliesManifestAndSetsUpEverything() {
        // Robolectric builds the application class named in the manifest before the test runs, so
        // this is the instance whose startup is checked.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // meta-data USER_TYPE = 0, ENV_TYPE = 1
        assertEquals(0, SystemUtils.getUserType());
        assertEquals(1, Api.envType);
        assertEquals("https://cms.edu-live.example/api/v1/class/rooms", Api.USER_ROOM);
        // QXCConfig.init made XYPreference usable
        XYPreference.setMobile("13800000000");
        assertEquals("13800000000", XYPreference.getLastLoginMobile());
        // download folder and database
        String root = FileUtils.getDiskCachePath(app);
        // The download path is the disk cache root, then download, then a trailing separator. The
        // database file sits directly in the root.
        assertEquals(root + File.separator + "download" + File.separator, Config.filePath);
        assertTrue(new File(root, "xydownload.db").exists());
        // activities are tracked
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting up a plain activity drives its lifecycle callbacks. Those must add it to the
        // static list and make it the manager's current activity.
        assertTrue(MyApplication.activityList.contains(activity));
        assertSame(activity, MyActivityManager.getInstance().getCurrentActivity());
    }
}
