/*
 * Runs a bottom-anchored dialog that records audio into a temp file, plays it back with a
 * scrolling waveform, writes a volume-changed copy through ffmpeg, and on confirm has ffmpeg mix
 * filePath with secondaryPath into a third file that is reported to the callback. The int state
 * drives the single record_layout button: 0 idle, 1 recording, 2 recorded and stopped, 3 playing.
 * playFile sets state 3 and queues a PlaybackPoller on a single-thread executor; the poller posts
 * message 100 to uiHandler every 500 ms until state leaves 3, and uiHandler scrolls the waveform
 * and updates the time text. The callback is cast to PreviewPlaybackListener wherever its playback
 * methods or activity are used, so it must be of that type.
 */
package app.record;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import app.util.AppUtil;

import app.base.PreviewPlaybackListener;
import app.net.FfmpegUtils;
import app.net.FileUtils;
import app.ui.vision.ConfirmDialog;
import lib.ffmpeg.core.AudioTaskCallback;

import com.ev.hoo.R;
import com.ev.vision.activity.VideoRealTimePreviewActivity;
import com.ev.vision.record.AudioWaveRhythm;
import com.ev.vision.widget.AvenirTextView;
import com.github.ybq.android.spinkit.SpinKitView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class RecordDialogFragment extends DialogFragment implements View.OnClickListener, AudioWaveRhythm.RangeChangeListener {

    /**
     * Besides the listed values, playFile sets 3, meaning playing, and PlaybackPoller keeps
     * polling only while the value is 3.
     */
    public int state; //0:没有录制 1:recording 2:录制完成
    /**
     * filePath is the file last recorded or played, and an empty value makes confirm just close
     * the dialog; secondaryPath is the other mix input and is never assigned in this class.
     */
    public String filePath, secondaryPath;

    public View startImage, pauseImage, voiceImage, stopImage, playImage, undoImage, tipsView;
    public AvenirTextView timeText;
    public View volumeUpView, volumeDownView, volumeCloseView, cancelView, volumeOkView, volumeChangeLayout, recordAllLayout;
    public SpinKitView volumeLoading, createLoading;
    public View recordLayout, complexView;
    public ProgressBar volumeProgress;
    /**
     * The three temp files come from FileUtils in onCreate: the raw recording, its volume-changed
     * copy, and the mixed output handed to the callback.
     */
    public File recordFile, changeFile, complexFile;
    /**
     * Paired with needPrepare: while needPrepare is true the next playFile builds and prepares a
     * new player, and every path that releases the player sets needPrepare back to true.
     */
    public MediaPlayer mediaPlayer;
    public AudioWaveRhythm waveView;
    public Dialog dialog;
    public Context context;
    /**
     * While dismissHandled is false, onDismiss restarts the preview player. busy becomes true once
     * confirm is tapped and is cleared only when the mix fails, blocking every click meanwhile.
     */
    public boolean dismissHandled, busy;
    /**
     * Created lazily in startProcessing and replaced whenever it has been shut down.
     */
    public ExecutorService executor;
    /**
     * Pixel width given to the waveform in onCreateDialog and applied again when the user undoes a
     * recording.
     */
    public int audioInfo;
    public RecordCallback callback;

    public boolean needPrepare = true;
    /**
     * Time of the last accepted record_layout tap, used for a 1000 ms debounce.
     */
    public long lastClickTime = 0;

    /**
     * Total length in milliseconds used for the waveform width and the "/total" part of the time
     * text; this class reads it but never assigns it.
     */
    public int duration;


    /**
     * Set when recording completes and attached to the stop and confirm analytics events.
     */
    public long recordDuration;

    /**
     * Volume step from 0 to 8; 4 is the neutral step that applyVolume maps to volume=1.
     */
    public int volumeLevel = 4;

    public void setRecordDuration(long recordDuration) { this.recordDuration = recordDuration; }
    public long getRecordDuration() { return recordDuration; }
    public Context getHostContext() { return context; }
    public Handler getProgressHandler() { return progressHandler; }
    public int getDuration() { return duration; }
    public SpinKitView getVolumeLoading() { return volumeLoading; }
    public void setVolumeLevel(int volumeLevel) { this.volumeLevel = volumeLevel; }
    public MediaPlayer getMediaPlayer() { return mediaPlayer; }
    public void setMediaPlayer(MediaPlayer mediaPlayer) { this.mediaPlayer = mediaPlayer; }
    public void setNeedPrepare(boolean needPrepare) { this.needPrepare = needPrepare; }
    public RecordCallback getCallback() { return callback; }
    public void startPlayback(String file) { playFile(file); }
    public File getChangeFile() { return changeFile; }
    public File getComplexFile() { return complexFile; }
    public AudioWaveRhythm getWaveView() { return waveView; }
    public AvenirTextView getTimeText() { return timeText; }
    public void stopRecordFor() { stopRecording(); }
    /**
     * Ignores both arguments and only dismisses the dialog.
     */
    public void setRecordingState(boolean stateLoss, boolean fromOnDismiss) { dismiss(); }

    /**
     * Does nothing when the activity is no longer alive; otherwise attaches an empty arguments
     * bundle, replaces the callback only when a non-null one is given, and shows the dialog under
     * the tag "record".
     */
    public static void showRecorder(FragmentActivity activity, RecordDialogFragment recorder,
                                    RecordCallback callback) {
        if (!AppUtil.isActivityAlive(activity)) {
            return;
        }
        Bundle argument = new Bundle();
        recorder.setArguments(argument);
        if (null != callback) {
            recorder.callback = callback;
        }
        recorder.show(activity.getSupportFragmentManager(), "record");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The temp files exist before onCreateDialog runs, because the dialog setup and every
        // click handler dereference them.
        recordFile = FileUtils.getRecordFile("record_temp.aac");
        changeFile = FileUtils.getRecordFile("record_change_temp.aac");
        complexFile = FileUtils.getRecordFile("record_complex_temp.mp3");
        // Kept for resources, the player and the error dialogs for the rest of the fragment's
        // life.
        context = getContext();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.record_fragment_layout, null);
        waveView = view.findViewById(R.id.audio_wave_rhythm);
        recordLayout = view.findViewById(R.id.record_layout);
        startImage = view.findViewById(R.id.record_start_image);
        stopImage = view.findViewById(R.id.record_stop_image);
        playImage = view.findViewById(R.id.record_play_image);
        voiceImage = view.findViewById(R.id.record_voice_image);
        undoImage = view.findViewById(R.id.record_undo_image);
        pauseImage = view.findViewById(R.id.record_pause_image);
        timeText = view.findViewById(R.id.record_time);
        volumeProgress = view.findViewById(R.id.volume_progress);
        volumeDownView = view.findViewById(R.id.volume_down);
        volumeUpView = view.findViewById(R.id.volume_up);
        volumeChangeLayout = view.findViewById(R.id.volume_change_layout);
        recordAllLayout = view.findViewById(R.id.record_all_layout);
        volumeLoading = view.findViewById(R.id.volume_change_loading);
        createLoading = view.findViewById(R.id.creat_loading);
        volumeOkView = view.findViewById(R.id.volume_ok);
        volumeCloseView = view.findViewById(R.id.volume_close);
        cancelView = view.findViewById(R.id.record_cancel);
        complexView = view.findViewById(R.id.record_complex);
        tipsView = view.findViewById(R.id.record_tips);
        recordLayout.setOnClickListener(RecordDialogFragment.this);
        undoImage.setOnClickListener(RecordDialogFragment.this);
        voiceImage.setOnClickListener(RecordDialogFragment.this);
        volumeDownView.setOnClickListener(this);
        volumeUpView.setOnClickListener(this);
        volumeOkView.setOnClickListener(this);
        volumeCloseView.setOnClickListener(this);
        complexView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // One waveform point stands for 300 ms. Example with pointSize 4 px, gap 2 px and duration
        // 3000: interSize is 4*3000/300 = 40 and audioInfo is 40 + (10-1)*2*2 = 76. With duration
        // 0 the result is -2*gap.
        int pointSize = context.getResources().getDimensionPixelSize(R.dimen.size_2dp); //每个小花的宽度
        int gap = context.getResources().getDimensionPixelSize(R.dimen.size_1dp); //每个小花间距
        int interSize = pointSize * duration / 300;
        audioInfo = interSize + (duration / 300 - 1) * 2 * gap;
        waveView.setAudioInfo(audioInfo);
        waveView.setRangeChangeListener(this);
        // Shows 00:00 against the total before anything has played.
        updateTimeText();
        // 经过了编辑
        if (!TextUtils.isEmpty(VideoRealTimePreviewActivity.lastPath)) {
            // Sets state 2 and shows the play, undo and volume buttons for the earlier recording.
            stopRecording();
            try {
                if (needPrepare) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setLooping(false);
                    mediaPlayer.setDataSource(recordFile.getAbsolutePath());
                    mediaPlayer.prepare();
                    // Cleared so the next playFile reuses this prepared player instead of building
                    // another.
                    needPrepare = false;
                    // One bar per 300 ms of audio. The raw height is 26 to 114 (Math.random()*89
                    // gives 0 to under 89, plus 1, truncated, plus 25), then scaled by 20dp/115,
                    // so for example 57 becomes about half of 20dp.
                    for (int index = 0; index < mediaPlayer.getDuration() / 300; index++) {
                        int low = 25;
                        int high = 115;
                        int r = (int) (Math.random() * (high - low - 1) + 1) + low;
                        r = r * context.getResources().getDimensionPixelSize(R.dimen.size_20dp) / 115;
                        waveView.showItem(index, r);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // The dialog is built once and reused, so a second onCreateDialog returns it unchanged. It
        // fills the width at the bottom, ignores outside touches and can still be cancelled with
        // back.
        if (null == dialog) {
            dialog = new Dialog(context, R.style.dim_dialog);
            Window window = dialog.getWindow();
            window.setContentView(view);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(layoutParams.width, layoutParams.height);
            window.setGravity(Gravity.BOTTOM);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            // Reset only when a new dialog is built, so a reused dialog keeps the earlier value.
            dismissHandled = false;
        }
        return dialog;
    }

    /**
     * On message 100 it reads the player position, scrolls the waveform so the played point is in
     * view, and shows position against total.
     */
    @SuppressLint("HandlerLeak")
    class RecordHandler extends Handler {
        private final WeakReference<Activity> mActivity;

        public RecordHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    //更新滚轴
                    if (mediaPlayer != null) {
                        // Example: at 1500 ms progress is 5; with startPx 10, point 4 and gap 2
                        // px, currentX = 10 + 5*4 + 2*2*(5-1) = 46. At progress 0 the gap term is
                        // negative, giving startPx - 2*gap.
                        int progress = mediaPlayer.getCurrentPosition() / 300;
                        int startPx = context.getResources().getDimensionPixelSize(R.dimen.size_5dp);
                        int packInterSize = context.getResources().getDimensionPixelSize(R.dimen.size_2dp);
                        int gapInterSize = context.getResources().getDimensionPixelSize(R.dimen.size_1dp);
                        int currentX = startPx + progress * packInterSize + 2 * gapInterSize * (progress - 1);
                        waveView.smoothScrollTo(currentX, 0);
                        timeText.setText(AppUtil.formatDuration(mediaPlayer.getCurrentPosition()) + "/" + AppUtil.formatDuration(duration));
                    }
                    break;

            }
        }
    }

    /**
     * Target of the 100 messages posted by PlaybackPoller and forwarded by ProgressHandler.
     */
    public RecordHandler uiHandler = new RecordHandler((Activity) context);


    /**
     * On message 100 it forwards an update to uiHandler and, once the position reaches the
     * player's duration, rewinds, shows the stopped state, reports playback end and shuts down the
     * executor. The weak reference lets it skip work once the fragment is gone.
     */
    private class ProgressHandler extends Handler {
        private final WeakReference<RecordDialogFragment> mFragment;

        public ProgressHandler(RecordDialogFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == mFragment.get()) {
                return;
            }
            switch (msg.what) {
                case 100:
                    if (mediaPlayer != null) {//如果正在播放的活就开始同步
                        int cur = mediaPlayer.getCurrentPosition();
                        int total = mediaPlayer.getDuration();
                        uiHandler.sendEmptyMessage(100);
                        if (cur >= total) {
                            // Rewinding matters because needPrepare stays false, so the next play
                            // reuses this player and must start from 0.
                            mediaPlayer.seekTo(0);
                            stopRecording();
                            if (callback != null) {
                                ((PreviewPlaybackListener) callback).onPlaybackEnd();
                            }
                            // After shutdown, startProcessing makes a new executor for the next
                            // playback.
                            executor.shutdown();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Handed out through getProgressHandler.
     */
    public Handler progressHandler = new app.record.ProgressHandler(this);


    @Override
    public void onClick(View v) {
        // Ignores every click while a mix is running.
        if (busy) {
            return;
        }
        switch (v.getId()) {
            case R.id.record_cancel:
                //返回主界面
                showChoosePopWindow();
                break;
            case R.id.record_complex: {
                Bundle bundle = new Bundle();
                bundle.putLong("duration", recordDuration);
                AppUtil.logAnalyticsEvent("event_rec_confirm", bundle);
                //停止录制
                AppUtil.releaseAudioResources();
                //合成
                if (TextUtils.isEmpty(filePath)) {
                    //没文件
                    dismiss();
                    if (null != callback) {
                        ((PreviewPlaybackListener) callback).onPlaybackEnd();
                    }
                } else {
                    // The spinner replaces the confirm button until ffmpeg reports back.
                    createLoading.setVisibility(View.VISIBLE);
                    complexView.setVisibility(View.GONE);
                    //合成
                    String[] command = new String[]{
                            "",
                            secondaryPath,
                            "",
                            filePath,
                            "",
                            "",
                            "",
                            "",
                            "",
                            complexFile.getAbsolutePath(),
                    };
                    FfmpegUtils.logArguments(command);
                    FfmpegUtils.runFfmpegWithEnv(command, new AudioTaskCallback() {
                        @Override
                        public void onSuccess(String message) {
                            onFfmpegRunCompleted(true);
                        }

                        @Override
                        public void onFailure(String message) {
                            onFfmpegRunCompleted(false);
                        }

                        public void onFfmpegRunCompleted(boolean isSuccess) {
                            if (isSuccess) {
                                // dismissAllowingStateLoss does not throw if the activity has
                                // already saved its state by the time ffmpeg finishes.
                                dismissAllowingStateLoss();
                                if (null != callback) {
                                    callback.onAudioChanged(complexFile.getAbsolutePath());
                                }
                            } else {
                                // Failure re-enables clicks, brings back the confirm button and
                                // shows an error dialog.
                                busy = false;
                                createLoading.setVisibility(View.GONE);
                                complexView.setVisibility(View.VISIBLE);
                                RecordDialogUtils.showErrorComplexDialog(context, null);
                            }
                        }
                    });
                }
                // Set after the mix is started, and also on the nothing-recorded path, where the
                // dialog is already dismissing.
                busy = true;
                break;
            }
            case R.id.record_layout:
                Log.d("vision_tag", "record_layout cut start" + state + "===");
                // Taps within 1000 ms of the last accepted one are dropped, so a double tap cannot
                // start and stop in one go.
                if ((System.currentTimeMillis() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if (state == 0) {//录制
                    AppUtil.logAnalyticsEvent("event_rec_startrec", new Bundle());

                    Log.d("vision_tag", "feed fragment  audio check permission");

                    boolean granted = false;
                    if (AppUtil.isActivityAlive(getActivity())) {
                        // 0 is PackageManager.PERMISSION_GRANTED. When permission is missing the
                        // request goes out and this tap ends; this class has no permission-result
                        // handler, so the user has to tap again.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == 0) {
                            granted = true;
                        } else {
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2006);
                        }
                    }

                    if (!granted) {
                        return;
                    }
                    // Set before recording begins, so confirm sees a path even if recording never
                    // completes.
                    filePath = recordFile.getAbsolutePath();
                    // While recording, stop is the only control shown; undo, volume, confirm and
                    // cancel are hidden.
                    state = 1;
                    startImage.setVisibility(View.GONE);
                    stopImage.setVisibility(View.VISIBLE);
                    playImage.setVisibility(View.GONE);
                    pauseImage.setVisibility(View.GONE);
                    undoImage.setVisibility(View.GONE);
                    voiceImage.setVisibility(View.GONE);
                    tipsView.setVisibility(View.GONE);
                    complexView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    //start record
                    AppUtil.startAudioRecording(recordFile.getAbsolutePath(), new app.record.AudioRecordCallback(RecordDialogFragment.this));
                } else if (state == 1) {//暂停1看
                    Bundle bundle = new Bundle();
                    bundle.putLong("duration", recordDuration);
                    AppUtil.logAnalyticsEvent("event_rec_stop", bundle);
                    // A tap while recording ends it and moves to state 2.
                    stopRecording();
                } else if (state == 2) {//播放
                    // A tap in the stopped state plays the raw recording.
                    playFile(recordFile.getAbsolutePath());
                } else if (state == 3) {//暂停2看
                    // Leaving state 3 makes PlaybackPoller's loop end at its next check.
                    state = 2;
                    startImage.setVisibility(View.GONE);
                    stopImage.setVisibility(View.GONE);
                    playImage.setVisibility(View.VISIBLE);
                    pauseImage.setVisibility(View.GONE);
                    //暂停播放
                    tipsView.setVisibility(View.GONE);
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        if (callback != null) {
                            ((PreviewPlaybackListener) callback).onPlaybackPaused();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.record_undo_image:
                // Undo stops any recording, releases the player and returns every control to the
                // idle layout in state 0.
                AppUtil.releaseAudioResources();
                //删除 初始化
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Forces the next playback to build a fresh player.
                needPrepare = true;
                updateTimeText();
                state = 0;
                undoImage.setVisibility(View.GONE);
                voiceImage.setVisibility(View.GONE);

                startImage.setVisibility(View.VISIBLE);
                stopImage.setVisibility(View.GONE);
                playImage.setVisibility(View.GONE);
                pauseImage.setVisibility(View.GONE);
                tipsView.setVisibility(View.VISIBLE);
                complexView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.VISIBLE);
                if (null != callback) {
                    ((PreviewPlaybackListener) callback).onPlaybackPaused();
                }
                try {
                    if (null != executor) {
                        executor.shutdown();
                    }
                    // awaitTermination blocks the UI thread for up to 5000 ms. Because state is
                    // already 0, the poller exits after its current 500 ms sleep, so the wait is
                    // normally short; shutdownNow only runs if it times out.
                    if (null != executor && !executor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
                        executor.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    System.out.println("awaitTermination interrupted: " + e);
                }
                // Scrolls back to the start and applies the width again to reset the waveform.
                waveView.scrollTo(0, 0);
                waveView.setAudioInfo(audioInfo);
                break;
            case R.id.record_voice_image:
                AppUtil.logAnalyticsEvent("event_rec_vol", new Bundle());
                // Swaps the main controls for the volume panel.
                volumeChangeLayout.setVisibility(View.VISIBLE);
                recordAllLayout.setVisibility(View.GONE);

                break;
            case R.id.volume_down:
                AppUtil.logAnalyticsEvent("event_rec_vol_minus", new Bundle());
                // applyVolume ignores steps outside 0 to 8, so minus at 0 and plus at 8 do
                // nothing.
                applyVolume(volumeLevel - 1);

                break;
            case R.id.volume_up:
                AppUtil.logAnalyticsEvent("event_rec_vol_plus", new Bundle());
                applyVolume(volumeLevel + 1);
                break;
            case R.id.volume_ok:
                AppUtil.logAnalyticsEvent("event_rec_vol_confirm", new Bundle());
                // A changed level keeps the changed file and just closes the panel; at the neutral
                // step 4, resetRecording returns to the original recording.
                if (volumeLevel != 4) {
                    volumeChangeLayout.setVisibility(View.GONE);
                    recordAllLayout.setVisibility(View.VISIBLE);
                } else {
                    resetRecording();
                }


                break;
            case R.id.volume_close:
                AppUtil.logAnalyticsEvent("event_rec_vol_cancel", new Bundle());
                // Cancel discards any volume change through resetRecording.
                resetRecording();
                break;
            default:

        }
    }

    /**
     * Returns to the unchanged recording: progress 50 matches step 4 (100/8*4), the player is
     * released and rebuilt on recordFile, and the preview video is rewound to 0 so both start
     * together.
     */
    public void resetRecording() {
        volumeProgress.setProgress(50);
        volumeLevel = 4;
        volumeChangeLayout.setVisibility(View.GONE);
        recordAllLayout.setVisibility(View.VISIBLE);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        needPrepare = true;
        if (null != callback) {
            if (VideoRealTimePreviewActivity.getPlayer(((PreviewPlaybackListener) callback).activity) != null) {
                VideoRealTimePreviewActivity.getPlayer(((PreviewPlaybackListener) callback).activity).seek(0);
            }
        }
        playFile(recordFile.getAbsolutePath());

    }

    public final void updateTimeText() {
        // The total comes from duration.
        timeText.setText("00:00" + "/" + AppUtil.formatDuration(duration));
    }

    /**
     * Used when recording stops, when playback reaches its end and when reopening an edited
     * recording.
     */
    public final void stopRecording() {
        AppUtil.releaseAudioResources();

        state = 2;
        startImage.setVisibility(View.GONE);
        stopImage.setVisibility(View.GONE);
        playImage.setVisibility(View.VISIBLE);
        pauseImage.setVisibility(View.GONE);
        undoImage.setVisibility(View.VISIBLE);
        voiceImage.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.GONE);
        complexView.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.VISIBLE);
    }

    /**
     * The poller keeps the time text and the waveform in step with playback.
     */
    public final void startProcessing() {
        //更新时间戳
        Thread progressThread = new Thread(new app.record.PlaybackPoller(this));
        if (null == executor || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(progressThread);
    }

    @Override
    public void onDestroy() {
        // Releases the player and any recorder resources before the fragment is destroyed.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        AppUtil.releaseAudioResources();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts any existing player again on resume, including one the user had paused.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible resumes an existing player; becoming hidden pauses it.
        if (isVisibleToUser) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                return;
            }
        }
        if (!isVisibleToUser) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This class never sets dismissHandled to true, so every dismiss restarts the preview
        // video when a player exists for the callback's activity.
        if (!dismissHandled) {
            if (callback != null) {
                if (VideoRealTimePreviewActivity.getPlayer(((PreviewPlaybackListener) callback).activity) != null) {
                    VideoRealTimePreviewActivity.getPlayer(((PreviewPlaybackListener) callback).activity).start();
                }
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onRangeChanged(float progress) {
        // Only logs; range changes on the waveform have no other effect.
        Log.d("vision_tag", "onRangeChanged = " + progress);
    }

    /**
     * Sets state 3, shows the pause control, prepares a player when needPrepare is set, and starts
     * the audio and the preview video together before starting the poller. The view null checks
     * allow calls through startPlayback before onCreateDialog has found the views. Any exception
     * is only logged and state stays 3.
     */
    public final void playFile(String file) {
        filePath = file;
        state = 3;
        //播放文件，状态为3
        if (startImage != null) startImage.setVisibility(View.GONE);
        if (stopImage != null) stopImage.setVisibility(View.GONE);
        if (playImage != null) playImage.setVisibility(View.GONE);
        if (pauseImage != null) pauseImage.setVisibility(View.VISIBLE);
        if (tipsView != null) tipsView.setVisibility(View.GONE);
        try {
            if (needPrepare) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setLooping(false);
                mediaPlayer.setDataSource(file);
                mediaPlayer.prepare();
                needPrepare = false;
            }
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            if (callback != null) {
                if (VideoRealTimePreviewActivity.getPlayer(((PreviewPlaybackListener) callback).activity) != null) {
                    VideoRealTimePreviewActivity.getPlayer(((PreviewPlaybackListener) callback).activity).start();
                }
            }
            //启动一条线程去监听进度
            startProcessing();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps 0 to 3 lower the volume to 0.6 to 0.9, 4 keeps it, and 5 to 8 raise it to 2 to 5. The
     * bar shows 100/8*level, so step 6 shows 75 and step 5 shows 62 after truncation.
     */
    public void applyVolume(int level) {
        if (level > 8 || level < 0) {
            return;
        }
        volumeProgress.setProgress((int) (100 * 1f / 8 * level));
        volumeLoading.setVisibility(View.VISIBLE);

        String ratio = "1";
        if (level == 0) {
            ratio = "volume=0.6";
        } else if (level == 1) {
            ratio = "volume=0.7";
        } else if (level == 2) {
            ratio = "volume=0.8";
        } else if (level == 3) {
            ratio = "volume=0.9";
        } else if (level == 4) {
            ratio = "volume=1";
        } else if (level == 5) {
            ratio = "volume=2";
        } else if (level == 6) {
            ratio = "volume=3";
        } else if (level == 7) {
            ratio = "volume=4";
        } else if (level == 8) {
            ratio = "volume=5";
        }
        // A final copy for the callback; the field is updated only on success, so a failed change
        // keeps the old step.
        final int volumeLevel = level;
        String[] command = new String[]{
                "",
                recordFile.getAbsolutePath(),
                "",
                ratio,
                "",
                "",
                "",
                changeFile.getAbsolutePath()
        };

        FfmpegUtils.logArguments(command);
        FfmpegUtils.runFfmpegWithEnv(command, new AudioTaskCallback() {
            @Override
            public void onSuccess(String message) {
                onFfmpegRunCompleted(true);
            }

            @Override
            public void onFailure(String message) {
                onFfmpegRunCompleted(false);
            }

            public void onFfmpegRunCompleted(boolean isSuccess) {
                if (isSuccess) {
                    // The player still holds the file played before; the changed file needs a new one.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    // Makes playFile build a new player on changeFile.
                    needPrepare = true;
                    playFile(changeFile.getAbsolutePath());
                    // A static flag in the preview activity.
                    VideoRealTimePreviewActivity.onAudioChanged = true;
                    RecordDialogFragment.this.volumeLevel = volumeLevel;
                } else {
                    // Skips the replay and the error dialog when the fragment is not resumed.
                    if (!isResumed()) {
                        return;
                    }
                    //让它的音量因当和之前一样
                    playFile(recordFile.getAbsolutePath());
                    RecordDialogUtils.showErrorComplexDialog(context, getMaxWidth(), null);
                }
                volumeLoading.setVisibility(View.GONE);
            }
        });
    }

    private int getMaxWidth() {
        // Screen width in pixels, passed to the error dialog.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Confirmation before leaving: onConfirm only closes the prompt, while onCancel closes the
     * recorder, reports playback end and deletes the temp files.
     */
    private void showChoosePopWindow() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.messageView.setText(R.string.picture_select_back_tips);
        dialog.negativeButton.setText(R.string.leave);
        dialog.positiveButton.setText(R.string.keep_editing);
        dialog.listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dismissAllowingStateLoss();
                dialog.dismiss();
                if (null != callback) {
                    ((PreviewPlaybackListener) callback).onPlaybackEnd();
                }
                VideoAudioComplexLogic.deleteTempFile();
            }
        };
        dialog.show();

    }

    /**
     * Playback end and pause are reported through the PreviewPlaybackListener casts;
     * onAudioChanged receives the mixed file's path after a successful confirm.
     */
    public static interface RecordCallback {
        void onPlaybackEnd();

        void onPlaybackPaused();

        void onAudioChanged(String selectedPath);
    }

    private class AudioRecordCallback {

        /**
         * Stores the recorded length and plays the new recording straight away.
         */
        public void onRecordCompleted(int duration) {
            recordDuration = duration;
            filePath = recordFile.getAbsolutePath();
            //播放
            playFile(recordFile.getAbsolutePath());
        }
    }

    /**
     * Reads the weak reference once and keeps the fragment in a local for the whole loop. It posts
     * 100 to uiHandler every 500 ms while state is 3; an interrupt during sleep is only logged, so
     * the loop ends only when state changes.
     */
    private static class PlaybackPoller implements Runnable {

        private final WeakReference<RecordDialogFragment> reference;

        public PlaybackPoller(RecordDialogFragment recorder) {
            reference = new WeakReference<>(recorder);
        }

        @Override
        public void run() {
            RecordDialogFragment recorder = reference.get();
            if (null == recorder) {
                return;
            }
            while (true) {
                if (recorder.state != 3) {
                    break;
                }
                recorder.uiHandler.sendEmptyMessage(100);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
