/*
 * Encodes raw mono audio frames into AAC-LC (44100 Hz, 128 kbps) with a MediaCodec and passes the
 * encoded samples to the muxer that the base class holds through a weak reference. Because
 * newApi() returns true, the callback path is the one used. writeNewAudioFrame queues data and
 * finish flags under mEncodeLock, onInputBufferAvailable queues codec input indices, and
 * tryEncodeAudio pairs one of each. Output buffers go through muxAudio under mMuxLock and are
 * parked in pending lists until muxPendingBuffers marks the muxer started. End of stream or a
 * codec error sets mAudioEncoderDone and notifies threads waiting on the muxer monitor. prepare
 * must succeed first, because writes are ignored while mIsPrepared is false.
 */
package com.quaveren.sxvideoengine;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.quaveren.sxvideoengine.log.Timber;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * 封装的[MediaCodec]编码器.
 */
public class SXMediaAudioEncoder extends SXMediaEncoder {

    public static final boolean DEBUG = true;

    public static final String TAG = "SXMediaAudioEncoder";

    public static final String MIME_TYPE = "audio/mp4a-latm";
    public static final int SAMPLE_RATE = 44100;
    public static final int BIT_RATE = 128000;
    /**
     * getPTSUs assumes that every queued input frame holds exactly this many samples.
     */
    public static final int SAMPLES_PER_FRAME = 1024;    // AAC, samples/frame


    /**
     * Counts queued input frames, not samples; it is advanced once for each buffer queued,
     * including the end-of-stream one.
     */
    public long mCurrentSampleIndex = 0;

    public boolean mAudioEncoderDone;

    /**
     * mEncodeLock guards the input-side queues and mMuxLock guards the output-side queues, so
     * feeding input and muxing output do not block each other.
     */
    public final Object mEncodeLock = new Object();
    public final Object mMuxLock = new Object();

    /**
     * The output index and BufferInfo lists are parallel: muxAudio always adds to both together,
     * so entries at the same position belong to the same codec buffer.
     */
    public LinkedList<Integer> mPendingAudioEncoderInputBufferIndices = new LinkedList<Integer>();
    public LinkedList<Integer> mPendingAudioEncoderOutputBufferIndices = new LinkedList<Integer>();
    public LinkedList<MediaCodec.BufferInfo> mPendingAudioEncoderOutputBufferInfos = new LinkedList<MediaCodec.BufferInfo>();

    /**
     * Parallel queues as well: each write adds one data array and one finish flag, and
     * tryEncodeAudio polls one of each.
     */
    public LinkedList<byte[]> mPendingWriteBytes = new LinkedList<byte[]>();
    public LinkedList<Boolean> mPendingWriteFinish = new LinkedList<Boolean>();


