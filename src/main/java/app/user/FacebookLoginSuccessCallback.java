/*
 * Finishes a Facebook login once the server answers the social login sent by
 * FacebookProfileCallback, reaching LoginActivity through that callback's activity field. On
 * success it replaces the current user with the server's UserInfo, logs analytics and the
 * logged-in user property, saves the user, hides the loading views and closes the activity. On
 * failure it logs the event and hides the views but leaves the activity open.
 */
package app.user;

import android.os.Bundle;
import android.view.View;

import app.login.manager.UserRepository;
import app.user.model.UserInfo;

import app.util.AppUtil;

import com.ev.vision.MainActivity;
import com.ev.vision.user.LoginActivity;

public class FacebookLoginSuccessCallback extends UserRepository.LoginListener {
    public final FacebookProfileCallback profileCallback;

    public FacebookLoginSuccessCallback(FacebookProfileCallback facebookProfileCallback) {
        super();
        profileCallback = facebookProfileCallback;
    }

    @Override
    public void onSuccess(int isFirstLogin, UserInfo data) {
        // The server's user replaces the provisional one built by FacebookProfileCallback and is
        // saved under the same user_info key.
        LoginActivity.currentUser = data;
        Bundle bundle = new Bundle();
        bundle.putInt("is_first", isFirstLogin);
        AppUtil.logAnalyticsEvent("login_facebook_success", bundle);
        MainActivity.analytics.setUserProperty("param_is_login", "1");
        AppUtil.saveObjectToPrefs(profileCallback.activity, LoginActivity.currentUser, "user_info");
        LoginActivity.getLoadingView(profileCallback.activity).setVisibility(View.INVISIBLE);
        LoginActivity.getSpinLayout(profileCallback.activity).setVisibility(View.GONE);
        profileCallback.activity.finish();
    }

    @Override
    public void onFailure() {
        AppUtil.logAnalyticsEvent("login_facebook_fail", new Bundle());
        LoginActivity.getLoadingView(profileCallback.activity).setVisibility(View.INVISIBLE);
        LoginActivity.getSpinLayout(profileCallback.activity).setVisibility(View.GONE);
    }
}
