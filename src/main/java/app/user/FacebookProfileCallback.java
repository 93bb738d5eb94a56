/*
 * Turns the Facebook Graph profile into a social login. It copies the id, name, email and picture
 * URL from the returned JSON into the activity's loginInfo with login type 1, builds a provisional
 * UserInfo in LoginActivity.currentUser and saves it, then sends loginInfo to UserRepository. The
 * server's answer goes to FacebookLoginSuccessCallback, which receives this object so it can reach
 * the activity.
 */
package app.user;

import app.login.manager.UserRepository;
import app.user.model.UserInfo;

import app.util.AppUtil;

import com.ev.vision.user.LoginActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

public class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    public final LoginActivity activity;

    public FacebookProfileCallback(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse task) {
        // A null profile ends the flow here without a server login.
        if (jsonObject != null) {
            final String id = jsonObject.optString("id");
            String name = jsonObject.optString("name");
            String gender = jsonObject.optString("gender");
            String email = jsonObject.optString("email");
            // The avatar URL sits at picture.data.url in the profile JSON.
            String f_iconUrl = jsonObject.optJSONObject("picture").optJSONObject("data").optString("url");
            String locale = jsonObject.optString("locale");

            activity.loginInfo.loginType = 1;
            activity.loginInfo.socialId = id;
            activity.loginInfo.name = name;
            activity.loginInfo.avatar = f_iconUrl;
            activity.loginInfo.email = email;

            // Saved now under user_info, and overwritten with the server's user if the login
            // succeeds.
            LoginActivity.currentUser = new UserInfo();
            LoginActivity.currentUser.userId = id;
            LoginActivity.currentUser.nickname = name;
            LoginActivity.currentUser.avatar = f_iconUrl;

            AppUtil.saveObjectToPrefs(activity, LoginActivity.currentUser, "user_info");

            UserRepository.getInstance().loginWithSocial(activity.loginInfo, new FacebookLoginSuccessCallback(this));
        }
    }
}
