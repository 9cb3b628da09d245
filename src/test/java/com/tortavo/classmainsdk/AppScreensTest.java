/*
 * Runs the app's screens under Robolectric against local stub servers, following the intents each
 * screen starts instead of real navigation. nextStarted waits for the next started activity's
 * intent, and a test builds the target activity from it to go on with the flow. Covered are
 * sign-in and a later 401 sending the user back to login, the room list and notice polling on the
 * main screen, the deep-link router and its parameter parsing, and the outcomes of
 * LiveUtils.enterClass. After each test, settle waits until the shared HTTP client has no calls
 * left and the main looper is idle.
 */
package com.tortavo.classmainsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.utils.LiveUtils;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.tortavo.stubserver.AppRoutes;
import com.tortavo.stubserver.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static com.tortavo.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    private static final String CLASS_SCREEN = "com.tortavo.qxcclasslivepluginsdk.StuBigLiveRotateMainActivity";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with freshly started stub servers.
        StubServers.startAndPoint();
    }

    @After
    public void settle() throws Exception {
        // answers still on their way would land in the next test (a 401 there opens the login screen)
        Dispatcher http = ReflectionHelpers.<OkHttpClient>getStaticField(RestClient.class, "CLIENT").dispatcher();
        until(() -> http.runningCallsCount() + http.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    // No session → 401 → login; wrong password → server's message; sign in → main; a later 401 → login
    @Test
    public void signInAndOut() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Intent toLogin = nextStarted();
        assertEquals(RouterUtils.ACTION_LOGIN, toLogin.getAction());
        // resolveActivity checks that the login action maps to LoginActivity in the manifest.
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(toLogin, 0).activityInfo.name);
        first.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        signIn(login, "13800000001", "bad");
        // The toast text comes from the server's answer, so until polls for it while the request
        // is in flight.
        until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        signIn(login, "13800000001", "123456");
        Intent toMain = nextStarted();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // A successful sign-in finishes the login screen and keeps the mobile number.
        assertTrue(login.isFinishing());
        assertEquals("13800000001", XYPreference.getMobile());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        RecyclerView rooms = c.get().findViewById(R.id.main_rooms);
        until(() -> rooms.getAdapter().getItemCount() == 4);
        // Replacing the saved session header with "expired" while keeping the XYID makes the next
        // notice poll get 401, which starts the login action again.
        XYPreference.saveHeaders("expired", XYPreference.getHeaderXYID());
        c.get().newsManager.onTimer();
        assertEquals(RouterUtils.ACTION_LOGIN, nextStarted().getAction());
        c.pause();
    }

    // Rooms in order; tap live → class screen in that room, ended → playback; notices marked, polling goes on
    @Test
    public void mainScreenRoomsAndNotices() throws Exception {
        signInDirect();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        RecyclerView rooms = main.findViewById(R.id.main_rooms);
        // Measuring and laying out inside the wait lets the RecyclerView create child rows once
        // the rooms arrive; without a layout it has no children.
        until(() -> {
            rooms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rooms.layout(0, 0, 1080, 1920);
            return rooms.getChildCount() == 4;
        });
        // The order the list shows; the last room is the ended one.
        String[] names = {"数学 第二讲", "英语 口语课", "数学 第三讲", "数学 第一讲"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) rooms.getChildAt(i).findViewById(R.id.room_name)).getText().toString());
        }
        assertEquals("已结束", ((TextView) rooms.getChildAt(3).findViewById(R.id.room_state)).getText().toString());
        rooms.getChildAt(0).performClick();
        Intent live = nextStarted();
        assertEquals(CLASS_SCREEN, live.getComponent().getClassName());
        String token = ((QXCClassParams) live.getSerializableExtra("qxcclass")).getToken();
        // Matches key|groupId|ts|userId|liveType|liveId with group g1, user 10001, live type 1 and
        // live id live102; key and timestamp are generated.
        assertTrue(token, token.matches("\\w+\\|g1\\|\\d+\\|10001\\|1\\|live102"));
        rooms.getChildAt(3).performClick();
        Intent playback = nextStarted();
        assertTrue(playback.getComponent().getClassName().endsWith("PlayBackActivity"));
        // The playback extras are only checked to contain the ended room's live id.
        assertTrue(String.valueOf(playback.getExtras()).contains("|live101"));

        View mark = main.findViewById(R.id.main_notice);
        // onTimer runs one notice poll directly instead of waiting for its timer.
        main.newsManager.onTimer();
        until(() -> mark.getVisibility() == View.VISIBLE);
        // Tapping the mark hides it; a new notice then shows it again on a later poll, so polling
        // goes on after the tap.
        mark.performClick();
        assertEquals(View.GONE, mark.getVisibility());
        AppRoutes.addNotice("g2", "明天停课");
        until(() -> {
            main.newsManager.onTimer();
            return mark.getVisibility() == View.VISIBLE;
        });
        c.pause();
    }

    // The deep link opens the class screen; back from it → main when the app had no other screen, else finish
    @Test
    public void deepLinkOpensClassAndBackOpensMain() throws Exception {
        // Clearing activityList leaves the router with no other screen of the app, so back from
        // the class opens main.
        MyApplication.activityList.clear();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tortavoclass://live?token=k1|g1|1700000000|10001|1|live102&name=小明"));
        assertEquals(RouterLiveClassActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        RouterLiveClassActivity router = Robolectric.buildActivity(RouterLiveClassActivity.class, link).setup().get();
        Intent cls = nextStarted();
        assertEquals(CLASS_SCREEN, cls.getComponent().getClassName());
        QXCClassParams params = (QXCClassParams) cls.getSerializableExtra("qxcclass");
        assertEquals("k1|g1|1700000000|10001|1|live102", params.getToken());
        assertEquals("小明", params.getName());
        // The deep link gives screentype 3; enterTempClass below gives 2.
        assertEquals(3, cls.getIntExtra("screentype", 0));
        // receiveResult plays the class screen returning its result to the router.
        shadowOf(router).receiveResult(cls, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // An extra activity is created first; with it present the router only finishes and starts
        // nothing.
        Robolectric.buildActivity(Activity.class).setup();
        RouterLiveClassActivity second = Robolectric.buildActivity(RouterLiveClassActivity.class, link).setup().get();
        Intent cls2 = nextStarted();
        shadowOf(second).receiveResult(cls2, Activity.RESULT_OK, null);
        assertTrue(second.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // enterClass: success / server error / network failure; enterTempClass opens the standard class
    @Test
    public void enterClassOutcomes() throws Exception {
        signInDirect();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveUtils.enterClass(activity, "r201", "g2", "1");
        // The progress dialog shows during the request and is dismissed before the class screen
        // starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent cls = nextStarted();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        QXCClassParams params = (QXCClassParams) cls.getSerializableExtra("qxcclass");
        assertTrue(params.getToken().endsWith("|10001|5|live201"));
        assertEquals("小明", params.getName());
        assertEquals(3, cls.getIntExtra("screentype", 0));

        LiveUtils.enterClass(activity, "r999", "g1", "1");
        until(() -> "进入直播失败:房间不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Pointing the endpoint at port 1 on localhost makes the connection fail, which gives the
        // network-failure toast.
        Api.ENTER_ROOM = "http://127.0.0.1:1/api/v1/enter-room";
        LiveUtils.enterClass(activity, "r201", "g2", "1");
        until(() -> "进入直播失败:网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The stubs are started again and the endpoint's base put back on the stub's URL to undo
        // the change above.
        StubServers.startAndPoint();
        Api.ENTER_ROOM = Api.ENTER_ROOM.replace("http://127.0.0.1:1", StubServers.api().getBaseUrl());
        LiveUtils.enterTempClass(activity, "r201", "g2", "1");
        // enterTempClass starts the class with screentype 2, unlike the 3 of enterClass.
        assertEquals(2, nextStarted().getIntExtra("screentype", 0));
    }

    // The router's parameter parsing and routing: any order, no '?', empty value → null, values
    // URL-decoded and whole past the first '='; live type 101 opens the big class
    @Test
    public void routerParsesLinkParameters() throws Exception {
        // Parameters in reverse order; the token's "==" survives because values are split only at
        // the first '=', and %E5%B0%8F decodes to 小.
        QXCClassParams p = route("tortavoclass://live?name=%E5%B0%8F&token=a==|g|1|u|7|l");
        assertEquals("a==|g|1|u|7|l", p.getToken());
        assertEquals("小", p.getName());
        // A link with no scheme or '?' is still parsed; the empty name becomes null, and live type
        // 101 gives orientation 3 without watermark.
        p = route("token=a|g|1|u|101|l&name=");
        assertEquals("a|g|1|u|101|l", p.getToken());
        assertNull(p.getName());
        assertEquals(3, p.getScreenOrientType());
        assertFalse(p.isShowWaterMark());
    }

    private QXCClassParams route(String link) throws Exception {
        // Builds the router from a VIEW intent and returns the class params from the intent it
        // starts.
        Robolectric.buildActivity(RouterLiveClassActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return (QXCClassParams) nextStarted().getSerializableExtra("qxcclass");
    }

    private void signIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    private void signInDirect() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "13800000001", "123456");
        nextStarted();
    }

    private Intent nextStarted() throws Exception {
        Intent[] found = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        until(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
        return found[0];
    }
}
