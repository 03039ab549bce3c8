/*
 * Exercises the in-game payment path end to end. The game sends a pay message carrying ORDER, and
 * the SDK checks and creates an order on the server. Then one of three things happens: a store
 * purchase is verified and reported through onPay, a refused one stays in the local order cache,
 * or a web payment dialog opens. Tests read that cache directly through
 * PendingOrderPoller.database and check the server's record of paid orders and received request
 * paths. Except for the check-order error case, every test launches with init finished and logs a
 * player in first, because payment needs both.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import app.login.dialog.WebDialog;
import app.pay.cache.PendingOrderPoller;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixvomex.ad.GameTestBase;

import java.time.Duration;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sdk.facade.SdkMain;
import sdk.request.RequestParams;

public class PayTest extends GameTestBase {
    /**
     * ORDER holds each field the pay message is read with here;
     * payMessageMissingFieldStartsNoPayment removes order_id from it to get a message that must
     * start nothing.
     */
    private static final String ORDER = "{\"order_price\":\"6\",\"order_itemid\":\"gem_6\",\"order_id\":\"cp1\","
            + "\"order_payType\":\"USD\",\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_lv\":\"3\",\"serverId\":\"1\","
            + "\"serverName\":\"S1\",\"ext\":\"x\"}";

    private int cachedOrders(String orderId) {
        // Counts cached rows for one order id with a parameterized count query; 0 means the order
        // left the cache after verification, 1 that it still waits for it.
        try (Cursor cursor = PendingOrderPoller.database.rawQuery("select count(*) from order_table where orderId = ?", new String[]{orderId})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private String payUnpaid() {
        // No store purchase is queued here, so the flow stops after order creation; the SDK keeps
        // the server's order id as the "order" body parameter, which is returned.
        activity.nativeAndroid.callFromGame("SDKPayNative", ORDER);
        waitFor("order created", () -> SdkMain.sdkInfo.getBodyParameter("order") != null);
        return SdkMain.sdkInfo.getBodyParameter("order");
    }

    @Test
    public void storePurchaseIsConsumedVerifiedAndReported() throws Exception {
        launchInitialized();
        logIn("player1", "secret1");
        // The billing client hands this purchase back for the next purchase flow, so the order is
        // paid as soon as it is created.
        BillingClient.setNextPurchase(new Purchase("{\"purchaseToken\":\"tok1\",\"productId\":\"gem_6\"}", "sig1"));
        activity.nativeAndroid.callFromGame("SDKPayNative", ORDER);
        waitFor("onPay", () -> !sent("onPay").isEmpty());
        assertEquals(0, sent("onPay").get(0).getInt("code"));
        String order = SdkMain.sdkInfo.getBodyParameter("order");
        assertTrue(server.isPaid(order));
        // A verified purchase is marked paid on the server and leaves no row behind in the cache.
        assertEquals(0, cachedOrders(order));
    }

    @Test
    public void unpaidFlowReportsNothing() {
        launchInitialized();
        logIn("player1", "secret1");
        String order = payUnpaid();
        // Draining the main looper lets any posted reply run, so an empty onPay list means nothing
        // was reported, not just nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent("onPay").isEmpty());
        assertEquals(false, server.isPaid(order));
        assertEquals(false, server.requests.contains("api/third/verify-order"));
    }

    @Test
    public void checkOrderErrorReportsPayFailed() {
        // Without a login the order check fails; code 1 reaches the game before any create-order
        // request is sent.
        launchInitialized();
        activity.nativeAndroid.callFromGame("SDKPayNative", ORDER);
        waitFor("onPay", () -> !sent("onPay").isEmpty());
        assertEquals(1, sent("onPay").get(0).optInt("code"));
        assertEquals(false, server.requests.contains("api/third/create-order"));
    }

    @Test
    public void payMessageMissingFieldStartsNoPayment() {
        launchInitialized();
        logIn("player1", "secret1");
        // Clearing sdkInfo first lets the null check prove that the message without order_id never
        // got as far as order creation.
        SdkMain.sdkInfo = null;
        activity.nativeAndroid.callFromGame("SDKPayNative", ORDER.replace("\"order_id\":\"cp1\",", ""));
        assertNull(SdkMain.sdkInfo);
    }

    @Test
    public void refusedVerificationKeepsOrderCached() {
        launchInitialized();
        logIn("player1", "secret1");
        // The server does not know order id "unknown" and refuses it; the game gets code 1 and the
        // row stays cached for later retries.
        SdkMain.verifyPurchase(false, "{}", "unknown", "6", "sig", "", "11", SdkMain.createVerifyCallback(activity));
        waitFor("onPay", () -> !sent("onPay").isEmpty());
        assertEquals(1, sent("onPay").get(0).optInt("code"));
        assertEquals(1, cachedOrders("unknown"));
    }

    @Test
    public void pollerVerifiesEachCachedOrderOfUserAgain() {
        launchInitialized();
        logIn("player1", "secret1");
        String first = payUnpaid();
        String second = payUnpaid();
        // Writes one cached row per unpaid order for the logged-in uid, with the order id as
        // purchase token, as if verification had been cut off.
        for (String order : new String[]{first, second}) {
            ContentValues row = new ContentValues();
            row.put("purchaseData", "{\"purchaseToken\":\"" + order + "\"}");
            row.put("dataSignature", "sig2");
            row.put("orderId", order);
            row.put("orderAmount", "6");
            row.put("payType", "11");
            row.put("uid", SdkMain.getUid(activity));
            PendingOrderPoller.database.insert("order_table", null, row);
        }

        // Moving the main looper clock on by 61 seconds runs the poller's delayed retry; waitFor
        // then lets the verify replies for both rows arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("both orders verified", () -> cachedOrders(first) + cachedOrders(second) == 0);
        assertEquals(0, sent("onPay").get(0).optInt("code"));
        assertTrue(server.isPaid(first) && server.isPaid(second));
    }

    @Test
    public void webPayShowsSignedUrl() {
        // payDefault 1 makes the server answer order creation with the web payment type, so a
        // WebDialog opens instead of the store flow.
        server.payDefault = 1;
        launchInitialized();
        logIn("player1", "secret1");
        activity.nativeAndroid.callFromGame("SDKPayNative", ORDER);
        waitFor("web dialog", () -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialog.url, shadowOf(dialog.webView).getLastLoadedUrl());

        // Rebuilds the query as a sorted map, removes sign and signs the rest with
        // RequestParams.getSign; equality shows the URL is signed over exactly its other
        // parameters.
        Uri url = Uri.parse(dialog.url);
        assertEquals("/api/showWeb", url.getPath());
        TreeMap<String, String> params = new TreeMap<>();
        for (String name : url.getQueryParameterNames()) {
            params.put(name, url.getQueryParameter(name));
        }
        String sign = params.remove("sign");
        assertEquals(RequestParams.getSign(params), sign);
        assertEquals("web", params.get("trade_type"));
        assertEquals(SdkMain.getUid(activity), params.get("uid"));
        assertEquals("6", params.get("money"));
    }
}
