/*
 * Handles the server's answer to a Google social login started from LoginActivity. On success it
 * stores the returned UserInfo as the current user, logs the success event with the first-login
 * flag, sets the logged-in user property, saves the user under user_info, hides the loading views
 * and closes the activity. On failure it shows a network error toast, hides the views and logs the
 * failure, leaving the activity open.
 */
package app.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.login.manager.UserRepository;
import app.user.model.UserInfo;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.user.LoginActivity;

public class GoogleLoginCallback extends UserRepository.LoginListener {
    public final LoginActivity activity;

    public GoogleLoginCallback(LoginActivity loginActivity) {
        super();
        activity = loginActivity;
    }

    @Override
    public void onSuccess(int isFirstLogin, UserInfo data) {
        LoginActivity.currentUser = data;
        Bundle bundle = new Bundle();
        bundle.putInt("is_first", isFirstLogin);
        AppUtil.logAnalyticsEvent("login_google_success", bundle);
        MainActivity.analytics.setUserProperty("param_is_login", "1");
        AppUtil.saveObjectToPrefs(activity, LoginActivity.currentUser, "user_info");
        LoginActivity.getSpinLayout(activity).setVisibility(View.GONE);
        LoginActivity.getLoadingView(activity).setVisibility(View.INVISIBLE);
        activity.finish();
        Log.d("onDataReady", data.toString());
    }

    @Override
    public void onFailure() {
        // Unlike the Facebook path, a failure here also tells the user with a toast.
        AppUtil.showToastRes(R.string.network_error_txt_tips);
        LoginActivity.getSpinLayout(activity).setVisibility(View.GONE);
        LoginActivity.getLoadingView(activity).setVisibility(View.INVISIBLE);
        AppUtil.logAnalyticsEvent("login_google_fail", new Bundle());
        Log.d("onDataFail", "22");
    }
}
