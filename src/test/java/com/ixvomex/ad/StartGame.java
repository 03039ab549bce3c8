/*
 * Runs one scripted session and prints it. The script launches without the phone-state permission,
 * accepts the permission dialog, waits for init and marks the game running. It then registers a
 * new account from the login dialog and exits through both exit dialogs. After each stage,
 * printToGame prints the messages sent to the game since the last print, so the output reads as
 * one log in order.
 */
package com.ixvomex.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import app.login.dialog.LoginDialog;
import app.pay.handlers.SdkManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): launches the game under Robolectric against the server stand-in,
 * plays a first session as a player would and prints what the player and the game see.
 * Not a test: surefire runs it only when asked with -Dtest=StartGame.
 */
public class StartGame extends GameTestBase {
    /**
     * Index of the first message to the game not printed yet; it only grows.
     */
    private int printed;

    @Test
    public void run() {
        launch(false);
        System.out.println("engine loads " + activity.nativeAndroid.getUrl());
        Dialog permission = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + ((TextView) view(permission, "quarivex_dg_title")).getText() + " [tap OK]");
        click(permission, "quarivex_dg_sure_btn");
        // Same condition as launchInitialized, reached here through the permission dialog instead
        // of a granted permission.
        waitFor("init and relate key", () -> !sent("onInit").isEmpty() && SdkManager.forceLogin);
        activity.nativeAndroid.callFromGame("@onState", "{\"state\":\"running\"}");
        printToGame();

        System.out.println("game calls SDKLoginNative");
        activity.nativeAndroid.callFromGame("SDKLoginNative", "");
        LoginDialog dialog = SdkManager.loginDialog;
        System.out.println("dialog: login, select section shown: " + view(dialog, "quarivex_include_select_ic").isShown());
        System.out.println("player: Account, Register, types player1 / secret1 twice, Register");
        click(dialog, "quarivex_select_account_ll");
        // The register button switches to the register form; its sure button registers and logs
        // in, so onLogin follows with no separate login.
        click(dialog, "quarivex_login_register_btn");
        dialog.registAccountInput.setText("player1");
        dialog.registPasswordInput.setText("secret1");
        dialog.registConfirmInput.setText("secret1");
        click(dialog, "quarivex_regist_sure_btn");
        waitFor("onLogin", () -> !sent("onLogin").isEmpty());
        System.out.println("login dialog showing: " + dialog.isShowing());
        printToGame();

        System.out.println("game calls SDKExitNative; player taps OK on both dialogs");
        activity.nativeAndroid.callFromGame("SDKExitNative", "");
        // The alert confirm comes first; the looper is idled so the exit popup exists before it is
        // read.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + ((TextView) view(exit, "quarivex_dg_title")).getText());
        click(exit, "quarivex_dg_sure_btn");
        waitFor("onExit", () -> !sent("onExit").isEmpty());
        printToGame();
        // A toast is printed only when one was shown.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void printToGame() {
        java.util.List<String[]> messages = activity.nativeAndroid.getSentToGame();
        for (; printed < messages.size(); printed++) {
            String[] m = messages.get(printed);
            // callJSNativeFunc payloads are Base64 JSON and are decoded to text; other messages
            // print their second element as it is.
            String text = m[0].equals("callJSNativeFunc") ? new String(Base64.decode(m[1], 0)) : m[1];
            System.out.println("to game " + m[0] + ": " + text);
        }
    }
}
