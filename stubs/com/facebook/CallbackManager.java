// Stand-in for the Facebook SDK (sign-in, Graph "me", app events): the service is not rebuilt here.
// It hands the sign-in answer that came back through onActivityResult to the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Public for LoginManager.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (data != null && data.hasExtra(LoginManager.EXTRA_ERROR)) {
            loginCallback.onError(new FacebookException(data.getStringExtra(LoginManager.EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(LoginManager.EXTRA_TOKEN)) {
            loginCallback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(LoginManager.EXTRA_TOKEN),
                    data.getStringExtra(LoginManager.EXTRA_USER_ID), data.getStringExtra(LoginManager.EXTRA_NAME))));
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
