/*
 * Hosts the Egret game runtime in one activity. onCreate starts the ad and game libraries, builds
 * the layout, sets the games directory and base pack, logs in, opens the default game id, and five
 * seconds later starts a one-second timer. change_game maps an id, shows the loading overlay and
 * calls StartGame. The runtime reports progress through GIk_new_game_pro_callback_fps, which at
 * 100 hides the overlay, places the banner and checks ads. Ad timing relies on two static clocks,
 * touchTime and onResumeTime, and isRunning limits the idle ad and the deferred Singular start to
 * the time between onResume and onPause.
 */
package com.melneno.melneno;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvivik.lib.EgretActivity;
import com.norvivik.lib.EgretGLSurfaceView;
import com.example.testida.delaytoload;
import com.file.SFclass;
import com.singular.sdk.Singular;
import com.unity.hf.t;

import java.util.Timer;
import java.util.TimerTask;

public class AppActivity extends EgretActivity implements GameUtils.NetStateChangeObserver {

    private static char sceneCodeChar;
    public static double volumeLevel;
    public static int frameCounter;
    private static double speedScale;
    public static String cachedToken;
    protected static double baseScore;
    private static double lastProgress;
    protected static int retryCount;
    protected static double zoomRatio;
    private static int launchMode;
    public static AppActivity app = null;
    public static boolean appVisible;
    private static double elapsedSeconds;
    protected static boolean soundMuted;
    protected static int loadStep;
    private static boolean adsReady;
    private static int sessionIndex;
    private static boolean gameLoaded;
    private static String channelCode;
    protected static double screenScale;
    protected static String versionTag;
    protected static char modeFlag;
    /**
     * Idle clock. Touches on the overlay layer, onResume, scene changes and each idle ad reset it,
     * and update compares the current time against it for the 25-second idle interstitial.
     */
    public static long touchTime = System.currentTimeMillis();
    /**
     * Set only in onResume. checkShowAds measures its 30-second interstitial gap from this moment.
     */
    public static long onResumeTime = System.currentTimeMillis();
    /**
     * Three states: -1 means not yet checked, 0 means offline and 1 means online. isNetConnected
     * sets the value once, and afterwards only the observer callbacks change it.
     */
    public static int netConnected = -1;
    private double timeBudget;
    protected double posX;
    private int clickCount;
    private String packageKey;
    private String sceneName;
    protected String currentGameTag;
    private String titleText;
    protected boolean paused;
    protected String lastUrl;
    private char statusCode;
    protected int itemCount;
    private double volumeRatio;
    private boolean hasRewarded;
    protected boolean darkMode;
    public int adCooldown;
    private char spareChar;
    protected double fadeAlpha;
    public int maxRetries;
    protected int frameIndex;
    private boolean drawerOpen;
    public int spareCount;
    /**
     * Created by openTimer and cancelled in onDestroy, so the one-second ticks stop with the
     * activity.
     */
    Timer timer;
    /**
     * Cleared the first time any game reaches 100%, so the rating prompt is considered only once
     * per activity instance.
     */
    boolean firstShowGame = true;
    /**
     * True only between onResume and onPause. update reads it on the timer thread.
     */
    boolean isRunning = false;
    /**
     * 用来计算返回键的点击间隔时间
     */
    private long exitTime = 0;
    /**
     * Once set, the Google Play rating request is never issued again by this instance.
     */
    boolean isShowAppraiseEnd = false;
    /**
     * Records which path last asked for an interstitial: true for the idle path in update, false
     * for checkShowAds.
     */
    public boolean isNoTouchAd = false;
    /**
     * True from gameSceneLoading until OnGameChacngeScene. While it is true, checkShowAds shows no
     * interstitial.
     */
    private boolean isCCGameLoading = false;
    /**
     * Holds two kinds of value: during a load it is the start timestamp, and after the load it is
     * the load duration plus one second.
     */
    private long loadSceneTime = 0;

    private double progressRatio;
    private boolean tutorialDone;


