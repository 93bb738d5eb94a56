/*
 * Offers to share an invitation to this app by WhatsApp or text message. The constructor wires the
 * four buttons and logs that the dialog appeared. Each click builds the share text: the localized
 * share_app_link_text string followed by a store URL for this app's package. The share buttons
 * send it to the chosen app and leave the dialog open; cancel and close log and dismiss.
 */
package app.ui.vision;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.net.AppState;
import app.util.AppUtil;

import com.ev.hoo.R;

public class ShareDialog extends Dialog implements View.OnClickListener {
    public Context context;

    public ShareDialog(Context context) {
        super(context, R.style.dim_dialog);
        this.context=context;
        setContentView(R.layout.share_app_dialog);
        setCanceledOnTouchOutside(true);
        View shareWhatsappView = findViewById(R.id.share_app_whatsapp);
        View shareMsgView = findViewById(R.id.share_app_msg);
        View shareCancelView = findViewById(R.id.share_app_cancel);
        View shareCloseView = findViewById(R.id.share_app_close_icon);
        shareWhatsappView.setOnClickListener(this);
        shareMsgView.setOnClickListener(this);
        shareCancelView.setOnClickListener(this);
        shareCloseView.setOnClickListener(this);
        AppUtil.logAnalyticsEvent("event_pop_shareapp_trigger", (Bundle) null);

    }

    @Override
    public void onClick(View view) {
        // Built on every click, even cancel and close. The text comes from the dialog's context
        // and the package name from AppState.appContext. The URL is appended with no separator, so
        // any space must be in the string resource.
        String shareText = new StringBuilder(context.getResources().getString(R.string.share_app_link_text)).append( "https://play.google.com/store/apps/details?id=" + AppUtil.getAppPackageName(AppState.appContext)).toString();
        switch (view.getId()) {
            case R.id.share_app_whatsapp: {
                Context context = this.context;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                // ACTION_SEND with plain text is pinned to the WhatsApp package, so no chooser
                // appears and nothing starts when that app is missing.
                shareIntent.setPackage("com.whatsapp");
                shareIntent.setType("text/plain");
                if (AppUtil.canResolveIntent(context, shareIntent)) {
                    context.startActivity(shareIntent);
                }
                // Logged whether or not the intent could be started.
                AppUtil.logAnalyticsEvent("event_pop_shareapp_whatsapp", (Bundle) null);
                break;
            }
            case R.id.share_app_msg:
                // An empty smsto: URI opens an SMS composer with no recipient, and the text goes
                // in the sms_body extra.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                smsIntent.putExtra("sms_body",  shareText);
                if (AppUtil.canResolveIntent(this.context, smsIntent)) {
                    this.context.startActivity(smsIntent);
                }
                AppUtil.logAnalyticsEvent("event_pop_shareapp_msm", (Bundle) null);

                break;
            // Cancel and the close icon share one path and log the same close event.
            case R.id.share_app_cancel:
            case R.id.share_app_close_icon:
                AppUtil.logAnalyticsEvent("event_pop_shareapp_close", (Bundle) null);
                dismiss();
                break;
            default:
                break;
        }
    }
}
