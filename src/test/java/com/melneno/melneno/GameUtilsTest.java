/*
 * Drives GameUtils under Robolectric against StubGameServer: a login that fills the server config
 * and navigate list, a server that is down, the daily use seconds and first-open time kept in the
 * game_data preferences, the delayed Singular start, network tracking and play reports. Every
 * recorder() callback appends to the shared answers list, so a test clears the list and then waits
 * for a count. Several tests change a value, store or overwrite it in game_data, then call
 * AllData.init() to see what is reloaded.
 */
package com.melneno.melneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import gameserver.StubGameServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class GameUtilsTest extends AppTestCase {

    /**
     * Static, so it outlives each test; responses and exceptions land here in arrival order, and
     * the count tells how many callbacks ran, whether they succeeded or failed.
     */
    private static List<Object> answers = new ArrayList<>();

    /**
     * The preferences file whose keys (use_day, first_open_time, day_use_sec) the tests write or
     * read to stand for what GameUtils stored.
     */
    private static SharedPreferences preferences() {
        return MyApplication.getContext().getSharedPreferences("game_data", Context.MODE_PRIVATE);
    }

    private static GameUtils.Net.HttpResponseCall recorder() {
        return new GameUtils.Net.HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                answers.add(response);
            }

            @Override
            public void onError(Exception e) {
                answers.add(e);
            }
        };
    }

    @Test
    public void loginFillsTheConfigAndListAndRunsEveryCallback() throws Exception {
        answers.clear();
        StubGameServer.config().put("dc_banner_pos", 1);
        assertNull(GameUtils.AllData.getRandomAppNavigateList());
        // One callback waits on the login and one is passed to the login itself, so both must
        // answer before answers holds 2.
        GameUtils.Net.loginCallback(recorder());
        GameUtils.Net.androidLogin(recorder());
        waitFor("the login", () -> answers.size() == 2);

        assertEquals(1, GameUtils.AllData.getServerConfig("dc_banner_pos"));
        assertEquals(0, GameUtils.AllData.getServerConfig("no_such_key"));
        assertEquals(5, GameUtils.AllData.getRandomAppNavigateList().size());
        assertNotNull(GameUtils.AllData.getInterstitialAdNavigateData().getBanner_cover_url());
        // Once login has finished, a new callback is answered synchronously, which is why the
        // count is checked at once without waitFor.
        GameUtils.Net.loginCallback(recorder());
        assertEquals("a callback given after the login runs at once", 3, answers.size());

        GameUtils.AllData.init();
        assertEquals("the config is kept for the next start", 1, GameUtils.AllData.getServerConfig("dc_banner_pos"));
    }

    @Test
    public void aServerThatDoesNotAnswerLeavesTheAppRunning() throws Exception {
        // Stopped before launch so that the app's own start-up login fails as well.
        StubGameServer.stop();
        launch();
        answers.clear();
        GameUtils.Net.androidLogin(recorder());
        waitFor("the error", () -> answers.size() == 1);
        assertTrue(answers.get(0) instanceof Exception);
        assertNull(GameUtils.AllData.getRandomAppNavigateList());
        // Lets the app's timers and posted work run for 3 s, so the checks below see the state
        // after the failed login has settled.
        runFor(3000);
        assertFalse(activity.isFinishing());
        assertEquals("no empty drawer strip", View.INVISIBLE, activity.findViewById(R.id.matrix_parent).getVisibility());
        assertEquals("avatar_city_yy", activity.m_cur_gameid);
    }

    @Test
    public void dayUseSecondsAreKeptForTheDayAndRestartOnANewDay() {
        GameUtils.AllData.dayUseSec = 42;
        GameUtils.onPause();
        // Zeroed in memory so that 42 can come back only from what onPause stored.
        GameUtils.AllData.dayUseSec = 0;
        GameUtils.AllData.init();
        assertEquals(42, GameUtils.AllData.dayUseSec);

        // A past day in use_day makes init treat the saved seconds as another day's and start
        // again from 0.
        preferences().edit().putString("use_day", "2000-01-01").apply();
        GameUtils.AllData.init();
        assertEquals("a new day starts from 0", 0, GameUtils.AllData.dayUseSec);
    }

    @Test
    public void firstOpenAndNewUserFollowTheFirstOpenTime() {
        assertTrue(GameUtils.AllData.isFirstOpenApp());
        assertTrue(GameUtils.AllData.isNewUserWithTime());
        GameUtils.AllData.init();
        assertFalse("the second start is not the first open", GameUtils.AllData.isFirstOpenApp());

        // First open moved 1 s past the new-user window, so the user is no longer new.
        preferences().edit().putLong("first_open_time", System.currentTimeMillis() - GameUtils.AllData.NEW_USER_MILLIS - 1000).apply();
        GameUtils.AllData.init();
        assertFalse(GameUtils.AllData.isNewUserWithTime());
    }

    @Test
    public void singularStartsAfterTheDelayForANewUserAndAtOnceForAnOldOne() throws Exception {
        launchAndLogin();
        // With 10 s of use Singular stays off; raised to 30 it starts, so the delay is met at
        // exactly 30, not only after it.
        GameUtils.AllData.dayUseSec = 10;
        activity.update();
        assertFalse("a new user waits dc_sdelay (30) seconds", MyApplication.IS_SINGULAR_INITED);
        GameUtils.AllData.dayUseSec = 30;
        activity.update();
        assertTrue(MyApplication.IS_SINGULAR_INITED);

        MyApplication.IS_SINGULAR_INITED = false;
        // First open set two windows back makes the user old, so onCreate starts Singular without
        // waiting.
        preferences().edit().putLong("first_open_time", System.currentTimeMillis() - 2 * GameUtils.AllData.NEW_USER_MILLIS).apply();
        MyApplication application = (MyApplication) MyApplication.getContext();
        application.onCreate();
        assertTrue("a user who is not new gets it at the start", MyApplication.IS_SINGULAR_INITED);
    }

    @Test
    public void theActivityFollowsTheNetworkState() throws Exception {
        launch();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(activity.isNetConnected());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(GameUtils.NetworkType.NETWORK_WIFI, GameUtils.NetworkUtil.getNetworkType(activity));
        // The activity is told of the change through this broadcast; runFor gives the main looper
        // time to deliver it.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runFor(100);
        assertTrue(activity.isNetConnected());

        shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runFor(100);
        assertFalse(activity.isNetConnected());
    }

    @Test
    public void pauseAndResumeReportToTheServerAndKeepTheDay() throws Exception {
        launchAndLogin();
        activity.change_game("some_sub_game", true);
        // Switching games reports a resume and then a pause, in that order in plays.
        waitFor("the play reports", () -> StubGameServer.plays.size() >= 2);
        JSONObject resume = StubGameServer.plays.get(0);
        assertEquals("resume", resume.getString("event"));
        JSONObject pause = StubGameServer.plays.get(1);
        assertEquals("pause", pause.getString("event"));
        assertEquals("the hidden game is reported", "avatar_city_yy", pause.getString("game_id"));

        GameUtils.AllData.dayUseSec = 77;
        controller.pause();
        assertEquals(77, preferences().getInt("day_use_sec", 0));
    }
}
