/*
 * Runs after being posted on the dialog's edit field. It shows the field and fills it with the
 * origin text or a hint. It then focuses the field and asks the input method manager to open the
 * soft keyboard.
 */
package app.comment.input;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ev.hoo.R;

public class ShowInputRunnable implements Runnable {
    public final CommentInputDialog fragment;

    public ShowInputRunnable(CommentInputDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CommentInputDialog.getEditText(fragment).setVisibility(View.VISIBLE);
        // Non-empty origin text is placed in the field; otherwise the field is left empty and only
        // the hint is set.
        if (!TextUtils.isEmpty(CommentInputDialog.getOriginText(fragment))) {
            CommentInputDialog.getEditText(fragment).setText(CommentInputDialog.getOriginText(fragment));
        } else {
            CommentInputDialog.getEditText(fragment).setHint(R.string.comment_input_hint);
        }
        // Focus comes first because showSoftInput targets the view that currently has input focus.
        CommentInputDialog.getEditText(fragment).requestFocus();
        InputMethodManager imm = (InputMethodManager) CommentInputDialog.getHostContext(fragment).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(CommentInputDialog.getEditText(fragment), 0);
        Log.d("vision_tag", "show input method ");
    }
}
