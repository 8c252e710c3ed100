/*
 * Sets up process-wide services before any activity runs. attachBaseContext installs multidex;
 * onCreate then stores the application context, starts the ad SDK, enables Crashlytics collection,
 * initialises GameUtils.AllData, and starts Singular unless isNewUserWithTime marks the user as
 * new. For new users, AppActivity.update starts Singular later, once the server-configured delay
 * has passed. The stored context and IS_SINGULAR_INITED are the state shared between the two
 * classes.
 */
package com.melneno.melneno;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

public class MyApplication extends MultiDexApplication {
    public static boolean adsEnabled;
    public static boolean bannerShown;
    protected static double tileScale;
    public static String storeName;
    protected static double scrollRatio;
    protected static char rankChar;
    private static int pathIndex;
    public static char menuKey;
    /**
     * Set only by initSingular. AppActivity.update reads it to avoid starting Singular twice.
     */
    public static boolean IS_SINGULAR_INITED;
    public static char unitChar;
    protected static int refreshInterval;
    private static String cachedName;
    public static int starCount;
    public static int friendCount;
    private static boolean sdkInited;
    protected static String styleName;
    private static String inviteCode;
    /**
     * Null until onCreate runs, and getContext returns it unchanged.
     */
    private static Context appContext;
    public static double glideSpeed;
    protected static int categoryId;
    public static int titleGrade;
    private static int startHeight;
    private static double valveRatio;
    protected static String discountName;
    private static int maxSeconds;
    private static char pathMark;
    public static int bonusCount;
    public static char viewMark;
    private static int extraCount;
    protected static String exitHint;
    protected static boolean dataLoaded;
    private static double backRatio;
    private static boolean importStarted;
    public static String bundleId;
    public static double topRatio;
    protected boolean optedOut;
    protected int pageIndex;
    protected double timeScale;
    public int pageCount;
    protected String tokenPrefix;
    protected double stepScale;
    public String segmentTag;
    protected String sourceTag;
    private int sequenceNumber;
    private String preferenceKey;
    protected boolean rewardPending;
    private int slotIndex;
    public double soundLevel;
    protected double maxVolume;
    protected int wrapCount;
    protected boolean firstRun;
    protected String campaignTag;
    public boolean hasConsent;
    protected int retryStep;
    protected char levelMark;
    public boolean sfxEnabled;
    public double extraRatio;
    public char langCode;
    public String referrerCode;
    private String userSegment;
    public int streakCount;
    protected double ratioLimit;
    protected double brightness;
    protected char shapeCode;
    public char themeCode;
    protected int batchStep;
    public int tapCount;
    public boolean musicEnabled;
    protected char regionCode;

    @Override

    public void onCreate() {
        super.onCreate();
        // Stored first, so initSingular and getContext have a context before any other setup runs.
        appContext = this;

        AdManager.initSdk(this);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Runs before the new-user check below, which reads GameUtils.AllData.
        GameUtils.AllData.init();

        // Users not marked as new start Singular here, at process start. New users are left to the
        // delayed path in AppActivity.update.
        if(!GameUtils.AllData.isNewUserWithTime()){
            Log.d("jsw", "initSingular  22: ");
            initSingular();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex as soon as the base context is attached, before onCreate runs.
        MultiDex.install(base);
    }

    /**
     * Builds the config from two values returned by AdManager.decrypt, with logging on at level 1,
     * then initialises Singular with the stored application context. It has no guard of its own,
     * so callers check IS_SINGULAR_INITED first.
     */
    public static void initSingular() {
        Log.d("jsw", "initSingular  11: ");
        SingularConfig config = new SingularConfig(AdManager.decrypt(""), AdManager.decrypt(""));
        config.withLoggingEnabled().withLogLevel(1);
        Singular.init(appContext, config);
        // The flag is set only after Singular.init returns.
        IS_SINGULAR_INITED = true;

    }


    public static Context getContext() {
        return appContext;
    }

    /**
     * This and the members below return fixed values or do nothing, and they touch no fields.
     */
    private int launchCount() {
        return 1;
    }

    public static String testLabel() {
        return "mytestFunc";
    }

    public static long baseDelay() {
        return 1L;
    }

    private static boolean isDebugBuild() {
        return false;
    }

    protected static String debugTag() {
        return "mytestFunc";
    }

    protected static String sampleText() {
        return "mytestFunc";
    }

    public static void clearCachedState() {}

    public static long idleMillis() {
        return 1L;
    }

    public static String shareText() {
        return "mytestFunc";
    }

    public static boolean isSoundOn() {
        return false;
    }

    public static boolean isVipUser() {
        return false;
    }

    private static void refreshHints() {}

    protected static boolean isMusicOn() {
        return false;
    }

    private static void clearHints() {}

    private static void saveHints() {}

    protected static int minLevel() {
        return 1;
    }

    private static String channelLabel() {
        return "mytestFunc";
    }

    protected static void updateHints() {}

    private static long cacheMillis() {
        return 1L;
    }

    private long stepMillis() {
        return 1L;
    }

    private long tickMillis() {
        return 1L;
    }

    private boolean hasPendingTask() {
        return false;
    }

    public static void resetCounters() {}

    private void warmUpCache() {}

    public static long fadeMillis() {
        return 1L;
    }

    private boolean isTutorialShown() {
        return false;
    }

    public static long splashMillis() {
        return 1L;
    }

    private static long lastSyncTime() {
        return 1L;
    }

    public static void playClickSound() {}

    private long sessionMillis() {
        return 1L;
    }

    private static int pageSize() {
        return 1;
    }

    protected static boolean isNightMode() {
        return false;
    }

    private static long bannerMillis() {
        return 1L;
    }

    protected void syncHints() {}

    public void preloadSounds() {}

    public int startLevel() {
        return 1;
    }

    protected String welcomeText() {
        return "mytestFunc";
    }

    protected int tabIndex() {
        return 1;
    }

    protected long rewardMillis() {
        return 1L;
    }

    public String versionLabel() {
        return "mytestFunc";
    }

    public long totalPlayMillis() {
        return 1L;
    }

    protected String footerText() {
        return "mytestFunc";
    }

}
