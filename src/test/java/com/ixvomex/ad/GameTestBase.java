/*
 * Shared base for the Robolectric tests. Before each test it starts a new local SdkServer on a
 * free port with an empty temp directory as its CDN files, routes HTTP through it and resets
 * static SDK state as in a new process. Tests then call launch or launchInitialized, may call
 * logIn, and inspect results with sent, view, click and string. Every waiting helper drives the
 * main looper itself, since SDK replies are posted to it.
 */
package com.ixvomex.ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import app.login.dialog.LoginDialog;
import app.pay.cache.AccountDb;
import app.pay.cache.PendingOrderPoller;
import app.pay.handlers.DeviceInfo;
import app.pay.handlers.NoopCallback;
import app.pay.handlers.SdkConfig;
import app.pay.handlers.SdkManager;

import com.android.billingclient.api.BillingClient;
import com.quarivex.QuarivexManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sdk.facade.SdkMain;
import standin.SdkServer;

/** Starts the server stand-in and the game as a fresh process would, and plays the user's and the game's side. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected SdkServer server;
    protected File cdnDir;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        cdnDir = Files.createTempDirectory("cdn").toFile();
        // Port 0 gives a free port; the server gets the game's client key, so request signatures
        // match, and the web client id that init tests wait for.
        server = new SdkServer(0, GameConfig.clientKey, "web-client-id", 0, cdnDir).start();
        SdkConfig.serverUrl = server.url();
        // Proxying plain HTTP through the server sends requests for other hosts, such as CDN URLs,
        // to it too; PatchTest changes the port to break that path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        newProcess();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The static state a new process starts with. */
    protected void newProcess() {
        // These statics outlive an activity in the same JVM, so without the reset one test's
        // dialog, listener, databases or queued purchase would carry into the next.
        // PendingOrderPoller.retryCount goes back to 10 and SdkConfig.consumedOrderId to empty.
        SdkManager.loginDialog = null;
        SdkManager.loginEnabled = false;
        SdkManager.forceLogin = false;
        SdkManager.dialogPending = false;
        SdkMain.listener = null;
        QuarivexManager.mListener = null;
        PendingOrderPoller.database = null;
        PendingOrderPoller.retryCount = 10;
        AccountDb.database = null;
        DeviceInfo.cachedImei = null;
        SdkConfig.googleWebClientId = null;
        SdkConfig.consumedOrderId = "";
        BillingClient.setNextPurchase(null);
    }

    /** Launches the game; with the phone state granted no permission dialog comes first. */
    protected MainActivity launch(boolean grantPhoneState) {
        if (grantPhoneState) {
            // Granting READ_PHONE_STATE before setup is what skips the permission dialog on
            // launch.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Launches the game and waits for the SDK's init to reach it. */
    protected MainActivity launchInitialized() {
        launch(true);
        // Requires SdkManager.forceLogin as well as onInit, so a test starts only once both parts
        // of init have arrived.
        waitFor("init and relate key", () -> !sent("onInit").isEmpty() && SdkManager.forceLogin);
        return activity;
    }

    /** Registers an account through the SDK, then logs in with it from the login dialog as a player would. */
    protected void logIn(String account, String password) {
        // Registration goes straight through SdkMain with a callback that does nothing; the wait
        // makes sure the account exists before the login dialog is used.
        SdkMain.registerUser(account, password, new NoopCallback(activity, false));
        waitFor("register", () -> server.requests.contains("api/user/register"));
        activity.nativeAndroid.callFromGame("SDKLoginNative", "");
        shadowOf(Looper.getMainLooper()).idle();
        LoginDialog dialog = SdkManager.loginDialog;
        // Opens the account section, then types the credentials and submits them as a player
        // would.
        click(dialog, "quarivex_select_account_ll");
        dialog.loginAccountInput.setText(account);
        dialog.loginPasswordInput.setText(password);
        click(dialog, "quarivex_login_login_btn");
        waitFor("onLogin", () -> !sent("onLogin").isEmpty());
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        // Polls for up to 10 seconds: each round drains the main looper so posted callbacks run,
        // checks the condition, then sleeps 10 ms to give network threads time; on timeout the
        // test fails naming what.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The SDK results sent to the game through callJSNativeFunc with this callback name. */
    protected List<JSONObject> sent(String callback) {
        List<JSONObject> found = new ArrayList<>();
        // Only callJSNativeFunc messages carry SDK results; their second element is Base64 JSON,
        // decoded as UTF-8 and matched on its callback field. A message that fails to decode
        // aborts the test.
        for (String[] message : activity.nativeAndroid.getSentToGame()) {
            if (message[0].equals("callJSNativeFunc")) {
                try {
                    JSONObject json = new JSONObject(new String(Base64.decode(message[1], 0), "UTF-8"));
                    if (callback.equals(json.optString("callback"))) {
                        found.add(json);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return found;
    }

    protected View view(Dialog dialog, String id) {
        // Looks the id up by name in the app's own package at run time.
        return dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        // Idles the looper after the click so anything the click handler posted has run before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
