/*
 * Provides the shared base for MediaCodec encoders that write into one SXMediaMuxer. It holds the
 * codec, a weak reference to the muxer, the track index and the end-of-stream and started flags.
 * Subclasses supply prepare, timestamps, completion and pending-buffer muxing. The constructor
 * registers the encoder with the muxer. encode and signalEndOfInputStream feed input
 * synchronously, drain pulls output, adds the track on a format change and writes samples, and
 * release stops the codec and, if this encoder marked the muxer started, the muxer too.
 */
package com.quaveren.sxvideoengine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * 封装的媒体[MediaCodec]编码类.
 */
public abstract class SXMediaEncoder {
    public static final boolean DEBUG = true;
    public static final String TAG = "DVMediaEncoder";

    /**
     * This is the timeout, in microseconds, for each dequeue call in encode, drain and the
     * subclass's synchronous path.
     */
    public static final int TIMEOUT_USEC = 100;


    public MediaCodec mMediaCodec;
    public final WeakReference<SXMediaMuxer> mWeakMuxer;
    public boolean mIsEOS;

    public boolean mMuxerStarted;
    public int mTrackIndex;
    public MediaFormat mMediaFormat;

    /**
     * Holds the presentation time of the last sample that drain wrote.
     */
    public long prevOutputPTSUs = 0;

    /**
     * A single BufferInfo is reused for every dequeueOutputBuffer call in drain; release sets it
     * to null.
     */
    public MediaCodec.BufferInfo mBufferInfo;
    public final DVMediaEncoderListener mListener;

    /**
     * 准备, 这是个抽象方法, 由子类去实现
     * @throws IOException
     */
    public abstract void prepare() throws IOException;
    public abstract void newFrameEncoded();
    public abstract boolean encoderDone();
    public abstract long getPTSUs();
    public abstract void muxPendingBuffers();

    /**
     * It is volatile because the loops in encode and drain read it while another thread may clear
     * it in release, which ends those loops.
     */
    volatile public boolean mIsPrepared;

    /**
     * Returns true whatever the SDK level, so subclasses always take their callback-driven path.
     */
    public boolean newApi() {
        int sdkInt = Build.VERSION.SDK_INT;
        return true;
    }

    public SXMediaEncoder(final SXMediaMuxer muxer, final DVMediaEncoderListener listener) {
        // The encoder registers itself with the muxer through addEncoder before the listener and
        // BufferInfo are assigned.
        if (muxer == null) throw new NullPointerException("MediaMuxerWrapper is null");
        mIsPrepared = false;
        mWeakMuxer = new WeakReference<SXMediaMuxer>(muxer);
        muxer.addEncoder(this);
        mListener = listener;
        mBufferInfo = new MediaCodec.BufferInfo();
    }

    public String getOutputPath() {
        final SXMediaMuxer muxer = mWeakMuxer.get();
        return muxer != null ? muxer.getOutputFilePath() : null;
    }

