/*
 * Tests AdManager's Play Billing calls against StubStore and StubGameServer. Each test registers
 * products in StubStore before launch, arms StubStore.payNextFlow() when the next purchase flow
 * should be paid, then calls pay, subscribe or getGoodsInfo and parses the JSON string passed to
 * the callback. As the assertions show, errcode 0 means paid, -1 cancelled and 1 failed. Order
 * tokens the app keeps are read from the tokenlist key of the my_preferences preferences, and
 * review prompts are counted from EgretActivity log lines.
 */
package com.melneno.melneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.StubStore;
import com.google.firebase.analytics.FirebaseAnalytics;

import gameserver.StubGameServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Play Billing (pay, subscribe, goods info), the lost-order check at start and the review. */
public class BillingTest extends AppTestCase {

    /**
     * The same app-private store the app writes, opened by name through the Robolectric
     * application.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Null when the app never wrote a token list, "[]" once every kept token was consumed; the
     * tests tell these two apart.
     */
    private static String kept() {
        return prefs("my_preferences").getString("tokenlist", null);
    }

    /** Makes the call, waits for its answer, and checks that no second answer follows. */
    private static String answer(Consumer<AdManager.CommonHandler<String>> call) throws InterruptedException {
        // The list's add method serves as the handler, so every answer the app gives is collected
        // in order.
        List<String> answers = new ArrayList<>();
        call.accept(answers::add);
        waitFor("the answer", () -> !answers.isEmpty());
        // After the first answer, 300 ms more lets a duplicate arrive; the assertion message
        // prints all answers if more than one came.
        runFor(300);
        assertEquals(answers.toString(), 1, answers.size());
        return answers.get(0);
    }

    private static JSONObject result(Consumer<AdManager.CommonHandler<String>> call) throws InterruptedException {
        return JSON.parseObject(answer(call));
    }

    private static boolean logged(String event) {
        return FirebaseAnalytics.getLoggedEvents().stream().anyMatch(e -> e.name.equals(event));
    }

    @Test
    public void paidPayAnswersTheTokenAndKeepsItUntilTheConsumeAnswers() throws Exception {
        // 990000 micros is 0.99 USD.
        StubStore.addInAppProduct("gem", "Gems", 990000, "USD");
        launch();
        // Armed before pay so this purchase flow ends paid instead of cancelled.
        StubStore.payNextFlow();
        // A one-element array because the lambda cannot assign a local variable.
        String[] keptAtReport = new String[1];
        JSONObject paid = result(h -> AdManager.pay(activity, "gem:::o-1", a -> {
            h.callbak(a);
            // runs after the purchase report's task, before the consume answer posted by it
            new Handler(Looper.getMainLooper()).post(() -> keptAtReport[0] = kept());
        }));

        assertEquals(0, paid.getIntValue("errcode"));
        assertEquals("Pay successfully", paid.getString("msg"));
        String token = paid.getString("token");
        assertTrue(token, token.startsWith("stub-purchase-token-"));
        // At report time the list holds just order o-1 with the paid token, so the token is kept
        // before consuming; once the consume answers it is "[]".
        JSONArray atReport = JSON.parseArray(keptAtReport[0]);
        assertEquals(1, atReport.size());
        assertEquals("o-1", atReport.getJSONObject(0).getString("orderid"));
        assertEquals(token, atReport.getJSONObject(0).getString("token"));
        assertEquals("[]", kept());
        assertTrue(logged("pay_success"));
    }

    @Test
    public void unpaidPayCancelsAndAnUnknownProductFails() throws Exception {
        StubStore.addInAppProduct("gem", "Gems", 990000, "USD");
        launch();

        // No payNextFlow here, so the flow ends cancelled with errcode -1.
        JSONObject unpaid = result(h -> AdManager.pay(activity, "gem:::o-1", h));
        assertEquals(-1, unpaid.getIntValue("errcode"));
        assertEquals("Cancel", unpaid.getString("msg"));
        assertFalse(logged("pay_success"));

        // "nothing" was never registered, so pay fails with errcode 1 and logs pay_fail; no token
        // was ever stored, so the key stays null.
        assertEquals(1, result(h -> AdManager.pay(activity, "nothing:::o-2", h)).getIntValue("errcode"));
        assertTrue(logged("pay_fail"));
        assertNull(kept());
    }

    @Test
    public void payTypesOneAndFourBuyInAppOthersTheSubscription() throws Exception {
        StubStore.addInAppProduct("gem", "Gems", 990000, "USD");
        StubStore.addSubscription("vip", "VIP", "monthly", "offer-m", 4990000, "USD");
        StubStore.addSubscription("vip", "VIP", "yearly", "offer-y", 39990000, "USD");
        launch();

        // Types 1 and 4 look gem up as an in-app product and reach the flow, which is cancelled
        // (-1). Type 2 looks it up as a subscription, finds none and fails (1). Type 2 then buys
        // the subscription vip.
        assertEquals(-1, result(h -> AdManager.pay(activity, "gem:::o-1", 1, h)).getIntValue("errcode"));
        assertEquals(-1, result(h -> AdManager.pay(activity, "gem:::o-4", 4, h)).getIntValue("errcode"));
        assertEquals(1, result(h -> AdManager.pay(activity, "gem:::o-2", 2, h)).getIntValue("errcode"));

        StubStore.payNextFlow();
        JSONObject paid = result(h -> AdManager.pay(activity, "vip:::o-3", 2, h));
        assertEquals(0, paid.getIntValue("errcode"));
        assertTrue(paid.getString("token").startsWith("stub-purchase-token-"));
    }

