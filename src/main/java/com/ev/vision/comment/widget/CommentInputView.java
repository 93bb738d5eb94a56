/*
 * Input bar for writing a comment as text or recording it as voice. A tap on the text entry hides
 * the bar and opens CommentInputDialog, whose callbacks show the bar again. Pressing on the voice
 * button starts recording to a new file. Sliding more than 100 dp cancels the recording, and
 * lifting the finger ends it through finishVoiceInput. That method resets the UI, reports the
 * result to InputCallback, and uploads clips that are long enough. Amplitude readings from the
 * recorder go to CommentInputHandler as message 1000, and the static accessors give that handler
 * the fields it needs.
 */
package com.ev.vision.comment.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.util.AppUtil;

import app.comment.input.CommentInputDialog;
import app.comment.input.CommentInputHandler;
import app.comment.audio.OssProgressListener;
import app.comment.audio.OssUploadListener;
import app.oss.model.UploadConfig;
import app.oss.upload.OssUploadManager;
import app.user.model.UserInfo;
import app.net.AmplitudeListener;
import app.net.AppConstants;
import app.net.FileUtils;

import com.ev.hoo.R;
import com.ev.vision.user.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class CommentInputView extends FrameLayout implements View.OnClickListener, CommentInputDialog.Callback,
        AmplitudeListener {

    public Context context;
    public View guideLayout;
    public AudioWaveView guideWave;
    public View voiceLayout;
    public TextView durationText;
    public AudioWaveView voiceWave;
    public VoiceInputView voiceInput;
    public InputCallback callback;
    public String feedId;

    // 1 shows the guide bar, 2 the recording bar
    public int viewMode = 1;

    public float touchStartX = -1;
    /**
     * Horizontal slide, in pixels, past which a recording is cancelled (100 dp).
     */
    public float slideThreshold;
    public boolean recording;
    /**
     * Kept after each recording so that finishVoiceInput and the callback can read the last file
     * and its length.
     */
    public String audioPath = "";
    public String audioName = "";
    public String audioDuration = "";
    public Handler handler = new CommentInputHandler(this);

    public CommentInputView(@NonNull Context context) {
        this(context, null);
    }

    public CommentInputView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentInputView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        slideThreshold = this.context.getResources().getDimensionPixelSize(R.dimen.size_100dp);
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.comment_input_bar_layout, this, true);
        guideLayout = rootView.findViewById(R.id.input_guide_layout);
        guideWave = guideLayout.findViewById(R.id.comment_input_guide_wave);
        // Both waves start with the fixed stage-1 pattern; stage 1 ignores the volume, so the 50f
        // passed for voiceWave has no effect.
        guideWave.updateWave(1, 0f);
        rootView.findViewById(R.id.comment_input_text_enter).setOnClickListener(this);
        voiceLayout = rootView.findViewById(R.id.input_voice_layout);
        durationText = rootView.findViewById(R.id.input_duration_real);
        voiceWave = rootView.findViewById(R.id.comment_input_voice_wave);
        voiceWave.updateWave(1, 50f);
        voiceInput = rootView.findViewById(R.id.input_view_voice);
        setViewType(viewMode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comment_input_text_enter) {
            // The bar is hidden only when the callback allows commenting, and onSend or
            // onCancelInput shows it again.
            if (callback != null && callback.canSendComment()) {
                setVisibility(View.INVISIBLE);
                CommentInputDialog.show((FragmentActivity) context, "", this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN refuses the gesture, so the MOVE and UP events that
                // follow are not delivered here.
                if (callback != null && !callback.canSendComment()) return false;
                if (callback != null && !callback.canRecord()) return false;
                touchStartX = event.getX();
                // Only a press inside the voice button's horizontal bounds starts recording. With
                // no callback set, the UI switches to recording mode, but no recorder is started.
                if (touchStartX > voiceInput.getLeft() && touchStartX < voiceInput.getRight()) {
                    setViewType(2);
                    voiceInput.setState(2);
                    recording = true;
                    if (callback != null && callback.canRecord()) {
                        audioDuration = "";
                        // Each recording gets a new file name, and audioDuration is cleared so a
                        // value from an earlier clip cannot count for this one.
                        audioName = getAudioFileName();
                        audioPath = FileUtils.audioDir + audioName;
                        AppUtil.startAudioRecording(audioPath, this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    float moveX = event.getX() - touchStartX;
                    // sliding far enough cancels the recording
                    if (Math.abs(moveX) > slideThreshold) {
                        recording = false;
                        finishVoiceInput(true);
                    } else {
                        // Only leftward slides move the button, as feedback; a rightward slide
                        // still cancels once it passes the threshold.
                        if (moveX < 0) voiceInput.setTranslationX(moveX);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (recording) {
                    recording = false;
                    finishVoiceInput(false);
                }
                break;
        }
        return true;
    }

    private String getAudioFileName() {
        String uid = "userid";
        UserInfo currentUser = LoginActivity.currentUser;
        if (currentUser != null) uid = currentUser.userId;
        // Produces feedId_uid_seconds.aac, with the literal "userid" when nobody is logged in, for
        // example "f1_u9_1234.aac".
        return feedId + "_" + uid + "_" + System.currentTimeMillis() / 1000 + ".aac";
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setViewType(int type) {
        viewMode = type;
        // Mode 1 shows the guide bar with the small voice button; any other value shows the
        // recording bar with the big button.
        if (type == 1) {
            guideLayout.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.INVISIBLE);
            voiceInput.setState(1);
        } else {
            guideLayout.setVisibility(View.INVISIBLE);
            voiceLayout.setVisibility(View.VISIBLE);
            voiceInput.setState(2);
        }
    }

    @Override
    public void onSend(String text) {
        setVisibility(View.VISIBLE);
        if (callback != null) callback.onTextSend(text);
        Log.d("vision_tag", "text send = " + text);
    }

    @Override
    public void onCancelInput(String text) {
        setVisibility(View.VISIBLE);
    }

    public void setInputCallback(InputCallback callback) {
        this.callback = callback;
    }

    public static InputCallback getCallback(CommentInputView view) {
        return view.callback;
    }

    public static void setAudioDuration(CommentInputView view, String duration) {
        view.audioDuration = duration;
    }

    public static TextView getDurationText(CommentInputView view) {
        return view.durationText;
    }

    public static AudioWaveView getVoiceWave(CommentInputView view) {
        return view.voiceWave;
    }

    public static void stopVoiceInput(CommentInputView view, boolean cancelled) {
        view.finishVoiceInput(cancelled);
    }

    public final void finishVoiceInput(boolean cancelled) {
        boolean needSend;
        recording = false;
        setViewType(1);
        voiceInput.setState(1);
        voiceInput.setTranslationX(0);
        AppUtil.releaseAudioResources();
        if (cancelled) AppUtil.logAnalyticsEvent("feed_comments_voice_cancel", (Bundle) null);
        // The condition is (duration set and at least 2) or cancelled. After the next line,
        // needSend is true only when the clip was not cancelled and lasted 2 or more: "5" uploads,
        // "1" or "" shows the too-short toast, and a cancel skips both.
        if (!TextUtils.isEmpty(audioDuration) && Integer.valueOf(audioDuration) >= 2 || cancelled) {
            needSend = true;
        } else {
            AppUtil.showToastWithGravity(R.string.audio_too_short_hint, Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            needSend = false;
        }
        if (needSend) needSend = !cancelled;
        // The callback is told the outcome even when nothing is uploaded, with sent set to false.
        if (callback != null)
            callback.onVoiceSent(audioPath, audioDuration, needSend);
        if (!needSend) return;
        String uid = "userid";
        UserInfo currentUser = LoginActivity.currentUser;
        if (currentUser != null) uid = currentUser.userId;
        String deviceId = AppUtil.utdid;
        Log.d("vision_tag",
                "audio to server, name = " + audioName + " path = " + audioPath + " uid = " + uid + " feedId = "
                        + feedId + " durarion = " + audioDuration + " id = " + deviceId);
        UploadConfig config = new UploadConfig();
        // These values go with the upload as headers, under the "x:" keys, so the callback URL
        // below receives the voice length, feed, user and device.
        Map<String, String> callbackVars = new HashMap<>();
        callbackVars.put("x:voice_time", audioDuration);
        callbackVars.put("x:feed_id", feedId);
        callbackVars.put("x:user_id", uid);
        callbackVars.put("x:utdid", deviceId);
        // Falls back to a fixed host when no API base URL is configured.
        config.endpoint = AppConstants.apiBaseUrl != null ? AppConstants.apiBaseUrl + "Sun/Usercenter/feed_voice_comment_callback"
                : "https://api.example/Sun/Usercenter/feed_voice_comment_callback";
        config.objectKeyPrefix = "feed_voice_comment/";
        config.headers = callbackVars;
        config.stsProvider = new OssProgressListener();
        config.clientConfig = new OssUploadListener();
        // The uploader is set up again with this config before each upload, so the feed id and
        // duration sent with each clip are its own.
        OssUploadManager.getInstance(context).initUploader(config);
        OssUploadManager.getInstance(context).uploader.upload(audioName, audioPath);
        Log.d("vision_tag", "voice input end ---" + cancelled + needSend + audioDuration);
    }

    @Override
    public void onAmplitude(long duration, double amplitude) {
        Log.d("vision_tag", "duraion = " + duration + " volume = " + amplitude);
        // Duration goes in obj and the amplitude, truncated to an int, in arg1 of message 1000, so
        // the handler can update the duration text and redraw the wave.
        Message message = handler.obtainMessage(1000);
        message.obj = duration;
        message.arg1 = (int) amplitude;
        message.sendToTarget();
    }

    public interface InputCallback {
        boolean canSendComment();

        boolean canRecord();

        void onTextSend(String text);

        void onAmplitude(long duration, double amplitude);

        void onVoiceSent(String path, String duration, boolean sent);
    }
}