    public void release() {
        Log.e(TAG, "release:");
        if (mListener != null) {
            mListener.onStopped(this);
        }
        // The flag is cleared before the codec is stopped, so any encode or drain loop still
        // running exits instead of touching a stopped codec.
        mIsPrepared = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
                // The field is set to null only when both stop and release succeed.
                mMediaCodec = null;
            } catch (final Exception e) {
                Log.e(TAG, "failed releasing MediaCodec", e);
            }
        }
        // The muxer is stopped only if this encoder marked it started.
        if (mMuxerStarted) {
            final SXMediaMuxer muxer = mWeakMuxer != null ? mWeakMuxer.get() : null;
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (final Exception e) {
                    Log.e(TAG, "failed stopping muxer", e);
                }
            }
        }
        mBufferInfo = null;
    }

    public void signalEndOfInputStream() {
        Log.e(TAG, "sending EOS to encoder");
        // A length of 0 makes encode queue an empty buffer flagged as end-of-stream.
        encode(null, 0, getPTSUs());
    }

    /**
     * Spins on dequeueInputBuffer until a buffer is free or mIsPrepared turns false. A length of 0
     * or less marks end-of-stream, and otherwise length bytes are queued at the given timestamp.
     */
    public void encode(final ByteBuffer buffer, final int length, final long presentationTimeUs) {
        if (!mIsPrepared) {
            return;
        }

        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        while (mIsPrepared) {
            int iframeIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (iframeIndex < 0)
                continue;

            final ByteBuffer inputBuffer = inputBuffers[iframeIndex];
            inputBuffer.clear();

            if (buffer != null) {
                inputBuffer.put(buffer);
            }

            if (length <= 0) {
                // we set end-of-stream flag to the buffer if the size is 0.
                mIsEOS = true;
                Log.e(TAG, "send BUFFER_FLAG_END_OF_STREAM");
                mMediaCodec.queueInputBuffer(iframeIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                mMediaCodec.queueInputBuffer(iframeIndex, 0, length, presentationTimeUs, 0);
            }
            break;
        }
    }

    /**
     * drain encoded data and write them to muxer
     */
    public void drain() {

        // Returns at once if release has already cleared the codec.
        if (mMediaCodec == null) return;
        ByteBuffer[] encoderOutputBuffers = mMediaCodec.getOutputBuffers();

        int encoderStatus;
        final SXMediaMuxer muxer = mWeakMuxer.get();
        if (muxer == null) {
            Log.e(TAG, "muxer is unexpectedly null");
            return;
        }

        // Keeps dequeuing until the codec has no output ready, end-of-stream is reached,
        // mIsPrepared is cleared or the wait for the muxer is interrupted.
        LOOP:
        while (mIsPrepared) {
            // 从输出缓冲区中检索已编码的输出buffer
            encoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.e(TAG, "INFO_TRY_AGAIN_LATER");
                break;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.e(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                // The buffer array is refreshed because indices returned later refer to the new
                // set.
                encoderOutputBuffers = mMediaCodec.getOutputBuffers();

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.e(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
                // A second format change throws, because the track can be added only once.
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }

                mTrackIndex = muxer.addTrack(mMediaCodec.getOutputFormat());
                mMuxerStarted = true;

                // When start() returns false, this waits in 100 ms slices on the muxer monitor
                // until isStarted() reports true; an interrupt leaves drain entirely.
                if (!muxer.start()) {

                    synchronized (muxer) {
                        while (!muxer.isStarted())
                            try {
                                muxer.wait(100);
                            } catch (final InterruptedException e) {
                                break LOOP;
                            }
                    }
                }
            } else if (encoderStatus < 0) {
                Log.e(TAG, "drain:unexpected result from encoder#dequeueOutputBuffer: " + encoderStatus);

            } else {
                final ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];       // 编码

                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }
                // Codec-config buffers get size 0 here, so they are released without being
                // written.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.e(TAG, "drain:BUFFER_FLAG_CODEC_CONFIG");
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("drain:muxer hasn't started");
                    }

                    // The timestamp is replaced with getPTSUs() rather than the one the codec
                    // reported.
                    mBufferInfo.presentationTimeUs = getPTSUs();
                    // Position and limit narrow the buffer to the valid bytes: offset up to offset
                    // plus size.
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    muxer.writeSample(mTrackIndex, encodedData, mBufferInfo);    // 输出文件

                    newFrameEncoded();
                    prevOutputPTSUs = mBufferInfo.presentationTimeUs;

                }

                mMediaCodec.releaseOutputBuffer(encoderStatus, false);

                // End-of-stream clears mIsPrepared, which ends this loop and turns later encode
                // calls into no-ops.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                    mIsPrepared = false;
                    break;
                }

            }
        }
    }

    /**
     * Callback invoked from prepare and release with the encoder concerned.
     */
    public interface DVMediaEncoderListener {
        public void onPrepared(SXMediaEncoder encoder);
        public void onStopped(SXMediaEncoder encoder);
    }
}
