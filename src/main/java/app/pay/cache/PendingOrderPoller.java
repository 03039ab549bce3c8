/*
 * Sends the current user's cached orders for verification again about once a minute, and removes
 * an order once its id is placed in SdkConfig.consumedOrderId. The constructor stores the context,
 * opens the database with a verify callback and posts the first poll after 100 ms. Each poll
 * queues the next one before doing any work, so the loop keeps going after an early return. All
 * state is static, so a second instance replaces the shared handles and starts a second polling
 * loop.
 */
package app.pay.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.pay.handlers.SdkConfig;
import sdk.facade.SdkMain;
import sdk.request.BaseRequest;

public class PendingOrderPoller {
    public static Context appContext;
    public static BaseRequest verifyCallback;
    public static PayDbHelper dbHelper;
    public static SQLiteDatabase database;
    public static String lastPurchaseData;
    /**
     * Shared across all polls and never reset, together with lastPurchaseData.
     */
    public static int retryCount = 10;

    public PendingOrderPoller(Context context) {
        appContext = context;
        openDatabase();
        startPolling();
    }

    //清除本地缓存的对应已经发放的订单
    public static void deleteConsumedOrder() {
        try {
            String orderId = SdkConfig.consumedOrderId;
            if (TextUtils.isEmpty(orderId)) {
                return;
            }
            database.delete("order_table", "orderId = ?", new String[]{orderId});
            SdkConfig.consumedOrderId = "";
            Log.i("SqLiteDBUtils", "delete success");
        } catch (Exception e) {
            Log.e("SqLiteDBUtils", "数据删除出现问题" + e.toString());
        }
    }

    //打开SqLite数据库
    public static void openDatabase() {
        dbHelper = new PayDbHelper(appContext);
        database = dbHelper.getWritableDatabase();
        // The verify callback is created together with the database handle and reused by every
        // poll.
        verifyCallback = SdkMain.createVerifyCallback(appContext);
    }

    //每分钟重新校验当前用户本地缓存的订单
    public static void startPolling() {
        // A Handler built with no Looper argument binds to the calling thread's Looper, so polling
        // must start on a thread that has one, such as the main thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Queuing the next run first keeps the 60-second loop alive even when the code
                // below returns early or throws.
                handler.postDelayed(this, 60000);
                if (database == null) {
                    openDatabase();
                }
                String uid = SdkMain.getUid(appContext);

                // With no signed-in user this round queries nothing, but the next poll is already
                // queued.
                if (TextUtils.isEmpty(uid)) {
                    return;
                }

                Cursor cursor = null;
                try {
                    cursor = database.query("order_table", null, "uid=?", new String[]{uid}, null, null, null);
                    while (cursor.moveToNext()) {
                        String purchaseData = cursor.getString(cursor.getColumnIndex("purchaseData"));
                        String dataSignature = cursor.getString(cursor.getColumnIndex("dataSignature"));
                        String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
                        String orderAmount = cursor.getString(cursor.getColumnIndex("orderAmount"));
                        String payType = cursor.getString(cursor.getColumnIndex("payType"));
                        // Trace: the first row seen drops the count from 10 to 9 and becomes
                        // lastPurchaseData. Later, only rows with that same purchaseData lower it,
                        // while other rows are verified without lowering it. After nine more
                        // matches the count reaches 0, and from then on every poll breaks at its
                        // first row and verifies nothing.
                        if (retryCount > 0) {
                            if (retryCount == 10) {
                                retryCount -= 1;
                                lastPurchaseData = purchaseData;
                            } else {
                                if (lastPurchaseData.equals(purchaseData)) {
                                    retryCount -= 1;
                                }
                            }
                            // Cached rows are verified with an empty extra-data string, unlike the
                            // live purchase path, which sends purchase token details.
                            SdkMain.verifyPurchase(true, purchaseData, orderId, orderAmount, dataSignature, "", payType, verifyCallback);
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e("SqLiteDBUtils", "查询数据库出现问题" + e.toString());
                }
                // The cursor is closed after both the normal and the exception path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }, 100);
    }
}
