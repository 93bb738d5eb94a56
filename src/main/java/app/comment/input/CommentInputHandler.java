/*
 * Turns recording progress messages into updates on a CommentInputView. The amplitude goes to its
 * callback and wave, the elapsed time goes to its duration fields, and voice input stops once past
 * 60 seconds.
 */
package app.comment.input;

import android.os.Handler;
import android.os.Message;

import app.util.AppUtil;

import com.ev.vision.comment.widget.CommentInputView;

public class CommentInputHandler extends Handler {
    public final CommentInputView view;

    public CommentInputHandler(CommentInputView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                // Message 1000 carries the amplitude in arg1 and the elapsed milliseconds as a
                // Long in obj.
                float amp = msg.arg1;
                long duration = (long) msg.obj;
                if (CommentInputView.getCallback(view) != null) {
                    CommentInputView.getCallback(view).onAmplitude(duration, amp);
                }
                // Whole seconds by integer division, for example 61500 ms becomes "61".
                CommentInputView.setAudioDuration(view, String.valueOf(duration / 1000));
                CommentInputView.getDurationText(view).setText(AppUtil.formatDuration(duration));
                CommentInputView.getVoiceWave(view).updateWave(2, amp);

                // stop voice input once it runs past 60 seconds
                if (duration > 60000L) {
                    CommentInputView.stopVoiceInput(view, false);
                }
                break;
        }
    }
}
