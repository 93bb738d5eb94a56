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

import app.request.j_2;
import app.request.y;
import c.h.a.d.b.a.a.a.h_2;
import c.h.a.d.b.a.a.b_2;
import c.h.a.d.b.a.a.c_2;
import c.h.a.d.o.g_2;

import shared.common.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.widget.AvenirTextView;
import com.facebook.internal.B;
import com.facebook.internal.l_2;
import com.facebook.login.J;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener {

    public static UserInfo currentUser;
    public View spinLayout;
    public SpinKitView loadingView;
    public View bottomLayout;
    public View facebookLayout;
    public View googleLayout;
    public j_2 callbackManager;

    public AvenirTextView termText;
    public AvenirTextView googleText;
    public AvenirTextView facebookText;

    public b_2 googleClient;
    public SocialLoginInfo loginInfo = new SocialLoginInfo();

    // Accessors used by the login callbacks
    public static View spinLayoutOf(LoginActivity activity) {
        return activity.spinLayout;
    }

    public static SpinKitView loadingViewOf(LoginActivity activity) {
        return activity.loadingView;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Reads the hidden Window styleable array and ActivityInfo.isTranslucentOrFloating by
     * reflection. Returns false if any reflective step throws.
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
     * Clears the orientation stored in the activity's private mActivityInfo through reflection.
     * Failures are only logged.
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
        // On API 26 exactly, a translucent or floating activity has its fixed orientation cleared
        // before super.onCreate runs.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog);
        facebookLayout = findViewById(R.id.login_facebook_layout);
        googleLayout = findViewById(R.id.login_google_layout);
        loadingView = (SpinKitView) findViewById(R.id.video_loading_spin);
        bottomLayout = findViewById(R.id.login_bottom_layout);
        spinLayout = findViewById(R.id.spin_layout);

        termText = findViewById(R.id.term_tv);
        googleText = findViewById(R.id.google_tv);
        facebookText = findViewById(R.id.facebook_tv);

        bottomLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        googleLayout.setOnClickListener(this);

        // Builds sign-in options from the default set with one extra scope added. The client is
        // created from these options.
        GoogleSignInOptions defaultOptions = GoogleSignInOptions.f;
        GoogleSignInOptions.a_2 builder = new GoogleSignInOptions.a_2(defaultOptions);
        builder.a.add(GoogleSignInOptions.b);
        GoogleSignInOptions signInOptions = builder.a();

        B.b(signInOptions);
        googleClient = new b_2(this, signInOptions);

        updateTerms();
        // The Facebook callback manager must exist before any result reaches onActivityResult,
        // which casts it to l_2.
        callbackManager = new l_2();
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
                J.a().a(this, permissions);
                FacebookLoginCallback loginCallback = new FacebookLoginCallback(this);
                J.a().a(callbackManager, loginCallback);
                break;
            case R.id.login_google_layout:
                b_2 client = googleClient;
                Context clientContext = client.a;
                Intent signInIntent;
                // The intent shape depends on which sign-in implementation the client reports.
                // Each case sets a different intent action.
                switch (c.h.a.d.b.a.a.h_2.a[client.c() - 1]) {
                    case 1:
                        GoogleSignInOptions fallbackOptions = client.c_4;
                        h_2.a.a("getFallbackSignInIntent()");
                        signInIntent = h_2.a(clientContext, fallbackOptions);
                        signInIntent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                        break;
                    case 2:
                        signInIntent = h_2.a(clientContext, client.c_4);
                        break;
                    default:
                        GoogleSignInOptions noImplOptions = client.c_4;
                        h_2.a.a("getNoImplementationSignInIntent()");
                        signInIntent = h_2.a(clientContext, noImplOptions);
                        signInIntent.setAction("com.google.android.gms.auth.NO_IMPL");
                        break;
                }
                // Request code 1920 is matched in onActivityResult to pick up the Google result.
                req = 1920;
                startActivityForResult(signInIntent, req);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook results are routed first: the callback for this request code if one is
        // registered, otherwise a static one.
        l_2.a_2 callback = ((l_2) callbackManager).b.get(requestCode);
        if (callback != null) {
            callback.a(resultCode, data);
        } else {
            l_2.a_2 staticCallback = l_2.a(Integer.valueOf(requestCode));
            if (staticCallback != null) {
                staticCallback.a(resultCode, data);
            }
        }
        switch (requestCode) {
            case 1920:
                c_2 signInResult = h_2.a(data);
                g_2 returnData;
                // A missing result, a failed status, or a missing account each become a failed
                // task. A success becomes a completed one.
                if (signInResult == null) {
                    returnData = B.a(B.a(Status.b));
                } else if (signInResult.y().z() && signInResult.a() != null) {
                    returnData = B.e(signInResult.a());
                } else {
                    returnData = B.a(B.a(signInResult.y()));
                }
                try {
                    spinLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                    // Throws ApiException when sign-in failed. The catch hides the spinner and
                    // shows a network error toast.
                    GoogleSignInAccount account = (GoogleSignInAccount) returnData.a(com.google.android.gms.common.api.ApiException.class);
                    account.z();
                    account = (GoogleSignInAccount) returnData.a(com.google.android.gms.common.api.ApiException.class);
                    String name;
                    String token;
                    Uri photoUrl;
                    String serverAuthCode = "";
                    String email;
                    String userId = "";
                    // The user is saved locally before the server login starts. loginType 2 marks
                    // a Google login.
                    if (account != null) {
                        name = account.f;
                        token = account.l;
                        serverAuthCode = account.m;
                        email = account.e;
                        userId = account.c_4;
                        photoUrl = account.g;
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
                        AppUtil.saveUserInfo(this, currentUser, "user_info");
                        UserRepository.getInstance().loginWithSocial(loginInfo, new GoogleLoginCallback(this));
                    }
                } catch (com.google.android.gms.common.api.ApiException e) {
                    AppUtil.showToast(R.string.network_error_txt_tips);
                    spinLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26, orientation requests from a translucent or floating activity are ignored.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    public void updateTerms() {
        Configuration c = getResources().getConfiguration();
        // This changes the locale on the shared Configuration object. The labels are then loaded
        // from a Resources built with that locale, so they follow the app's chosen language.
        c.locale = LanguageManager.getInstance().getLocale();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Resources resources = new Resources(getAssets(), metrics, c);
        termText.setText(resources.getString(R.string.terms_service));
        googleText.setText(resources.getString(R.string.user_login_google));
        facebookText.setText(resources.getString(R.string.user_login_facebook));
    }


    public void requestFacebookProfile(c.f.b_2 token) {
        y request = y.a(token, new FacebookProfileCallback(this));
        Bundle parameters = new Bundle();
        // Fields requested from the Graph API for the Facebook profile.
        parameters.putString("fields",
                "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.m = parameters;
        request.c();
    }
}
