// Stand-in for the Facebook SDK (sign-in, Graph "me", app events): the service is not rebuilt here.
// The "me" request answers the profile of the signed-in user, on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject me = new JSONObject().put("id", accessToken.getUserId()).put("name", accessToken.userName);
                    callback.onCompleted(me, new GraphResponse());
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse());
                }
            }
        });
    }
}
