/*
 * Shows a bottom-anchored dialog where the user slides a fixed-length window across an audio
 * track, previews it on a looping MediaPlayer, and trims it with ffmpeg. onCreate prepares the
 * player and starts a single-thread scheduler that runs ProgressTicker every 200 ms.
 * onCreateDialog sizes the wave view so that its scroll range spans the full track, and
 * onRangeChanged turns scroll ratios back into a start offset in milliseconds. The use button
 * passes that range to FfmpegUtils, whose TrimCallback reports through Callback and dismisses the
 * dialog. The finished and chosen flags are shared with TrimCallback so it skips dismissing a
 * dialog that is already gone and onDismiss does not report onCancel after a choice.
 */
package app.music.cut;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.music.AudioWaveRhythm;

import app.model.DownloadTask;
import app.net.FfmpegUtils;
import app.net.FileUtils;
import app.net.ScreenUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioCutDialog extends DialogFragment implements View.OnClickListener, AudioWaveRhythm.RangeChangeListener {
    /**
     * Set true in both onDismiss and onDestroy; TrimCallback reads it and skips dismissing a
     * dialog that is already gone.
     */
    public boolean finished;
    public boolean shareChannel = false;
    public TextView startTimeView;
    public TextView endTimeView;
    public AudioWaveRhythm waveView;
    public View useButton;
    public View headerView;
    /**
     * Start of the selected window, in milliseconds into the track; onCreate restores it from
     * audio.endTime and TrimCallback writes it back there on success.
     */
    public long startPosition = 0;
    /**
     * Marks that the user made a choice, which stops onDismiss from reporting onCancel; it is
     * reset to false only when the Dialog object is first built.
     */
    public boolean chosen = false;
    public String selectedPath = "";
    public Context context;
    public Callback listener;
    /**
     * Built once and reused, so a repeated onCreateDialog returns the same window.
     */
    public Dialog dialog;
    public MediaPlayer player;
    public DownloadTask audio;
    /**
     * Single-thread scheduler that drives ProgressTicker; onDestroy shuts it down.
     */
    public ScheduledExecutorService cutExecutor;
    /**
     * Fixed names under FileUtils.feedCacheDir, so each trim overwrites the previous clip of the
     * same format.
     */
    public String trimmedMp3Path;
    public String trimmedAacPath;

    // computed but never used
    static {
        String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp/music11.aac";
    }

    /**
     * These static accessors let ProgressTicker and TrimCallback read and set the dialog's state;
     * each takes the instance explicitly.
     */
    public static MediaPlayer getPlayer(AudioCutDialog dialog) {
        return dialog.player;
    }

    public static long getStartPosition(AudioCutDialog dialog) {
        return dialog.startPosition;
    }

    public static DownloadTask getAudio(AudioCutDialog dialog) {
        return dialog.audio;
    }

    public static AudioWaveRhythm getWaveView(AudioCutDialog dialog) {
        return dialog.waveView;
    }

    public static Callback getListener(AudioCutDialog dialog) {
        return dialog.listener;
    }

    public static String getSelectedPath(AudioCutDialog dialog) {
        return dialog.selectedPath;
    }

    public static boolean isFinished(AudioCutDialog dialog) {
        return dialog.finished;
    }

    /**
     * Returns the stored value so the call can be used as an expression.
     */
    public static boolean setChosen(AudioCutDialog dialog, boolean chosen) {
        dialog.chosen = chosen;
        return chosen;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.audio_vave_use_btn:
                // audio.startTime is used throughout as the clip length in milliseconds, and both
                // values below become whole seconds through integer division, e.g. a startPosition
                // of 15500 gives "15" and a 30000 ms length gives "30".
                String path = audio.url;
                String start = "" + startPosition / (long) 1000;
                String endTime = "" + audio.startTime / ((long) 1000);
                // Without a source URL no trim runs and no callback fires, but the analytics event
                // below is still logged.
                if (!TextUtils.isEmpty(path)) {
                    if (path.endsWith("") || path.endsWith("")) {
                        selectedPath = trimmedMp3Path;
                    } else {
                        selectedPath = trimmedAacPath;
                    }

                    String[] command = new String[]{"", audio.url, "",
                            start, "", endTime, "", "", "", selectedPath};
                    FfmpegUtils.logArguments(command);
                    // The result arrives asynchronously in TrimCallback, which closes the dialog;
                    // this click itself does not dismiss it.
                    FfmpegUtils.runFfmpegWithEnv(command, new TrimCallback(this));
                }
                // The logged end is the start plus the clip length, e.g. 15000 + 30000 = 45000 ms;
                // "scrolled" is 1 whenever the window has moved off the start of the track.
                Bundle params1 = new Bundle();
                params1.putInt("param_music_cut_scrolled", startPosition > 0 ? 1 : 0);
                params1.putLong("param_music_cut_start", startPosition);
                params1.putLong("param_music_cut_end", startPosition + audio.startTime);
                params1.putString("param_template_id", startPosition + audio.name);
                AppUtil.logAnalyticsEvent("event_music_confirm", params1);
                break;
            case R.id.audio_wave_library:
                AppUtil.logAnalyticsEvent("event_music_lib", (Bundle) null);
                // Set before dismissing so that onDismiss does not also report onCancel.
                chosen = true;
                if (listener != null) {
                    listener.onOpenLibrary();
                    // Without a listener the dialog stays open here, unlike the original branch,
                    // which dismisses either way.
                    dismiss();
                }
                break;
            case R.id.audio_wave_original:
                AppUtil.logAnalyticsEvent("event_music_original", (Bundle) null);
                chosen = true;
                if (listener != null) {
                    listener.onOriginal();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Kept because onCreateDialog inflates the layout and reads resources with this context.
        context = getContext();
        String adDir = FileUtils.feedCacheDir;
        trimmedMp3Path = adDir + "music_clip.mp3";
        trimmedAacPath = adDir + "music_clip.aac";
        if (getArguments() != null) {
            shareChannel = getArguments().getBoolean("share_channel_type_key", false);
            audio = (DownloadTask) getArguments().getSerializable("share_audio_dto_key");
            long duration = audio.size / 1000;
            // audio.endTime holds the start offset saved by an earlier successful trim, so
            // reopening the dialog resumes at the last selection.
            startPosition = audio.endTime;
        }

        try {
            // prepare() runs synchronously; any failure is only printed, and the dialog still
            // builds without playback.
            player = new MediaPlayer();
            player.setLooping(true);
            player.setDataSource(audio.url);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first tick comes 200 ms after creation, and ticks repeat every 200 ms until
        // onDestroy shuts the executor down.
        cutExecutor = Executors.newScheduledThreadPool(1);
        cutExecutor.scheduleAtFixedRate(new ProgressTicker(this), 200, 200, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            // Nulling the player makes ProgressTicker and onRangeChanged skip their work after
            // release.
            player = null;
        }
        if (cutExecutor != null) {
            cutExecutor.shutdown();
        }
        finished = true;
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A successful trim or a button choice sets chosen first, so only a plain dismissal, such
        // as touching outside, reports onCancel.
        if (!chosen && listener != null) {
            listener.onCancel();
        }
        finished = true;
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        // Playback resumes here and pauses in onStop, so the preview loop survives trips to the
        // background.
        super.onResume();
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void onStop() {
        if (player != null) {
            player.pause();
        }
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && player != null) {
            player.start();
        } else if (!isVisibleToUser && player != null) {
            player.pause();
        }
    }

    /**
     * Needs the views bound in onCreateDialog; e.g. startPosition 15000 with a 30000 ms clip
     * length shows 15000 and 45000 as formatted by AppUtil.formatDuration.
     */
    public final void updateTimeLabels() {
        startTimeView.setText(AppUtil.formatDuration(startPosition));
        endTimeView.setText(AppUtil.formatDuration(startPosition + audio.startTime));
    }

    public static void show(FragmentActivity activity, DownloadTask audio,
                            boolean isShareChannel, Callback callback) {
        // Does nothing when the activity is no longer alive or no track is given.
        if (AppUtil.isActivityAlive(activity) && audio != null) {
            AudioCutDialog dialog = new AudioCutDialog();
            Bundle arguments = new Bundle();
            arguments.putBoolean("share_channel_type_key", isShareChannel);
            arguments.putSerializable("share_audio_dto_key", audio);
            dialog.setArguments(arguments);
            if (callback != null) {
                // The callback is held only in this field; the arguments Bundle carries only the
                // track and the share flag.
                dialog.listener = callback;
            }
            dialog.show(activity.getSupportFragmentManager(), "audio_cut");
            Log.d("vision_tag", "audio size = " + FileUtils.getFileSize(audio.url));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle outState) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.audio_wave_view_layout, null);
        startTimeView = dialogView.findViewById(R.id.audio_cut_start_time);
        endTimeView = dialogView.findViewById(R.id.audio_cut_end_time);
        waveView = dialogView.findViewById(R.id.audio_wave_rhythm);
        useButton = dialogView.findViewById(R.id.audio_vave_use_btn);
        useButton.setOnClickListener(this);
        headerView = dialogView.findViewById(R.id.audio_wave_header);
        TextView originalButton = dialogView.findViewById(R.id.audio_wave_original);
        TextView libraryButton = dialogView.findViewById(R.id.audio_wave_library);
        originalButton.setOnClickListener(this);
        libraryButton.setOnClickListener(this);
        // The header is shown only when the share-channel flag was passed in.
        headerView.setVisibility(shareChannel ? View.VISIBLE : View.GONE);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.audio_cut_area_padding);
        int totalWidth = ScreenUtils.getScreenWidth() - padding * 2;
        double duration = audio.size;
        // Scales the available width by full duration over clip length, so one clip spans one
        // width; e.g. a 180000 ms track, a 30000 ms clip and 1000 px give 6000 px, and a start of
        // 15000 gives 15000 / 180000 * 6000 = 500 px.
        int totalLen = (int) (duration / audio.startTime * totalWidth);
        int currentPos = (int) (startPosition / duration * totalLen);
        waveView.setScrollRange(totalLen, currentPos);
        waveView.setRangeChangeListener(this);
        updateTimeLabels();
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dim_dialog);
            Window window = dialog.getWindow();
            window.setContentView(dialogView);
            // Full width, height wrapping the content, pinned to the bottom of the screen.
            window.setLayout(-1, -2);
            window.setGravity(Gravity.BOTTOM);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            chosen = false;
        }
        return dialog;
    }

    @Override
    public void onRangeChanged(float scrollRatio) {
        Log.d("vision_tag", "onRangeChanged = " + scrollRatio);
        // Scroll changes are ignored once the player has been released.
        if (player != null) {
            // The ratio applies to the full track, e.g. 0.25 of a 180000 ms track gives 45000 ms,
            // and the seek moves the preview to the new window at once.
            startPosition = (long) (audio.size * scrollRatio);
            player.seekTo((int) startPosition);
            Log.d("vision_tag", "seek to = " + startPosition);
            updateTimeLabels();
        }
    }

    /**
     * Results of the dialog: onSelect after a successful trim, onCancel on a failed trim or a
     * plain dismissal, and the other two from the original and library buttons.
     */
    public interface Callback {
        void onOriginal();

        void onSelect(DownloadTask dto);

        void onCancel();

        void onOpenLibrary();
    }
}
