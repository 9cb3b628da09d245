/*
 * The start runner: starts the stand-in servers and the app under Robolectric (the app's host on
 * these machines), opens the launcher (or, given -Dlink=..., the deep link) and prints what each
 * screen shows, following the screens the app opens. The login screen is signed in with -Dmobile
 * and -Dpassword (default: a user the stand-in ships). With -Dteacher=<liveId>, the JSON lines of the
 * file -Dteacher.in (a FIFO works) are sent as that room's teacher, and the class screen stays open,
 * printed anew whenever it changes, until that input ends or the screen closes. While it waits, the
 * main looper's clock moves on with the real time that passes, so the app's delays and ticks run as on
 * a device, and each new toast is printed. Run it with the README's start command.
 */
package com.tortavo.stubserver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classmainsdk.LoginActivity;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.RouterLiveClassActivity;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.xy.xydownloadviewsdk.data.Config;

import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private Application app;
    private ActivityController<? extends Activity> shown;
    private Thread teacher;
    private long clock = System.currentTimeMillis();
    private int toasts;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServers.startAndPoint();
        if (System.getProperty("teacher") != null) {
            teacher = RoomTeacher.console(System.getProperty("teacher"), new FileInputStream(System.getProperty("teacher.in")));
        }
        System.out.println("== app started: " + app.getClass().getName());
        System.out.println("user type: " + SystemUtils.getUserType() + ", environment: " + Api.envType);
        System.out.println("api: " + Api.BASE_URL + " -> " + Api.USER_ROOM);
        System.out.println("download folder: " + Config.filePath);
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        Activity current = open(intent);
        boolean backFromClass = false;
        for (int i = 0; i < 6 && current != null; i++) {
            Intent next = nextStarted();
            if (next == null && current instanceof LoginActivity) {
                signIn((LoginActivity) current);
                continue;
            }
            if (next == null) {
                break;
            }
            Activity opened = open(next);
            if (current instanceof RouterLiveClassActivity && !backFromClass) {
                backFromClass = true;
                System.out.println("-- back from the class screen");
                followTeacher(opened);
                if (opened != null) {
                    opened.finish();
                }
                shadowOf(current).receiveResult(next, Activity.RESULT_OK, null);
                continue;
            }
            current = opened;
        }
    }

    private Activity open(Intent intent) {
        String name = app.getPackageManager().resolveActivity(intent, 0) != null
                ? app.getPackageManager().resolveActivity(intent, 0).activityInfo.name
                : intent.getComponent().getClassName();
        Object params = intent.getSerializableExtra("qxcclass");
        System.out.println("== opens " + name + (params instanceof QXCClassParams ? " token=" + ((QXCClassParams) params).getToken()
                + " name=" + ((QXCClassParams) params).getName() + " screentype=" + intent.getIntExtra("screentype", 0) : ""));
        Activity activity;
        try {
            ActivityController<? extends Activity> opened =
                    Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            if (shown != null) {
                shown.pause().stop(); // as Android does with the screen a new one covers
            }
            shown = opened;
            activity = opened.get();
        } catch (ClassNotFoundException | RuntimeException e) {
            System.out.println("   (this screen could not be opened: " + e + ")");
            return null;
        }
        settle(2000);
        System.out.print(text(activity.getWindow().getDecorView(), "   "));
        return activity;
    }

    /** While the teacher's input lasts, prints the class screen again whenever what it shows changes. */
    private void followTeacher(Activity screen) {
        String before = screen == null ? "" : text(screen.getWindow().getDecorView(), "   ");
        while (screen != null && !screen.isFinishing() && teacher != null && teacher.isAlive()) {
            settle(500);
            String now = text(screen.getWindow().getDecorView(), "   ");
            if (!now.equals(before)) {
                System.out.print("-- the class screen now shows\n" + now);
                before = now;
            }
        }
    }

    private void signIn(LoginActivity login) {
        String mobile = System.getProperty("mobile", "13800000001");
        System.out.println("-- signing in as " + mobile);
        ((EditText) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("password", "123456"));
        login.findViewById(R.id.login_button).performClick();
    }

    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            pump();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            pump();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs what is due on the main looper, its clock moved on by the real time since the last call; prints a new toast. */
    private void pump() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        clock = now;
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The visible texts of the view tree, a line each (an empty input shows its hint in brackets). */
    private static String text(View root, String indent) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder out = new StringBuilder();
        walk(root, indent, out);
        return out.toString();
    }

    private static void walk(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.append(indent).append(text.getText()).append('\n');
            } else if (text instanceof EditText && text.getHint() != null) {
                out.append(indent).append('[').append(text.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), indent, out);
            }
        }
    }
}