    public SXMediaAudioEncoder(final SXMediaMuxer muxer, final DVMediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    public boolean encoderDone() {
        return mAudioEncoderDone;
    }

    @Override
    public long getPTSUs() {
        // Frame count times 1024 samples, divided by 44100 Hz, in microseconds; for example, 43
        // frames give 44032 / 44100 ≈ 0.99846 s, about 998458 µs, so each frame advances the clock
        // by about 23220 µs.
        return (long)(mCurrentSampleIndex * SAMPLES_PER_FRAME / ((float)SAMPLE_RATE) * 1000000.0f);
    }

    @Override
    public void muxPendingBuffers() {
        synchronized (mMuxLock) {
            // The flag is set before the queue is emptied, so each muxAudio call below writes its
            // buffer instead of parking it again.
            mMuxerStarted = true;

            while (true) {
                MediaCodec.BufferInfo bufferInfo = mPendingAudioEncoderOutputBufferInfos.poll();
                if (bufferInfo == null) {
                    break;
                }

                // Unboxing is safe here because this list is filled in step with the info list,
                // which just returned a non-null entry.
                int index = mPendingAudioEncoderOutputBufferIndices.poll();
                muxAudio(index, bufferInfo);
            }

        }
    }

    private void muxAudio(int index, MediaCodec.BufferInfo bufferInfo) {
        // Output that arrives after the end-of-stream buffer has been handled is only logged and
        // then ignored.
        if (mIsEOS) {
            Timber.e("muxAudio after EOS");
            return;
        }

        // Until muxPendingBuffers runs, outputs are held by index and are not released back to the
        // codec.
        if (!mMuxerStarted) {
            mPendingAudioEncoderOutputBufferIndices.add(index);
            mPendingAudioEncoderOutputBufferInfos.add(bufferInfo);
            return;
        }

        ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer(index);

        // Codec-config data is written to the muxer like any other sample and then released,
        // skipping the end-of-stream check.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {

            mWeakMuxer.get().writeSample(mTrackIndex, outputBuffer, bufferInfo);
            mMediaCodec.releaseOutputBuffer(index, false);
            return;
        }

        // Zero-size buffers, such as a bare end-of-stream buffer, are released without writing
        // anything.
        if (bufferInfo.size != 0) {
            mWeakMuxer.get().writeSample(mTrackIndex, outputBuffer, bufferInfo);
        }

        mMediaCodec.releaseOutputBuffer(index, false);

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsEOS = true;
            Timber.i("audio encoder: EOS");
            // The done flag is set while holding the muxer's monitor, so threads waiting on that
            // monitor see it after notifyAll wakes them.
            synchronized (mWeakMuxer.get()) {
                mAudioEncoderDone = true;
                mWeakMuxer.get().notifyAll();
            }
        }
    }

    @Override
    public void prepare() throws IOException {
        if (DEBUG) Timber.i("prepare:");
        // Resets per-session state so that prepare can start a fresh encode.
        mTrackIndex = -1;
        mIsEOS = false;
        mMuxerStarted = false;

        final MediaCodecInfo audioCodecInfo = selectAudioCodec(MIME_TYPE);
        // If no encoder supports AAC, the method returns before creating a codec, so mIsPrepared
        // stays false and later writes are dropped.
        if (audioCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
            return;
        }

        mMediaFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        mMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);

        if (DEBUG) Timber.i("format: " + mMediaFormat);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);

        try {
            Timber.i("selected codec: " + mMediaCodec.getCodecInfo().getName());
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The callback is installed before configure so that the codec runs in asynchronous mode.
        if(newApi()) {
            setEncoderCallback();
        }

        mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();

        Timber.i("prepare finishing");
        if (mListener != null) {
            try {
                mListener.onPrepared(this);
            } catch (final Exception e) {
                Log.e(TAG, "prepare:", e);
            }
        }
        // This is set last, so writes are accepted only once the codec is configured, started and
        // reported to the listener.
        mIsPrepared = true;

    }

    @Override
    public void newFrameEncoded() {

    }

    /**
     * Takes one frame of raw audio. With finish set, the buffer is queued as end-of-stream with
     * length 0 and data may be null; otherwise data must be non-null.
     */
    public void writeNewAudioFrame(byte[] data, boolean finish) {
        if (!mIsPrepared) {
            return;
        }

        if(newApi()) {
            synchronized (mEncodeLock) {
                mPendingWriteBytes.add(data);
                mPendingWriteFinish.add(finish);
                tryEncodeAudio();
            }
            return;
        }

        // Synchronous path: it first drains pending output, then polls for an input buffer in
        // TIMEOUT_USEC slices until one is free or mIsPrepared is cleared.
        drain();

        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();

        while (mIsPrepared) {
            final int iframeIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (iframeIndex != -1) {

                final ByteBuffer inputBuffer = inputBuffers[iframeIndex];
                inputBuffer.clear();

                if (data != null) {
                    inputBuffer.put(data);
                }

                if (finish) {
                    mIsEOS = true;
                    Log.e(TAG, "send BUFFER_FLAG_END_OF_STREAM");
                    mMediaCodec.queueInputBuffer(iframeIndex, 0, 0, getPTSUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    mMediaCodec.queueInputBuffer(iframeIndex, 0, data.length, getPTSUs(), 0);
                }
                break;
            }
        }
        mCurrentSampleIndex++;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setEncoderCallback() {
        mMediaCodec.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                synchronized (mEncodeLock) {
                    mPendingAudioEncoderInputBufferIndices.add(index);
                    tryEncodeAudio();
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo bufferInfo) {
                synchronized (mMuxLock) {
                    muxAudio(index, bufferInfo);
                }
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                // On error the encoder is marked done and the muxer's waiters are woken, so a
                // caller blocked on completion is released.
                Log.e(TAG, "audio encoder error", e);
                synchronized (mWeakMuxer.get()) {
                    mAudioEncoderDone = true;
                    mWeakMuxer.get().notifyAll();
                }
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                // Registers the encoder's output format as a muxer track; muxAudio needs
                // mTrackIndex for every writeSample call.
                final MediaFormat newFormat = codec.getOutputFormat();
                final SXMediaMuxer muxer = mWeakMuxer.get();
                mTrackIndex = muxer.addTrack(newFormat);
                muxer.start();
            }
        });
    }

    /**
     * Callers hold mEncodeLock. Each call queues at most one buffer; for example, if three writes
     * arrive before any input index, all three wait and each later onInputBufferAvailable consumes
     * one.
     */
    private void tryEncodeAudio() {
        // This only logs; the pairing below still goes ahead.
        if (mIsEOS) {
            Timber.w("tryEncodeAudio after EOS");
        }

        if(mPendingAudioEncoderInputBufferIndices.size() == 0 || mPendingWriteBytes.size() == 0) {
            return;
        }

        Boolean finish = mPendingWriteFinish.poll();
        byte[] data = mPendingWriteBytes.poll();

        if (finish == null) {
            Timber.e("tryEncodeAudio: finish = null");
            return;
        }

        Integer encoderIndex = mPendingAudioEncoderInputBufferIndices.poll();
        if (encoderIndex == null) {
            Timber.e("tryEncodeAudio: encoderIndex = null");
            return;
        }

        // No clear() is needed because getInputBuffer returns the buffer already cleared for
        // writing.
        ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(encoderIndex);

        if (data != null) {
            inputBuffer.put(data);
        }

        if (finish) {
            Timber.i("send BUFFER_FLAG_END_OF_STREAM");
            mMediaCodec.queueInputBuffer(encoderIndex, 0, 0, getPTSUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            mMediaCodec.queueInputBuffer(encoderIndex, 0, data.length, getPTSUs(), 0);
        }
        mCurrentSampleIndex++;
    }

    /**
     * Returns the first encoder, in MediaCodecList order, that lists the MIME type (compared
     * without regard to case), or null if none does.
     */
    public static final MediaCodecInfo selectAudioCodec(final String mimeType) {
        if (DEBUG) Log.v(TAG, "selectAudioCodec:");

        MediaCodecInfo result = null;
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }

            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                Log.i(TAG, "supportedType:" + codecInfo.getName() + ",MIME=" + types[j]);
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return result;
    }


}
