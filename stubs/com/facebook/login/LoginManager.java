// Stand-in for the Facebook SDK's LoginManager (facebook-login, removed from the build): login asks
// for an activity result (request code 64206, as the SDK's); when it comes back the registered
// callback hears "cancelled" unless a test supplied an account and the result is RESULT_OK.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();
    private static JSONObject supplied;

    /** Stand-in only: the next login answers with the account whose /me profile this is (a test calls it). */
    public static void supplyAccount(JSONObject me) {
        supplied = me;
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Ignores the permissions and opens no login screen, unlike the SDK.
        activity.startActivityForResult(new Intent("com.facebook.login.LOGIN"), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            JSONObject me = supplied;
            // One supplied account answers one login only.
            supplied = null;
            if (resultCode == Activity.RESULT_OK && me != null) {
                callback.onSuccess(new LoginResult(new AccessToken(me)));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }
}
