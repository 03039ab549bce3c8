/*
 * Sets up Facebook login handling. It creates a callback manager and a login callback, keeps them
 * in static fields, and registers an SdkMain listener that passes activity results to the manager.
 * On success it requests the user's profile through the Graph API, and FacebookProfileCallback
 * finishes the sign-in. On error it shows a dialog holding the app signature hash in an editable
 * field, for copying into the Facebook key hash setting; a cancel is only logged. The host must be
 * a FacebookLoginListener, because the profile callback casts it.
 */
package app.pay.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

import sdk.facade.SdkMain;

public class FacebookLogin {
    public FacebookLogin.FacebookLoginHost host;
    public static Context appContext;
    /**
     * Static, so each new instance replaces the manager and callback for all callers.
     */
    public static CallbackManager callbackManager;
    public static FacebookCallback<LoginResult> loginCallback;

    public FacebookLogin(Context context, FacebookLogin.FacebookLoginHost host) {
        appContext = context;
        this.host = host;
        callbackManager = CallbackManager.Factory.create();
        loginCallback = new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new FacebookProfileCallback(FacebookLogin.this, loginResult));
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.w("FacebookLogin", "Cancel");
            }

            @Override
            public void onError(FacebookException e) {
                // Building the dialog from appContext needs an Activity context to show. The
                // button label is found by resource name, and if "login_permission_sure" is
                // missing the lookup returns 0 and getString throws.
                EditText editText = new EditText(appContext);
                editText.setText(SdkMain.getAppSignatureHash(appContext));
                new AlertDialog.Builder(appContext)
                        .setTitle("复制下面参数到FB密钥散列")
                        .setView(editText)
                        .setPositiveButton(appContext.getResources().getString(appContext.getResources().getIdentifier("login_permission_sure", "string", appContext.getPackageName())), new LoginDialogClickListener(FacebookLogin.this)).setCancelable(true).show();
                Log.e("FacebookLogin", "Error" + e);
            }
        };

        SdkMain.setListener(new SdkMain.SdkListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Results with null data are skipped, and all others, whatever their request code,
                // go to the callback manager.
                if (data != null) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            }

            @Override
            public void onDestroy() {

            }
        });
    }

    public static interface FacebookLoginHost {
    }
}
