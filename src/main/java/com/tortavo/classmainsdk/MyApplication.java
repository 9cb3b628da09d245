/*
 * Runs once per process to configure the app. It registers default refresh header and footer
 * factories and reads USER_TYPE and ENV_TYPE from manifest metadata to pick the user side and API
 * environment. It also sets up shared config, a sign-out handler, activity tracking, download
 * storage, crash reporting and a network listener. The static activityList holds activities that
 * were created and not yet destroyed. MyActivityManager holds the last resumed one, which the
 * sign-out handler uses to open the login screen. Other screens read activityList, for example to
 * tell whether the main screen was ever reached.
 */
package com.tortavo.classmainsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.app.QXCConfig;
import com.tortavo.classcommonlib.app.SignHandler;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.net.NetWorkUtils;
import com.tortavo.classmainsdk.activity.MyActivityManager;
import com.tortavo.classmainsdk.event.ReleaseEvent;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.greendao.DownloadDBManager;
import com.xy.xydownloadviewsdk.greendao.GreenDaoContext;
import com.xy.xydownloadviewsdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {


    static{
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Runs for each SmartRefreshLayout that has no header of its own, so every such
                // layout gets these colors and a classic header.
                layout.setPrimaryColorsId(R.color.reflash_header_color, android.R.color.black);//全局设置主题颜色
                return new ClassicsHeader(context);//指定为经典Header，默认是 贝塞尔雷达Header
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            // Same for footers: each layout without its own footer gets a classic footer with
            // 20-size drawables.
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer，默认是 BallPulseFooter
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }
    /**
     * Kept in a field so the listener object stays referenced for the application's lifetime.
     */
    private NetWorkUtils netWorkUtils;

    public static void init(Context context) {
    }

    /**
     * Filled and emptied only by the lifecycle callbacks below, in creation order. Both
     * RouterLiveClassActivity and destoryAllActivity read it.
     */
    public static List<Activity> activityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key. If metaData itself is null, the exception
            // is caught and neither the user type nor the environment is set.
            int userType = appInfo.metaData.getInt("USER_TYPE");
            int envType = appInfo.metaData.getInt("ENV_TYPE");
            // A value of 1 makes RouterLiveClassActivity open teacher class screens. Any other
            // value opens student ones.
            SystemUtils.setUserType(userType);
            Api.updateUrlEnv(envType);
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= 19) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        //FIXME 初始化，请放在application内初始化
        QXCConfig.init(getApplicationContext());
        // Called when the session ends. It opens login from whichever activity last resumed, then
        // posts a ReleaseEvent with an empty string.
        SignHandler.setOnSignHandlerListener(new SignHandler.OnSignHandlerListener() {
            @Override
            public void onSignOut() {
                // Depends on onActivityResumed having recorded a current activity beforehand.
                RouterUtils.navToLogin(MyActivityManager.getInstance().getCurrentActivity());
                EventBus.getDefault().post(new ReleaseEvent(""));
            }
        });
        //注册activity生命周期回调
        initRegActivity();
        //初始化下载模块
        String rootDirPath = FileUtils.getDiskCachePath(getApplicationContext());
        // Ends with a separator, so a cache root of "/c" gives "/c/download/" and file names can
        // be appended directly.
        Config.filePath = rootDirPath + File.separator + "download" + File.separator;
        // The download database file sits beside the download folder, directly under the cache
        // root.
        DownloadDBManager.init(new GreenDaoContext(getApplicationContext()),
                rootDirPath + "/xydownload.db");
        //下载服务绑定。
        bindDownServer();
        //初始化Bugly.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //初始化网络监听。
        netWorkUtils = new NetWorkUtils(getApplicationContext());
    }

    public void bindDownServer() {
    }

    private void initRegActivity() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                KLog.d("initRegActivity:onActivityCreated");
                // Added on creation, so the list also counts activities that never reach the
                // foreground.
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                KLog.d("initRegActivity:onActivityStarted");

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume overwrites the current activity, so it always points to the latest
                // foreground screen.
                MyActivityManager.getInstance().setCurrentActivity(activity);
                KLog.d("initRegActivity:onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                KLog.d("initRegActivity:onActivityPaused");

            }

            @Override
            public void onActivityStopped(Activity activity) {
                KLog.d("initRegActivity:onActivityStopped");

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                KLog.d("initRegActivity:onActivityDestroyed");
                // Removing on destroy keeps finished activities from lingering in the static list.
                activityList.remove(activity);
            }
        });
    }

    /**
     * Calls finish on every tracked activity except the one passed in. finish does not destroy
     * synchronously, so onActivityDestroyed removes the entries later rather than during this
     * loop.
     */
    public void destoryAllActivity(Activity currentActivity) {
        List<Activity> activityList = new ArrayList<>();
        for (Activity activity : MyApplication.activityList) {
            if (currentActivity == activity) {
                continue;
            } else {
                activity.finish();
                activityList.add(activity);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files load
        // before any init code uses them.
        MultiDex.install(base);
    }

    /**
     * Shared Glide options: center crop, cache both source and transformed images on disk, and no
     * fade-in.
     */
    public static final RequestOptions OPTIONS = new RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();
}
