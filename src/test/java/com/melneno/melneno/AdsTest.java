/*
 * Robolectric tests of the banner, interstitial, native, rewarded and app-open ads and of the
 * promotion drawer, run through AppActivity against StubGameServer and StubAdNetwork. A network ad
 * show is counted by FirebaseAnalytics "ad_show" events with that format label. A house ad is
 * found as a child of R.id.main that holds a given view id. Time is faked by moving
 * AppActivity.onResumeTime and touchTime into the past before calling the code. Launching, running
 * the looper and waiting come from AppTestCase.
 */
package com.melneno.melneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams;

import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.StubAdNetwork;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melneno.melneno.model.NavigateData;

import gameserver.StubGameServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class AdsTest extends AppTestCase {

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * The resource id the ImageView's drawable was created from, as Robolectric's shadow records
     * it.
     */
    private static int drawableRes(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** The house ads on screen: children of R.id.main holding a view with this id. */
    private List<View> shown(int id) {
        // Looks only at the direct children of R.id.main, each searched for the id.
        List<View> found = new ArrayList<>();
        ViewGroup main = view(R.id.main);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i).findViewById(id) != null) found.add(main.getChildAt(i));
        }
        return found;
    }

    private static long adShows(String format) {
        // Counts only events whose "format" parameter equals the label, for example "INTER".
        return FirebaseAnalytics.getLoggedEvents().stream()
                .filter(e -> e.name.equals("ad_show") && format.equals(e.params.getString("format"))).count();
    }

    /** Picasso delivers late: lets looper time pass until condition holds. */
    private static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 40 ms sleep plus 50 ms of looper time, so about 9 s, before the
        // assertion fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(40);
            runFor(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The shown game's script changes scene, secondsAfterResume after the resume. */
    private void sceneChange(String name, int secondsAfterResume) throws InterruptedException {
        // Example: 32 moves onResumeTime 32,000 ms back, so the code sees 32 s since the resume.
        AppActivity.onResumeTime = System.currentTimeMillis() - secondsAfterResume * 1000L;
        // Loading is reported before the change, as a script would, and both use the joined game's
        // id so they are not dropped.
        GameUtils.GameInterface.onSceneLoading(activity.m_cur_gameid);
        GameUtils.GameInterface.onSceneChanged(activity.m_cur_gameid, name);
        runFor(50);
    }

    private static JSONObject nextClick() throws InterruptedException {
        waitFor("the click", () -> !StubGameServer.clicks.isEmpty());
        // Taking from the front uses the reports in the order they came, and each assertion
        // consumes one.
        return StubGameServer.clicks.remove(0);
    }

    private static String packageOf(JSONObject click) {
        // Maps the click's navigate_id back to its package through the stored promotion list.
        return GameUtils.AllData.getRandomAppNavigateList().stream()
                .filter(d -> d.getId() == click.getIntValue("navigate_id")).findFirst().get().getPackage_name();
    }

    private void assertStoreOpened(int backInfo) throws InterruptedException {
        JSONObject click = nextClick();
        assertEquals(backInfo, click.getIntValue("back_info"));
        assertEquals(2, click.getIntValue("type"));
        // The store must open in the Play Store app with a market URI for the same app the click
        // reported.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals("market://details?id=" + packageOf(click), intent.getDataString());
    }

    /**
     * Logs in before the start, as an earlier start did: the config is then known when the first
     * game has loaded, even if the start's own login answers later.
     */
    private void launchAfterALogin() throws InterruptedException {
        GameUtils.Net.androidLogin(null);
        // A non-null list shows that the login's answer has been stored.
        waitFor("the first login", () -> GameUtils.AllData.getRandomAppNavigateList() != null);
        launchAndLogin();
    }

    private static MaxAppOpenAd appOpenAd() {
        // Reads private fields by reflection: the static appOpenManager of AdManager, then its
        // appOpenAd.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AdManager.class, "appOpenManager"), "appOpenAd");
    }

    private void assertNoBannerOrInterstitialWith(String configKey) throws Exception {
        // Set before the logins, so the flag is already in the config when the first game loads.
        StubGameServer.config().put(configKey, 1);
        launchAfterALogin();
        assertEquals(0, ((ViewGroup) view(R.id.banner)).getChildCount());

        // Tries both interstitial routes: a scene change after 32 s and 26 s without a touch.
        sceneChange("Level2", 32);
        AppActivity.touchTime = System.currentTimeMillis() - 26_000;
        activity.update();
        runFor(50);
        assertEquals(0, adShows("INTER"));
    }

    /**
     * The banner sits at the bottom and is hidden and shown by visibility only. Its close icon
     * empties it and puts the house native ad in its place.
     */
    @Test
    public void bannerShowsAtTheBottomAndItsCloseIconSwapsItForTheNativeAd() throws Exception {
        launchAndLogin();

        ViewGroup banner = view(R.id.banner);
        assertTrue(banner.getChildAt(0) instanceof MaxAdView);
        assertEquals(R.drawable.bc, drawableRes(banner.getChildAt(1)));
        assertEquals(1, adShows("BANNER"));
        LayoutParams params = (LayoutParams) banner.getLayoutParams();
        assertEquals(LayoutParams.PARENT_ID, params.bottomToBottom);
        assertEquals(LayoutParams.UNSET, params.topToTop);

        AdManager.hideBAd(activity);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        AdManager.showBAd(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.getChildAt(1).performClick();
        runFor(50);
        assertEquals(0, banner.getChildCount());
        assertEquals(1, shown(R.id.ad_native_iamge).size());
    }

    /**
     * With dc_banner_pos 1 the banner is anchored to the top. clear empties it and also marks it
     * closed.
     */
    @Test
    public void bannerPos1PutsTheBannerOnTopAndClearRemovesIt() throws Exception {
        StubGameServer.config().put("dc_banner_pos", 1);
        launchAfterALogin();

        ViewGroup banner = view(R.id.banner);
        LayoutParams params = (LayoutParams) banner.getLayoutParams();
        assertEquals(LayoutParams.PARENT_ID, params.topToTop);
        assertEquals(LayoutParams.UNSET, params.bottomToBottom);

        AdManager.clear(activity);
        waitFor("clear", () -> banner.getChildCount() == 0);
        assertFalse("the banner is closed, not only emptied", AdManager.bannerShow);
    }

    /**
     * With 61 s of use today, a scene change 32 s after the resume shows the house interstitial
     * rather than a network one, hiding the banner. Closing it removes it within 350 ms and shows
     * the banner again.
     */
    @Test
    public void sceneChangeAfter30sShowsTheHouseInterstitialUntilClosed() throws Exception {
        launchAndLogin();
        GameUtils.AllData.dayUseSec = 61;

        sceneChange("Level2", 32);
        View ad = shown(R.id.ad_interstitial_layout).get(0);
        runUntil("the interstitial's image", () -> ad.getVisibility() == View.VISIBLE);
        assertTrue(AdManager.insertShow);
        assertEquals(View.INVISIBLE, view(R.id.banner).getVisibility());
        assertEquals(0, adShows("INTER"));

        ad.findViewById(R.id.ad_insert_close).performClick();
        ad.findViewById(R.id.ad_insert_image).performClick(); // within the 300 ms of closing
        runFor(350);
        assertTrue(shown(R.id.ad_interstitial_layout).isEmpty());
        assertFalse(AdManager.insertShow);
        assertEquals(View.VISIBLE, view(R.id.banner).getVisibility());
    }

    /**
     * A scene change at 29 s shows nothing and one at 32 s shows a network interstitial. Once
     * dayUseSec is 61 the house interstitial shows, and a second change while it is up adds
     * nothing. A shop scene shows no interstitial, and leaving it shows one and reloads the
     * banner.
     */
    @Test
    public void interstitialWaits30sIsNetworkWithinAdIntTimeNoneWhileOneShowsOrInShop() throws Exception {
        launchAndLogin();
        sceneChange("Level1", 29);
        assertEquals(0, adShows("INTER"));

        sceneChange("Level2", 32);
        assertEquals(1, adShows("INTER"));
        assertFalse(AdManager.insertShow);

        GameUtils.AllData.dayUseSec = 61;
        sceneChange("Level3", 32);
        View ad = shown(R.id.ad_interstitial_layout).get(0);
        // The scene change while the house interstitial is still up must add neither a house nor a
        // network interstitial.
        sceneChange("Level4", 32);
        assertEquals(1, shown(R.id.ad_interstitial_layout).size());
        assertEquals(1, adShows("INTER"));

        ad.findViewById(R.id.ad_insert_close).performClick();
        runFor(350);
        AdManager.hideBannerAd(activity);
        // The name contains "shop", so isShopScene is true during this change.
        sceneChange("ShopScene", 32);
        assertTrue(shown(R.id.ad_interstitial_layout).isEmpty());
        assertEquals(1, adShows("INTER"));
        assertEquals(0, ((ViewGroup) view(R.id.banner)).getChildCount());

        sceneChange("Level5", 32);
        assertEquals(2, adShows("INTER"));
        assertTrue(((ViewGroup) view(R.id.banner)).getChildAt(0) instanceof MaxAdView);
    }

    /**
     * A click on the house interstitial's image reports back_info 2 and closes the ad. A click on
     * the house native ad's image reports back_info 5. Both open the store.
     */
    @Test
    public void houseAdClicksOpenTheStoreAndReportTheirBackInfo() throws Exception {
        launchAndLogin();
        GameUtils.AllData.dayUseSec = 61;
        sceneChange("Level2", 32);
        View ad = shown(R.id.ad_interstitial_layout).get(0);
        runUntil("the interstitial's image", () -> ad.getVisibility() == View.VISIBLE);
        ad.findViewById(R.id.ad_insert_image).performClick();
        assertStoreOpened(2);
        runFor(350);
        assertFalse(AdManager.insertShow);

        AdManager.hideBannerAd(activity);
        AdManager.showNativeAd(activity);
        shown(R.id.ad_native_iamge).get(0).findViewById(R.id.ad_native_iamge).performClick();
        assertStoreOpened(5);
    }

    /**
     * With no touch for 26 s, update shows a network interstitial even with dayUseSec at 61, and
     * no house interstitial.
     */
    @Test
    public void updateAfter25sWithoutATouchShowsTheNetworkInterstitial() throws Exception {
        launchAndLogin();
        GameUtils.AllData.dayUseSec = 61;

        AppActivity.touchTime = System.currentTimeMillis() - 26_000;
        activity.update();
        runFor(50);
        assertEquals(1, adShows("INTER"));
        assertTrue(shown(R.id.ad_interstitial_layout).isEmpty());
    }

    /**
     * 24 s without a touch is too soon. A touch event then resets the idle clock, which undoes the
     * faked 26 s.
     */
    @Test
    public void noIdleInterstitialWithin25sOfATouch() throws Exception {
        launchAndLogin();

        AppActivity.touchTime = System.currentTimeMillis() - 24_000;
        activity.update();
        runFor(50);
        assertEquals(0, adShows("INTER"));

        AppActivity.touchTime = System.currentTimeMillis() - 26_000;
        long t = SystemClock.uptimeMillis();
        // The touch must go through the activity's dispatchTouchEvent to move touchTime forward.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.update();
        runFor(50);
        assertEquals(0, adShows("INTER"));
    }

    /**
     * The house native ad names an app from the promotion list and loads its image. Its close
     * button removes it and clears nativeShow.
     */
    @Test
    public void showNativeAdShowsTheHouseNativeAdUntilClosed() throws Exception {
        launchAndLogin();
        AdManager.hideBannerAd(activity);

        AdManager.showNativeAd(activity);
        assertEquals(1, shown(R.id.ad_native_iamge).size());
        View ad = shown(R.id.ad_native_iamge).get(0);
        String name = ((TextView) ad.findViewById(R.id.ad_native_game_text)).getText().toString();
        assertTrue(name, GameUtils.AllData.getRandomAppNavigateList().stream().anyMatch(d -> d.getReal_name().equals(name)));
        runUntil("the native ad's image", () -> ((ImageView) ad.findViewById(R.id.ad_native_iamge)).getDrawable() != null);
        assertTrue(AdManager.nativeShow);

        ad.findViewById(R.id.ad_native_close).performClick();
        runFor(50);
        assertTrue(shown(R.id.ad_native_iamge).isEmpty());
        assertFalse(AdManager.nativeShow);
    }

    /**
     * With the server stopped there is no list, so the network native ad shows in
     * nativeAdContainer under the content view. Its last child is the close icon. Closing,
     * hideNativeAd and clear each detach the container.
     */
    @Test
    public void withoutTheListTheNativeAdIsTheNetworkOneAndHideOrClearRemovesIt() throws Exception {
        StubGameServer.stop();
        launch();
        runFor(500);
        AdManager.hideBannerAd(activity);

        AdManager.showNativeAd(activity);
        runFor(50);
        View container = AdManager.nativeAdContainer;
        assertEquals(view(android.R.id.content), container.getParent());
        MaxNativeAdView adView = (MaxNativeAdView) AdManager.nativeAdContainer.getChildAt(0);
        // The close icon is expected to be the ad view's last child.
        View close = adView.getChildAt(adView.getChildCount() - 1);
        assertEquals(R.drawable.bc, drawableRes(close));
        assertEquals(1, adShows("NATIVE"));
        close.performClick();
        assertNull(container.getParent());
        assertFalse(AdManager.nativeShow);

        AdManager.showNativeAd(activity);
        runFor(50);
        AdManager.hideNativeAd(activity);
        assertNull(AdManager.nativeAdContainer.getParent());
        assertFalse(AdManager.nativeShow);

        AdManager.showNativeAd(activity);
        runFor(50);
        View third = AdManager.nativeAdContainer;
        AdManager.clear(activity);
        waitFor("clear", () -> third.getParent() == null);
    }

    /**
     * A dialog shows while the ad loads. The callback gets 1 after the reward, and the dialog is
     * dismissed.
     */
    @Test
    public void rewardedVideoCallsBackOneAfterTheReward() throws Exception {
        launch();
        List<Integer> codes = new ArrayList<>();

        AdManager.showRewardVideoAd(activity, codes::add);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        runFor(50);
        assertEquals(List.of(1), codes);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, adShows("REWARDED"));
    }

    /**
     * When the load fails, the callback gets 0.
     */
    @Test
    public void rewardedVideoCallsBackZeroWhenNoAdLoads() throws Exception {
        launch();
        List<Integer> codes = new ArrayList<>();

        StubAdNetwork.failNextLoad();
        AdManager.showRewardVideoAd(activity, codes::add);
        runFor(50);
        assertEquals(List.of(0), codes);
    }

    /**
     * The app-open ad is ready before the launch, and the launch uses it. The armed failure makes
     * its reload fail, so it is no longer ready afterwards.
     */
    @Test
    public void appOpenAdShowsAtStart() throws Exception {
        assertTrue(appOpenAd().isReady());
        StubAdNetwork.failNextLoad(); // the reload after the show fails
        launch();
        assertFalse(appOpenAd().isReady());
    }

    @Test
    public void noAdsConfigStopsEveryAd() throws Exception {
        // The failure is armed before the run; the check after the helper tells whether any load
        // took it.
        StubAdNetwork.failNextLoad();
        assertNoBannerOrInterstitialWith("dc_no_ads");
        // still pending: no ad was loaded, and the app-open ad was not shown (it reloads after)
        assertTrue(StubAdNetwork.takeFailNextLoad());
    }

    @Test
    public void reviewConfigStopsBannerAndInterstitials() throws Exception {
        assertNoBannerOrInterstitialWith("dc_review");
    }

    /**
     * The drawer shows four icons. After 3 s it rests closed with only the tab showing: closedX =
     * -(drawer width - tab width), for example -(300 - 40) = -260. A tap on the tab slides it to x
     * 0 and shows the shade, and a click on the shade closes it again.
     */
    @Test
    public void drawerShowsFourIconsAndItsTabOpensAndClosesIt() throws Exception {
        launchAndLogin();
        ViewGroup icons = view(R.id.matrix_list);
        View tab = view(R.id.title), shade = view(R.id.matrix_layout), drawer = view(R.id.matrix_parent);
        assertEquals(4, icons.getChildCount());
        runUntil("the icons", () -> {
            for (int i = 0; i < 4; i++) if (((ImageView) icons.getChildAt(i)).getDrawable() == null) return false;
            return true;
        });

        runFor(3000);
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertEquals(View.INVISIBLE, shade.getVisibility());
        float closedX = -(drawer.getWidth() - tab.getWidth());
        assertEquals(closedX, drawer.getX(), 0);

        long t = SystemClock.uptimeMillis();
        // ACTION_UP on the tab is what opens the drawer. The test then gives the slide 700 ms.
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        runFor(700);
        assertEquals(0, drawer.getX(), 0);
        assertEquals(View.VISIBLE, shade.getVisibility());

        shade.performClick();
        runFor(700);
        assertEquals(closedX, drawer.getX(), 0);
        assertEquals(View.VISIBLE, tab.getVisibility());
    }

    /**
     * With no resolver checks, an icon opens the Play Store app. Once checkActivities is on and
     * only the https page resolves, the store intent fails and the web page opens with no package.
     * A second ShowDrawerMatrixApp keeps four icons, and a recreated activity gets its own four.
     */
    @Test
    public void drawerIconOpensTheStoreOrElseTheWebPageAndASecondCallReplacesTheIcons() throws Exception {
        launchAndLogin();
        ViewGroup icons = view(R.id.matrix_list);

        icons.getChildAt(0).performClick();
        assertStoreOpened(0);

        // With checkActivities on, Robolectric throws for an intent no activity resolves, so the
        // market intent fails and the web fallback runs.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (NavigateData d : GameUtils.AllData.getRandomAppNavigateList()) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + d.getPackage_name())), new ResolveInfo());
        }
        icons.getChildAt(1).performClick();
        JSONObject click = nextClick();
        assertEquals(0, click.getIntValue("back_info"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + packageOf(click), web.getDataString());
        assertNull(web.getPackage());

        UI.ShowDrawerMatrixApp(activity, view(R.id.main));
        assertEquals(4, icons.getChildCount());

        controller.recreate(); // the new activity gets its own drawer
        // The controller now holds a new activity, so the view lookups after this line read the
        // new layout.
        activity = controller.get();
        UI.ShowDrawerMatrixApp(activity, view(R.id.main));
        assertEquals(4, ((ViewGroup) view(R.id.matrix_list)).getChildCount());
    }
}
