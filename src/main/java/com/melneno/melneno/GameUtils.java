/*
 * Keeps the app's state in SharedPreferences, posts JSON to the game server, logs analytics events
 * and takes scene reports from the game scripts. AllData.init must run before anything else here,
 * because set, get, save and onLogin all write through the preferences it opens. Net.androidLogin
 * posts on one background thread. Its answer comes back on the main looper: AllData.onLogin stores
 * the config and the promotion list, then the direct callback runs, then the callbacks queued by
 * loginCallback. GameInterface keeps the activity and drops scene reports from any game but the
 * one last joined. NetworkUtil turns the active network into a NetworkType for the connectivity
 * receiver.
 */
package com.melneno.melneno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melneno.melneno.model.NavigateData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's data, its talk with the game server, and the game scripts' side of the app.
 */
public class GameUtils {
    static final String TAG = "GameUtils";
    /**
     * isSubGame compares CURRENT_GAME_ID with this id. Any other value counts as a sub game,
     * including the empty default.
     */
    static final String MAIN_GAME_ID = "avatar_city_yy";

    /** Keeps what must outlive the process: the seconds of use of the day. */
    public static void onPause() {
        // Needs AllData.init to have run first, since save writes through the preferences it
        // opens.
        AllData.save();
    }

    /**
     * Kept in SharedPreferences of MyApplication's context; the server's part is filled by the
     * login answer.
     */
    public static class AllData {
        /**
         * Starts empty, so isSubGame is true until a game id is set. Net.onResume reports whatever
         * value it holds.
         */
        public static String CURRENT_GAME_ID = "";
        /** Seconds of use today; AppActivity's timer counts them. */
        public static int dayUseSec = 0;
        /** A user stays new for a day after the first open. */
        static final long NEW_USER_MILLIS = 24 * 60 * 60 * 1000L;

        /**
         * Null until init, so every read or write before init fails.
         */
        private static SharedPreferences preferences;
        /**
         * True for the whole life of the process in which first_open_time was first stored, even
         * after the store.
         */
        private static boolean firstOpen;
        private static long firstOpenTime;
        private static String useDay;
        /**
         * Starts as an empty object, so getServerConfig returns 0 for every key until init or a
         * login fills it.
         */
        private static JSONObject serverConfig = new JSONObject();
        /**
         * Null until a list was stored or a login gave one. getRandomAppNavigateList passes that
         * null on to its callers.
         */
        private static List<NavigateData> navigateList;
        /**
         * Shared by the shuffle and the interstitial pick.
         */
        private static final Random random = new Random();

        public static void init() {
            preferences = MyApplication.getContext().getSharedPreferences("game_data", Context.MODE_PRIVATE);
            // A stored 0 and a missing key both mean the app was never opened before.
            firstOpenTime = preferences.getLong("first_open_time", 0);
            firstOpen = firstOpenTime == 0;
            if (firstOpen) {
                firstOpenTime = System.currentTimeMillis();
                // apply writes in the background; firstOpenTime already holds the value in memory
                // for isNewUserWithTime.
                preferences.edit().putLong("first_open_time", firstOpenTime).apply();
            }
            // useDay is fixed here. save keeps filing the seconds under this day for as long as
            // the process runs.
            useDay = today();
            // The stored seconds count only if they were saved under today's date; a saved day
            // that differs from today starts the count at 0.
            dayUseSec = useDay.equals(preferences.getString("use_day", "")) ? preferences.getInt("day_use_sec", 0) : 0;
            // The "{}" default makes a fresh install parse to an empty object, never null.
            serverConfig = JSON.parseObject(preferences.getString("server_config", "{}"));
            String list = preferences.getString("navigate_list", null);
            // Restores the last login's list, so the drawer and house ads have data before this
            // launch's login answers.
            navigateList = list == null ? null : JSON.parseArray(list, NavigateData.class);
        }

