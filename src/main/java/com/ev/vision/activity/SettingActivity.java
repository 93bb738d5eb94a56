/*
 * Builds the settings screen. Each row is wired to onClick, which opens a dialog, a web page or
 * another app, and logs an analytics event for most actions. The version label and the current
 * language name are filled at creation, and the logout row is shown only if
 * LoginActivity.currentUser is set at that moment. A SettingsPresenter is created and asked to
 * fetch settings, reporting back through showSettings. A hidden trigger is made by the first tap
 * on the title text, and from then on logo taps and key presses are forwarded to it too.
 */
package com.ev.vision.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.util.AppUtil;

import app.base.BaseActivity;
import app.base.LogoutCallback;
import app.base.SettingChangeListener;
import app.config.DebugEggTrigger;
import app.model.SettingsInfo;
import app.config.presenter.SettingsPresenter;
import app.config.view.ConfigView;
import app.net.AppConstants;
import app.net.AppPrefs;
import app.net.LanguageManager;
import app.net.StatusBarUtils;
import app.ui.vision.ConfirmDialog;
import app.ui.vision.LanguageDialog;
import app.ui.vision.RateDialog;
import app.ui.vision.ShareDialog;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.user.LoginActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener, ConfigView {

    public SettingsPresenter presenter;

    /**
     * Starts the screen from any context, with no extras.
     */
    public static void startSettings(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * Null until the first title tap; the logo and key handlers skip it while null.
     */
    public DebugEggTrigger popupMenu;

    public View logoutView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        findViewById(R.id.setting_back).setOnClickListener(this);
        AppUtil.loadTypeface("avenir_black");

        findViewById(R.id.settting_top_view_tv).setOnClickListener(this);

        findViewById(R.id.setting_language).setOnClickListener(this);
        findViewById(R.id.setting_share_hoo).setOnClickListener(this);
        findViewById(R.id.setting_rate_us).setOnClickListener(this);
        findViewById(R.id.setting_group).setOnClickListener(this);
        findViewById(R.id.setting_privacy).setOnClickListener(this);
        findViewById(R.id.setting_terms).setOnClickListener(this);
        findViewById(R.id.setting_copyright).setOnClickListener(this);

        TextView textVersion = findViewById(R.id.setting_version);
        String versionStr = getResources().getString(R.string.app_name) + " " + AppUtil.getVersionName(this);
        textVersion.setText(versionStr);

        TextView textLanguage = findViewById(R.id.language_tv);

        findViewById(R.id.setting_logo).setOnClickListener(this);

        findViewById(R.id.setting_whatsapp_group).setOnClickListener(this);
        logoutView = findViewById(R.id.setting_logout);

        // Checked only here, so a login or logout while the screen is open changes nothing until
        // the activity is recreated.
        if (LoginActivity.currentUser != null) {
            logoutView.setVisibility(View.VISIBLE);
        } else {
            logoutView.setVisibility(View.GONE);
        }

        logoutView.setOnClickListener(this);

        textLanguage.setText(getLanguageName());

        // showSettings is the view callback that receives the result of this fetch.
        presenter = new SettingsPresenter(this);
        presenter.fetchSettings();
        StatusBarUtils.adjustTopHeight(findViewById(R.id.settting_top_view));

        StatusBarUtils.setStatusBarMode(this,false);
    }

    public static int requestCode = 1002;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_back:
                finish();
                return;
            case R.id.setting_language:
                new LanguageDialog(this, new SettingChangeListener(this)).show();
                AppUtil.logAnalyticsEvent("Event_languages_enter", null);
                return;
            case R.id.setting_group:

                String facebookUrl = AppConstants.instagramUrl;
                // First tries a view intent limited to one app package. If that cannot resolve,
                // the same link goes to any app able to open it, and if none can, nothing opens.
                // The event is logged in every case.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(facebookUrl));
                intent.setPackage("com.instagram.android");
                if (AppUtil.canResolveIntent(this, intent)) {
                    startActivity(intent);
                } else {
                    // Instagram is not installed, open the link with any other app.
                    Intent facebook_intent = new Intent(Intent.ACTION_VIEW);
                    facebook_intent.setData(Uri.parse(facebookUrl));
                    if (AppUtil.canResolveIntent(this, facebook_intent)) {
                        startActivity(facebook_intent);
                    }
                }
                AppUtil.logAnalyticsEvent("event_setting_group", null);
                return;
            case R.id.setting_copyright:
                AppUtil.openUrl(this, "https://www.sample-site.example/home/website/mobile_copyright_policy");
                AppUtil.logAnalyticsEvent("event_setting_copyright", null);
                return;
            case R.id.setting_privacy:
                AppUtil.openUrl(this, "https://www.sample-site.example/home/website/mobile_privacy_policy");
                AppUtil.logAnalyticsEvent("event_setting_policy", null);
                return;
            case R.id.setting_logout:
                // LogoutCallback receives the user's choice from this dialog.
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.messageView.setText(R.string.user_login_confirm);
                confirmDialog.positiveButton.setText(R.string.confirm);
                confirmDialog.negativeButton.setText(R.string.cancel);
                confirmDialog.listener = new LogoutCallback(this);
                confirmDialog.show();
                return;
            case R.id.setting_rate_us:
                new RateDialog(this).show();

                AppUtil.logAnalyticsEvent("event_setting_rate_us", null);
                return;
            case R.id.setting_share_hoo:
                new ShareDialog(this).show();
                return;
            case R.id.setting_terms:
                AppUtil.openUrl(this, "https://www.sample-site.example/home/website/mobile_terms_of_service");
                AppUtil.logAnalyticsEvent("event_setting_terms", null);
                return;
            case R.id.setting_whatsapp_group:

                String whatsappUrl = AppConstants.whatsappUrl;
                // The same intent is reused: setPackage swaps the first package for the second,
                // and a toast appears only when neither resolves; the event is logged either way.
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(whatsappUrl));
                intent.setPackage("com.whatsapp");
                if (AppUtil.canResolveIntent(this, intent)) {
                    startActivity(intent);
                } else {
                    intent.setPackage("com.whatsapp.w4b");
                    if (AppUtil.canResolveIntent(this, intent)) {
                        startActivity(intent);
                    } else {
                        AppUtil.showToastRes(R.string.share_app_no_installed_tips);
                    }
                }
                AppUtil.logAnalyticsEvent("event_setting_whatsapp", null);
                return;
            case R.id.settting_top_view_tv:
                // Fetched on the first tap; every tap, including that one, counts as a quick tap.
                if (popupMenu == null) {
                    popupMenu = DebugEggTrigger.getInstance(this);
                }
                popupMenu.countQuickTap();
                return;
            case R.id.setting_logo:
                // Logo taps before any title tap are ignored.
                if (popupMenu != null) {
                    popupMenu.countSlowTap();
                    return;
                }
                return;

        }
    }

    @Override
    public void onActivityResult(int requestCode2, int resultCode, Intent data) {
        // Only forwards to the base class; no request code is handled here.
        super.onActivityResult(requestCode2, resultCode, data);
    }

    public String getLanguageName() {
        String showName = "";
        // Reads the saved code, defaulting to 1 when none is stored. Any code without a case, such
        // as 7, returns an empty string, which shows as a blank label.
        switch (AppPrefs.getInstance(this).prefs.getInt("save_language", 1)) {
            case 1:
                showName = "English";
                break;
            case 2:
                showName = "हिन्दी";
                break;
            case 3:
                showName = "ગુજરાતી";
                break;
            case 4:
                showName = "தமிழ்";
                break;
            case 5:
                showName = "বাংলা";
                break;
            case 6:
                showName = "ಕನ್ನಡ";
                break;
            case 8:
                showName = "Hinglish";
                break;
        }
        return showName;
    }

    public final void applyLanguage(int code) {
        // Sets the language, then starts MainActivity with NEW_TASK and CLEAR_TASK. This removes
        // the current task, including this screen, so the UI is rebuilt under the new language.
        LanguageManager.getInstance().setLanguage(code);
        // 重启以应用，简单触发重启
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys reach the trigger only once it exists. super always runs, so normal key handling
        // such as back still happens.
        if (popupMenu != null) {
            popupMenu.handleKey(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showSettings(SettingsInfo settings) {
    }
}
