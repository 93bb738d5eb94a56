/*
 * Receives the outcome of a Facebook login for LoginActivity. On success it shows the activity's
 * loading views and passes the access token to requestFacebookProfile; cancel and error only log
 * the same failure event.
 */
package app.user;

import android.os.Bundle;
import android.view.View;

import app.util.AppUtil;

import com.ev.vision.user.LoginActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    public final LoginActivity activity;

    public FacebookLoginCallback(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onSuccess(LoginResult result) {
        // This class never hides these views again; the server-login callbacks do that.
        activity.spinLayout.setVisibility(View.VISIBLE);
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.requestFacebookProfile(result.getAccessToken());
    }

    @Override
    public void onCancel() {
        AppUtil.logAnalyticsEvent("login_facebook_fail", new Bundle());
    }

    @Override
    public void onError(FacebookException error) {
        AppUtil.logAnalyticsEvent("login_facebook_fail", new Bundle());
    }
}