        private static String today() {
            // Gives the date in the device's time zone as yyyy-MM-dd. Locale.ROOT keeps the digits
            // ASCII, so the string compares equal across locales.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        }

        static void save() {
            // Stores the day together with its seconds, so the next init can tell whether the
            // count is still today's.
            preferences.edit().putString("use_day", useDay).putInt("day_use_sec", dayUseSec).apply();
        }

        public static void set(String key, String value) {
            // Writes into the same file as this class's own keys ("uuid", "first_open_time" and so
            // on), so a caller's key can overwrite them.
            preferences.edit().putString(key, value).apply();
        }

        static String get(String key) {
            // Null when the key was never set.
            return preferences.getString(key, null);
        }

        /** Filled by the login answer: the config ints and the cross-promotion list. */
        static void onLogin(JSONObject data) {
            // fastjson returns null for a missing key, and the lines below handle both nulls.
            JSONObject config = data.getJSONObject("config");
            JSONArray navigate = data.getJSONArray("navigate");
            // With no config every flag reads 0: ads show, no review and the default banner
            // position.
            serverConfig = config == null ? new JSONObject() : config;
            navigateList = navigate == null ? null : navigate.toJavaList(NavigateData.class);
            // Persisting both lets the next init restore them before that launch's login has
            // answered.
            preferences.edit().putString("server_config", serverConfig.toJSONString())
                    .putString("navigate_list", navigate == null ? null : navigate.toJSONString()).apply();
        }

        public static boolean isFirstOpenApp() {
            return firstOpen;
        }

        public static boolean isNewUserWithTime() {
            // Example: first opened at 10:00, a user stays new until 10:00 the next day,
            // 86,400,000 ms later.
            return System.currentTimeMillis() - firstOpenTime < NEW_USER_MILLIS;
        }

        /** An int of the server's config, 0 when it has none. */
        public static int getServerConfig(String key) {
            // getIntValue gives 0 for a missing key, so an absent flag counts as off.
            return serverConfig.getIntValue(key);
        }

        /** Not an app that the server marks as under the store's review. */
        public static boolean isCommonApp() {
            return getServerConfig("dc_review") == 0;
        }

        public static String trueGameId(String game_id) {
            // Maps null and "" to null and leaves any other id unchanged.
            return TextUtils.isEmpty(game_id) ? null : game_id;
        }

        public static boolean isSubGame() {
            return !MAIN_GAME_ID.equals(CURRENT_GAME_ID);
        }

        /** The server's cross-promotion list in random order, null before it came. */
        public static List<NavigateData> getRandomAppNavigateList() {
            if (navigateList == null) return null;
            // Shuffles a copy, so the stored order is kept and each call returns a new list.
            List<NavigateData> list = new ArrayList<>(navigateList);
            Collections.shuffle(list, random);
            return list;
        }

        /** An app of the list that has a banner for the house interstitial, null when none has. */
        public static NavigateData getInterstitialAdNavigateData() {
            // Keeps only entries with a non-empty banner_cover_url.
            List<NavigateData> withBanner = new ArrayList<>();
            if (navigateList != null) {
                for (NavigateData data : navigateList) {
                    if (!TextUtils.isEmpty(data.getBanner_cover_url())) withBanner.add(data);
                }
            }
            // The isEmpty check keeps nextInt from getting 0. Each app with a banner is equally
            // likely.
            return withBanner.isEmpty() ? null : withBanner.get(random.nextInt(withBanner.size()));
        }
    }

    public static class Operations {
        /** Ads show unless the server turns them off. */
        public static boolean isShowAds() {
            return AllData.getServerConfig("dc_no_ads") == 0;
        }

        /** The review is asked for until GoogleplayAppraise has run it once. */
        public static boolean isShowAppraise() {
            // Only the exact stored string "over" stops it; a missing key or any other value keeps
            // the review asked for.
            return !"over".equals(AllData.get("Appraise_end"));
        }
    }

    /** Analytics events. */
    public static class BigData {
        public static void onAdShow(MaxAd ad) {
            // The format label is what tests filter on, for example "BANNER", "INTER", "NATIVE" or
            // "REWARDED".
            logEvent("ad_show", "format", ad.getFormat().getLabel());
        }

        public static void onOpenGame(String game_id) {
            logEvent("open_game", "game_id", game_id);
        }

        public static void onCloseGame(String game_id) {
            logEvent("close_game", "game_id", game_id);
        }

        private static void logEvent(String event, String key, String value) {
            // Every event carries exactly one string parameter.
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            FirebaseAnalytics.getInstance(MyApplication.getContext()).logEvent(event, bundle);
        }
    }

