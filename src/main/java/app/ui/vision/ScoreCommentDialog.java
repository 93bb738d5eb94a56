/*
 * Shows a dialog where the user enters a comment and contact details for a given score, feed and
 * template, then posts them as a feedback form. The constructor builds the views, routes the close
 * icon and the submit button to onClick, and attaches a RateDismissListener. Submitting posts the
 * form, logs one of two analytics events depending on whether the rating header is visible, sets
 * submitted and then dismisses. That order lets the dismiss listener tell a submit from a plain
 * close. The static getters let that listener read the dialog's state.
 */
package app.ui.vision;

import app.util.AppUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;


import com.ev.hoo.R;

import java.util.HashMap;
import java.util.Map;

public class ScoreCommentDialog extends Dialog implements View.OnClickListener {

    public int score;
    /**
     * The "0" defaults are always replaced by the constructor's arguments, even null ones.
     */
    public String feedId = "0";
    public String templateId = "0";
    public EditText commentEdit, contactEdit;
    public View headerLayout;
    /**
     * Becomes true only on submit; RateDismissListener reads it to skip its not-clicked event.
     */
    public boolean submitted;

    public ScoreCommentDialog(Context context, int score, String feedId, String templateId) {
        super(context, R.style.dim_dialog);

        this.score = score;
        this.feedId = feedId;
        this.templateId = templateId;
        setContentView(R.layout.score_comment_dialog);
        // Touching outside the dialog also goes through dismiss, so the dismiss listener runs for
        // that case as well.
        setCanceledOnTouchOutside(true);

        headerLayout = findViewById(R.id.score_comment_header_layout);
        commentEdit = findViewById(R.id.score_comment_edit_view);
        contactEdit = findViewById(R.id.score_comment_contact_edit_view);
        View closeIcon = findViewById(R.id.score_comment_close_icon);
        findViewById(R.id.score_comment_submit).setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // Runs on every dismiss, whether from the close icon, an outside touch or a submit.
        this.setOnDismissListener(new RateDismissListener(this));
    }

    public static boolean isSubmitted(ScoreCommentDialog dialog) {
        return dialog.submitted;
    }

    public static View getHeaderLayout(ScoreCommentDialog dialog) {
        return dialog.headerLayout;
    }

    public static int getScore(ScoreCommentDialog dialog) {
        return dialog.score;
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();
        switch (id) {
            case R.id.score_comment_close_icon:
                this.dismiss();
                break;
            case R.id.score_comment_submit:
                String comment = commentEdit.getText().toString();
                String contact = contactEdit.getText().toString();
                Log.d("vision_tag", "comment = " + comment + " contact = " + contact);
                if (contact == null) {
                    contact = "";
                }

                Map<String, String> params = new HashMap<>();
                params.put("comment", comment);
                params.put("contact", contact);
                // The score is sent as decimal text, so 4 becomes "4".
                params.put("score", String.valueOf(score));
                params.put("feed_id", feedId);
                params.put("template_id", templateId);
                AppUtil.postForm("/Sun/Vision/save_user_feedback", params, new CommentSubmitCallback(this));

                if (headerLayout.getVisibility() == View.VISIBLE) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("rate", score);
                    bundle.putBoolean("isClicked", true);
                    AppUtil.logAnalyticsEvent("event_pop_rate_submit", bundle);
                } else {
                    AppUtil.logAnalyticsEvent("feed_minor_report_copyright_submit", (Bundle) null);
                }

                // Must come before dismiss, because the dismiss listener runs from it and checks
                // this flag.
                submitted = true;
                this.dismiss();
                break;
        }
    }
}
