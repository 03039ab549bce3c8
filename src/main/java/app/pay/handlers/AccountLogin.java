/*
 * Signs a user in by password, Facebook or Google and reports the outcome through
 * QuarivexManager's callback listener. A password sign-in stores the credentials, posts them to
 * api/oauth/token and, once the token is saved, calls verifyUser, whose VerifyHandler reports
 * success. The Facebook and Google routes only start the platform sign-in. checkThirdPartyAuth
 * sends a third-party identity to api/user/check-auth2-user, and ThirdPartyAuthHandler then copies
 * the returned user and password into this object and reruns loginWithPassword. The handlers share
 * this object's fields, and notifyLoginResult ends each request-based attempt by hiding and
 * clearing loadingDialog.
 */
package app.pay.handlers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.quarivex.QuarivexManager;
import com.quarivex.QuarivexUser;

import java.util.Collections;

import org.json.JSONObject;

import app.login.dialog.Loader;
import app.login.dialog.LoginDialog;
import app.login.dialog.ManagerCallback;
import sdk.facade.SdkMain;
import app.pay.cache.AccountDb;
import app.pay.channel.FacebookLogin;
import app.pay.channel.GoogleLogin;
import sdk.request.BaseRequest;
import sdk.request.RequestParams;

public class AccountLogin {
    /**
     * True only after a type 1 sign-in passes its empty checks; the token handler then inserts the
     * credentials into account_table. The Facebook and Google routes reset it to false, so
     * server-issued credentials that follow such a start are not stored there.
     */
    public boolean rememberAccount = false;

    /**
     * Set by performLogin and overwritten by ThirdPartyAuthHandler with server-issued values;
     * loginWithPassword reads both fields when it builds its request and when it stores the
     * account.
     */
    public String username;
    public String password;
    public Context appContext;
    /**
     * Created by loginWithPassword only when null, and always anew by checkThirdPartyAuth;
     * notifyLoginResult hides it and sets it to null, so the next attempt shows a fresh one.
     */
    public Loader loadingDialog;

    /**
     * Holds the data object from the token response; VerifyHandler adds uid to it and sends its
     * text as the success result, so it must be set before verifyUser runs.
     */
    public JSONObject userData;

    /**
     * notifyLoginResult casts this to ManagerCallback on every result, so it has to be one or that
     * cast throws.
     */
    public LoginCallback loginCallback;
    
    public static interface LoginCallback {}

    public AccountLogin(Context context, LoginCallback loginCallback) {
        this.appContext = context;
        this.loginCallback = loginCallback;
    }