    /**
     * The game server: JSON posted to the address in R.string.game_server_url, off the main
     * thread; answers ({"code":0,...}) come back on the main thread.
     */
    public static class Net {
        /**
         * post calls exactly one of these methods, on the main thread, and only when a callback
         * was passed.
         */
        public interface HttpResponseCall {
            void onResponse(Object response);

            void onError(Exception e);
        }

        /**
         * One thread, so requests go out one at a time in the order they were posted.
         */
        private static final ExecutorService executor = Executors.newSingleThreadExecutor();
        private static final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Callbacks waiting for the first successful login.
         */
        private static final List<HttpResponseCall> loginCalls = new ArrayList<>();
        /**
         * Null until a login succeeds; after that it holds the latest login's data.
         */
        private static JSONObject loginData;

        /** Logs in, fills AllData from the answer, then runs call and every loginCallback. */
        public static void androidLogin(final HttpResponseCall call) {
            JSONObject body = new JSONObject();
            body.put("package", MyApplication.getContext().getPackageName());
            body.put("uuid", deviceId());
            // Tells the server whether this process is the one that first stored first_open_time.
            body.put("first_open", AllData.isFirstOpenApp());
            post("login", body, new HttpResponseCall() {
                @Override
                public void onResponse(Object response) {
                    // Set before any callback runs, so a callback that calls loginCallback is
                    // answered at once instead of being queued again.
                    loginData = ((JSONObject) response).getJSONObject("data");
                    // The config and the list are stored before any callback runs, so callbacks
                    // can read them through AllData.
                    AllData.onLogin(loginData);
                    if (call != null) call.onResponse(loginData);
                    // The queue is copied and then cleared, so each queued callback runs once and
                    // a later login finds the queue empty.
                    List<HttpResponseCall> calls = new ArrayList<>(loginCalls);
                    loginCalls.clear();
                    for (HttpResponseCall c : calls) c.onResponse(loginData);
                }

                @Override
                public void onError(Exception e) {
                    // Queued callers are not told of the failure. They stay queued for the next
                    // successful login.
                    if (call != null) call.onError(e);
                }
            });
        }

        /** Runs call once the login is done: at once when it is. */
        public static void loginCallback(HttpResponseCall call) {
            // Once a login has succeeded, the callback runs at once on the caller's thread; before
            // that it waits in the queue for androidLogin's answer.
            if (loginData != null) {
                call.onResponse(loginData);
            } else {
                loginCalls.add(call);
            }
        }