    private void oepnFirstGame() {
        change_game("avatar_city_yy", true);
    }

    /**
     * Runs after a game is hidden. It reopens the default game only when the hidden game was a
     * different one, isHasGame reports the default missing, and this is the first app open.
     */
    private void checkNeedOpenMainGame(final String gameid) {
        if (!gameid.equals("avatar_city_yy")) {
            if (!isHasGame("avatar_city_yy")) {
                if (GameUtils.AllData.isFirstOpenApp()) {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler is created inside runOnUiThread, so it binds to the main
                            // looper. The 200 ms delay lets the hide finish before the new game
                            // starts.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    change_game("avatar_city_yy", true);
                                }
                            }, 200L);
                        }
                    });
                }
            }
        }
    }


    /**
     * Adds a full-screen FrameLayout on top of the content view to watch for touches. Because
     * onTouch returns false, the layer does not consume the gesture: touches fall through to the
     * views beneath, and only the down event of each gesture refreshes touchTime.
     */
    private void initTouchLayer() {
        ViewGroup parent = findViewById(android.R.id.content);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout touchLayout = new FrameLayout(this);
        touchLayout.setLayoutParams(params);

        parent.addView(touchLayout);
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchTime = System.currentTimeMillis();
                return false;
            }
        });
    }

    /**
     * CURRENT_GAME_ID is updated even when the switch is rejected. The mapped id must be non-null
     * and differ from m_cur_gameid; otherwise only a warning is logged and nothing is shown or
     * started.
     */
    public void change_game(String game_id, boolean isFromClick) {
        Log.i(TAG, "change_game: 456456465465454654 " + game_id);
        GameUtils.AllData.CURRENT_GAME_ID = game_id;
        String relGame_id = GameUtils.AllData.trueGameId(game_id);
        if (relGame_id != null && !relGame_id.equals(m_cur_gameid)) {
            Log.i(TAG, "change_game: 7777777777 " + relGame_id);
            findViewById(R.id.vHQvLehR_loading).setVisibility(View.VISIBLE);
            StartGame(relGame_id, isFromClick);
            GameUtils.BigData.onOpenGame(relGame_id);
        } else {
            Log.w(TAG, "change_game error game_id");
        }

    }

    /**
     * The first tick runs immediately and later ticks run every 1000 ms on the Timer's own thread,
     * so update runs off the UI thread. dayUseSec therefore counts roughly one unit per second of
     * use.
     */
    protected void openTimer() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                AppActivity.this.update();
                GameUtils.AllData.dayUseSec++;
            }
        };
        timer.schedule(task, 0, 1000);
    }


    public void update() {
        long now = System.currentTimeMillis();
        if (isRunning) {
            // Example: a touch at 0 ms followed by a tick at 25,001 ms passes the 25,000 ms check.
            // touchTime is reset whether or not the ad conditions hold, so the next idle check
            // waits another 25 seconds.
            if (now - touchTime > 25000) {
                touchTime = now;
                if (GameUtils.Operations.isShowAds() && GameUtils.AllData.isCommonApp()) {
                    isNoTouchAd = true;
                    AdManager.showInterstitialAd(AppActivity.this);
                }
            }
        }

        // Singular is started here only if MyApplication.onCreate did not already start it. The
        // flag then stops any further attempts.
        if (isRunning && !MyApplication.IS_SINGULAR_INITED) {
            Log.d("jsw", "initSingular   0: ");
            // A dc_sdelay of 0 or less starts Singular at once. Otherwise new users wait until
            // dayUseSec reaches the delay, and other users start at once. Example: with a delay of
            // 60, a new user starts at the first tick where dayUseSec is 60 or more.
            if (GameUtils.AllData.getServerConfig("dc_sdelay") <= 0) {
                MyApplication.initSingular();
                Singular.onActivityResumed();
            } else {
                if (GameUtils.AllData.isNewUserWithTime()) {
                    if (GameUtils.AllData.dayUseSec - GameUtils.AllData.getServerConfig("dc_sdelay") >= 0) {
                        MyApplication.initSingular();
                        Singular.onActivityResumed();
                    }
                } else {
                    MyApplication.initSingular();
                    Singular.onActivityResumed();
                }
            }

        }
    }


    /**
     * Turns the start timestamp from gameSceneLoading into a duration. Example: a load starting at
     * 10,000 ms and finishing at 13,000 ms stores 3,000 + 1,000 = 4,000 ms.
     */
    public void OnGameChacngeScene(String name) {
        touchTime = System.currentTimeMillis();
        loadSceneTime = touchTime - loadSceneTime + 1000;
        isCCGameLoading = false;
        checkShowAds();
    }

    /**
     * Shows the banner whenever ads are on for a common app. The interstitial also needs no scene
     * load in progress and more than 30 s since resume, not counting load time. Example: resume at
     * 0, load offset 4,000, now 35,000 gives 31,000, so the ad shows and the offset is cleared,
     * which means it is subtracted only once.
     */
    public void checkShowAds() {

        if (GameUtils.Operations.isShowAds() && GameUtils.AllData.isCommonApp()) {
            long now = System.currentTimeMillis();
            if (!isCCGameLoading && (now - onResumeTime - loadSceneTime > 30000)) {
                isNoTouchAd = false;
                AdManager.showInterstitialAd(AppActivity.this);
                if (loadSceneTime != 0) {
                    loadSceneTime = 0;
                }
            }
            if (GameUtils.AllData.isCommonApp()) {
                AdManager.showBannerAd(AppActivity.this);
            }
        }
    }

    /**
     * Stamps the load start and blocks interstitials until OnGameChacngeScene runs.
     */
    public void gameSceneLoading() {
        loadSceneTime = System.currentTimeMillis();
        isCCGameLoading = true;
    }

    public void onShow(String gameid) {
        checkShowAds();
    }

    /**
     * Queries the network type only while the state is unknown. Later calls return the value kept
     * by onNetConnected and onNetDisconnected.
     */
    public boolean isNetConnected() {
        if (netConnected == -1) {
            GameUtils.NetworkType type = GameUtils.NetworkUtil.getNetworkType(AppActivity.this);
            if (type == GameUtils.NetworkType.NETWORK_NO) {
                netConnected = 0;
            } else {
                netConnected = 1;
            }
        }
        return netConnected == 1;
    }

    @Override
    public void onNetDisconnected() {
        netConnected = 0;
    }

    @Override
    public void onNetConnected(GameUtils.NetworkType networkType) {
        netConnected = 1;
    }

    /**
     * Waits for the login callback, then shows the drawer on the main layout. Login errors are
     * ignored, so on error no drawer appears.
     */
    private void initDrawer() {
        GameUtils.Net.loginCallback(new GameUtils.Net.HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                UI.ShowDrawerMatrixApp(AppActivity.this, findViewById(R.id.main));
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public EgretGLSurfaceView onCreateView() {
        final EgretGLSurfaceView glSurfaceView = new EgretGLSurfaceView(this);
        // Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These three calls run before super.onCreate, ahead of the superclass's own setup.
        SFclass.init(this, "data.zip", 0, false);
        delaytoload.startup(true);
        t.r(this);

        super.onCreate(savedInstanceState);
        app = this;

        // When the activity is not the task root it stops right after the superclass setup, so it
        // builds no layout, starts no timer and opens no game.
        if (!this.isTaskRoot()) {
            return;
        }

        AdManager.registerLostOrderHandler(new AdManager.CommonHandler<String>() {
            @Override
            public void callbak(String key) {
                // The key is parsed as JSON carrying orderid and token, and the pay result is
                // requested again with those two values.
                JSONObject json = (JSONObject) JSON.parse(key);
                GameUtils.Net.requstPayResult(json.getString("orderid"), json.getString("token"));
            }
        });

        AdManager.initSDK(this);
        // The splash ad is shown only when ads are on.
        if(GameUtils.Operations.isShowAds()){
            AdManager.showSplashAd();
        }
        setContentView(R.layout.activity_main);

        FrameLayout egretGlLayout = findViewById(R.id.QEMuRpzZ_game);
        initFrameLayout(egretGlLayout);

        // The spinner turns 0 to 360 degrees every 1.5 s without end. The linear interpolator
        // keeps the speed even across each turn.
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.c_load_image), "rotation", 0f, 360f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();

        GameUtils.GameInterface.init(this);

        // Hidden until a game reaches 100% and isSubGame is true.
        this.findViewById(R.id.IkQyC_close).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.IkQyC_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the close for the requested game, closes it, then sets CURRENT_GAME_ID
                // back to m_cur_gameid so the two ids match again.
                AppActivity.this.findViewById(R.id.IkQyC_close).setVisibility(View.INVISIBLE);
                GameUtils.BigData.onCloseGame(GameUtils.AllData.CURRENT_GAME_ID);
                CloseGame(true);
                GameUtils.AllData.CURRENT_GAME_ID = m_cur_gameid;
            }
        });

        initTouchLayer();

        Log.i(TAG, "onCreate: 000000000000000000000 avatar_city_yy");

        // Games are stored under the app's private files directory in a games folder.
        naenativeSetAbsolutePathuVf(getApplicationContext().getFilesDir().getPath() + "/games");
        HmRnativeSetBasePackNameDQZ("qrWKOYD.jet");

        Log.i(TAG, "onCreate: 1111111111111111111111");
        GameUtils.Net.androidLogin(null);

        // Adds 5 to dayUseSec to cover this delay. The isDestroyed check keeps a finished activity
        // from starting a timer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GameUtils.AllData.dayUseSec += 5;
                if (!isDestroyed()) openTimer();
            }
        }, 5 * 1000);

        oepnFirstGame();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting both clocks here makes the idle gap and the 30-second interstitial gap start
        // over after every resume.
        isRunning = true;
        touchTime = System.currentTimeMillis();
        onResumeTime = touchTime;
        AdManager.onResume();
        GameUtils.Net.onResume();

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the idle ad and the deferred Singular start while the activity is in the
        // background.
        isRunning = false;
        GameUtils.onPause();
        AdManager.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        AdManager.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * 捕捉返回键
     */
    @Override
    public void onBackPressed() {
        // 与上次点击返回键时刻作差
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            // 大于2000ms则认为是误操作，使用Toast进行提示
            // 并记录下本次点击“返回键”的时刻，以便下次进行判断

            if (!isFinishing()) {
                Toast.makeText(getApplicationContext(), "quit?", Toast.LENGTH_SHORT).show();
            }

            // Example: presses at 0 ms and 1,500 ms exit the app. Presses at 0 ms and 2,500 ms
            // only show the toast again and restart the window.
            exitTime = System.currentTimeMillis();
        } else {
            // 小于2000ms则认为是用户确实希望退出程序
            this.finishAndRemoveTask();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    public void fvt_close_game_end_callback_ADY(String game_id) {
        super.fvt_close_game_end_callback_ADY(game_id);
        Log.i(TAG, "fvt_close_game_end_callback_ADY: 44444444444444444444444444");
    }

    @Override
    public void JCu_hide_game_end_callback_MHG(final String gameId) {
        super.JCu_hide_game_end_callback_MHG(gameId);
        // An empty id skips the network pause and the default-game check.
        if (!TextUtils.isEmpty(gameId)) {
            GameUtils.Net.onPause(gameId);
            checkNeedOpenMainGame(gameId);
        }
        Log.i(TAG, "fvt_close_game_end_callback_ADY: 555555555555555555555555555");
    }

    @Override
    public void GIk_new_game_pro_callback_fps(final int value, final String cur_gameid) {
        super.GIk_new_game_pro_callback_fps(value, cur_gameid);
        Log.i(TAG, "onCreate: 3333333333333333333333333");

        // The callback may arrive off the UI thread, so view changes are posted to the main
        // thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay stays visible for any value below 100, and the bar shows the raw
                // value.
                AppActivity.this.findViewById(R.id.vHQvLehR_loading).setVisibility(value >= 100 ? View.INVISIBLE : View.VISIBLE);

                ((ProgressBar) AppActivity.this.findViewById(R.id.progress_bar)).setProgress(value);
                if (value >= 100) {
                    if (firstShowGame) {
                        firstShowGame = false;
                        if (GameUtils.Operations.isShowAppraise() && !isShowAppraiseEnd) {
                            isShowAppraiseEnd = true;
                            AdManager.GoogleplayAppraise(AppActivity.this);
                        }
                    }

                    // Runs again each time a game reaches 100.
                    GameUtils.GameInterface.initCocosGameScneChangeCallBack();
                    findViewById(R.id.IkQyC_close).setVisibility(GameUtils.AllData.isSubGame() ? View.VISIBLE : View.INVISIBLE);
                    onShow(cur_gameid);

                    // Both vertical constraints on the banner are cleared first so only one anchor
                    // is left. A dc_banner_pos of 1 pins the banner to the top; any other value
                    // pins it to the bottom.
                    ConstraintLayout constraintLayout = findViewById(R.id.main);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(constraintLayout);
                    constraintSet.clear(R.id.banner, ConstraintSet.TOP);
                    constraintSet.clear(R.id.banner, ConstraintSet.BOTTOM);

                    if (GameUtils.AllData.getServerConfig("dc_banner_pos") == 1) {
                        constraintSet.connect(R.id.banner, ConstraintSet.TOP, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.TOP);
                    } else {
                        constraintSet.connect(R.id.banner, ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM);
                    }
                    constraintSet.applyTo(constraintLayout);

                    // Runs on every completed load, so the drawer is requested again each time.
                    initDrawer();
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the ad SDK can handle its own requests.
        AdManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This and the members below return fixed values or do nothing, and they read and write no
     * instance or static state.
     */
    protected static String testLabel() {
        return "mytestFunc";
    }

    public static long baseDelay() {
        return 1L;
    }

    public static boolean isDebugBuild() {
        return false;
    }

    private long stepMillis() {
        return 1L;
    }

    private long tickMillis() {
        return 1L;
    }

    protected static int minLevel() {
        return 1;
    }

    public static void clearCachedState() {}

    protected static int defaultPage() {
        return 1;
    }

    private boolean hasPendingTask() {
        return false;
    }

    private String debugTag() {
        return "mytestFunc";
    }

    private int retryLimit() {
        return 1;
    }

    public static int startLevel() {
        return 1;
    }

    public static String sampleText() {
        return "mytestFunc";
    }

    protected static long idleMillis() {
        return 1L;
    }

    private void refreshHints() {}

    private boolean isTutorialShown() {
        return false;
    }

    private long lastSyncTime() {
        return 1L;
    }

    private int pageSize() {
        return 1;
    }

    public static boolean isSoundOn() {
        return false;
    }

    public static int levelCount() {
        return 1;
    }

    protected static long cacheMillis() {
        return 1L;
    }

    protected static long fadeMillis() {
        return 1L;
    }

    private int slotCount() {
        return 1;
    }

    protected static void clearHints() {}

    private long sessionMillis() {
        return 1L;
    }

    protected static long splashMillis() {
        return 1L;
    }

    protected int tabIndex() {
        return 1;
    }

    public void playClickSound() {}

    protected boolean isMemoryTight() {
        return false;
    }

    public long totalPlayMillis() {
        return 1L;
    }

    protected long bannerMillis() {
        return 1L;
    }

    protected void updateHints() {}

    public boolean isVipUser() {
        return false;
    }

    protected void saveHints() {}

    protected long rewardMillis() {
        return 1L;
    }

    public String shareText() {
        return "mytestFunc";
    }

    public void showLoadingView(JSONObject object) {}

    protected boolean isMusicOn() {
        return false;
    }

    public boolean isNightMode() {
        return false;
    }
}