    /**
     * loginType 1 is password, 2 Facebook and 3 Google; any other value only records the two
     * arguments.
     */
    public void performLogin(int loginType, String sysAccount, String sysPassword) {
        this.username = sysAccount;
        this.password = sysPassword;
        if (loginType == 1) {// system sign-in
            // Empty input shows a message looked up by resource name and sends nothing; the
            // account is checked before the password.
            if (TextUtils.isEmpty(sysAccount)) {
                SdkMain.showToast(appContext, appContext.getResources()
                .getString(appContext.getResources()
                .getIdentifier("login_account", "string", appContext.getPackageName())));
            } else if (TextUtils.isEmpty(sysPassword)) {
                SdkMain.showToast(appContext, appContext.getResources()
                .getString(appContext.getResources()
                .getIdentifier("login_password", "string", appContext.getPackageName())));
            } else {
                // The credentials are written to default_info before the request is sent, so they
                // persist even when the server rejects them.
                this.rememberAccount = true;
                appContext.getSharedPreferences("default_info",
                Context.MODE_PRIVATE).edit().putString("username", username).putInt("usertype", 0).apply();
                appContext.getSharedPreferences("default_info",
                Context.MODE_PRIVATE).edit().putString("password", password).apply();
                loginWithPassword();
            }
        } else if (loginType == 2) {
            // Facebook sign-in
            this.rememberAccount = false;
            // The instance itself is not kept; the next lines use FacebookLogin's static
            // appContext, callbackManager and loginCallback, and appContext has to be an Activity
            // for the cast to succeed.
            new FacebookLogin(appContext, new FacebookLoginListener(this));
            LoginManager.getInstance().logInWithReadPermissions((Activity) FacebookLogin.appContext, Collections.singletonList("public_profile"));
            LoginManager.getInstance().registerCallback(FacebookLogin.callbackManager, FacebookLogin.loginCallback);
        } else if (loginType == 3) {
            // google sign-in
            this.rememberAccount = false;
            GoogleLogin googleLogin = new GoogleLogin(appContext, new GoogleSignInListener(this));
            // RelateKeyHandler fills this from the get-relate-key response; until that succeeds it
            // is null and only the toast below is shown.
            googleLogin.webClientId = SdkConfig.googleWebClientId;
            if (TextUtils.isEmpty(googleLogin.webClientId)) {
                SdkMain.showToast(googleLogin.context, "后台未配置的GoogleWebClientId");
            } else {
                // Requesting an ID token for the web client ID makes the sign-in result carry a
                // token issued for that client.
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestId().requestIdToken(googleLogin.webClientId).requestProfile().build();
                // The result arrives in that Activity's onActivityResult with request code 8888,
                // so googleLogin.context has to be the Activity.
                Intent signInIntent = GoogleSignIn.getClient(googleLogin.context, options).getSignInIntent();
                ((Activity) googleLogin.context).startActivityForResult(signInIntent, 8888);
            }
        }
    }

    /**
     * Sends an OAuth password grant for username and password. On success the response's data is
     * saved, its access_token is set on QuarivexUser, the account is stored if remembered, and
     * verifyUser is called; any exception or server error is reported as a failed login.
     */
    public final void loginWithPassword() {
        // Reusing an existing loader keeps the one from checkThirdPartyAuth on screen when
        // ThirdPartyAuthHandler calls in here.
        if (this.loadingDialog == null) {
            this.loadingDialog = new Loader(appContext, null);
            this.loadingDialog.showLoading();
        }

        // Recomputed on every attempt, so verifyUser, which reads SdkConfig.getDeviceId, sends the
        // current value.
        SdkConfig.deviceId = DeviceInfo.getUniqueId(appContext);
        BaseRequest sdkRequestHandler = new BaseRequest(appContext, false) {
            // 登录完成，后台返回用户登录信息，包含token令牌
            public void onSuccess(JSONObject loginResult) {
                try {
                    JSONObject data = loginResult.getJSONObject("data");
                    userData = data;
                    SdkMain.saveUserInfo(appContext, userData);

                    QuarivexUser.setToken(data.getString("access_token"));
                    // 账号密码登录时，保存账号密码
                    if (rememberAccount) {
                        // Opens the shared database lazily on first use.
                        if (AccountDb.database == null) {
                            AccountDb.openDatabase();
                        }
                        ContentValues values = new ContentValues();
                        values.put("account", username);
                        values.put("password", password);
                        // Each successful password login adds a row; nothing here checks whether
                        // the account is already present.
                        AccountDb.database.insert("account_table", null, values);
                        Log.i("SqLiteDBUtils", "insert success");
                    }
                    // Verification runs only after userData is set, because VerifyHandler adds the
                    // uid to it.
                    verifyUser(AccountLogin.this);
                } catch (Exception e) {
                    // Reached when data or access_token is missing or a storage step throws; the
                    // toast shows the login_failed resource followed by the exception text, and
                    // the raw response becomes the failure result.
                    SdkMain.showToast(appContext, appContext.getResources()
                            .getString(appContext.getResources()
                                    .getIdentifier("login_failed", "string", appContext.getPackageName())) + e.toString());
                    e.printStackTrace();
                    notifyLoginResult(AccountLogin.this, false, loginResult.toString());
                }
            }

            // 登录失败
            public void onMessage(String error) {
                // A server-side error is passed on unchanged as the failure result.
                notifyLoginResult(AccountLogin.this, false, error);
            }
        };

        RequestParams params = new RequestParams();
        params.addBodyParameter("grant_type", "password");
        params.addBodyParameter("client_id", "2");
        params.addBodyParameter("client_secret", "YOUR_CLIENT_SECRET");
        params.addBodyParameter("username", username);
        params.addBodyParameter("password", password);
        params.addBodyParameter("scope", "*");
        SdkMain.sendRequest("api/oauth/token", false, params, sdkRequestHandler);
    }