        /** Asks the server to check an order; once it has, the purchase is consumed. */
        public static void requstPayResult(String orderid, String token) {
            JSONObject body = new JSONObject();
            body.put("orderid", orderid);
            body.put("token", token);
            // The consume step runs only when the server answers with code 0. A failure does
            // nothing here, beyond the log line in post.
            post("pay_result", body, new HttpResponseCall() {
                @Override
                public void onResponse(Object response) {
                    AdManager.notificationLostOrderCheckOver();
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }

        public static void add_navigate_click(int navigate_id, int type, int back_info) {
            JSONObject body = new JSONObject();
            body.put("navigate_id", navigate_id);
            body.put("type", type);
            body.put("back_info", back_info);
            // No callback is passed, so a failed report is only logged.
            post("navigate_click", body, null);
        }

        public static void onResume() {
            // Reports the game id currently stored in AllData, together with today's seconds.
            reportPlay("resume", AllData.CURRENT_GAME_ID);
        }

        public static void onPause(String game_id) {
            reportPlay("pause", game_id);
        }

        private static void reportPlay(String event, String game_id) {
            JSONObject body = new JSONObject();
            body.put("event", event);
            body.put("game_id", game_id);
            // The seconds go out as they are held in memory at the time of the call.
            body.put("day_use_sec", AllData.dayUseSec);
            post("play", body, null);
        }

        private static String deviceId() {
            // The id is made on first use and then reused, so it stays the same across launches
            // until the preferences are cleared.
            String id = AllData.get("uuid");
            if (id == null) {
                id = UUID.randomUUID().toString();
                AllData.set("uuid", id);
            }
            return id;
        }

        private static void post(final String path, final JSONObject body, final HttpResponseCall call) {
            // Each path is joined to the base address from the string resource with a "/".
            final String url = MyApplication.getContext().getString(R.string.game_server_url) + "/" + path;
            // The request runs on the single executor thread; only the callbacks are posted back
            // to the main looper.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // Each timeout is 5000 ms, one for connecting and one for each read.
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        // try-with-resources closes the request stream before the response code is
                        // read.
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
                        }
                        // Any status other than 200 becomes an IOException, and the catch below
                        // reports it through onError.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IOException(path + ": HTTP " + connection.getResponseCode());
                        }
                        ByteArrayOutputStream text = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[4096];
                            // Copies 4096-byte chunks until read stops returning a positive count.
                            for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
                        }
                        final JSONObject answer = JSON.parseObject(text.toString("UTF-8"));
                        // A missing "code" reads as 0 and counts as success; any other code
                        // becomes an error carrying the server's "msg".
                        if (answer.getIntValue("code") != 0) {
                            throw new IOException(path + ": " + answer.getString("msg"));
                        }
                        // Only answers with code 0 reach onResponse.
                        if (call != null) mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                call.onResponse(answer);
                            }
                        });
                    } catch (final Exception e) {
                        // Every failure lands here, from the connection through parsing and the
                        // code check, and is logged with its URL.
                        Log.w(TAG, "request failed: " + url, e);
                        if (call != null) mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                call.onError(e);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The app's side of the game scripts' bridge: the scripts call the public statics.
     */
    public static class GameInterface {
        /**
         * onSceneChanged sets this and initCocosGameScneChangeCallBack clears it; it is written
         * before the UI post, so it holds the new value at once.
         */
        public static boolean isShopScene = false;
        private static AppActivity app;
        /**
         * Only reports carrying this game id are acted on.
         */
        private static String sceneGameId;

        /** Keeps the activity for the scripts and tells it of network changes. */
        public static void init(final AppActivity activity) {
            app = activity;
            final NetStateChangeObserver observer = activity;
            // CONNECTIVITY_ACTION broadcasts reach this receiver on the main thread. Each one asks
            // NetworkUtil for the current state.
            activity.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkType type = NetworkUtil.getNetworkType(context);
                    if (type == NetworkType.NETWORK_NO) {
                        observer.onNetDisconnected();
                    } else {
                        observer.onNetConnected(type);
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        /** Joins the shown game's scene events; a newly shown game starts outside the shop. */
        public static void initCocosGameScneChangeCallBack() {
            // Needs init to have run first. The shop flag is cleared only when a different game is
            // joined; joining the same game again keeps it.
            if (!TextUtils.equals(sceneGameId, app.m_cur_gameid)) isShopScene = false;
            sceneGameId = app.m_cur_gameid;
        }

        /** A script of game_id reports that a scene starts loading. */
        public static void onSceneLoading(String game_id) {
            // Reports from a game other than the joined one are dropped.
            if (!TextUtils.equals(game_id, sceneGameId)) return;
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    app.gameSceneLoading();
                }
            });
        }

        /** A script of game_id reports that the scene name now shows. */
        public static void onSceneChanged(String game_id, final String name) {
            if (!TextUtils.equals(game_id, sceneGameId)) return;
            // The match ignores case: "ShopScene" becomes "shopscene", which contains "shop", so
            // the flag is true; "Level2" sets it false.
            isShopScene = name.toLowerCase(Locale.ROOT).contains("shop");
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    app.OnGameChacngeScene(name);
                }
            });
        }
    }

    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_MOBILE,
        NETWORK_ETHERNET,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    public interface NetStateChangeObserver {
        void onNetDisconnected();

        void onNetConnected(NetworkType networkType);
    }

    public static class NetworkUtil {
        public static NetworkType getNetworkType(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager counts as having no network.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // A network that exists but is not connected counts as none.
            if (info == null || !info.isConnected()) return NetworkType.NETWORK_NO;
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NetworkType.NETWORK_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return NetworkType.NETWORK_MOBILE;
                case ConnectivityManager.TYPE_ETHERNET:
                    return NetworkType.NETWORK_ETHERNET;
                default:
                    // Any other connection type falls into NETWORK_UNKNOWN.
                    return NetworkType.NETWORK_UNKNOWN;
            }
        }
    }
}
