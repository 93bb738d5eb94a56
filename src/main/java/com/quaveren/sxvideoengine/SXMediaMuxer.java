/*
 * Routes encoded samples from one video encoder, one audio encoder, or both, into a single output
 * file. It writes through either Android's MediaMuxer or an FFMuxer, and useMediaMuxer() picks
 * which one. Encoders register with addEncoder, each adds its track with addTrack, and each calls
 * start(). Only when the start count reaches the encoder count is the muxer marked started and the
 * video encoder's queued output flushed. Samples then arrive through writeSample until each
 * encoder calls stop(), and the last stop releases the backend; awaitEncode blocks on this
 * object's monitor, which encoders notify when they finish.
 */
package com.quaveren.sxvideoengine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SXMediaMuxer {
    public static final String TAG = "SXMediaMuxer"; // cannot be more than 23 chars
    public static final boolean DEBUG = true;
    public static final String DIR_NAME = "DemonVideo";
    public static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

    public String mOutputPath;
    public MediaMuxer mMediaMuxer;    // API >= 18
    public FFMuxer mFFMuxer;
    /**
     * mEncoderCount is the number of encoders added (0 to 2). mStatredCount rises in start() and
     * falls in stop(), so the muxer starts when the two are equal and is released once the count
     * drops to zero or below.
     */
    public int mEncoderCount, mStatredCount;
    public boolean mIsStarted;
    public SXMediaEncoder mVideoEncoder, mAudioEncoder;

    /**
     * Track indices returned by FFMuxer in addTrack; writeSample compares a sample's index against
     * mVideoTrack to tell video from audio.
     */
    public int mAudioTrack, mVideoTrack;

    public static final int NAL_SLICE = 1;
    public static final int NAL_SLICE_IDR = 5;
    public static final int NAL_SPS = 7;


    public SXMediaMuxer(String output_file) throws IOException {
        mOutputPath = output_file;
        final File outputFile = new File(mOutputPath);
        // Removes any existing file at the path so the backend writes a new file rather than
        // adding to old contents.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        if (useMediaMuxer()) {
            mMediaMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } else {
            mFFMuxer = new FFMuxer(output_file);
        }
        mEncoderCount = mStatredCount = 0;
        mIsStarted = false;
    }

    /**
     * An empty array yields an empty string; otherwise each byte becomes exactly two hex digits.
     */
    public static String bytes2hex(byte[] bytes) {
        String ss = "";
        StringBuilder sb = new StringBuilder();
        String tmp = null;
        for (byte b : bytes) {
            //将每个字符与0xFF进行与运算，然后转化成16进制
            tmp = Integer.toHexString(0xFF & b);
            // Pads single-digit values, so 0x0A becomes "0a" rather than "a"; for example {0x0A,
            // (byte) 0xFF} yields "0aff".
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            sb.append(tmp);
        }
        ss = sb.toString();

        return ss;
    }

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

    public boolean useMediaMuxer() {
        // The trailing && false makes the result false on every API level, so every caller in this
        // class takes its FFMuxer branch and mMediaMuxer stays null.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && false;
    }

    /**
     * Prepares the video encoder before the audio one; an IOException from the first one means the
     * second one is not prepared.
     */
    public void prepare() throws IOException {
        if (mVideoEncoder != null) {
            mVideoEncoder.prepare();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.prepare();
        }
    }

    /**
     * Accepts at most one video and one audio encoder and rejects any other encoder type. It then
     * recounts mEncoderCount from the two fields, so start() waits for that many calls.
     */
    public void addEncoder(final SXMediaEncoder encoder) {
        if (encoder instanceof SXMediaVideoEncoder) {
            if (mVideoEncoder != null) {
                throw new IllegalArgumentException("Video encoder already added.");
            }
            mVideoEncoder = encoder;
        } else if (encoder instanceof SXMediaAudioEncoder) {
            if (mAudioEncoder != null) {
                throw new IllegalArgumentException("Video encoder already added.");
            }
            mAudioEncoder = encoder;
        } else {
            throw new IllegalArgumentException("unsupported encoder");
        }
        mEncoderCount = (mVideoEncoder != null ? 1 : 0) + (mAudioEncoder != null ? 1 : 0);
    }

    /**
     * request to start recording from Encoder
     *
     * @return
     */
    public synchronized boolean start() {
        Log.e(TAG, "start:");
        // Called once per encoder. With two encoders, the first call only raises the count to 1
        // and returns false; the second raises it to 2, marks the muxer started and returns true.
        mStatredCount++;
        if ((mEncoderCount > 0) && (mStatredCount == mEncoderCount)) {
            if (useMediaMuxer()) {
                mMediaMuxer.start();
            }
            mIsStarted = true;
            Log.e(TAG, "MediaMuxer started:");

            // Video output that arrived before every encoder started was queued by the video
            // encoder, and this writes it in arrival order. The audio encoder's queue is flushed
            // later, from writeSample, once the video codec config has been written.
            if (mVideoEncoder != null) {
                mVideoEncoder.muxPendingBuffers();
            }
        }
        return mIsStarted;
    }

    /**
     * request to stop recording from Encoder when encoding processing finished
     */
    public void stop() {
        Log.e(TAG, "stop:mStatredCount=" + mStatredCount);
        // Each encoder's stop lowers the count. Only the call that brings it to zero or below
        // releases the backend and closes mOutput, so earlier stops leave the file open for the
        // other encoder's samples.
        mStatredCount--;
        if ((mEncoderCount > 0) && (mStatredCount <= 0)) {
            if (useMediaMuxer()) {
                mMediaMuxer.stop();
                mMediaMuxer.release();
            } else {
                mFFMuxer.release();
            }
            mIsStarted = false;
            Log.e(TAG, "MediaMuxer stopped:");
            if (mOutput != null) {
                try {
                    mOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * write encoded data to  muxer
     *
     * @param trackIndex
     * @param byteBuf
     * @param bufferInfo
     */
    public void writeSample(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        // Passes -1 as ptsOffsetUs.
        writeSample(trackIndex, byteBuf, bufferInfo, -1);
    }

    /**
     * write encoded data to  muxer
     *
     * @param trackIndex
     * @param byteBuf
     * @param bufferInfo
     */
    public void writeSample(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo, final long ptsOffsetUs) {
        // On the MediaMuxer path, samples are dropped while no encoder has started. On the FFMuxer
        // path, codec config buffers become stream extra data, and other buffers are written with
        // their size, key-frame flag, presentation time and ptsOffsetUs.
        if (useMediaMuxer()) {
            if (mStatredCount > 0) {
                mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
            }
        } else {
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                if (trackIndex == mVideoTrack) {
                    mFFMuxer.writeExtraData(true, byteBuf, bufferInfo.size);
                    // The audio encoder is asked to mux its queued buffers only once the video
                    // codec config has been handed to FFMuxer.
                    if (mAudioEncoder != null) {
                        mAudioEncoder.muxPendingBuffers();
                    }
                } else {
                    mFFMuxer.writeExtraData(false, byteBuf, bufferInfo.size);
                }
            } else {
                final boolean isVideo = trackIndex == mVideoTrack;
                final boolean isKeyFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                mFFMuxer.writeEncodedData(byteBuf, bufferInfo.size, isVideo, isKeyFrame, bufferInfo.presentationTimeUs, ptsOffsetUs);
            }

        }
    }


    /**
     * add a track
     *
     * @param format
     * @return track index
     */
    public int addTrack(final MediaFormat format) {
        // All tracks must be added before the muxer starts; a call after mIsStarted is set throws
        // IllegalStateException.
        if (mIsStarted) {
            throw new IllegalStateException("muxer already started");
        }
        final int trackIx;
        if (useMediaMuxer()) {
            trackIx = mMediaMuxer.addTrack(format);
        } else {

            // Only an AVC format becomes a video stream, sized from the format's width and height;
            // every other MIME type is added as an audio stream.
            if (format.getString(MediaFormat.KEY_MIME).compareTo(MediaFormat.MIMETYPE_VIDEO_AVC) == 0) {
                int width = format.getInteger(MediaFormat.KEY_WIDTH);
                int height = format.getInteger(MediaFormat.KEY_HEIGHT);

                trackIx = mFFMuxer.addVideoStream(width, height);
                mVideoTrack = trackIx;
            } else {
                trackIx = mFFMuxer.addAudioStream();
                mAudioTrack = trackIx;
            }
        }
        Log.e(TAG, "addTrack:trackNum=" + mEncoderCount + ",trackIndex=" + trackIx + ",format=" + format);
        return trackIx;
    }

    /**
     * Blocks until every added encoder reports encoderDone(). The loop rechecks after each
     * wake-up, because one encoder's notifyAll does not mean the other is done. An
     * InterruptedException is logged and the wait resumes.
     */
    public void awaitEncode() {
        final int SDK_INT = Build.VERSION.SDK_INT;
        synchronized (this) {
            while (((mVideoEncoder != null && !mVideoEncoder.encoderDone()))
                    || ((mAudioEncoder != null && !mAudioEncoder.encoderDone()))) {
                try {
                    this.wait();
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "awaitEncode: exit");
    }

    public String getOutputFilePath() {
        return mOutputPath;
    }

    public boolean isStarted() {
        return mIsStarted;
    }
}
