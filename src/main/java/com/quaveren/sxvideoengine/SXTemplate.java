/*
 * Wraps a native template configuration and render context built from one of three sources: a
 * folder with config.json, a video file, or a camera. mType picks where size and frame-rate
 * queries read from. A folder template loads its config handle in the constructor. commit creates
 * the render context, and for camera and video sources it also derives the config handle from that
 * context. Methods that pass mRenderContext therefore need commit, or getRenderContext, first.
 * Filter state is shared among setFilter, preloadFilter and transitToFilter: mFilter and mFilterId
 * for the current filter, preloadFilters for ids per transition direction, and mFilters mapping
 * ids to filter objects.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SXTemplate {
    public SXVideo mSXVideo = SXVideo.instance;
    /**
     * Native config handle: set by the folder constructor for CONFIG, by commit for CAMERA and
     * VIDEO, and 0 before that.
     */
    public long mTemplateConfig;
    /**
     * 0 until commit runs; getRenderContext checks this to commit lazily.
     */
    public long mRenderContext;
    public TemplateType mType;
    public enum TemplateUsage {
        kForPreview,
        kForRender
    }

    public TemplateUsage mTemplateUsage;
    public SXCamera mCamera;
    public String mVideoPath;
    public int mFrameRate;
    public int mWidth;
    public int mHeight;
    public int mRotation;
    public long mFrameCount;

    public SXFilter mFilter;
    public String mFilterId;
    public Map<String, SXFilter> mFilters = new HashMap<>(4);
    /**
     * Created on the first preloadFilter call, so it may be null before any preload.
     */
    public Map<SXFilter.SXFilterTransitDirection, String> preloadFilters;

    public String[] unsupportedFiles;

    public String mTemplatePath;
    public String mDrawTextCacheDir;

    static class FeatureInfo {
        public boolean valid;
        public boolean needReqServer;
        public String info;
    }

    enum TemplateType {
        CONFIG,
        CAMERA,
        VIDEO
    };

    public SXTemplate(String path, TemplateUsage usage) {
        // Checks run in order: empty path, missing directory, then missing config.json, each
        // raising IllegalArgumentException.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("template folder is empty!");
        }
        File templateDir = new File(path);
        if (templateDir.exists() && templateDir.isDirectory()) {
            File config = new File(templateDir, "config.json");
            if (config.exists() && config.isFile()) {
                mTemplatePath = path;
                mTemplateUsage = usage;
                mTemplateConfig = mSXVideo.nativeInitVideoTemplate(path);
                mType = TemplateType.CONFIG;
                // A zero main composition size after the native load is treated as a failed load.
                if (mainCompWidth() == 0 || mainCompHeight() == 0) {
                    throw new IllegalStateException("template init failed!");
                }
            } else {
                throw new IllegalArgumentException("config.json not found: " + config.getPath());
            }
        } else {
            throw new IllegalArgumentException("template folder not found!");
        }
    }

    public SXTemplate(String videoPath) throws IOException {
        mType = TemplateType.VIDEO;
        mVideoPath = videoPath;
        // -1 marks rotation as unknown, so the metadata fallback below runs when the track format
        // has none.
        mRotation = -1;
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(mVideoPath);
        int trackCount = extractor.getTrackCount();
        // Every video track is read, and the last one's values remain if there are several.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                // Frame rate stays 0 when the track lacks it, which also makes mFrameCount 0.
                if (trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    mFrameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
                mWidth = trackFormat.getInteger(MediaFormat.KEY_WIDTH);
                mHeight = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (trackFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                        mRotation = trackFormat.getInteger(MediaFormat.KEY_ROTATION);
                    }
                }
                // Duration is in microseconds: 10,000,000 / 1e6 = 10 s, times 30 fps gives 300
                // frames, truncated toward zero.
                mFrameCount = (long) (trackFormat.getLong(MediaFormat.KEY_DURATION) / 1e6f * mFrameRate);
            }
        }
        extractor.release();
        // Uses MediaMetadataRetriever below API M, where KEY_ROTATION is not read, or when the
        // format gave no rotation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mRotation < 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mVideoPath);
                String rotateS = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // A missing rotation value in the metadata is treated as 0.
                mRotation = rotateS != null ? Integer.parseInt(rotateS) : 0;
            } finally {
                retriever.release();
            }
        }
        // Quarter-turn rotations swap the sides so the size matches the displayed frame: a
        // 1920x1080 track at 90 becomes 1080x1920.
        if (mRotation == 90 || mRotation == 270) {
            int tmp = mWidth;
            mWidth = mHeight;
            mHeight = tmp;
        }
    }

    public SXTemplate(SXCamera camera) {
        mCamera = camera;
        mTemplateUsage = TemplateUsage.kForPreview;
        mType = TemplateType.CAMERA;
    }

    private boolean checkDir(String dir) {
        // Returns true if dir already is a directory or could be created with its parents. It logs
        // and returns false when the path is a file or creation fails.
        File f = new File(dir);
        if (f.exists()) {
            if (!f.isDirectory()) {
                Log.e("SXTemplate", "setDynamicSubTexts: " + dir + " is not directory");
                return false;
            }
        } else {
            if (!f.mkdirs()) {
                Log.e("SXTemplate", "setDynamicSubTexts: " + dir + " create failed");
                return false;
            }
        }
        return true;
    }

    public static String getVECurrentVersion() {
        return SXVideo.getVECurrentVersion();
    }

    public String getVersion() {
        return SXVideo.getConfigVersion(mTemplateConfig);
    }

    public int compareWithCurrentVersion() {
        return SXVideo.compareTemplateVersion(mTemplateConfig);
    }

    public int mainCompWidth() {
        // The size and rate queries route on mType: native config for CONFIG, the camera for
        // CAMERA, and fields filled by the video constructor for VIDEO.
        switch (mType) {
            case CONFIG:
                return mSXVideo.nativeMainCompWidth(mTemplateConfig);
            case CAMERA:
                return mCamera.getWidth();
            case VIDEO:
                return mWidth;
            default:
                return 0;
        }
    }

    public int mainCompHeight() {
        switch (mType) {
            case CONFIG:
                return mSXVideo.nativeMainCompHeight(mTemplateConfig);
            case CAMERA:
                return mCamera.getHeight();
            case VIDEO:
                return mHeight;
            default:
                return 0;
        }
    }

    public int frameRate() {
        switch (mType) {
            case CONFIG:
                return mSXVideo.nativeFrameRate(mTemplateConfig);
            case CAMERA:
                return mCamera.getFrameRate();
            case VIDEO:
                return mFrameRate;
            default:
                return 0;
        }
    }

    public int configDuration() {
        return mSXVideo.nativeConfigDuration(mTemplateConfig);
    }

    /**
     * Reads the render context, so it needs commit, unlike configDuration, which reads the config.
     */
    public int realDuration() {
        return mSXVideo.nativeRealDuration(mRenderContext);
    }

    public int backgroundColor() {
        return mSXVideo.nativeGetBackgroundColor(mTemplateConfig);
    }

    public void setBackgroundColor(int cargb) {
        // Splits a packed ARGB int into channels scaled to 0..1. For example, 0x80FF0000 gives
        // r=1.0, g=0, b=0 and a=128/255≈0.502.
        int a = Color.alpha(cargb);
        int r = Color.red(cargb);
        int g = Color.green(cargb);
        int b = Color.blue(cargb);
        float fr = (float)r / 255.0f;
        float fg = (float)g / 255.0f;
        float fb = (float)b / 255.0f;
        float fa = (float)a / 255.0f;
        mSXVideo.nativeSetBackgroundColor(mTemplateConfig, fr, fg, fb, fa);
    }

    public String getAssetJsonForUIKey(String key) {
        return mSXVideo.nativeGetAssetJsonForUIKey(mTemplateConfig, key);
    }

    public void setFileForAsset(String resUtf8, String key) {
        mSXVideo.nativeSetFileForAsset(mTemplateConfig, resUtf8, key);
    }

    public boolean setLayerAVSource(long layer, String path) {
        return mSXVideo.nativeSetLayerAVSource(mRenderContext, layer, path);
    }

    public long getLayerForUIKey(String key) {
        return mSXVideo.nativeGetLayerForUIKey(mRenderContext, key);
    }

    public long[] getCompsForUIKey(String key) {
        return mSXVideo.nativeGetCompsForUIKey(mRenderContext, key);
    }

    public String getExtraDataForUIKey(String key) {
        return mSXVideo.nativeGetExtraDataForUIKey(mTemplateConfig, key);
    }

    public void setLayerEnabled(long layer, boolean enable) {
        mSXVideo.nativeSetLayerEnabled(layer, enable);
    }

    public boolean isLayerEnabled(long layer) {
        return mSXVideo.nativeIsLayerEnable(layer);
    }

    public String getLayerAssetJson(long layer) {
        return mSXVideo.nativeGetLayerAssetJson(layer);
    }

    public String getLayerExtraData(long layer) {
        return mSXVideo.nativeGetLayerExtraData(layer);
    }

    public Point getLayerSize(long layer) {
        int[] array = mSXVideo.nativeGetLayerSize(layer);
        // Relies on the native array holding width at index 0 and height at index 1.
        return new Point(array[0], array[1]);
    }

    public long segmentThatUsesFile(String resUtf8) {
        return mSXVideo.nativeSegmentThatUsesFile(mRenderContext, resUtf8);
    }

    public boolean replaceFileForSegment(long segment, String oldFileUtf8, String newFileUtf8) {
        return mSXVideo.nativeReplaceFileForSegment(segment, oldFileUtf8, newFileUtf8);
    }

    public String addWatermark(String path, Point location, PointF aspectRatio, float scale, float rotation) {
        return mSXVideo.nativeAddWatermark(mRenderContext, path, location.x, location.y, aspectRatio.x, aspectRatio.y, scale, rotation);
    }

    public String addWatermark(String[] paths, Point location, PointF aspectRatio, float scale, float rotation) {
        return mSXVideo.nativeAddWatermark(mRenderContext, paths, location.x, location.y, aspectRatio.x, aspectRatio.y, scale, rotation);
    }

    public void removeWatermark(String id) {
        mSXVideo.nativeRemoveWatermark(mRenderContext, id);
    }

    public String setFilter(SXFilter filter) {
        // Removes the filter already applied, by its id, before the new one is added. The id
        // returned by the native add call becomes the current id.
        if (mFilter != null) {
            SXVideo.removeFilter(mRenderContext, mFilterId);
        }
        mFilter = filter;
        mFilterId = mSXVideo.nativeAddFilter(mRenderContext, filter.mNativeConfig, mFilterId);
        return mFilterId;
    }

    public void commit() {
        switch (mType) {
            case CONFIG:
                // For CONFIG, the context is built from the existing config handle.
                mRenderContext = mSXVideo.nativeCommitConfig(mTemplateConfig);
                break;
            case CAMERA:
                mRenderContext = mSXVideo.createCameraRenderContext(mCamera.getWidth(), mCamera.getHeight(), mCamera.getFrameRate(), Integer.MAX_VALUE, mCamera);
                // For camera and video sources, the config handle exists only from this point, so
                // config-based calls on them need commit first.
                mTemplateConfig = SXVideo.getConfig(mRenderContext);
                break;
            case VIDEO:
                mRenderContext = SXVideo.createVideoRenderContext(mVideoPath, mWidth, mHeight, mFrameRate, mFrameCount);
                mTemplateConfig = SXVideo.getConfig(mRenderContext);
                break;
        }
    }

    public void setDynamicSubFiles(String dir) {
        SXVideo.setDynamicSubFiles(mRenderContext, dir);
    }

    public void setDynamicSubTexts(String layers, String dir) {
        // The directory is created if missing; when that fails, nothing is passed to native code.
        if (!checkDir(dir)) {
            return;
        }
        SXVideo.setDynamicSubTexts(mRenderContext, layers, dir);
    }

    public void setDrawTextCacheDir(String dir) {
        if (!checkDir(dir)) {
            return;
        }
        // Stored only after the check passes; on failure the earlier value is kept.
        mDrawTextCacheDir = dir;
    }

    public String getDrawTextCacheDir() {
        return mDrawTextCacheDir;
    }

    public void setReplaceableFilePaths(String[] paths) {
        // Every path is passed to native code first; each is then checked on its own, and the
        // unsupported ones are collected.
        mSXVideo.nativeSetReplaceableFilePaths(mTemplateConfig, paths);
        ArrayList<String> unSupport = null;
        for (String file : paths) {
            if (!SXVideo.checkFileSupport(file)) {
                if (unSupport == null) {
                    unSupport = new ArrayList<>();
                }
                unSupport.add(file);
            }
        }
        // Null, not an empty array, when every file is supported or paths is empty.
        unsupportedFiles = unSupport != null ? unSupport.toArray(new String[0]) : null;
    }

    public String[] getUnsupportedFiles() {
        return unsupportedFiles;
    }

    public boolean setReplaceableJson(String jsonPath) {
        return SXVideo.SetDynamicReplaceableFiles(mTemplateConfig, jsonPath);
    }

    public long getRenderContext() {
        // The first call commits; later calls return the same handle.
        if (mRenderContext == 0) {
            commit();
        }
        return mRenderContext;
    }

    public boolean shouldDeleteConfig() {
        // True only for CONFIG, whose handle came from nativeInitVideoTemplate rather than being
        // derived in commit.
        return mType == TemplateType.CONFIG;
    }

    public void release() {
        SXVideo.releaseTemplate(mTemplateConfig, mRenderContext);
    }

    public FeatureInfo getFeatureInfo() {
        FeatureInfo info = new FeatureInfo();
        // Checks run in order: license validity, then whether the license covers this template's
        // feature bits. Native code fills the info only if both pass, and each failure sets valid
        // false with a message.
        if (!License.mLicense.isValid()) {
            info.valid = false;
            info.info = "license无效";
            return info;
        }
        int feature = getFeatureType();
        if (!License.mLicense.checkFeature(feature)) {
            info.valid = false;
            info.info = "license不包含部分功能";
            return info;
        }
        SXVideo.getFeatureInfo(feature, info);
        return info;
    }

    public int getFeatureType() {
        int feature = SXVideo.nativeGetFeatureType(mTemplateConfig);
        if (mFilter != null) {
            // Features are a bitmask, and the current filter's bits are OR-ed in: 0b0101 | 0b0010
            // gives 0b0111.
            feature |= SXVideo.nativeGetFeatureType(mFilter.mNativeConfig);
        }
        return feature;
    }

    public String getDefaultAudio() {
        // Returns null for non-CONFIG templates or when neither music.mp3 nor, failing that,
        // music.aac exists in the folder.
        if (mType != TemplateType.CONFIG) {
            return null;
        }
        File music = new File(mTemplatePath, "music.mp3");
        if (!music.exists()) {
            music = new File(mTemplatePath, "music.aac");
        }
        return music.exists() ? music.getPath() : null;
    }

    public SXFilter getCurrentFilter() {
        return mFilter;
    }

    public String preloadFilter(SXFilter filter, SXFilter.SXFilterTransitDirection dir) {
        if (preloadFilters == null) {
            preloadFilters = new HashMap<>(4);
        } else if (preloadFilters.containsKey(dir)) {
            String oldId = preloadFilters.get(dir);
            SXVideo.removeFilter(mRenderContext, oldId);
            preloadFilters.remove(dir);
            mFilters.remove(oldId);
        }
        String newId = SXVideo.preloadFilter(mRenderContext, filter.mNativeConfig);
        preloadFilters.put(dir, newId);
        // mFilters keeps the filter object so transitToFilter can make it current once the
        // transition completes.
        mFilters.put(newId, filter);
        return newId;
    }

    public void transitToFilter(float progress, SXFilter.SXFilterTransitDirection dir) {
        // Does nothing unless a filter was preloaded for dir.
        if (preloadFilters != null && preloadFilters.containsKey(dir)) {
            // Progress is clamped to 0..1, so 1.3 becomes 1.0 and completes the transition.
            progress = Math.min(Math.max(0.0f, progress), 1.0f);
            String preload = preloadFilters.get(dir);
            int orientation = dir.mOrientation;
            // The direction turns the clamped progress into separate ratios for the incoming
            // preload and for the current filter.
            float ratioLeft = dir.getProgress(progress);
            float ratioRight = dir.getProgressC(progress);
            SXVideo.transitToFilter(mRenderContext, preload, ratioLeft, orientation);
            if (mFilter != null) {
                SXVideo.transitToFilter(mRenderContext, mFilterId, ratioRight, orientation);
            }
            // At exactly 1.0 the roles swap. The old current filter is stored in mFilters and
            // preloaded under getReplaceDir's direction, and the preload becomes current and
            // leaves both maps.
            if (Float.compare(progress, 1.0f) == 0) {
                mFilters.put(mFilterId, mFilter);
                preloadFilters.remove(dir);
                SXFilter.SXFilterTransitDirection replace = dir.getReplaceDir();
                if (preloadFilters.containsKey(replace)) {
                    String replaceId = preloadFilters.get(replace);
                    // Any filter already in the replace slot is removed from native code and from
                    // mFilters before the old current filter takes that slot.
                    SXVideo.removeFilter(mRenderContext, replaceId);
                    preloadFilters.remove(replace);
                    mFilters.remove(replaceId);
                }
                preloadFilters.put(replace, mFilterId);
                mFilterId = preload;
                mFilter = mFilters.get(preload);
                mFilters.remove(preload);
            }
        }
    }

}
