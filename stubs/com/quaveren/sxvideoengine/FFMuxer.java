// Stands for the SX video engine's native FFMuxer (libavformat): writes the MP4 with
// android.media.MediaMuxer. Stream 0 is video (H.264), stream 1 audio (AAC); samples wait until
// every added stream has its codec config.
package com.quaveren.sxvideoengine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FFMuxer {
    private final MediaMuxer mMuxer;
    private final MediaFormat[] mFormats = new MediaFormat[2];
    private final int[] mTracks = new int[2];
    private final List<Object[]> mPending = new ArrayList<>();
    private int mWidth, mHeight, mStreams;
    private boolean mStarted;

    public FFMuxer(String path) throws IOException {
        mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public synchronized int addVideoStream(int width, int height) {
        mWidth = width;
        mHeight = height;
        mStreams++;
        return 0;
    }

    public synchronized int addAudioStream() {
        mStreams++;
        return 1;
    }

    /** Video extra data is Annex-B SPS then PPS (csd-0, csd-1); audio is the AAC config (csd-0). */
    public synchronized void writeExtraData(boolean isVideo, ByteBuffer buf, int size) {
        byte[] b = new byte[size];
        buf.duplicate().get(b);
        MediaFormat f;
        if (isVideo) {
            f = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
            int pps = 4;
            while (pps + 4 < size && !(b[pps] == 0 && b[pps + 1] == 0 && b[pps + 2] == 0 && b[pps + 3] == 1)) pps++;
            f.setByteBuffer("csd-0", ByteBuffer.wrap(b, 0, pps));
            f.setByteBuffer("csd-1", ByteBuffer.wrap(b, pps, size - pps));
        } else {
            f = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
            f.setByteBuffer("csd-0", ByteBuffer.wrap(b));
        }
        mFormats[isVideo ? 0 : 1] = f;
        if ((mFormats[0] != null ? 1 : 0) + (mFormats[1] != null ? 1 : 0) == mStreams) {
            for (int i = 0; i < 2; i++) if (mFormats[i] != null) mTracks[i] = mMuxer.addTrack(mFormats[i]);
            mMuxer.start();
            mStarted = true;
            for (Object[] p : mPending) write((Boolean) p[0], ByteBuffer.wrap((byte[]) p[1]), (MediaCodec.BufferInfo) p[2]);
            mPending.clear();
        }
    }

    public synchronized void writeEncodedData(ByteBuffer buf, int size, boolean isVideo, boolean isKey, long ptsUs, long ptsOffsetUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        if (mStarted) {
            info.set(buf.position(), size, ptsUs, isKey ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            write(isVideo, buf, info);
        } else {
            byte[] b = new byte[size];
            buf.duplicate().get(b);
            info.set(0, size, ptsUs, isKey ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            mPending.add(new Object[]{isVideo, b, info});
        }
    }

    private void write(boolean isVideo, ByteBuffer buf, MediaCodec.BufferInfo info) {
        mMuxer.writeSampleData(mTracks[isVideo ? 0 : 1], buf, info);
    }

    public synchronized void release() {
        if (mStarted) mMuxer.stop();
        mMuxer.release();
    }
}
