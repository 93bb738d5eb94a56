/*
 * Turns an SXTemplate into an MP4 by running the native renderer on a worker thread and passing
 * its frames through a video encoder and an optional audio encoder into a muxer. start() spawns
 * the thread that runs run(). run() checks the template's feature info and may ask a remote
 * license service for an order number. It then validates the audio, builds the muxer and encoders
 * from the template's size and frame rate, starts native rendering, and blocks until encoding
 * ends. The native side calls back through the SXVideoRenderUpdater methods to report progress and
 * to drain the encoder, and results reach the UI through the inherited notifyUi methods while the
 * outcome code stays in mErrorCode.
 */
package com.quaveren.sxvideoengine;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import common.support.logging.util.LogHelper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.quaveren.sxvideoengine.log.Timber;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders an {@link SXTemplate} into an MP4 file on a background thread.
 */

public final class SXTemplateRender extends SXRender implements Runnable, SXVideoRenderUpdater {
    /**
     * Supplies the size, frame rate, render context, default audio and feature info that run()
     * reads once when it builds the pipeline.
     */
    public final SXTemplate mTemplate;
    /**
     * When this is empty and mAddDefaultMusic is true, run() replaces it with the template's
     * default audio.
     */
    public String mAudioPath;

    /**
     * Passed unchanged to the video encoder; how it combines with mBitrate is decided inside
     * SXMediaVideoEncoder.
     */
    public float mBitsPerPixel = 0.25f;
    public int mInterval = 8;
    public String mOutputFile;
    /**
     * Handle returned by nativeInitRender; cancel() passes it back to stop a running render.
     */
    public long mRender;
    public boolean mAddDefaultMusic = true;

    public SXMediaVideoEncoder.Profile mProfile = SXMediaVideoEncoder.Profile.BASELINE;
    public SXMediaMuxer mMuxer;
    public SXMediaVideoEncoder mVideoEncoder;
    public SXMediaAudioEncoder mAudioEncoder;
    /**
     * True from just before nativeStartRender until the finally block in run(), so cancel() only
     * calls the native cancel while a handle is live.
     */
    public boolean mRending;
    /**
     * Stays 0 unless setBitrate is called, and is passed to the encoder as is.
     */
    public int mBitrate;
    /**
     * Holds one of the constants below; run() and cancel() set it and getErrorCode() exposes it.
     */
    public int mErrorCode = 0;

    public final static int NO_ERROR = 0;
    public final static int UNKNOWN_ERROR = 1;
    public final static int CANCELLED = 2;
    public final static int LICENSE_ERROR = 3;
    public final static int CODEC_ERROR = 4;
    public final static int NETWORK_ERROR = 5;
    public final static int AUDIO_NOT_SUPPORT = 6;


    /**
     * Order number taken from the response's data.order_sn; when it is non-empty, run() must send
     * a confirm request with the final status.
     */
    public String orderSn;

    /**
     * @param template  SXTemplate
     * @param audioPath audio path
     * @param dstPath   dstPath must end with .mp4
     */
    public SXTemplateRender(SXTemplate template, String audioPath, String dstPath) {
        mTemplate = template;
        mAudioPath = audioPath;
        // Throws IllegalArgumentException for a null path or one without an .mp4 ending, so no
        // render object exists with a bad target.
        checkOutputFileName(dstPath);
    }

    public void setAddDefaultMusic(boolean mAddDefaultMusic) {
        this.mAddDefaultMusic = mAddDefaultMusic;
    }