    // 三方账号登录
    public static void checkThirdPartyAuth(AccountLogin login, String openId, String accessToken, String nickName, String email, String type) {
        // Always a new Loader here; loginWithPassword, reached later through
        // ThirdPartyAuthHandler, finds it non-null and keeps it.
        login.loadingDialog = new Loader(login.appContext, null);
        login.loadingDialog.showLoading();

        // 登录
        ThirdPartyAuthHandler sdkRequestHandler = new ThirdPartyAuthHandler(login, login.appContext, false);
        RequestParams params = new RequestParams();
        params.addBodyParameter("openid", openId);
        params.addBodyParameter("access_token", accessToken);
        params.addBodyParameter("nick_name", nickName);
        params.addBodyParameter("type", type);

        SdkMain.sendRequest("api/user/check-auth2-user", false, params, sdkRequestHandler);
    }

    /**
     * Posts device details to api/user/verification; VerifyHandler finishes the login from the
     * reply.
     */
    public static void verifyUser(AccountLogin login) {
        Context context = login.appContext;

        // 记录设备信息：verification 接口
        VerifyHandler sdkRequestHandler = new VerifyHandler(login, context, false);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("sdk_type", "android");
        requestParams.addBodyParameter("driver", DeviceInfo.getDeviceModel());
        // device_id, _deviceid and _imei all carry the SdkConfig value set by loginWithPassword,
        // not a separate IMEI lookup.
        requestParams.addBodyParameter("device_id", SdkConfig.getDeviceId());
        // 渠道
        requestParams.addBodyParameter("channel", "default_default_1");

        requestParams.addBodyParameter("_deviceid", SdkConfig.getDeviceId());
        requestParams.addBodyParameter("_imei", SdkConfig.getDeviceId());
        // If the lookup throws, an empty Android ID is still sent.
        String androidId = "";
        try {
            androidId =
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestParams.addBodyParameter("_androidid", androidId);
        requestParams.addBodyParameter("_app_version", "1.0.0");
        requestParams.addBodyParameter("_ryosversion", Build.VERSION.RELEASE);
        requestParams.addBodyParameter("_lib_version", "1.0.0");
        SdkMain.sendRequest("api/user/verification", true, requestParams, sdkRequestHandler);
    }

    /**
     * Joins token_type and access_token from user_info with a space; for example, "Bearer" and
     * "abc" give "Bearer abc".
     */
    public static String getAuthHeader(Context c) {
        SharedPreferences sp = c.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return sp.getString("token_type", "") + " " + sp.getString("access_token", "");
    }

    /**
     * Success reports code 0 and dismisses the ManagerCallback's host dialog; failure reports code
     * 1 and leaves the dialog open. In both cases the loader is hidden, with any exception
     * ignored, and then cleared.
     */
    public static void notifyLoginResult(AccountLogin login, boolean success, String loginResult) {
        ManagerCallback callback = (ManagerCallback) login.loginCallback;
        if (success) {
            QuarivexManager.getCallBackListener().onLogin(0, loginResult);
            LoginDialog dialog = callback.host;
            dialog.dismiss();
        } else {
            QuarivexManager.getCallBackListener().onLogin(1, loginResult);
        }

        Loader loader = login.loadingDialog;
        if (loader != null) {
            try {
                loader.hideLoading();
            } catch (Exception e) {
            }
        }
        login.loadingDialog = null;
    }
}
