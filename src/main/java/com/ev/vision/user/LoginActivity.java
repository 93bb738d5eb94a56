/*
 * Runs the sign-in screen with a terms link, a Facebook button and a Google button. A Facebook tap
 * starts a read-permission login and registers FacebookLoginCallback, and a Google tap launches
 * the sign-in intent under request code 1920. onActivityResult first passes every result to the
 * Facebook callback manager, then turns a Google account into the static currentUser and
 * loginInfo, saves the user to preferences and calls UserRepository.loginWithSocial. On API 26,
 * translucent or floating windows have their fixed orientation cleared by reflection, and later
 * orientation requests are ignored. Button and terms labels are read from resources built with the
 * LanguageManager locale.
 */
package com.ev.vision.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import app.user.FacebookLoginCallback;
import app.user.FacebookProfileCallback;
import app.user.GoogleLoginCallback;
import app.login.manager.UserRepository;
import app.user.model.SocialLoginInfo;
import app.user.model.UserInfo;
import app.net.LanguageManager;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.widget.AvenirTextView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Static so other screens, such as UserInfoEditActivity, can read the signed-in user; the
     * Google path fills it here.
     */
    public static UserInfo currentUser;
    public View spinLayout;
    public SpinKitView loadingView;
    public View bottomLayout;
    public View facebookLayout;
    public View googleLayout;
    public CallbackManager callbackManager;

    public AvenirTextView termText;
    public AvenirTextView googleText;
    public AvenirTextView facebookText;

    public GoogleSignInClient googleClient;
    /**
     * Request body for the social login, filled by the Google path with loginType 2, the account
     * id, name, email and photo.
     */
    public SocialLoginInfo loginInfo = new SocialLoginInfo();

    // Accessors used by the login callbacks
    public static View getSpinLayout(LoginActivity activity) {
        return activity.spinLayout;
    }

    public static SpinKitView getLoadingView(LoginActivity activity) {
        return activity.loadingView;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Reads the platform's internal Window styleable array and calls the hidden static
     * ActivityInfo.isTranslucentOrFloating with this activity's styled attributes, both by
     * reflection. Any failure is logged and gives false.
     */
    public final boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Sets the screen orientation in the activity's private ActivityInfo to unspecified by
     * reflection; failures are only logged.
     */
    private void fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate because on API 26 the platform's onCreate rejects a
        // fixed orientation for translucent or floating activities.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog);
        facebookLayout = findViewById(R.id.login_facebook_layout);
        googleLayout = findViewById(R.id.login_google_layout);
        loadingView = findViewById(R.id.video_loading_spin);
        bottomLayout = findViewById(R.id.login_bottom_layout);
        spinLayout = findViewById(R.id.spin_layout);

        termText = findViewById(R.id.term_tv);
        googleText = findViewById(R.id.google_tv);
        facebookText = findViewById(R.id.facebook_tv);

        bottomLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        googleLayout.setOnClickListener(this);

        // Builds sign-in options from the default set with the e-mail added. The client is
        // created from these options.
        GoogleSignInOptions defaultOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(defaultOptions);
        builder.requestEmail();
        GoogleSignInOptions signInOptions = builder.build();

        // googleClient must exist before the Google button is tapped, since onClick takes its
        // sign-in intent.
        googleClient = GoogleSignIn.getClient(this, signInOptions);

        // The Facebook callback manager must exist before any result reaches onActivityResult.
        updateTerms();
        // The Facebook callback manager must exist before any result reaches onActivityResult.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onClick(View v) {
        int req;
        switch (v.getId()) {
            case R.id.login_bottom_layout:
                AppUtil.openUrl(this, "https://www.terms.example/home/website/mobile_terms_of_service");
                break;
            case R.id.login_facebook_layout:
                List<String> permissions = Arrays.asList("email", "public_profile");
                LoginManager.getInstance().logInWithReadPermissions(this, permissions);
                FacebookLoginCallback loginCallback = new FacebookLoginCallback(this);
                LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
                break;
            case R.id.login_google_layout:
                Intent signInIntent = googleClient.getSignInIntent();
                req = 1920;
                startActivityForResult(signInIntent, req);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook results are routed first, to the callback registered for this request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1920:
                // The spinner is shown before the result is read. A failed sign-in makes getResult
                // throw ApiException, which shows the network error toast and hides the spinner
                // again.
                Task<GoogleSignInAccount> returnData = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    spinLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                    GoogleSignInAccount account = returnData.getResult(com.google.android.gms.common.api.ApiException.class);
                    String name;
                    String token;
                    Uri photoUrl;
                    String serverAuthCode = "";
                    String email;
                    String userId = "";
                    // A null account skips the rest, so no user is stored and no server login
                    // starts.
                    if (account != null) {
                        name = account.getDisplayName();
                        token = account.getIdToken();
                        serverAuthCode = account.getServerAuthCode();
                        email = account.getEmail();
                        userId = account.getId();
                        photoUrl = account.getPhotoUrl();
                        currentUser = new UserInfo();
                        currentUser.userId = userId;
                        currentUser.nickname = name;
                        if (photoUrl != null) {
                            currentUser.avatar = photoUrl.toString();
                            loginInfo.avatar = photoUrl.toString();
                        }
                        loginInfo.loginType = 2;
                        loginInfo.socialId = userId;
                        loginInfo.name = name;
                        loginInfo.email = email;
                        // The user is saved to preferences before the server login is sent.
                        AppUtil.saveObjectToPrefs(this, currentUser, "user_info");
                        UserRepository.getInstance().loginWithSocial(loginInfo, new GoogleLoginCallback(this));
                    }
                } catch (com.google.android.gms.common.api.ApiException e) {
                    AppUtil.showToastRes(R.string.network_error_txt_tips);
                    spinLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Builds a separate Resources object from the assets, the display metrics and a configuration
     * with the LanguageManager locale, so the three labels follow the app's chosen language rather
     * than the system one.
     */
    public void updateTerms() {
        Configuration c = getResources().getConfiguration();
        c.locale = LanguageManager.getInstance().getLocale();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Resources resources = new Resources(getAssets(), metrics, c);
        termText.setText(resources.getString(R.string.terms_service));
        googleText.setText(resources.getString(R.string.user_login_google));
        facebookText.setText(resources.getString(R.string.user_login_facebook));
    }


    /**
     * Sends an asynchronous Graph "me" request for the listed profile fields with the given token;
     * FacebookProfileCallback receives the response.
     */
    public void requestFacebookProfile(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new FacebookProfileCallback(this));
        Bundle parameters = new Bundle();
        parameters.putString("fields",
                "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
