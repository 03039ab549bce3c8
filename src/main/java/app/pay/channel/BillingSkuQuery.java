/*
 * Looks up the Play store details for the payment's single product id as an in-app item, then
 * hands off to the launch step. On an OK response it finds the entry whose id matches and stores
 * its formatted price and details on the payment. The price is later used as the logged purchase
 * value. It then queues BillingLaunchTask through ensureConnected, while any other outcome shows a
 * toast and the purchase stops.
 */
package app.pay.channel;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import sdk.facade.SdkMain;

public class BillingSkuQuery implements Runnable {
    public final BillingPayment payment;

    public BillingSkuQuery(BillingPayment payment) {
        this.payment = payment;
    }

    @Override
    public void run() {
        List<String> products = new ArrayList<>();
        products.add(payment.productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(products).setType(BillingClient.SkuType.INAPP);
        payment.billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // A null list counts as a failure and gets the same toast as an error
                        // code.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            Log.w("GooglePay", "查询商品成功");
                            for (SkuDetails details : skuDetailsList) {
                                String productId = details.getSku();
                                String price = details.getPrice();
                                // If no returned id matches, the loop ends with no launch and no
                                // toast.
                                if (payment.productId.equals(productId)) {
                                    payment.price = price;
                                    payment.skuDetails = details;
                                    payment.ensureConnected(new BillingLaunchTask(payment));
                                }
                            }
                        } else {
                            SdkMain.showToast(payment.context, "查询商品信息出现错误 msg:" + billingResult.getDebugMessage() + "  code:" + billingResult.getResponseCode());
                        }
                    }
                });
    }
}
