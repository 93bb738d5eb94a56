/*
 * Drives an H.264 MediaCodec encoder that takes its input from a Surface and passes its output to
 * the SXMediaMuxer held in mWeakMuxer. prepare() builds the format, picks and clamps a bitrate,
 * tries constant-quality mode and falls back to VBR, then creates the input surface and starts the
 * codec. When newApi() is true, output comes through a MediaCodec callback: the format change adds
 * the track and calls muxer.start(), and each output buffer goes to muxVideo. muxVideo queues
 * buffers until muxPendingBuffers marks the muxer started. Presentation times come from a count of
 * written frames, and end of stream or a codec error sets mVideoEncoderDone and notifies the
 * muxer's monitor.
 */
package com.quaveren.sxvideoengine;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.quaveren.sxvideoengine.log.Timber;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class SXMediaVideoEncoder extends SXMediaEncoder {
    public static final String TAG = "MediaVideoEncoder"; // cannot be more than 23 chars
    public static final boolean DEBUG = true;
    public static final String MIME_TYPE = "video/avc";

    /**
     * Lists only surface input, matching the COLOR_FormatSurface value prepare() writes into the
     * format.
     */
    public static int[] recognizedFormats = new int[]{
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
    };

    // parameters for recording
    // 意思是 1像素需要25% 1帧1024*1024像素就需要 256*1024=262144bits 约262kb
    private static final float BPP = 0.25f;

    public final int mWidth;
    public final int mHeight;
    /**
     * Zero means prepare() computes the rate from bits per pixel, frame rate and size; any other
     * value is used as given, then clamped to the codec's range.
     */
    public int mBitrate;


    /**
     * Counts non-empty, non-config output buffers written to the muxer; getPTSUs derives
     * timestamps from it.
     */
    public int frameIndex;
    /**
     * Set on end of stream or codec error and read by encoderDone() and both awaitEncode loops;
     * the code shown writes it only while holding the muxer's monitor.
     */
    public boolean mVideoEncoderDone;
    public long mStartTime;

    public float mBitsPerPixel = BPP;
    public int mFrameRate = 15;// 压制帧率
    public Surface mSurface;
    public int mIFrameInterval = 2; // 每两秒生成一个I帧
    public boolean mUseRealTime; // 是否是实时处理
    /**
     * Guards the two pending lists and serialises the flush in muxPendingBuffers with callback
     * deliveries that arrive while it runs.
     */
    public final Object mMuxLock = new Object();
    /**
     * Once true, callbacks call muxVideo without taking mMuxLock, because mMuxerStarted is already
     * set and the pending lists are no longer added to.
     */
    public boolean mMuxPendingBuffersFinished = false;
    /**
     * Stays true when configure accepts constant-quality mode; prepare() sets it false when it
     * falls back to VBR.
     */
    public boolean cqMode = true;

    public enum Profile {
        BASELINE,
        MAIN,
        HIGH;
    }

    public Profile mProfile = Profile.BASELINE;

    /**
     * Parallel queues: the n-th index belongs with the n-th BufferInfo, so entries are added and
     * polled in pairs.
     */
    public LinkedList<Integer> mPendingVideoEncoderOutputBufferIndices = new LinkedList<>();
    public LinkedList<MediaCodec.BufferInfo> mPendingVideoEncoderOutputBufferInfos = new LinkedList<>();


    /**
     * frameRate is later used as a divisor in getPTSUs, so a value of zero would make that
     * division throw.
     */
    public SXMediaVideoEncoder(SXMediaMuxer muxer, DVMediaEncoderListener listener, int width, int height, int frameRate) {
        super(muxer, listener);
        mWidth = width;
        mHeight = height;
        frameIndex = 0;
        mFrameRate = frameRate;
    }

    public static final int NAL_SLICE = 1;
    public static final int NAL_SLICE_IDR = 5;
    public static final int NAL_SPS = 7;

    public byte[] sps_pps_buf;
    public DataOutputStream mOutput;

    private void onEncodedAvcFrame(ByteBuffer buf, MediaCodec.BufferInfo vBuffInfo) {
        int offset = 4;
        if (buf.get(2) == 0x01) {
            // 00 00 01
            offset = 3;
        }
        int type = (int) (buf.get(offset) & 0x1F);

        if (type == NAL_SPS) {
            sps_pps_buf = new byte[vBuffInfo.size];
            buf.get(sps_pps_buf);
        } else if (type == NAL_SLICE) {
            final byte[] bytes = new byte[vBuffInfo.size];
            buf.get(bytes);
            try {
                mOutput.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == NAL_SLICE_IDR) {
            final byte[] bytes = new byte[vBuffInfo.size];
            buf.get(bytes);
            try {
                mOutput.write(sps_pps_buf);
                mOutput.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setEncoderCallback() {
        mMediaCodec.setCallback(new MediaCodec.Callback() {

            @Override
            public void onOutputFormatChanged(final MediaCodec codec,
                                              final MediaFormat format) {
                // A second format change after the muxer has started throws, since this encoder's
                // track was already added.
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                // get output format from codec and pass them to muxer
                // getOutputFormat should be called after INFO_OUTPUT_FORMAT_CHANGED otherwise crash.
                final MediaFormat outFormat = mMediaCodec.getOutputFormat();

                final SXMediaMuxer muxer = mWeakMuxer.get();
                // The track is added before start(). start() returns true only after every
                // registered encoder has called it, and on that call it flushes this encoder's
                // queued buffers.
                mTrackIndex = muxer.addTrack(outFormat);
                muxer.start();
            }

            @Override
            public void onInputBufferAvailable(final MediaCodec codec,
                                               final int index) {
                // nop
            }

            @Override
            public void onError(final MediaCodec codec,
                                final MediaCodec.CodecException e) {
                e.printStackTrace();
                // Marking the encoder done on error lets threads in awaitEncode return even though
                // no end-of-stream buffer was muxed.
                synchronized (mWeakMuxer.get()) {
                    mVideoEncoderDone = true;
                    mWeakMuxer.get().notifyAll();
                }
            }

            @Override
            public void onOutputBufferAvailable(final MediaCodec codec,
                                                final int index, final MediaCodec.BufferInfo info) {
                // Partial frames are only logged; the buffer is still passed to muxVideo like any
                // other.
                if ((info.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) != 0) {
                    Timber.TREE_OF_SOULS.e("BUFFER_FLAG_PARTIAL_FRAME");
                }

                // Until the flush completes, each buffer is handled under mMuxLock. It is
                // therefore either queued before muxPendingBuffers drains the lists, or written
                // after that method has set mMuxerStarted.
                if (mMuxPendingBuffersFinished) {
                    muxVideo(index, info);
                } else {
                    synchronized (mMuxLock) {
                        muxVideo(index, info);
                    }
                }
            }
        });
    }

    /**
     * Not guarded by mIsPrepared; the value is read at the next prepare(), and zero selects
     * calcBitRate().
     */
    public void setBitrate(int mBitrate) {
        this.mBitrate = mBitrate;
    }


    public static boolean isRecognizedViewFormat(final int colorFormat) {
        Log.e(TAG, "isRecognizedViewoFormat:colorFormat=" + colorFormat);
        // A null array is treated as empty, so the method returns false.
        final int n = recognizedFormats != null ? recognizedFormats.length : 0;
        for (int i = 0; i < n; i++) {
            if (recognizedFormats[i] == colorFormat) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean encoderDone() {
        return mVideoEncoderDone;
    }


    @Override
    public long getPTSUs() {
        // Timestamps follow the frame count, not wall time. At 15 fps, frame 30 gives 30 * 1000000
        // / 15 = 2000000 us; at 30 fps, frame 1 truncates to 33333 us. The long literal keeps the
        // product from overflowing int.
        long result = frameIndex* 1000000L / mFrameRate;
        return result;
    }

    @Override
    public void drain() {
        // In callback mode, output arrives through onOutputBufferAvailable, so the superclass
        // drain is skipped.
        if (newApi()) {
            return;
        }
        super.drain();
    }

    @Override
    public void newFrameEncoded() {
        frameIndex++;
    }

    @Override
    public void muxPendingBuffers() {
        synchronized (mMuxLock) {
            // Set under the lock before draining, so a callback blocked on mMuxLock sees the muxer
            // as started and writes directly once the flush ends.
            mMuxerStarted = true;

            MediaCodec.BufferInfo bufferInfo;
            Integer index;

            // Entries are taken in arrival order, one codec buffer index for each BufferInfo.
            while ((bufferInfo = mPendingVideoEncoderOutputBufferInfos.poll()) != null) {
                index = mPendingVideoEncoderOutputBufferIndices.poll();
                muxVideo(index, bufferInfo);
            }

            mMuxPendingBuffersFinished = true;
        }
    }

    private void muxVideo(int index, MediaCodec.BufferInfo bufferInfo) {
        // Once end of stream has been seen, later buffers are not written.
        if (mIsEOS) {
            Timber.TREE_OF_SOULS.e("muxVideo after EOS");
            return;
        }

        // Until the muxer starts, the codec buffer is not released; only its index and info are
        // queued, so its data stays in the codec until muxPendingBuffers writes it.
        if (!mMuxerStarted) {
            Timber.TREE_OF_SOULS.w("muxVideo: mMuxerStarted = false");
            mPendingVideoEncoderOutputBufferIndices.add(index);
            mPendingVideoEncoderOutputBufferInfos.add(bufferInfo);
            return;
        }

        final ByteBuffer encodedData = mMediaCodec.getOutputBuffer(index);
        // Config buffers are written without applying offset and limit from bufferInfo, and they
        // do not advance frameIndex.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // codec config data is handed to the muxer as extra data
            if (DEBUG) {
                Log.d(TAG, "video encoder: codec config buffer");
            }
            mWeakMuxer.get().writeSample(mTrackIndex, encodedData, bufferInfo);
            mMediaCodec.releaseOutputBuffer(index, false);
            return;
        }

        // Zero-size buffers, such as a bare end-of-stream marker, are released without being
        // written.
        if (bufferInfo.size != 0) {
            // adjust the ByteBuffer values to match BufferInfo
            encodedData.position(bufferInfo.offset);
            encodedData.limit(bufferInfo.offset + bufferInfo.size);
            mWeakMuxer.get().writeSample(mTrackIndex, encodedData, bufferInfo);
            // Advances frameIndex so the next getPTSUs value lands one frame interval later.
            newFrameEncoded();
        }

        // Releases without rendering; the buffer goes back to the codec and must not be read after
        // this.
        mMediaCodec.releaseOutputBuffer(index, false);

        // End of stream sets mIsEOS so later callbacks stop writing. It then marks the encoder
        // done and wakes every thread waiting on the muxer's monitor, including
        // SXMediaMuxer.awaitEncode.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsEOS = true;
            Timber.TREE_OF_SOULS.i("video encoder: EOS");

            synchronized (mWeakMuxer.get()) {
                mVideoEncoderDone = true;
                mWeakMuxer.get().notifyAll();
            }
        }
    }

    public void setProfile(Profile mProfile) {
        this.mProfile = mProfile;
    }

    public void setUseRealTime(boolean useRealTime) {
        this.mUseRealTime = useRealTime;
    }

    private long getRealTimeUs() {
        long ret;
        if (mStartTime == 0) {
            mStartTime = SystemClock.elapsedRealtimeNanos();
            ret = 0;
        } else {
            ret = SystemClock.elapsedRealtimeNanos() - mStartTime;
            ret = (ret + 500) / 1000; // round to the nearest us
        }
        return ret;
    }

    @Override
    public void prepare() throws IOException {
        if (DEBUG) {
            Timber.TREE_OF_SOULS.i("prepare: ");
        }
        // Resets per-session state, so the new codec starts with no track and waits for the muxer
        // to start again.
        mTrackIndex = -1;
        mIsEOS = false;
        mMuxerStarted = false;

        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        mMediaFormat.setInteger(
                MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        );
        mMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
        mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        // A bitrate set through setBitrate takes priority; zero falls back to calcBitRate().
        int bitrate = mBitrate != 0 ? mBitrate : calcBitRate();

        try {

            Timber.TREE_OF_SOULS.i("selected codec: " + mMediaCodec.getCodecInfo().getName());
            // The requested rate is clamped to the codec's supported range; if the capability
            // lookup throws, the exception is logged and the unclamped rate is kept.
            bitrate = mMediaCodec.getCodecInfo()
                    .getCapabilitiesForType(MIME_TYPE).getVideoCapabilities()
                    .getBitrateRange().clamp(bitrate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMediaFormat.setInteger(
                MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ
        );
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

        // MediaCodec needs the callback set before configure to run in asynchronous mode.
        if (newApi()) {
            setEncoderCallback();
        }

        try {
            mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            // 部分设备 cq模式不被支持 或者为默认 造成cq无法设置导致无法配置成功
            // NOTE: MediaCodec.reset() clears the callback,
            // so when retry, we have to set Callback again
            mMediaCodec.reset();

            if (newApi()) {
                setEncoderCallback();
            }

            // The retry uses VBR with the same bitrate; if this configure also fails, the
            // exception leaves prepare() and mIsPrepared stays false.
            mMediaFormat.setInteger(
                    MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR
            );
            mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            cqMode = false;
        }

        if (DEBUG) {
            Timber.TREE_OF_SOULS.i("format: " + mMediaFormat);
        }
        // MediaCodec requires the input surface to be created after configure and before start.
        mSurface = mMediaCodec.createInputSurface();  // API >= 18
        mMediaCodec.start();

        Timber.TREE_OF_SOULS.i("prepare finishing");

        // A listener exception is logged and does not stop prepare from completing.
        if (mListener != null) {
            try {
                mListener.onPrepared(this);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // From here on, setBitsPerPixel, setFrameRate and setIFrameInterval have no effect.
        mIsPrepared = true;
    }

    private int calcBitRate() {
        // Example: 0.25 * 15 * 1280 * 720 = 3456000 bits per second, logged as about 3.30 Mbps
        // because the log divides by 1024 twice; the int cast truncates any fraction of the float
        // product.
        final int bitrate = (int) (mBitsPerPixel * mFrameRate * mWidth * mHeight);
        Log.e(TAG, String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f));
        return bitrate;
    }

    @Override
    public void signalEndOfInputStream() {
        Timber.TREE_OF_SOULS.i("sending EOS to encoder");

        // The codec later emits a buffer flagged END_OF_STREAM, which muxVideo turns into
        // mVideoEncoderDone.
        mMediaCodec.signalEndOfInputStream();  // API >= 18
    }

    public Surface getSurface() {
        // available after prepare()
        return mSurface;
    }

    public void awaitEncode() {
        // Outside callback mode, this returns at once without waiting.
        if (!newApi()) {
            return;
        }

        // An interrupt ends the wait early, because the catch sits outside the loop.
        try {
            final SXMediaMuxer muxer = mWeakMuxer.get();
            synchronized (muxer) {
                // This waits on the muxer's monitor, which is the one muxVideo calls notifyAll on.
                while (!mVideoEncoderDone) {
                    muxer.wait();
                }
            }
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        Log.e(TAG, "release:");
        // The input surface is released and cleared before the superclass release, so getSurface()
        // returns null afterwards.
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        super.release();

        if (mOutput != null) {
            try {
                mOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setBitsPerPixel(float bitsPerPixel) {
        // Ignored once prepare() has completed, since the value is only read when the format is
        // built.
        if (!mIsPrepared) {
            this.mBitsPerPixel = bitsPerPixel;
        }
    }

    public void setFrameRate(int frameRate) {
        // Guarded the same way because mFrameRate feeds both the format and getPTSUs spacing; a
        // change after prepare() would desync the two.
        if (!mIsPrepared) {
            this.mFrameRate = frameRate;
        }
    }

    public void setIFrameInterval(int iFrameInterval) {
        // Written to KEY_I_FRAME_INTERVAL, which MediaCodec reads in seconds; ignored after
        // prepare().
        if (!mIsPrepared) {
            this.mIFrameInterval = iFrameInterval;
        }
    }
}
