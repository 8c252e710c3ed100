/*
 * Base for app-level Robolectric tests. Before each test it starts StubGameServer on the port of
 * the app's configured game server URL, so the app's first requests find a listener. A test then
 * builds AppActivity with launch() or launchAndLogin() and moves time with runFor() and waitFor().
 * Afterwards it stops the server and resets every static the app and the stubs keep, because these
 * outlive a test within one sandbox.
 */
package com.melneno.melneno;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.StubStore;
import com.applovin.sdk.StubAdNetwork;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvivik.lib.EgretHelper;
import com.norvivik.lib.engine.ShadowEgretActivity;
import com.norvivik.lib.engine.ShadowEgretHelper;
import com.norvivik.lib.engine.ShadowEgretRenderer;
import com.squareup.picasso.PicassoProvider;

import gameserver.StubGameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app as a device would run it: the stand-in game server on, AppActivity launched by
 * launch(). Statics of the app and the stand-ins live on between tests in one Robolectric
 * sandbox, so each test puts them back as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Set by launch() so subclasses can pause and resume the lifecycle; stays null in a test that
     * never launches.
     */
    protected ActivityController<AppActivity> controller;
    /**
     * Null until launch(), which is why resetStatics checks it before touching the timer.
     */
    protected AppActivity activity;

    @Before
    public void startServer() throws Exception {
        // The port is read from the game_server_url resource, so the app's own URL reaches the
        // stub unchanged; URI.getPort gives -1 when that URL names no port.
        StubGameServer.start(URI.create(MyApplication.getContext().getString(R.string.game_server_url)).getPort());
    }

    protected AppActivity launch() {
        // PicassoProvider is registered under the app's authority before the activity is built, so
        // Picasso is ready by the time setup runs.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.melneno.melneno.com.squareup.picasso");
        // setup() drives the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Lets ms of looper time pass, with the app's threads (HTTP, GL) getting real time too. */
    protected static void runFor(long ms) throws InterruptedException {
        // Each pass moves the looper clock 50 ms, so ms is rounded up to a multiple of 50:
        // runFor(300) makes 6 passes and runFor(0) none. The 5 ms real sleep per pass lets HTTP
        // and GL threads progress meanwhile.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper, without moving its clock, until condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 500 tries with a 10 ms sleep, so the wait gives up after roughly five seconds of
        // wall time plus the work done; the condition is tested after each idle, never before the
        // first.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Launches the app and waits for the first game and the login. */
    protected AppActivity launchAndLogin() throws InterruptedException {
        launch();
        // Both must hold: the server has recorded a login and the app has loaded its navigate
        // list.
        waitFor("the login", () -> !StubGameServer.logins.isEmpty() && GameUtils.AllData.getRandomAppNavigateList() != null);
        // The extra 500 ms lets work posted after the login settle before the test goes on.
        runFor(500);
        return activity;
    }

    @After
    public void resetStatics() {
        // Stopped first so the port is free for the next test's startServer.
        StubGameServer.stop();
        // The activity's timer is cancelled, or its thread would keep firing into the next test.
        if (activity != null && activity.timer != null) activity.timer.cancel();
        ShadowEgretActivity.reset();
        ShadowEgretHelper.reset();
        ShadowEgretRenderer.reset();
        StubAdNetwork.reset();
        StubStore.reset();
        FirebaseAnalytics.getLoggedEvents().clear();
        EgretHelper.getOnActivityResultListeners().clear();
        // Private singletons are nulled by reflection so the next getter builds them from scratch.
        ReflectionHelpers.setStaticField(AdManager.GooglePay.class, "_instance", null);
        AdManager.insertShow = false;
        AdManager.bannerShow = false;
        AdManager.nativeShow = false;
        AdManager.nativeAdContainer = null;
        AdManager.beforShowInsertAdTime = -1;
        AdManager.orderlostHandler = null;
        ReflectionHelpers.setStaticField(AdManager.class, "maxAdView", null);
        ReflectionHelpers.setStaticField(AdManager.class, "maxRewardedAd", null);
        UI.customDrawer = null;
        AppActivity.netConnected = -1;
        MyApplication.IS_SINGULAR_INITED = false;
        GameUtils.AllData.CURRENT_GAME_ID = "";
        GameUtils.GameInterface.isShopScene = false;
        ReflectionHelpers.setStaticField(GameUtils.Net.class, "loginData", null);
        // loginCalls is emptied in place rather than replaced, since only its contents are reset.
        ReflectionHelpers.<java.util.List<?>>getStaticField(GameUtils.Net.class, "loginCalls").clear();
        ReflectionHelpers.setStaticField(LocalStorageHelper.class, "_instance", null);
    }
}
