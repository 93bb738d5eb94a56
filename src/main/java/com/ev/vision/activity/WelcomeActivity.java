/*
 * Entry screen that routes push launches to MainActivity, restores the saved logged-in user and
 * otherwise leaves navigation to WelcomeRedirectHandler. handleIntent runs from onCreate and
 * onNewIntent; with a feed id or template id extra it starts MainActivity with the extras plus an
 * is_from_push flag and finishes. hasNavigated keeps onResume from scheduling the delayed redirect
 * after the feed branch, and limits that redirect to one scheduling.
 */
package com.ev.vision.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import app.base.WelcomeConfigCallback;
import app.base.WelcomeRedirectHandler;
import app.feed.model.FeedVideo;
import app.feed2.FeedRequestManager;
import app.net.StatusBarUtils;
import app.user.model.UserInfo;

import com.ev.vision.MainActivity;
import com.ev.vision.user.LoginActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * 欢迎页面：处理推送传来的意图，并读取缓存的登录用户信息
 */
public class WelcomeActivity extends Activity
{
    private Handler handler;

    /**
     * Set when a feed launch has already navigated or when the delayed redirect is scheduled.
     */
    private boolean hasNavigated = false;

    public static FeedVideo userInfo;

    /**
     * 处理从普通推送传来的意图
     */
    private void handleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // Both ids default to empty; a feed id is checked first and wins over a template id.
            String extra = bundle.getString("template_id", "");
            String feedId = bundle.getString("feed_id", "");
            if (!TextUtils.isEmpty(feedId))
            {
                // Starts the feed detail request with a callback tied to this activity, then
                // leaves for MainActivity without waiting for it.
                FeedRequestManager.getInstance().fetchFeedDetail(feedId, new WelcomeConfigCallback(this));
                hasNavigated = true;
                Intent target = new Intent(WelcomeActivity.this, MainActivity.class);
                bundle.putBoolean("is_from_push", true);
                intent.putExtra("feed_id", feedId);
                target.putExtras(bundle);
                startActivity(target);
                finish();
            }
            else if (!TextUtils.isEmpty(extra))
            {
                Intent target = new Intent(WelcomeActivity.this, MainActivity.class);
                bundle.putBoolean("is_from_push", true);
                intent.putExtra("template_id", extra);
                target.putExtras(bundle);
                startActivity(target);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new WelcomeRedirectHandler(this);
        // 锁定竖屏
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Devices from one specific manufacturer get a transparent status bar and a set bar mode.
        String roms = Build.MANUFACTURER;
        if ("Xiaomi".equals(roms))
        {
            StatusBarUtils.setTransparentStatusBar(getWindow());
            StatusBarUtils.setStatusBarMode(this, false);
        }

        handleIntent(getIntent());

        // 从缓存读取登录的用户信息
        SharedPreferences prefs = getSharedPreferences("LocalModelCache", MODE_PRIVATE);
        String value = prefs.getString("user_info", "");
        Object object = null;
        ObjectInputStream in = null;
        byte[] byteData = Base64.decode(value, Base64.DEFAULT);
        try
        {
            ByteArrayInputStream innerIn = new ByteArrayInputStream(byteData);
            in = new ObjectInputStream(innerIn);
            object = in.readObject();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        catch (ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        UserInfo user = (UserInfo) object;
        if (user != null)
        {
            LoginActivity.currentUser = user;
        }


    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!hasNavigated)
        {
            // Schedules handler message 1000 after 180 ms on the first resume only.
            handler.sendEmptyMessageDelayed(1000, 180);
            hasNavigated = true;
        }
    }

}
