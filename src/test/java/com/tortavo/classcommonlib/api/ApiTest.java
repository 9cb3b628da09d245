/*
 * Checks that Api.updateUrlEnv switches the static endpoint fields between two host sets, with
 * envType set to the chosen environment.
 */
package com.tortavo.classcommonlib.api;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ApiTest {

    @After
    public void restore() {
        // The fields are static and read by other tests, so environment 1 is restored after each
        // test.
        Api.updateUrlEnv(1);
    }

    @Test
    public void updateUrlEnvRebuildsUrlsOnTheChosenHosts() {
        // Each assertion compares a rebuilt field with its full expected URL, so a changed host or
        // path in either environment fails here.
        Api.updateUrlEnv(0);
        assertEquals(0, Api.envType);
        assertEquals("https://cmsapi.edu-cloud.example/api/v1/login", Api.LOGIN);
        assertEquals("https://cmsapi.edu-cloud.example/api/v1/enter-room", Api.ENTER_ROOM);
        assertEquals("https://testrqs.edu-cloud.example/rqs/srproxy", Api.STU_ROOM_SER_LIST_URL);
        assertEquals("https://testconfig.edu-cloud.example/android/TestStuMediaLine.json", Api.STU_MEDIALINES_CONFIG_URL);
        assertEquals("https://testconfig.edu-cloud.example/android/PlayBackMediaLine.json", Api.playbacklineUrl);
        assertEquals("https://cmsapi.edu-cloud.example/recordquery", Api.recordqueryUrl);
        assertEquals("https://replaypro.edu-cloud.example/downloadstat", Api.downloadStatusUrl);
        assertEquals("https://cmsapi.edu-cloud.example/api/v1/passwd", Api.CHANGE_OLD_NEW_PASS);
        assertEquals("https://testrqs.edu-cloud.example/rqs/twbproxy", Api.TEA_WB_SER_LIST_URL);

        Api.updateUrlEnv(1);
        assertEquals(1, Api.envType);
        assertEquals("https://cms.edu-live.example/api/v1/login", Api.LOGIN);
        assertEquals("https://rqs.edu-live.example/rqs/schatsvr", Api.STU_CHAT_SER_LIST_URL);
        assertEquals("https://config.edu-live.example/android/StuMediaLine.json", Api.STU_MEDIALINES_CONFIG_URL);
        assertEquals("https://replaypro.edu-live.example/replaypro", Api.REPORT_VOD_PRO);
    }
}
