/*
 * Plays an SXTemplate through a native player that runs on its own audio-priority HandlerThread,
 * with an optional MediaPlayer for the soundtrack. A java.util.Timer posts MSG_STEP once per frame
 * interval, and the handler advances the native player only while not paused; init, seek, record
 * and release are also sent as messages, so all native calls run in order on that one thread. The
 * native side reports progress and completion through a listener, which updates mCurrentFrame,
 * mFinished and mPause and then calls the caller's listener. Pause, start and seek also drive the
 * MediaPlayer, whose position comes from the frame number. stop() cancels the timer, releases the
 * native player on the handler thread and frees the audio.
 */
package com.quaveren.sxvideoengine;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.quaveren.sxvideoengine.log.Timber;

import java.util.Timer;
import java.util.TimerTask;

public class SXTemplatePlayer {
    public static final String TAG = "SXTemplatePlayer";

    public static final int MSG_INIT = 0;
    public static final int MSG_STEP = 1;
    public static final int MSG_SEEK = 2;
    public static final int MSG_RELEASE = 3;
    public static final int MSG_START_RECORD = 4;
    public static final int MSG_STOP_RECORD = 5;

    public boolean mInitSucceed;
    public boolean mPause = true;
    public boolean mIsRecording;
    public boolean mStopped;
    public boolean mFinished;

    /**
     * Native handle, set once in the constructor after setTemplate has supplied mRenderContext.
     */
    public final long mNativePlayer;
    public long mRenderContext;
    /**
     * Written only by the native progress callback; replaceAudio reads it to decide whether to
     * rewind.
     */
    public int mCurrentFrame;

    public int mDuration;          // 总帧数
    public int mDurationMs;        // 总时长
    public int mInterval;          // 定时器间隔时间, 毫秒
    public int mFrameRate;         // 帧率
    public int mMusicDuration;     // 音乐时长

    public Handler mHandler;
    public SXTemplate mTemplate;
    public PlayStateListener mListener;
    public SurfaceHolder mSurfaceHolder;
    public Timer mTimer;
    public MediaPlayer mMediaPlayer;

    public interface PlayStateListener {
        void onProgressChanged(int frame);

        void onFinish();
    }

