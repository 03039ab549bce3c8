/*
 * Robolectric tests of the login flows, run against the test server behind GameTestBase. Most
 * tests open the login dialog through the game bridge and drive it with clicks and text. They then
 * check what reached the game through sent(...), which paths the server saw in server.requests,
 * the latest toast or alert dialog, and what ended up in SharedPreferences. Asynchronous requests
 * are awaited with waitFor, since sendRequest answers on the main thread after a background call.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.widget.EditText;

import app.login.dialog.LoginDialog;
import app.pay.cache.AccountDb;
import app.pay.handlers.NoopCallback;
import app.pay.handlers.SdkConfig;
import app.pay.handlers.SdkManager;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ixvomex.ad.GameTestBase;
import com.quarivex.QuarivexManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.facade.SdkMain;

public class LoginTest extends GameTestBase {

    private LoginDialog showLogin() {
        launchInitialized();
        activity.nativeAndroid.callFromGame("SDKLoginNative", "");
        // Idling the main looper runs the work the native call posted, so the dialog exists before
        // SdkManager.loginDialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return SdkManager.loginDialog;
    }

    private void register(String account, String password) {
        // Registers directly through SdkMain, bypassing the dialog, and waits only until the
        // server has received the register path.
        SdkMain.registerUser(account, password, new NoopCallback(activity, false));
        waitFor("register", () -> server.requests.contains("api/user/register"));
    }

    @Test
    public void accountLoginReachesGameKeepsTokenAndAccount() throws Exception {
        launchInitialized();
        logIn("player1", "secret1");
        JSONObject login = sent("onLogin").get(0);
        assertEquals(0, login.getInt("code"));
        // sendResult passes msg as text, so the login payload is parsed again to read its uid.
        String uid = new JSONObject(login.getString("msg")).getString("uid");
        assertEquals(uid, SdkMain.getUid(activity));
        assertFalse(SdkManager.loginDialog.isShowing());
        // The access token saved in "user_info" must be non-empty, and the account database must
        // map the name to its password.
        assertTrue(activity.getSharedPreferences("user_info", 0).getString("access_token", "").length() > 0);
        assertEquals("secret1", AccountDb.queryAccounts().get("player1"));
    }

    @Test
    public void logoutClearsUserAndShowsLoginAgain() {
        launchInitialized();
        logIn("player1", "secret1");
        QuarivexManager.logout(activity);
        // Logging out clears the stored uid, shows the login dialog again and reports code 0 to
        // the game.
        assertNull(SdkMain.getUid(activity));
        assertTrue(SdkManager.loginDialog.isShowing());
        assertEquals(0, sent("onLogout").get(0).optInt("code"));
    }

    @Test
    public void accountLoginRejectsEmptyFieldsAndWrongPassword() {
        LoginDialog dialog = showLogin();
        // The account is registered first, so the later failure comes from the wrong password
        // rather than an unknown account.
        register("player1", "secret1");
        click(dialog, "quarivex_select_account_ll");
        click(dialog, "quarivex_login_login_btn");
        assertEquals(string("login_account"), ShadowToast.getTextOfLatestToast());
        dialog.loginAccountInput.setText("player1");
        click(dialog, "quarivex_login_login_btn");
        assertEquals(string("login_password"), ShadowToast.getTextOfLatestToast());
        // Neither empty-field case may reach the token endpoint.
        assertFalse(server.requests.contains("api/oauth/token"));

        dialog.loginPasswordInput.setText("wrong1");
        click(dialog, "quarivex_login_login_btn");
        waitFor("onLogin", () -> !sent("onLogin").isEmpty());
        // A rejected login reports code 1 to the game and leaves the dialog open.
        assertEquals(1, sent("onLogin").get(0).optInt("code"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void savedAccountsArePrefilledAndListed() {
        launchInitialized();
        logIn("player1", "secret1");
        // After newProcess, the reopened dialog must show the last logged-in account and its
        // password.
        newProcess();
        LoginDialog dialog = showLogin();
        assertEquals("player1", dialog.loginAccountInput.getText().toString());
        assertEquals("secret1", dialog.loginPasswordInput.getText().toString());

        dialog.loginAccountInput.setText("");
        dialog.loginPasswordInput.setText("");
        click(dialog, "quarivex_select_account_ll");
        click(dialog, "quarivex_login_select_iv");
        // The account popup lists saved names; picking entry 0 fills both fields again after they
        // were cleared.
        assertEquals("player1", dialog.accountPopup.accountNames.get(0));
        dialog.accountPopup.performItemClick(0);
        assertEquals("player1", dialog.loginAccountInput.getText().toString());
        assertEquals("secret1", dialog.loginPasswordInput.getText().toString());
    }

    @Test
    public void guestIsMadeAndRegisteredOnceThenLogsIn() {
        LoginDialog dialog = showLogin();
        click(dialog, "quarivex_select_guest_ll");
        String account = dialog.guestAccountInput.getText().toString();
        String password = dialog.guestPasswordInput.getText().toString();
        // A guest gets an 8-character account and a 6-digit password with no repeated digit, such
        // as 503917.
        assertEquals(8, account.length());
        assertTrue(password.matches("[0-9]{6}"));
        assertEquals(6, password.chars().distinct().count());
        // Opening the guest page registers the generated account without any further click.
        waitFor("guest register", () -> server.requests.contains("api/user/register"));

        click(dialog, "quarivex_guest_back_btn");
        click(dialog, "quarivex_select_guest_ll");
        // Going back and reopening must show the same account, not a new one.
        assertEquals(account, dialog.guestAccountInput.getText().toString());
        click(dialog, "quarivex_guest_login_btn");
        waitFor("onLogin", () -> !sent("onLogin").isEmpty());
        assertEquals(0, sent("onLogin").get(0).optInt("code"));
        // Exactly one register request over the whole test, so the guest login reuses the account
        // registered on first opening.
        assertEquals(1, server.requests.stream().filter("api/user/register"::equals).count());
    }

    @Test
    public void registerChecksPatternsThenLogsInWithNewAccount() {
        LoginDialog dialog = showLogin();
        click(dialog, "quarivex_select_account_ll");
        click(dialog, "quarivex_login_register_btn");
        dialog.registAccountInput.setText("ab");
        dialog.registPasswordInput.setText("secret1");
        dialog.registConfirmInput.setText("secret1");
        click(dialog, "quarivex_regist_sure_btn");
        // "ab" fails the account pattern; the next attempt fails only because the confirmation
        // differs from the password.
        assertEquals(string("register_account_failed"), ShadowToast.getTextOfLatestToast());
        dialog.registAccountInput.setText("newplayer");
        dialog.registConfirmInput.setText("secret2");
        click(dialog, "quarivex_regist_sure_btn");
        assertEquals(string("register_password_failed"), ShadowToast.getTextOfLatestToast());
        // Neither rejected form may reach the server.
        assertFalse(server.requests.contains("api/user/register"));

        dialog.registConfirmInput.setText("secret1");
        click(dialog, "quarivex_regist_sure_btn");
        waitFor("onLogin", () -> !sent("onLogin").isEmpty());
        assertEquals(0, sent("onLogin").get(0).optInt("code"));
        // getUsername returns the new account name once the login after registration has finished.
        assertEquals("newplayer", SdkMain.getUsername(activity));

        click(dialog, "quarivex_regist_sure_btn");
        // Submitting the same name again makes the server answer with a failure msg, which
        // sendRequest shows as a toast.
        waitFor("taken toast", () -> "account already exists".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void facebookSignInLogsInThroughCheckAuth2User() {
        LoginDialog dialog = showLogin();
        click(dialog, "quarivex_select_fb_ll");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The Facebook sign-in screen is started for a result, which the test answers with a user
        // id, token and name.
        assertEquals(LoginManager.REQUEST_CODE, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb42").putExtra(LoginManager.EXTRA_TOKEN, "fbtoken")
                .putExtra(LoginManager.EXTRA_NAME, "Ann"));
        waitFor("onLogin", () -> !sent("onLogin").isEmpty());
        assertEquals(0, sent("onLogin").get(0).optInt("code"));
        // The successful result leads to a check-auth2-user request, code 0 on onLogin and a
        // closed dialog.
        assertTrue(server.requests.contains("api/user/check-auth2-user"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void facebookSignInErrorShowsKeyHashDialog() {
        LoginDialog dialog = showLogin();
        click(dialog, "quarivex_select_fb_ll");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "key hash"));
        AlertDialog keyHash = ShadowAlertDialog.getLatestAlertDialog();
        // An error extra in the result opens the key-hash alert instead of calling the server.
        assertEquals("复制下面参数到FB密钥散列", shadowOf(keyHash).getTitle().toString());
        assertFalse(server.requests.contains("api/user/check-auth2-user"));
    }

    @Test
    public void googleSignInNeedsWebClientIdThenLogsIn() {
        LoginDialog dialog = showLogin();
        String webClientId = SdkConfig.googleWebClientId;
        // An empty web client id must stop Google sign-in with a toast and without starting any
        // activity.
        SdkConfig.googleWebClientId = "";
        click(dialog, "quarivex_select_gg_ll");
        assertEquals("后台未配置的GoogleWebClientId", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        SdkConfig.googleWebClientId = webClientId;
        click(dialog, "quarivex_select_gg_ll");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // With the id restored, sign-in starts for a result with request code 8888 and passes the
        // configured id as the server client id.
        assertEquals(8888, request.requestCode);
        assertEquals("web-client-id", request.intent.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "g7").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gtoken")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Bo"));
        waitFor("onLogin", () -> !sent("onLogin").isEmpty());
        assertEquals(0, sent("onLogin").get(0).optInt("code"));
        // The stored username is "gg_" plus the Google id, so "g7" becomes "gg_g7".
        assertEquals("gg_g7", activity.getSharedPreferences("user_info", 0).getString("username", null));
    }

    @Test
    public void fiveTapsOnHiddenButtonShowKeyHashes() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ixvomex.ad").signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        LoginDialog dialog = showLogin();
        // Four taps must not open anything; the fifth opens the alert.
        for (int i = 0; i < 4; i++) {
            click(dialog, "quarivex_hide_bt");
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(dialog, "quarivex_hide_bt");
        AlertDialog keys = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((EditText) shadowOf(keys).getView()).getText().toString();
        byte[] sha1 = java.security.MessageDigest.getInstance("SHA-1").digest(new byte[]{1, 2, 3});
        // The alert text must contain the Base64 SHA-1 and, as a sample of the colon-separated
        // fingerprint, its first two bytes in uppercase hex.
        assertTrue(text.contains(android.util.Base64.encodeToString(sha1, android.util.Base64.NO_WRAP)));
        assertTrue(text.contains(String.format("%02X:%02X", sha1[0], sha1[1])));
        assertNotEquals("", SdkMain.getSignatureFingerprint(activity));
    }
}
