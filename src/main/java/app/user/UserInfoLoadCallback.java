/*
 * Repository listener for user info requests. On success it replaces the static
 * LoginActivity.currentUser, saves it to preferences under user_info and finishes the edit
 * activity. On failure it shows a network error toast and keeps the activity open.
 */
package app.user;

import android.util.Log;

import androidx.annotation.NonNull;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.user.LoginActivity;
import com.ev.vision.user.UserInfoEditActivity;

import app.login.manager.UserRepository;
import app.user.model.UserInfo;

public class UserInfoLoadCallback extends UserRepository.LoginListener {
    public final UserInfoEditActivity activity;

    public UserInfoLoadCallback(@NonNull UserInfoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int errno, UserInfo user) {
        // Assigned before saving, so the static field and the stored copy come from the same
        // object.
        LoginActivity.currentUser = user;
        AppUtil.saveObjectToPrefs(activity, LoginActivity.currentUser, "user_info");
        activity.finish();
        Log.d("onDataReady", user.toString());
    }

    @Override
    public void onFailure() {
        AppUtil.showToastRes(R.string.network_error_txt_tips);
    }
}
