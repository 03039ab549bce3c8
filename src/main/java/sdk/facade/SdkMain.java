/*
 * Static facade shared by the login and payment code. sendRequest is the single network path: it
 * copies the caller's parameters into a sorted map, adds common app and device fields the caller
 * left out, signs the map with RequestParams.getSign, posts it as a form on a new thread, and
 * hands the outcome on the main thread to exactly one of onSuccess or onMessage. registerUser,
 * verifyPurchase and preloadPay build their parameters and go through it. User data lives in the
 * "user_info" and "default_info" SharedPreferences; the remaining methods cover locale, unit
 * conversion, random strings and signing-certificate hashes.
 */
package sdk.facade;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.quarivex.QuarivexInfo;
import com.quarivex.QuarivexManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

import app.pay.cache.PendingOrderPoller;
import app.pay.handlers.AccountLogin;
import app.pay.handlers.PayHandler;
import app.pay.handlers.SdkConfig;
import app.pay.handlers.ThirdPartyPayHandler;
import sdk.request.BaseRequest;
import sdk.request.RequestParams;

/**
 * SDK的公共入口:网络请求、用户数据、支付校验和常用工具
 */
public class SdkMain {
    private static final String TAG = "SdkMain";
    /**
     * Name of the string-set entry in "user_info" that lists every key saveUserInfo wrote, so
     * clearUserInfo knows what to remove.
     */
    private static final String USER_KEYS = "saved_keys";

    public static Context context;
    public static QuarivexInfo sdkInfo;
    public static String payType;
    /**
     * Holds one SdkListener; setListener replaces any earlier one, and a null argument clears it.
     */
    public static SdkListener listener;