    public void setAudioPath(String audioPath) {
        this.mAudioPath = audioPath;
    }

    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }

    public void setBitrateFactor(float bitsPerPixel) {
        this.mBitsPerPixel = bitsPerPixel;
    }

    public void setIFrameInterval(int second) {
        this.mInterval = second;
    }


    private void checkOutputFileName(String output) {
        // The check ignores case, so "clip.MP4" is accepted.
        if (output == null || !output.toLowerCase().endsWith(".mp4")) {
            throw new IllegalArgumentException("output file must end with .mp4");
        }
        mOutputFile = output;
    }

    private void setProfile(SXMediaVideoEncoder.Profile profile) {
        mProfile = profile;
    }

    /**
     * POSTs params as the JSON body with an Authorization token derived from that same body. It
     * returns the whole response, with "\n" after each line, only on HTTP 200, and null on any
     * other status or on an IOException.
     */
    private String doRequest(String urlStr, String params) {
        URL url;
        HttpsURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            url = new URL(urlStr);
            conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setRequestMethod("POST");
            // These timeouts bound how long each attempt in request() can stall before it falls
            // through to the next host.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(3000);
            // 设置是否从httpUrlConnection读入，默认情况下是true
            conn.setDoInput(true);
            // Post 请求不能使用缓存
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Authorization", License.mLicense._getToken(params));
            conn.setRequestProperty("User-Bundle", License.mLicense._getUserBundle());
            conn.setDoOutput(true);
            os = conn.getOutputStream();
            DataOutputStream dos = new DataOutputStream(os);
            dos.write(params.getBytes());
            /*把输出流缓冲中的数据写入服务器*/
            dos.flush();
            dos.close();


            // A non-200 status skips reading and falls to the final return null, which makes
            // request() try its next base address.
            if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                StringBuilder stringBuilder = new StringBuilder();
                is = conn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                bufferedReader.close();
                return stringBuilder.toString();
            }
        } catch (IOException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Formats the full stack trace as text, which run() sends to the UI as the failure message.
     */
    private String getExceptionStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String s = sw.toString();
        pw.close();
        return s;
    }

    /**
     * Tries up to three base addresses in turn, each only if the previous attempt returned null,
     * and returns null when all three fail.
     */
    private String request(String url, String body) {
        String service = "https://cloud.render-service.example/";
        String result = doRequest(LogHelper.concat(service, url), body);
        if (result == null) {
            result = doRequest(LogHelper.concat("https://cloud0.render-service.example/", url), body);
        }
        if (result == null) {
            result = doRequest(LogHelper.concat("https://cloud1.render-service.example/", url), body);
        }
        return result;
    }


    /**
     * Set by cancel() or renderCancel(); run() checks it after the license request, before
     * building the pipeline, and after rendering.
     */
    public boolean canceled;

    /**
     * When this is called before rendering starts, mRending is false and only the flag acts: run()
     * sees it at its next check and returns without rendering.
     */
    public void cancel() {
        mErrorCode = CANCELLED;
        notifyUiCancel();
        canceled = true;
        if (mRending) {
            SXVideo.instance.nativeCancelRender(mRender);
        }
    }


    /**
     * Reports the order's outcome, status 1 for success and 2 for failure; the response is
     * ignored, and a JSON error is only printed.
     */
    private void sendResultToServer(boolean success) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_sn", orderSn).put("status", success ? 1 : 2);
            String body = jsonObject.toString();
            request("render/charge/cpt/confirm", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean checkAudioSupport() throws IOException {
        return isAudioSupport(mAudioPath);
    }

    /**
     * Returns false for an empty path or when the duration metadata is missing, unparsable or not
     * positive. For example, a null duration makes parseLong throw, the duration stays 0, and the
     * result is false without the native check running.
     */
    public boolean isAudioSupport(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        long audioDuration = 0;
        try {
            mediaMetadataRetriever.setDataSource(path);
            audioDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaMetadataRetriever.release();
        }
        if (audioDuration <= 0) {
            return false;
        }
        return SXVideo.checkAudioSupport(path);
    }


    public void enableHighQuality() {
        mEnableHighQuality = true;
    }

    public boolean mEnableHighQuality = false;

    @Override
    public void run() {
        SXTemplate.FeatureInfo param = mTemplate.getFeatureInfo();
        // An invalid feature check stops everything before any network or encoder work, with info
        // used as the UI message.
        if (!param.valid) {
            mErrorCode = LICENSE_ERROR;
            notifyUiResult(false, param.info);
            return;
        }
        if (param.needReqServer) {
            // The feature info string itself is the request body for obtaining an order number.
            String response = request("render/charge/cpt/request", param.info);
            if (TextUtils.isEmpty(response)) {
                mErrorCode = NETWORK_ERROR;
                notifyUiResult(false, "License服务器请求失败");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A non-zero errno counts as a network error, and the raw response is included in
                // the UI message.
                if (jsonObject.getInt("errno") != 0) {
                    mErrorCode = NETWORK_ERROR;
                    notifyUiResult(false, "License服务器异常: " + response);
                    return;
                }
                orderSn = jsonObject.getJSONObject("data").getString("order_sn");
                // A cancel that arrives during the request still needs the new order confirmed as
                // failed.
                if (canceled) {
                    sendResultToServer(false);
                    return;
                }
            } catch (JSONException e) {
                mErrorCode = NETWORK_ERROR;
                notifyUiResult(false, "json解析失败: " + e);
                e.printStackTrace();
                return;
            }
        }

        // Also covers templates that need no server request; a failure confirm is sent only if an
        // order number exists.
        if (canceled) {
            if (!TextUtils.isEmpty(orderSn)) {
                sendResultToServer(false);
            }
            return;
        }
        Exception exception = null;
        try {
            // A caller-supplied audio file is checked before any muxer or encoder is created, so
            // rejecting it leaves nothing to release.
            if (!TextUtils.isEmpty(mAudioPath)) {
                if (!isAudioSupport(mAudioPath)) {
                    mErrorCode = AUDIO_NOT_SUPPORT;
                    notifyUiResult(false, "Audio File not support");
                    return;
                }
            }
            mMuxer = new SXMediaMuxer(mOutputFile);
            mVideoEncoder = new SXMediaVideoEncoder(mMuxer, null, mTemplate.mainCompWidth(), mTemplate.mainCompHeight(), mTemplate.frameRate());
            mVideoEncoder.setBitsPerPixel(mBitsPerPixel);
            mVideoEncoder.setBitrate(mBitrate);
            mVideoEncoder.setIFrameInterval(mInterval);
            mVideoEncoder.setProfile(mProfile);
            long audioDuration = 0;
            // The default audio is substituted after the support check, so it is not run through
            // isAudioSupport.
            if (TextUtils.isEmpty(mAudioPath) && mAddDefaultMusic) {
                mAudioPath = mTemplate.getDefaultAudio();
            }
            if (!TextUtils.isEmpty(mAudioPath)) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(mAudioPath);
                    // If the duration cannot be read it stays 0, yet the audio encoder is still
                    // created and the native renderer receives 0.
                    audioDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mediaMetadataRetriever.release();
                }
                // Without an audio path, mAudioEncoder stays null and null is what the native
                // renderer receives.
                mAudioEncoder = new SXMediaAudioEncoder(mMuxer, null);
            }
            long ms = System.currentTimeMillis();
            mMuxer.prepare();
            mRender = SXVideo.instance.nativeInitRender(mTemplate.getRenderContext(),
                    mVideoEncoder.getSurface(), this, mAudioEncoder, mAudioPath,
                    audioDuration, mTemplate.mainCompWidth(), mTemplate.mainCompHeight(),
                    mTemplate.frameRate(), mTemplate.shouldDeleteConfig(),mTemplate.getDrawTextCacheDir());
            // Set before rendering starts so a cancel() issued mid-render reaches the native side
            // through mRender.
            mRending = true;
            SXVideo.instance.nativeStartRender(mRender);
            // Blocks the render thread until the muxer reports that encoding has finished.
            mMuxer.awaitEncode();
            String duration = ((System.currentTimeMillis() - ms)) + "ms";
            Timber.d("render duration：" + duration);
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
            Timber.e(e);
        } finally {
            // Runs on success, on an exception, and on the early audio-rejection return, releasing
            // only the encoders that were created.
            mRending = false;
            if (mVideoEncoder != null) {
                mVideoEncoder.release();
            }
            if (mAudioEncoder != null) {
                mAudioEncoder.release();
            }
        }
        if (!canceled) {
            // CodecException exists only from API 21, hence the version guard; any other exception
            // becomes UNKNOWN_ERROR, and success leaves mErrorCode at 0 with an empty message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && exception instanceof MediaCodec.CodecException) {
                mErrorCode = CODEC_ERROR;
            } else if (exception != null) {
                mErrorCode = UNKNOWN_ERROR;
            }
            notifyUiResult(exception == null, exception == null ? "" : getExceptionStackTrace(exception));
        } else {
            // A cancelled run sends no result to the UI, since cancel() already notified it, and
            // removes any partial output file.
            File outputFile = new File(mOutputFile);
            if (outputFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                outputFile.delete();
            }
        }
        if (!TextUtils.isEmpty(orderSn)) {
            // Cancelled runs always confirm failure; otherwise success means no exception was
            // caught.
            sendResultToServer(canceled ? false : exception == null);
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public void newFrameWillBeAvailable() {
        if (mVideoEncoder != null) {
            mVideoEncoder.drain();
        }
    }

    @Override
    public void renderStart() {
        notifyUiStart();
    }

    @Override
    public void renderUpdate(float progress) {
        notifyUiProgress(progress);
    }

    @Override
    public void renderCancel() {
        this.canceled = true;
        mVideoEncoder.signalEndOfInputStream();
        mVideoEncoder.drain();
    }

    @Override
    public void renderFinish(boolean success) {
        // Ends the encoder input the same way whether or not rendering succeeded, so the final
        // frames are drained.
        mVideoEncoder.signalEndOfInputStream();
        mVideoEncoder.drain();
    }


    public void start() {
        // Each call starts a separate thread running run() on this same object.
        new Thread(this, "render").start();
    }
}
