/*
 * Welcome-screen handler that, on message 1000, opens MainActivity and finishes the welcome
 * activity so it does not stay in the back stack. Other messages are ignored.
 */
package app.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ev.vision.MainActivity;
import com.ev.vision.activity.WelcomeActivity;

public class WelcomeRedirectHandler extends Handler {

	public final WelcomeActivity activity;

	public WelcomeRedirectHandler(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1000:
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
				activity.finish();
				break;
		}
	}
}