    public interface SdkListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onDestroy();
    }

    public static void setListener(SdkListener sdkListener) {
        listener = sdkListener;
    }

    /**
     * 在后台线程以表单POST发送请求(附公共参数与签名),应答在主线程交给回调
     */
    public static void sendRequest(final String path, final boolean auth, RequestParams params, final BaseRequest callback) {
        // Copying into a new TreeMap leaves the caller's RequestParams untouched by the common
        // fields and the sign, and keeps keys sorted for both the signature and the form body.
        final TreeMap<String, String> body = new TreeMap<String, String>(params.getStringParameter());
        // Values the caller already set win; if the parameters already carry app_id,
        // SdkConfig.getAppId() is not used.
        putIfAbsent(body, "app_id", SdkConfig.getAppId());
        putIfAbsent(body, "language", String.valueOf(SdkConfig.getSdkType()));
        putIfAbsent(body, "network", SdkConfig.getNetworkTag());
        putIfAbsent(body, "package_name", SdkConfig.getAdPackageName());
        putIfAbsent(body, "device_id", SdkConfig.getDeviceId());
        // The sign is computed last, over every other field, so a field added after this point
        // would not be covered by it.
        body.put("sign", RequestParams.getSign(body));
        // The Authorization header is read on the calling thread before the worker starts; with
        // auth false no header is sent.
        final String authHeader = auth ? AccountLogin.getAuthHeader(callback.context) : null;
        // Responses are posted to the main looper so callbacks can touch views and show toasts.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                String error;
                try {
                    StringBuilder form = new StringBuilder();
                    // The form follows the same sorted order and the same null-to-empty rule as
                    // getSign, so {a=1, b=null} is sent as a=1&b=, with each key and value
                    // URL-encoded in UTF-8.
                    for (Map.Entry<String, String> entry : body.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        String value = entry.getValue() == null ? "" : entry.getValue();
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                    }
                    // Paths passed from this class have no leading slash, so the separator has to
                    // come from serverUrl.
                    HttpURLConnection con = (HttpURLConnection) new URL(SdkConfig.serverUrl + path).openConnection();
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(15000);
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    if (authHeader != null) {
                        con.setRequestProperty("Authorization", authHeader);
                    }
                    OutputStream out = con.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    int status = con.getResponseCode();
                    // Status 400 and above is read from the error stream; if that stream is null
                    // the loop reads nothing, the empty body fails JSON parsing, and the exception
                    // text becomes the error.
                    InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? con.getInputStream() : con.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while (in != null && (len = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, len);
                    }
                    con.disconnect();
                    JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                    // Success needs both HTTP 200 and a code field of 0, and a missing code counts
                    // as -1. Otherwise the server's msg is the error, for example "account already
                    // exists", or "HTTP 500" when msg is absent.
                    if (status == HttpURLConnection.HTTP_OK && json.optInt("code", -1) == 0) {
                        answer = json;
                        error = null;
                    } else {
                        error = json.optString("msg", "HTTP " + status);
                    }
                } catch (Exception e) {
                    // Connection failures, the 15-second timeouts and non-JSON bodies all end
                    // here, leaving answer null.
                    error = e.toString();
                }
                final JSONObject result = answer;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null result means success; a failure is logged, toasted only when
                        // the callback's showMessage is true, and then passed to onMessage.
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            Log.e(TAG, path + " 请求失败:" + message);
                            if (callback.showMessage) {
                                showToast(callback.context, message);
                            }
                            callback.onMessage(message);
                        }
                    }
                });
            }
        }).start();
    }

    private static void putIfAbsent(TreeMap<String, String> body, String key, String value) {
        // containsKey also matches a key mapped to null, so such a key is kept and is later sent
        // and signed as an empty string.
        if (!body.containsKey(key)) {
            body.put(key, value);
        }
    }

    public static String getUid(Context ctx) {
        // Returns null until a uid has been saved and again after clearUserInfo.
        return ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("uid", null);
    }

    /**
     * 账号登录保存在 "default_info" 的账号,没有时取登录应答存入 "user_info" 的用户名(第三方登录)
     */
    public static String getUsername(Context ctx) {
        String account = ctx.getSharedPreferences("default_info", Context.MODE_PRIVATE).getString("username", null);
        return account != null ? account : ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("username", null);
    }

    /**
     * 将 data 的每个字段存入 "user_info",并记下字段名以便 clearUserInfo 清除
     */
    public static void saveUserInfo(Context ctx, JSONObject data) {
        SharedPreferences pref = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified, so it is copied before new keys
        // are added; keys from earlier saves stay listed.
        Set<String> keys = new HashSet<String>(pref.getStringSet(USER_KEYS, new HashSet<String>()));
        SharedPreferences.Editor editor = pref.edit();
        Iterator<String> iterator = data.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Every value is stored as a string through optString, so numbers and nested objects
            // become text.
            editor.putString(key, data.optString(key));
            keys.add(key);
        }
        editor.putStringSet(USER_KEYS, keys).apply();
    }

    public static void clearUserInfo(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Only recorded keys are removed, so entries written to "user_info" in any other way
        // survive; the key list itself is removed in the same edit.
        for (String key : pref.getStringSet(USER_KEYS, new HashSet<String>())) {
            editor.remove(key);
        }
        editor.remove(USER_KEYS).apply();
    }

    public static void saveDeviceUid(Context ctx, String uid) {
        // Kept in "default_info", which clearUserInfo does not touch.
        ctx.getSharedPreferences("default_info", Context.MODE_PRIVATE).edit().putString("devices_uid", uid).apply();
    }

    /**
     * 按 SdkConfig.sdkType 切换语言:1 简体中文,2 繁体中文,3 英文
     */
    public static void applyLocale(Context ctx) {
        Locale locale;
        switch (SdkConfig.getSdkType()) {
            case QuarivexManager.LANGAGE_SIMPLIFIED:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case QuarivexManager.LANGAGE_TRADITIONAL:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case QuarivexManager.LANGAGE_ENGLISH:
                locale = Locale.ENGLISH;
                break;
            default:
                // Any other sdk type leaves the current configuration unchanged.
                return;
        }
        Resources resources = ctx.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static int dpToPx(Context ctx, float dp) {
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String generateRandomString(int length) {
        // 36 lowercase letters and digits drawn with SecureRandom; a length of 0 or less returns
        // an empty string.
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; i++) {
            result.append(chars.charAt(random.nextInt(chars.length())));
        }
        return result.toString();
    }

    /**
     * 注册账号,服务器在 data.user 返回新用户名
     */
    public static void registerUser(String account, String password, BaseRequest callback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", account);
        params.addBodyParameter("password", password);
        // Sent with auth false, so no Authorization header is attached; on success the callback
        // receives the whole response.
        sendRequest("api/user/register", false, params, callback);
    }

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Facebook 密钥散列:签名证书 SHA-1 的 Base64
     */
    public static String getAppSignatureHash(Context ctx) {
        byte[] sha1 = signatureSha1(ctx);
        // An empty string means the certificate could not be read.
        return sha1 == null ? "" : Base64.encodeToString(sha1, Base64.NO_WRAP);
    }

    /**
     * Google SHA1 指纹:签名证书 SHA-1 的冒号分隔大写十六进制
     */
    public static String getSignatureFingerprint(Context ctx) {
        byte[] sha1 = signatureSha1(ctx);
        if (sha1 == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : sha1) {
            if (hex.length() > 0) {
                hex.append(':');
            }
            // Masking with 0xFF turns each byte into 0–255 so it prints as exactly two digits;
            // bytes 0x0A and 0xFF give "0A:FF".
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    private static byte[] signatureSha1(Context ctx) {
        try {
            android.content.pm.Signature[] signatures = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signing certificate is hashed; no certificates, or any exception
            // while reading them, yields null.
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "读取签名失败" + e);
            return null;
        }
    }

    /**
     * 支付校验结果的回调
     */
    public static BaseRequest createVerifyCallback(Context ctx) {
        return new PayHandler(ctx, false);
    }

    /**
     * 发送购买凭据校验;非轮询重试时先把订单缓存到 order_table,校验成功后删除
     */
    public static void verifyPurchase(boolean isRetry, String purchaseData, final String orderId, String amount, String signature,
                                      String ext, String type, final BaseRequest callback) {
        // uid comes from "user_info" and is null when nobody is logged in; it goes into the cached
        // row, and a null uid is sent as an empty string.
        String uid = getUid(callback.context);
        if (!isRetry) {
            // The order database is opened on first use.
            if (PendingOrderPoller.database == null) {
                PendingOrderPoller.openDatabase();
            }
            ContentValues values = new ContentValues();
            values.put("purchaseData", purchaseData);
            values.put("dataSignature", signature);
            values.put("orderId", orderId);
            values.put("orderAmount", amount);
            values.put("payType", type);
            values.put("uid", uid);
            // The row is written before the request goes out, so it survives a failed or
            // interrupted verification.
            PendingOrderPoller.database.insert("order_table", null, values);
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("order", orderId);
        params.addBodyParameter("money", amount);
        params.addBodyParameter("purchase_data", purchaseData);
        params.addBodyParameter("signature", signature);
        params.addBodyParameter("ext", ext);
        params.addBodyParameter("pay_type", type);
        // sendRequest only sees this wrapper, whose showMessage is false, so the caller's own flag
        // is never consulted and no toast appears for verification failures.
        sendRequest("api/third/verify-order", true, params, new BaseRequest(callback.context, false) {
            @Override
            public void onSuccess(JSONObject response) {
                // The verified order id is stored in SdkConfig.consumedOrderId before
                // deleteConsumedOrder runs, and the caller's onSuccess comes last.
                SdkConfig.consumedOrderId = orderId;
                PendingOrderPoller.deleteConsumedOrder();
                callback.onSuccess(response);
            }

            @Override
            public void onMessage(String message) {
                callback.onMessage(message);
            }
        });
    }

    /**
     * 创建订单,应答交给 ThirdPartyPayHandler
     */
    public static void preloadPay(boolean showMessage, Context ctx, String type, QuarivexInfo info) {
        RequestParams params = new RequestParams();
        // Writes straight into params' live map, so all of info's parameters are included; uid and
        // pay_type, added afterwards, replace any same-named entries from info.
        params.getStringParameter().putAll(info.getStringParameter());
        params.addBodyParameter("uid", getUid(ctx));
        params.addBodyParameter("pay_type", type);
        sendRequest("api/third/create-order", true, params, new ThirdPartyPayHandler(ctx, showMessage));
    }
}