    private class PlayerHandler extends Handler {
        PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Release is handled before the mStopped check because stop() sets mStopped before it
            // posts MSG_RELEASE; otherwise the native player would never be freed and the looper
            // would never quit.
            if (msg.what == MSG_RELEASE) {
                SXVideo.nPlayerRelease(mNativePlayer);
                getLooper().quit();
                return;
            }
            // After stop(), any queued init, step, seek or record messages are dropped.
            if (mStopped) {
                return;
            }
            switch (msg.what) {
                case MSG_INIT:
                    SXVideo.nPlayerSetSurface(mNativePlayer, mSurfaceHolder.getSurface(), mTemplate.mainCompWidth(), mTemplate.mainCompHeight());
                    SXVideo.nPlayerStep(mNativePlayer);
                    break;
                case MSG_STEP:
                    if (!mPause) {
                        // Clears timer ticks that queued up while a step was slow, so they give
                        // one step instead of a burst of catch-up frames.
                        removeMessages(MSG_STEP);
                        SXVideo.nPlayerStep(mNativePlayer);
                    }
                    break;
                case MSG_SEEK:
                    // seek() passes the frame as a boxed Integer.
                    int frame = (int)msg.obj;
                    SXVideo.nPlayerSeek(mNativePlayer, frame);
                    // Timer steps are ignored while paused, so one explicit step is issued here to
                    // move the player after the seek.
                    if (mPause) {
                        SXVideo.nPlayerStep(mNativePlayer);
                    }
                    break;
                case MSG_START_RECORD:
                    String recordDir = (String) msg.obj;
                    // startRecord encodes the flag as 1 or 0.
                    boolean recordAudio = msg.arg1 != 0;
                    SXVideo.nPlayerRecord(mNativePlayer, recordDir, recordAudio);
                    break;
                case MSG_STOP_RECORD:
                    SXVideo.nPlayerStopRecord(mNativePlayer);
                    break;
            }
        }
    }

    public int getDuration() {
        return mDuration;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public boolean isPlaying() {
        // A finished template counts as not playing even if mPause is false.
        return !mPause && !mFinished;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void pause() {
        mPause = true;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void replaceAudio(String audioPath) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            // reset lets an existing MediaPlayer take a new source; prepare blocks until the file
            // is ready.
            mMediaPlayer.reset();
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setDataSource(audioPath);
            mMediaPlayer.prepare();
            mMusicDuration = mMediaPlayer.getDuration();
            // Rewinds the template to frame 1 so the new track lines up with the video; audio
            // resumes only if playback is active.
            if (mCurrentFrame > 1) {
                seek(1);
                if (!mFinished && !mPause) {
                    mMediaPlayer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Later audio calls check for null and skip audio after a failure.
            mMediaPlayer = null;
        }
    }

    // 跳转到第几帧
    public void seek(final int frame) {
        // Clearing mFinished lets start() resume from the seeked frame instead of rewinding to 0.
        mFinished = false;
        // Pending steps and older seeks are dropped, and the new seek goes to the front of the
        // queue, so only the latest target applies.
        mHandler.removeMessages(MSG_STEP);
        mHandler.removeMessages(MSG_SEEK);

        Message msg = mHandler.obtainMessage(MSG_SEEK, frame);
        mHandler.sendMessageAtFrontOfQueue(msg);

        // 音频跳转
        if (mMediaPlayer != null) {
            int progressMs = calculateMusicProgress(frame);
            mMediaPlayer.seekTo(progressMs);
        }
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        mHandler.sendEmptyMessage(MSG_INIT);
    }

    public void setPlayCallback(PlayStateListener listener) {
        mListener = listener;
    }

    public void setTemplate(SXTemplate tpl) {
        mTemplate = tpl;
        mRenderContext = tpl.getRenderContext();
        mDuration = mTemplate.realDuration();
        mFrameRate = mTemplate.frameRate();
        mDurationMs = frameToMs(mDuration);
        // Integer division truncates: 30 fps gives 33 ms, about 30.3 ticks per second. A frame
        // rate of 0 throws ArithmeticException.
        mInterval = 1000 / mFrameRate;

        mTimer = new Timer();
        // Ticks start immediately and continue while paused; the handler drops steps when mPause
        // is set.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_STEP);
            }
        }, 0, mInterval);

        String audioPath = mTemplate.getDefaultAudio();
        if (!TextUtils.isEmpty(audioPath)) {
            replaceAudio(audioPath);
        }
    }

    public void start() {
        // Starting after the end rewinds both video and audio to frame 0.
        if (mFinished) {
            mFinished = false;
            mPause = false;
            seek(0);
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
            return;
        }
        if (mPause) {
            mPause = false;
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        }
    }

    public void startRecord(String filePath, boolean recordAudio) {
        mIsRecording = true;
        Message msg = mHandler.obtainMessage(MSG_START_RECORD, recordAudio ? 1 : 0, 0, filePath);
        mHandler.sendMessage(msg);
    }

    public void stop() {
        if (mStopped) {
            return;
        }
        mStopped = true;
        // The listener is cleared and the timer cancelled before release, so no callbacks or steps
        // follow the stop.
        mListener = null;
        mTimer.cancel();
        mHandler.sendEmptyMessage(MSG_RELEASE);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void stopRecord() {
        mIsRecording = false;
        mHandler.sendEmptyMessage(MSG_STOP_RECORD);
    }

    private int frameToMs(int frame) {
        // Example: frame 45 at 30 fps gives 45 / 30 * 1000 = 1500 ms, truncated to an int.
        return (int)((float)frame / mFrameRate * 1000);
    }

    // 帧数转音频播放时长
    private int calculateMusicProgress(int frame) {
        int progress;
        // 音频不短于视频, 不取余
        if (mMusicDuration >= mDurationMs) {
            progress = frameToMs(frame);
        } else {    // 音频较短
            // Example: 10 s template, 4000 ms track, frame 150 at 30 fps gives 5000 % 4000 = 1000
            // ms, which matches the looping track.
            progress = frameToMs(frame) % mMusicDuration;
        }
        return progress;
    }

    public int recordDuration() {
        return 0;
    }

    public SXTemplatePlayer(SXTemplate tpl, String fontDir) {
        // The handler must exist before setTemplate starts the timer; mNativePlayer needs the
        // render context that setTemplate sets. Early ticks do nothing because mPause starts true.
        startThread();
        setTemplate(tpl);
        mNativePlayer = SXVideo.nInitPlayer(mRenderContext, tpl.shouldDeleteConfig());

        // Called by the native player; onFinish sets both mFinished and mPause so isPlaying is
        // false and the next start() rewinds.
        PlayStateListener listener = new PlayStateListener() {
            @Override
            public void onProgressChanged(int frame) {
                mCurrentFrame = frame;
                if (mListener != null && !mStopped) {
                    mListener.onProgressChanged(frame);
                }
            }

            @Override
            public void onFinish() {
                mFinished = true;
                mPause = true;
                try {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }
                } catch (IllegalStateException e) {
                    Timber.w(e, "onFinish");
                    e.printStackTrace();
                }
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        };
        SXVideo.nSetPlayListener(mNativePlayer, listener);
    }

    private void startThread() {
        // Audio priority keeps frame steps timely next to UI work.
        HandlerThread thread = new HandlerThread("SXPlayer", Process.THREAD_PRIORITY_AUDIO);
        thread.start();
        mHandler = new PlayerHandler(thread.getLooper());
    }
}
