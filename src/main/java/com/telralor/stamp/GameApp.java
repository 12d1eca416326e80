/*
 * Sets up the application process and gives static access to app-wide state. onCreate stores the
 * instance and context and resets the per-process flags. It then resolves a device id, sets the
 * API hosts (optionally overridden by a system property), installs the image loader and crash
 * handling, and finally creates AppCore and starts its modules. Other code reaches this state
 * through static getters, so those getters return null context or instance until onCreate has run.
 */
package com.telralor.stamp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.telralor.stamp.core.AppCore;
import com.telralor.stamp.crash.CrashActivity;
import com.telralor.stamp.crash.CrashConfig;
import com.telralor.stamp.launch.LaunchActivity;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.util.ImageHelper;

import java.io.File;
import java.util.UUID;

/**
 * The application: app context, device id, settings, launch/quit flags, build flags, and the core
 * that holds the modules.
 */
public class GameApp extends Application {

    /** System property that points the API, json and static hosts at another server. */
    public static final String SERVER_PROPERTY = "stamp.server";

    /**
     * Assigned in onCreate and used by getInstance and as the fallback in from.
     */
    private static GameApp instance;
    private static Context appContext;
    /**
     * Stays "" until onCreate resolves it.
     */
    public static String deviceId = "";

    private static boolean quitting = false;
    private static boolean launched = false;
    private static AppSettings appSettings;

    private AppCore core;
    private Activity launchActivity;
    private Intent launchIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // per-process state starts fresh with each process
        quitting = false;
        launched = false;
        appSettings = new AppSettings();
        // Read after the context is stored, because readDeviceId uses SharedPreferences.
        deviceId = readDeviceId(this);

        ApiRequest.configureHosts(this);
        // This runs after configureHosts, so a non-empty value wins over whatever that call set. A
        // value S gives S for the API, test and static hosts, and S/json for the JSON host.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && server.length() != 0) {
            ApiRequest.apiHost = server;
            ApiRequest.apiHostTest = server;
            ApiRequest.jsonHost = server + "/json";
            ApiRequest.staticHost = server;
        }

        ImageHelper.initImageLoader(this);
        CrashConfig.install(this, CrashActivity.class);

        // Created last, so modules start once hosts, image loading and crash handling are in
        // place.
        core = new AppCore(this);
        core.getModuleManager().initModules();
    }

    /**
     * ANDROID_ID, or a random id kept in the app settings when the system has none.
     */
    private static String readDeviceId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            // This shares the settings file with AppSettings' first_run flag.
            SharedPreferences sp = ctx.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
            id = sp.getString("device_id", null);
            if (id == null) {
                // A random UUID without dashes is 32 hex characters; it is stored so later runs
                // reuse it.
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    public static GameApp getInstance() {
        return instance;
    }

    public static GameApp getInstance(Context ctx) {
        return from(ctx);
    }

    public static GameApp from(Context ctx) {
        // Falls back to the static instance when ctx is null or its application context is not a
        // GameApp.
        if (ctx != null && ctx.getApplicationContext() instanceof GameApp) {
            return (GameApp) ctx.getApplicationContext();
        }
        return instance;
    }

    public AppCore getCore() {
        return core;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Remembers the root activity and its intent; (null, null) clears them.
     */
    public void setLaunchActivity(Activity activity, Intent intent) {
        launchActivity = activity;
        launchIntent = intent;
    }

    public static boolean isAppRunning() {
        // The app counts as running only while a launch activity is registered through
        // setLaunchActivity.
        return instance != null && instance.launchActivity != null;
    }

    /**
     * Ends the app: the launch activity (the task root) gets a quit intent, finishes and kills the
     * process.
     */
    public static void exitApp(Activity activity) {
        Intent intent = new Intent(activity, LaunchActivity.class);
        intent.putExtra(LaunchActivity.EXTRA_QUIT, true);
        // CLEAR_TOP brings an existing LaunchActivity forward and removes the activities above it,
        // so the quit extra reaches the task root.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void requestQuit() {
        quitting = true;
    }

    public static boolean isQuitting() {
        return quitting;
    }

    public static void onLaunch() {
        launched = true;
    }

    public static boolean isLaunched() {
        return launched;
    }

    public static AppSettings getAppSettings() {
        // Created on demand so callers that run before onCreate still get a settings object.
        if (appSettings == null) {
            appSettings = new AppSettings();
        }
        return appSettings;
    }

    public static String getVersionName(Context ctx) {
        // A null ctx falls back to the app context; any lookup failure returns "".
        Context c = ctx != null ? ctx : appContext;
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The app's storage directory plus sub, created if missing, ending with a separator.
     */
    public static String getStoragePath(String sub, String name) {
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        File base = appContext.getExternalFilesDir(null);
        if (base == null) {
            base = appContext.getFilesDir();
        }
        File dir = new File(base, sub);
        dir.mkdirs();
        String path = dir.getAbsolutePath() + File.separator;
        // With name null the result is the directory ending in a separator. Otherwise name is
        // appended: sub "img" and name "a.png" give base/img/a.png.
        return name == null ? path : path + name;
    }

    // build flags of a release build
    public static boolean isOfficial() {
        // All six flags are constants, so any branch that depends on them is fixed for this build.
        return true;
    }

    public static boolean useTestServer() {
        return false;
    }

    public static boolean isDebug() {
        return false;
    }

    public static boolean isInnerTest() {
        return false;
    }

    public static boolean isOffline() {
        return false;
    }

    public static boolean isAnalyticsDisabled() {
        return false;
    }

    /**
     * showWelcome (default true) and updateChecked (default false) hold for this process only;
     * firstRun is stored.
     */
    public static class AppSettings {
        /**
         * This is the same file readDeviceId uses for "device_id".
         */
        static final String PREFS_NAME = "app_settings";

        private boolean showWelcome = true;
        private boolean updateChecked = false;

        public boolean isShowWelcome() {
            return showWelcome;
        }

        public void setShowWelcome(boolean show) {
            showWelcome = show;
        }

        public boolean isUpdateChecked() {
            return updateChecked;
        }

        public void setUpdateChecked(boolean checked) {
            updateChecked = checked;
        }

        public boolean isFirstRun() {
            // This reads true until clearFirstRun has stored false, and the stored value outlives
            // the process.
            return prefs().getBoolean("first_run", true);
        }

        public void clearFirstRun() {
            prefs().edit().putBoolean("first_run", false).apply();
        }

        private SharedPreferences prefs() {
            return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }
}