    @Test
    public void paidSubscribeBuysTheChosenBasePlan() throws Exception {
        StubStore.addSubscription("vip", "VIP", "monthly", "offer-m", 4990000, "USD");
        StubStore.addSubscription("vip", "VIP", "yearly", "offer-y", 39990000, "USD");
        launch();
        StubStore.payNextFlow();

        // vip has two base plans; "yearly" picks the second offer.
        JSONObject paid = result(h -> AdManager.subscribe(activity, "vip", "yearly", h));
        assertEquals(0, paid.getIntValue("errcode"));
        assertTrue(paid.getString("token").startsWith("stub-purchase-token-"));
    }

    @Test
    public void unpaidSubscribeCancelsAndAProductWithoutOffersFails() throws Exception {
        StubStore.addSubscription("vip", "VIP", "monthly", "offer-m", 4990000, "USD");
        // Registered with null plan and offer, so subscribing to it finds no offer and answers
        // errcode 1.
        StubStore.addSubscription("bare", "Bare", null, null, 0, "USD");
        launch();

        JSONObject unpaid = result(h -> AdManager.subscribe(activity, "vip", "monthly", h));
        assertEquals(-1, unpaid.getIntValue("errcode"));
        assertEquals("Cancel", unpaid.getString("msg"));
        assertEquals(1, result(h -> AdManager.subscribe(activity, "bare", "monthly", h)).getIntValue("errcode"));
    }

    @Test
    public void goodsInfoListsInAppPricesAndSubscriptionPlans() throws Exception {
        StubStore.addInAppProduct("gem", "Gems", 990000, "USD");
        StubStore.addSubscription("vip", "VIP", "monthly", "offer-m", 4990000, "EUR");
        launch();

        // The unknown id is dropped, leaving two entries, gem first. Its price text "USD 0.99"
        // comes from 990000 micros. The subscription entry carries its offer token as
        // skuDetailsToken and its base plan.
        JSONArray list = JSON.parseArray(answer(h -> AdManager.getGoodsInfo(new ArrayList<>(Arrays.asList("gem", "vip", "nothing")), h)));
        assertEquals(2, list.size());
        JSONObject gem = list.getJSONObject(0);
        assertEquals("gem", gem.getString("productId"));
        assertEquals("USD 0.99", gem.getString("price"));
        assertEquals("USD", gem.getString("priceCurrencyCode"));
        assertEquals(990000L, gem.getLongValue("price_amount_micros"));
        JSONObject vip = list.getJSONObject(1);
        assertEquals("vip", vip.getString("productId"));
        assertEquals("EUR", vip.getString("priceCurrencyCode"));
        assertEquals(4990000L, vip.getLongValue("price_amount_micros"));
        assertEquals("offer-m", vip.getString("skuDetailsToken"));
        assertEquals("monthly", vip.getString("basePlanId"));
    }

    @Test
    public void aTokenKeptFromAnEarlierRunIsCheckedAtStartThenConsumed() throws Exception {
        // commit() writes before returning, so the start-up check in launch sees this entry.
        prefs("my_preferences").edit().putString("tokenlist", "[{\"orderid\":\"o1\",\"token\":\"t1\"}]").commit();
        launch();

        // At start the app sends the kept order and token to the server's pay check, then consumes
        // and removes it, leaving "[]".
        waitFor("the pay check", () -> !StubGameServer.payChecks.isEmpty());
        assertEquals("o1", StubGameServer.payChecks.get(0).getString("orderid"));
        assertEquals("t1", StubGameServer.payChecks.get(0).getString("token"));
        waitFor("the consume", () -> "[]".equals(kept()));
    }

    @Test
    public void aTokenTheServerRefusesStaysKept() throws Exception {
        // An empty token makes the /pay_result call fail, logged with a throwable. The server
        // records no check and the entry stays exactly as written.
        String lost = "[{\"orderid\":\"o1\",\"token\":\"\"}]";
        prefs("my_preferences").edit().putString("tokenlist", lost).commit();
        launch();

        waitFor("the refusal", () -> ShadowLog.getLogsForTag(GameUtils.TAG).stream()
                .anyMatch(l -> l.msg.contains("/pay_result") && l.throwable != null));
        runFor(300);
        assertTrue(StubGameServer.payChecks.isEmpty());
        assertEquals(lost, kept());
    }

    private static long reviews() {
        // Each log line under EgretActivity starting with "googleplayAppraise 0" counts as one
        // review request.
        return ShadowLog.getLogsForTag("EgretActivity").stream().filter(l -> l.msg.startsWith("googleplayAppraise 0")).count();
    }

    @Test
    public void theReviewRunsOnceOnTheFirstGameShown() throws Exception {
        launchAndLogin();
        // isShowAppraise turns false once the review has run.
        waitFor("the review", () -> !GameUtils.Operations.isShowAppraise());
        assertEquals(1, reviews());

        // as if the review had not ended: a later game shown does not ask again
        prefs("game_data").edit().remove("Appraise_end").commit();
        activity.change_game("com.example.puzzle", true);
        runFor(1000);
        assertEquals("com.example.puzzle", activity.m_cur_gameid);
        assertEquals(1, reviews());
        assertTrue(GameUtils.Operations.isShowAppraise());
    }

    @Test
    public void theReviewDoesNotRunWhenItHasEnded() throws Exception {
        // Any stored value marks the review as ended; the progress bar reaching 100 shows the
        // first game fully loaded before reviews are counted.
        prefs("game_data").edit().putString("Appraise_end", "over").commit();
        launchAndLogin();
        runFor(1000);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(0, reviews());
    }
}
