/*
 * Lets a user set five on/off debug options, shown as five pairs of check boxes that act like
 * radio buttons, and saves them. onCreate binds the views, makes this activity the click listener
 * for each pair's row and the confirm button, and pre-checks each pair from the static flags on
 * DebugEggTrigger. onClick keeps one box of a pair checked when its row is tapped. On confirm it
 * writes one box per pair into the "hooah_file" preferences and ends the process once the write
 * succeeds. onDestroy clears the tap state on the DebugEggTrigger instance.
 */
package com.ev.vision.debug;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.util.AppUtil;

import app.base.BaseActivity;
import app.config.DebugEggTrigger;
import app.user.model.UserInfo;

import com.ev.hoo.R;
import com.ev.vision.user.LoginActivity;

public class DebugEggActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The boxes come in pairs: hidden/show, white/dark, India/China, GIF no/yes and ball/red. Only
     * one box of each pair is read when saving, and the other only mirrors its opposite.
     */
    public CheckBox infoHiddenCheck;
    public CheckBox infoShowCheck;
    public CheckBox uiWhiteCheck;
    public CheckBox uiDarkCheck;
    public CheckBox pushIndiaCheck;
    public CheckBox pushChinaCheck;
    public CheckBox gifNoCheck;
    public CheckBox gifYesCheck;
    public CheckBox uiBallCheck;
    public CheckBox uiRedCheck;

    /**
     * Row containers whose taps choose a side of a pair; their ids are the cases switched on in
     * onClick.
     */
    public View infoHiddenLayout;
    public View infoShowLayout;
    public View uiWhiteLayout;
    public View uiDarkLayout;
    public View pushIndiaLayout;
    public View pushChinaLayout;
    public View gifNoLayout;
    public View gifYesLayout;
    public View uiBallLayout;
    public View uiRedLayout;
    public TextView userIdText;
    public View confirmButton;

    /**
     * Each row case sets both boxes of its pair, so the pair ends with one box checked whatever
     * its prior state; for example, tapping the dark row while white is checked gives white=false
     * and dark=true. Only the rows and the confirm button are registered as click targets, not the
     * boxes themselves.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.debug_info_hidden_ll:
                infoShowCheck.setChecked(false);
                infoHiddenCheck.setChecked(true);
                break;
            case R.id.debug_info_show_ll:
                infoShowCheck.setChecked(true);
                infoHiddenCheck.setChecked(false);
                break;
            case R.id.debug_ui_white_ll:
                uiWhiteCheck.setChecked(true);
                uiDarkCheck.setChecked(false);
                break;
            case R.id.debug_ui_dark_ll:
                uiWhiteCheck.setChecked(false);
                uiDarkCheck.setChecked(true);
                break;
            case R.id.debug_push_india_ll:
                pushChinaCheck.setChecked(false);
                pushIndiaCheck.setChecked(true);
                break;
            case R.id.debug_push_china_ll:
                pushChinaCheck.setChecked(true);
                pushIndiaCheck.setChecked(false);
                break;
            case R.id.debug_gif_no_ll:
                gifNoCheck.setChecked(true);
                gifYesCheck.setChecked(false);
                break;
            case R.id.debug_gif_yes_ll:
                gifNoCheck.setChecked(false);
                gifYesCheck.setChecked(true);
                break;
            case R.id.debug_ui_ball_ll:
                uiBallCheck.setChecked(true);
                uiRedCheck.setChecked(false);
                break;
            case R.id.debug_ui_red_ll:
                uiBallCheck.setChecked(false);
                uiRedCheck.setChecked(true);
                break;
            case R.id.debug_confirm_btn:
                // One box per pair decides the stored value: show, dark, China, GIF yes and ball
                // store true when checked, and their partners are not read.
                boolean debugInfoShow = infoShowCheck.isChecked();
                boolean darkStyle = uiDarkCheck.isChecked();
                boolean chinaPush = pushChinaCheck.isChecked();
                boolean gifShow = gifYesCheck.isChecked();
                boolean ballIndicator = uiBallCheck.isChecked();
                // All five values go into the single "hooah_file" preferences file under fixed
                // keys, through one editor batch.
                SharedPreferences preferences= AppUtil.getPrefs("hooah_file");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("debug_show_info", debugInfoShow);
                editor.putBoolean("debug_ui_style",darkStyle);
                editor.putBoolean("debug_push_topic", chinaPush);
                editor.putBoolean("debug_gif_show", gifShow);
                editor.putBoolean("debug_ball_indicator", ballIndicator);
                // restart the app so the new debug settings take effect
                if(editor.commit()) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_egg_layout);
        infoHiddenLayout = findViewById(R.id.debug_info_hidden_ll);
        infoShowLayout = findViewById(R.id.debug_info_show_ll);
        uiWhiteLayout = findViewById(R.id.debug_ui_white_ll);
        uiDarkLayout = findViewById(R.id.debug_ui_dark_ll);
        pushIndiaLayout = findViewById(R.id.debug_push_india_ll);
        pushChinaLayout = findViewById(R.id.debug_push_china_ll);
        gifNoLayout = findViewById(R.id.debug_gif_no_ll);
        gifYesLayout = findViewById(R.id.debug_gif_yes_ll);
        uiBallLayout = findViewById(R.id.debug_ui_ball_ll);
        uiRedLayout = findViewById(R.id.debug_ui_red_ll);
        userIdText = findViewById(R.id.user_id_tv);
        infoHiddenLayout.setOnClickListener(this);
        infoShowLayout.setOnClickListener(this);
        uiWhiteLayout.setOnClickListener(this);
        uiDarkLayout.setOnClickListener(this);
        pushIndiaLayout.setOnClickListener(this);
        pushChinaLayout.setOnClickListener(this);
        gifNoLayout.setOnClickListener(this);
        gifYesLayout.setOnClickListener(this);
        uiBallLayout.setOnClickListener(this);
        uiRedLayout.setOnClickListener(this);
        infoHiddenCheck = findViewById(R.id.debug_info_hidden);
        infoShowCheck = findViewById(R.id.debug_info_show);
        uiWhiteCheck = findViewById(R.id.debug_ui_white);
        uiDarkCheck = findViewById(R.id.debug_ui_dark);
        pushIndiaCheck = findViewById(R.id.debug_push_india);
        pushChinaCheck = findViewById(R.id.debug_push_china);
        gifNoCheck = findViewById(R.id.debug_gif_no);
        gifYesCheck = findViewById(R.id.debug_gif_yes);
        uiBallCheck = findViewById(R.id.debug_ui_ball_check);
        uiRedCheck = findViewById(R.id.debug_ui_red_check);
        confirmButton = findViewById(R.id.debug_confirm_btn);
        confirmButton.setOnClickListener(this);

        // Each pair gets its static flag and the flag's negation. Ball and red are written in the
        // reverse order of the other pairs, but the mapping is the same: ball is checked when
        // ballIndicatorEnabled is true.
        infoHiddenCheck.setChecked(!DebugEggTrigger.debugInfoEnabled);
        infoShowCheck.setChecked(DebugEggTrigger.debugInfoEnabled);
        uiWhiteCheck.setChecked(!DebugEggTrigger.uiStyleEnabled);
        uiDarkCheck.setChecked(DebugEggTrigger.uiStyleEnabled);
        pushIndiaCheck.setChecked(!DebugEggTrigger.pushTopicEnabled);
        pushChinaCheck.setChecked(DebugEggTrigger.pushTopicEnabled);
        gifNoCheck.setChecked(!DebugEggTrigger.gifShowEnabled);
        gifYesCheck.setChecked(DebugEggTrigger.gifShowEnabled);
        uiBallCheck.setChecked(DebugEggTrigger.ballIndicatorEnabled);
        uiRedCheck.setChecked(!DebugEggTrigger.ballIndicatorEnabled);

        // The id is filled in only when LoginActivity.currentUser is non-null; otherwise the text
        // view keeps its layout default.
        UserInfo userInfo = LoginActivity.currentUser;
        if (userInfo != null) {
            userIdText.setText(userInfo.userId);
        }
    }

    /**
     * Leaving the screen resets the trigger instance's tap state before base teardown: lastTapTime
     * becomes -1 and both tap counts become 0.
     */
    @Override
    public void onDestroy() {
        DebugEggTrigger trigger = DebugEggTrigger.getInstance(this);
        trigger.lastTapTime = -1L;
        trigger.quickTapCount = 0;
        trigger.slowTapCount = 0;
        super.onDestroy();
    }
}
