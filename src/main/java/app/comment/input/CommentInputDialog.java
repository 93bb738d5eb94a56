/*
 * Shows a full-width comment input dialog at the bottom of the screen and reports the text through
 * a Callback. show() puts the starting text in the fragment arguments and sets the callback
 * directly on the instance. onCreate reads the text back, and onCreateDialog builds the dialog and
 * posts ShowInputRunnable to fill the field and raise the keyboard. Send passes non-empty text to
 * onSend and closes the dialog, while cancel or back passes the current text to onCancelInput.
 */
package app.comment.input;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import app.util.AppUtil;

import common.support.logging.util.LogHelper;
import com.ev.hoo.R;

public class CommentInputDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * Built in onCreateDialog only while null, so the views and listeners are set up once per
     * instance.
     */
    public Dialog dialog;
    public Callback callback;
    public Context context;
    public EditText editText;
    /**
     * Stays empty when show() got null or empty text, because no argument is stored then.
     */
    public String originText = "";

    public static EditText getEditText(CommentInputDialog fragment) {
        return fragment.editText;
    }

    public static String getOriginText(CommentInputDialog fragment) {
        return fragment.originText;
    }

    public static Context getHostContext(CommentInputDialog fragment) {
        return fragment.context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for inflating the layout and for ShowInputRunnable's input method lookup.
        this.context = getContext();

        Bundle args = getArguments();
        if (args != null) {
            originText = args.getString("extra_origin_text", "");
        }
    }

    public static void show(FragmentActivity activity, String originText, Callback callback) {
        // Returns without adding the fragment when AppUtil.isActivityAlive reports false.
        if (!AppUtil.isActivityAlive(activity)) {
            return;
        }
        CommentInputDialog dialog = new CommentInputDialog();
        Bundle arguments = new Bundle();
        if (!TextUtils.isEmpty(originText)) {
            arguments.putString("extra_origin_text", originText);
        }
        dialog.setArguments(arguments);
        if (callback != null) {
            dialog.callback = callback;
        }
        dialog.show(activity.getSupportFragmentManager(), "edit_dialog");
        Log.d("vision_tag", "edit text dialog open --- size = ");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_input_edit_layout, null);
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dim_dialog);
            Window window = dialog.getWindow();
            window.setContentView(dialogView);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            editText = dialogView.findViewById(R.id.comment_edit_text);
            View sendFl = dialogView.findViewById(R.id.input_text_send_fl);
            sendFl.setOnClickListener(this);

            // Posting delays filling, focusing and showing the keyboard until the field is
            // attached to the window.
            editText.post(new ShowInputRunnable(this));
        }

        // Set on every call, outside the one-time setup.
        dialog.setOnKeyListener(this);
        Log.d("vision_tag", "return input dialog");
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_edit_text:
                break;
            case R.id.input_text_send_fl:
                Log.d("vision_tag", "dialog send click ---");

                // Empty text does nothing: no callback runs and the dialog stays open.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    return;
                }

                if (callback != null) {
                    callback.onSend(editText.getText().toString());
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Passes on whatever was typed, so the caller can keep it as a draft.
        if (callback != null) {
            callback.onCancelInput(editText.getText().toString());
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        Log.d("vision_tag", "dialog on cancel ---");
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        LogHelper.logWithCode("dialog key listener ---", keyCode, "vision_tag");
        // The event action is not checked, so this runs for each back key event the dialog
        // receives.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (callback != null) {
                callback.onCancelInput(editText.getText().toString());
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        // Returning false leaves the key unconsumed, so the dialog's own back handling still runs.
        return false;
    }


    public interface Callback {
        void onSend(String content);

        void onCancelInput(String editText);
    }
}
