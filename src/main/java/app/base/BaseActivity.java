/*
 * Common activity base that applies the chosen app language and keeps the screen in portrait. It
 * also makes the status bar transparent and plays a fade transition when a page opens and again
 * when it finishes.
 */
package app.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;

import com.ev.hoo.R;

import app.net.LanguageManager;
import app.net.StatusBarUtils;

public class BaseActivity extends AppCompatActivity {

	@Override
	public void attachBaseContext(Context newBase) {
		// On API 24 and later, the locale goes into a configuration context wrapped around the
		// base context. Older releases instead have LanguageManager apply the locale.
		if (Build.VERSION.SDK_INT >= 24) {
			Configuration configuration = newBase.getResources().getConfiguration();
			Locale locale = LanguageManager.getInstance().getLocale();
			configuration.setLocale(locale);
			newBase = newBase.createConfigurationContext(configuration);
		} else {
			LanguageManager.getInstance().applyLocale();
		}
		super.attachBaseContext(newBase);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.page_fade_in, R.anim.page_fade_out);
	}

	@Override
	public void onBackPressed() {
		// Back is routed through finish so that the fade-out transition also runs.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity starts in landscape, it requests portrait.
		if (getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		StatusBarUtils.setTransparentStatusBar(getWindow());
		StatusBarUtils.setStatusBarMode(this, true);
		overridePendingTransition(R.anim.page_fade_in, R.anim.page_fade_out);
	}
}
