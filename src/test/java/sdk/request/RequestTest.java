/*
 * Tests request signing, stored login data and how server refusals reach a request callback.
 * Signing is checked against a fixed digest under a temporary client key. Login data is saved,
 * read back as auth header and uid, then cleared. Refusals are provoked with a missing token, a
 * taken account name and a wrong key.
 */
package sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.pay.handlers.AccountLogin;
import app.pay.handlers.SdkConfig;

import com.ixvomex.ad.GameTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sdk.facade.SdkMain;

public class RequestTest extends GameTestBase {
    /**
     * The application context is enough, since these tests never launch the game and use only the
     * server from GameTestBase.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signIsMd5OfSortedPairsAndClientKey() {
        String key = SdkConfig.clientKey;
        // A fixed key makes the expected digest constant; the real key is put back afterwards.
        SdkConfig.clientKey = "K";
        TreeMap<String, String> params = new TreeMap<>();
        params.put("b", "2");
        // A null value and an existing sign entry are included so the fixed digest also covers how
        // getSign treats them.
        params.put("c", null);
        params.put("a", "1");
        params.put("sign", "ignored");
        assertEquals("036eb165f427d74f3ee7dae9cce78b61", RequestParams.getSign(params));
        SdkConfig.clientKey = key;
    }

    @Test
    public void userDataIsKeptForAuthAndClearedAlone() throws Exception {
        // A google_web_id set beforehand must survive clearUserInfo, showing that only login
        // fields are cleared.
        context.getSharedPreferences("user_info", 0).edit().putString("google_web_id", "w").apply();
        SdkMain.saveUserInfo(context, new JSONObject().put("token_type", "Bearer").put("access_token", "t1").put("uid", "9"));
        // The header is token_type, a space and access_token; once both are cleared, only " "
        // remains.
        assertEquals("Bearer t1", AccountLogin.getAuthHeader(context));
        assertEquals("9", SdkMain.getUid(context));
        SdkMain.clearUserInfo(context);
        assertNull(SdkMain.getUid(context));
        assertEquals(" ", AccountLogin.getAuthHeader(context));
        assertEquals("w", context.getSharedPreferences("user_info", 0).getString("google_web_id", null));
    }

    @Test
    public void serverRefusalsReachOnMessage() {
        final List<String> messages = new ArrayList<>();
        // Records "success" or the refusal message for each reply, so the list shows the outcomes
        // in order.
        BaseRequest callback = new BaseRequest(context, false) {
            @Override
            public void onSuccess(JSONObject response) {
                messages.add("success");
            }

            @Override
            public void onMessage(String message) {
                messages.add(message);
            }
        };
        // The auth flag is true but no one is logged in, so the server answers unauthorized.
        SdkMain.sendRequest("api/home/create-role", true, new RequestParams(), callback);
        waitFor("missing token", () -> messages.size() == 1);
        SdkMain.registerUser("player1", "secret1", callback);
        waitFor("registered", () -> messages.size() == 2);
        SdkMain.registerUser("player1", "secret2", callback);
        waitFor("taken name", () -> messages.size() == 3);
        String key = SdkConfig.clientKey;
        SdkConfig.clientKey = "other";
        // The key is restored right after the call, yet the server reports a sign error, so the
        // sign is computed within sendRequest.
        SdkMain.sendRequest("api/home/init", false, new RequestParams(), callback);
        SdkConfig.clientKey = key;
        waitFor("wrong sign", () -> messages.size() == 4);
        assertEquals("[unauthorized, success, account already exists, sign error]", messages.toString());
    }
}
