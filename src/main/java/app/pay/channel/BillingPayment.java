/*
 * Drives one Play Billing in-app purchase from order parameters to verification. The constructor
 * reads product_id, order and money, creates the verify callback and connects. After that,
 * BillingSkuQuery looks up the product and stores its price and details here, and
 * BillingLaunchTask opens the purchase screen. Results return to onPurchasesUpdated, which queues
 * a consume for each purchase, sends it for server verification and logs a purchase event. The
 * flag, client and product fields are shared state read by those helper tasks, each run through
 * ensureConnected.
 */
package app.pay.channel;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.facade.SdkMain;
import sdk.request.BaseRequest;

public class BillingPayment implements PurchasesUpdatedListener {
    public Context context;
    public boolean connected = false;
    public BillingClient billingClient;
    public String productId;
    public String orderNo;
    public String money;
    /**
     * price is the store's formatted price text set by BillingSkuQuery, while money comes from the
     * order parameters.
     */
    public String price;
    public SkuDetails skuDetails;
    public BaseRequest verifyCallback;

    public BillingPayment(Context context, TreeMap<String, String> payParams) {
        this.context = context;
        this.productId = payParams.get("product_id");
        this.orderNo = payParams.get("order");
        this.money = payParams.get("money");
        this.verifyCallback = SdkMain.createVerifyCallback(this.context);
        // The constructor always connects a new client; by the time this callback runs the flag is
        // true, so ensureConnected starts the product query at once.
        connectBilling(new Runnable() {
            @Override
            public void run() {
                ensureConnected(new BillingSkuQuery(BillingPayment.this));
            }
        });
    }

    /**
     * Runs the step at once when connected. Otherwise it replaces the client and defers the step
     * until setup reports OK, and if setup fails the step never runs.
     */
    public final void ensureConnected(Runnable callback) {
        if (connected) {
            callback.run();
        } else {
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingConnectionListener(this, callback));
        }
    }

    /**
     * Static setter used by BillingConnectionListener; it returns the value just stored.
     */
    public static boolean setConnected(BillingPayment payment, boolean connected) {
        return payment.connected = connected;
    }

    /**
     * Unlike ensureConnected, this ignores the flag and always builds and connects a new client.
     */
    public final void connectBilling(final Runnable callback) {
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingConnectionListener(this, callback));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : list) {
                // Consuming and verifying are started separately for each purchase, and neither
                // waits for the other.
                ensureConnected(new ConsumePurchaseTask(this, purchase));
                String originalJson = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                JSONObject extJsonObject = new JSONObject();
                try {
                    extJsonObject.put("purchaseToken", purchase.getPurchaseToken());
                    extJsonObject.put("developerPayload", purchase.getDeveloperPayload());
                    extJsonObject.put("purchase", purchase.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Verification sends the order number and money from the order parameters, not
                // from the purchase, with pay type "11", the same code ThirdPartyPayHandler uses
                // for this channel.
                SdkMain.verifyPurchase(false, originalJson, orderNo, money, signature, extJsonObject.toString(), "11", verifyCallback);
                try {
                    Bundle payInfoParams = new Bundle();
                    payInfoParams.putString("fb_content", originalJson);
                    payInfoParams.putString("fb_content_id", orderNo);
                    // Keeps only digits and dots, for example "US$4.99" becomes "4.99" and then
                    // 4.99, logged in USD. Any exception, such as from an empty result, is logged
                    // so the loop goes on.
                    String valueToSum = price.replaceAll("[^0-9.]", "");
                    double parsedValue = Double.parseDouble(valueToSum);
                    AppEventsLogger.newLogger(context)
                            .logPurchase(BigDecimal.valueOf(parsedValue),
                                    Currency.getInstance("USD"),
                                    payInfoParams);
                } catch (Exception e) {
                    Log.e("GooglePay", e.toString());
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel is only logged; the buyer sees no toast.
            Log.i("GooglePay", "玩家取消支付");
        } else {
            SdkMain.showToast(context, "Google payment error:" + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
            Log.e("GooglePay", billingResult.getResponseCode() + " msg" + billingResult.getDebugMessage());
        }
    }
}
