/*
 * Post confirmation dialog. Its OK button logs an analytics event, opens a TemplateLoadingDialog
 * with the stored title and content, and closes itself. The listener is not called here; it is
 * reached later through the PostDialogCallback that links the new dialog back to this one.
 */
package app.ui.vision;

import app.util.AppUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;


import com.ev.hoo.R;

public class PostHooDialog extends Dialog implements View.OnClickListener {
    public View okButton;
    public String title;
    public String content;
    public PostHooDialogListener listener;
    public Context context;

    public interface PostHooDialogListener {
        void togglePostView();
    }

    public PostHooDialog(Context context, String title, String content, PostHooDialogListener listener) {
        super(context, R.style.dim_dialog);
        this.title = title;
        this.content = content;
        this.listener = listener;
        this.context = context;
        setContentView(R.layout.post_hoo_dialog);
        setCanceledOnTouchOutside(true);

        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok: {

                Bundle properties = new Bundle();
                AppUtil.logAnalyticsEvent("event_post_confrim", properties);
                // The loading dialog is shown before this one is dismissed. Both use the context
                // passed at construction.
                new TemplateLoadingDialog(this.context, title, content, new PostDialogCallback(this)).show();
                dismiss();
                break;
            }
            default:
        }
    }

}
