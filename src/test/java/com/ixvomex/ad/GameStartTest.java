/*
 * Covers the game's lifecycle around the SDK: first launch with the phone-state permission dialog
 * and init, init failure, login asked for before init, role updates, and the exit paths. Those
 * exit paths are the back key, the game's own exit call, stopping and destroying the activity.
 * Each test launches through GameTestBase and drives dialogs by clicking views found by resource
 * name. It then checks what reached the game with sent() and which paths the server received. In
 * these tests a stop followed by destroy or by an exit leads to two logout requests.
 */
package com.ixvomex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import app.pay.cache.PendingOrderPoller;
import app.pay.handlers.SdkConfig;
import app.pay.handlers.SdkManager;

import com.facebook.login.LoginManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class GameStartTest extends GameTestBase {

    @Test
    public void firstLaunchShowsGameAsksPermissionThenInits() throws Exception {
        // launch(false) leaves READ_PHONE_STATE ungranted, so the permission dialog is the latest
        // dialog once setup returns.
        launch(false);
        assertTrue(activity.nativeAndroid.getUrl().startsWith("http://cdn.game.example/publish/gbcq/index.html"));
        // Until the game reports it is running, the engine's root layout is the activity's frame
        // layout, holding one child.
        assertSame(activity.nativeAndroid.getRootFrameLayout(), activity.frameLayout);
        assertEquals(1, activity.frameLayout.getChildCount());
        assertNotNull(PendingOrderPoller.database);
        assertNotNull(activity.getSharedPreferences("default_info", 0).getString("devices_uid", null));
        // Robolectric's device has Wi-Fi hardware but is on mobile data only.
        assertTrue(SdkConfig.networkTag.startsWith("mobile_"));

        Dialog permission = ShadowDialog.getLatestDialog();
        assertEquals(string("login_permission_msg"), ((TextView) view(permission, "quarivex_dg_title")).getText().toString());
        click(permission, "quarivex_dg_sure_btn");
        waitFor("onInit", () -> !sent("onInit").isEmpty());
        assertEquals(0, sent("onInit").get(0).getInt("code"));
        // onInit can reach the game before SdkConfig.googleWebClientId is set, so that value gets
        // its own wait.
        waitFor("relate key", () -> "web-client-id".equals(SdkConfig.googleWebClientId));
        // Only one init request is sent, so answering the permission dialog does not start init a
        // second time.
        assertEquals(1, server.requests.stream().filter("api/home/init"::equals).count());

        // A running state from the game removes that child from the frame layout.
        activity.nativeAndroid.callFromGame("@onState", "{\"state\":\"running\"}");
        assertEquals(0, activity.frameLayout.getChildCount());
    }

    @Test
    public void cancelledPermissionStillInitsAndIsAskedOnce() {
        launch(false);
        Dialog permission = ShadowDialog.getLatestDialog();
        click(permission, "quarivex_dg_cancel_btn");
        waitFor("onInit", () -> !sent("onInit").isEmpty());

        // Ends the activity, clears dialogs and resets static state as a new process would, while
        // shared preferences remain. The second launch therefore shows no dialog: the earlier
        // cancel is remembered.
        controller.pause().stop().destroy();
        ShadowDialog.reset();
        newProcess();
        launch(false);
        assertNull(ShadowDialog.getLatestDialog());
        waitFor("onInit", () -> !sent("onInit").isEmpty());
    }

    @Test
    public void initErrorReachesGame() throws Exception {
        // With the server down the init request fails; the game gets code 1 and login stays
        // disabled.
        server.stop();
        launch(true);
        waitFor("onInit", () -> !sent("onInit").isEmpty());
        assertEquals(1, sent("onInit").get(0).getInt("code"));
        assertFalse(SdkManager.loginEnabled);
    }

    @Test
    public void loginCalledBeforeInitShowsOnceInitIsDone() {
        launch(false);
        // Login asked for before init is held: no dialog exists until OK on the permission dialog
        // lets init finish, after which it appears.
        activity.nativeAndroid.callFromGame("SDKLoginNative", "");
        assertNull(SdkManager.loginDialog);
        click(ShadowDialog.getLatestDialog(), "quarivex_dg_sure_btn");
        waitFor("login dialog", () -> SdkManager.loginDialog != null && SdkManager.loginDialog.isShowing());
        assertTrue(view(SdkManager.loginDialog, "quarivex_include_select_ic").isShown());
    }

    @Test
    public void roleUpdateSendsOnlySetFields() {
        launchInitialized();
        logIn("player1", "secret1");
        // The key "role_leve" is sent as it stands; with it the create-role request carries no
        // role_level, while role_serverid arrives as server_id.
        activity.nativeAndroid.callFromGame("SDKLevelUpdate",
                "{\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_leve\":\"0\",\"role_serverid\":\"7\"}");
        waitFor("create-role", () -> !server.roles.isEmpty());
        Map<String, String> role = server.roles.get(0);
        assertEquals("r1", role.get("role_id"));
        assertEquals("Hero", role.get("role_name"));
        assertEquals("7", role.get("server_id"));
        // The uid sent with the role is the one the login stored in user_info preferences.
        assertEquals(activity.getSharedPreferences("user_info", 0).getString("uid", null), role.get("uid"));
        assertFalse(role.containsKey("role_level"));
    }

    private void pressBack() {
        // Calls the activity's onKeyDown directly, as a press of the back key would.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyConfirmsThenExitPopupLogsOutAndExits() throws Exception {
        launchInitialized();
        logIn("player1", "secret1");
        pressBack();
        // Back first shows an alert to confirm; its OK button opens the exit popup.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(string("quarivex_exit_msg"), ((TextView) view(popup, "quarivex_dg_title")).getText().toString());
        // Cancel on the exit popup only closes it, so the later SDKExitNative call can still run
        // the full exit.
        click(popup, "quarivex_dg_cancel_btn");
        assertFalse(popup.isShowing());

        activity.nativeAndroid.callFromGame("SDKExitNative", "");
        confirmExit();
        assertTrue(server.requests.contains("api/user/logout"));
    }

    /** OK on the exit confirm, then OK on the exit popup: the game must get onExit(0) and the process end. */
    private void confirmExit() {
        // Both dialogs must be answered with OK; the looper is idled between them so the popup
        // exists before it is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), "quarivex_dg_sure_btn");
        waitFor("onExit", () -> !sent("onExit").isEmpty());
        assertEquals(0, sent("onExit").get(0).optInt("code"));
        // ShadowProcess records the kill of the test's own pid, so the exit can be checked without
        // ending the JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void facebookPlayerExits() {
        launchInitialized();
        activity.nativeAndroid.callFromGame("SDKLoginNative", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The Facebook option starts the login activity for a result; feeding back user id, token
        // and name completes the login without reaching Facebook.
        click(SdkManager.loginDialog, "quarivex_select_fb_ll");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "100077").putExtra(LoginManager.EXTRA_TOKEN, "fbtoken")
                .putExtra(LoginManager.EXTRA_NAME, "Ivo"));
        waitFor("onLogin", () -> !sent("onLogin").isEmpty());
        pressBack();
        confirmExit();
        assertTrue(server.requests.contains("api/user/logout"));
    }

    @Test
    public void playerExitsAfterGameWasInBackground() {
        launchInitialized();
        logIn("player1", "secret1");
        // Stopping logs out once; after restart and resume, the exit logs out again, giving the
        // count of two checked below.
        controller.pause().stop();
        waitFor("logout on stop", () -> server.requests.contains("api/user/logout"));
        controller.restart().start().resume();
        pressBack();
        confirmExit();
        assertEquals(2, server.requests.stream().filter("api/user/logout"::equals).count());
    }

    @Test
    public void stopLogsOutAndDestroyExits() {
        launchInitialized();
        logIn("player1", "secret1");
        controller.pause().stop();
        waitFor("logout", () -> server.requests.contains("api/user/logout"));
        // Stopping alone logs out but tells the game nothing about exit.
        assertTrue(sent("onExit").isEmpty());
        controller.destroy();
        waitFor("second logout", () -> server.requests.stream().filter("api/user/logout"::equals).count() == 2);
    }
}
