// Stands for the SX video engine's native interface (libsxvideoengine, JNI). Plain Java stand-in:
// it reads a template's config.json for size, frame rate and duration, and draws a plain frame.
// Filters, layers, camera and video sources are not rendered.
package com.quaveren.sxvideoengine;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class SXVideo {
    public static SXVideo instance = new SXVideo();

    static class Tpl { int width, height, fps = 25, duration = 1; }

    static class Player {
        Tpl tpl; int frame; volatile Surface surface; volatile SXTemplatePlayer.PlayStateListener listener;
    }

    static class Render {
        Tpl tpl; Surface surface; SXVideoRenderUpdater updater; SXMediaAudioEncoder audio; volatile boolean cancel;
    }

    private static final AtomicLong sNext = new AtomicLong(1);
    private static final Map<Long, Object> sHandles = new ConcurrentHashMap<>();

    private static long put(Object o) {
        long h = sNext.getAndIncrement();
        sHandles.put(h, o);
        return h;
    }

    private static Tpl tpl(long h) {
        Object o = sHandles.get(h);
        return o instanceof Tpl ? (Tpl) o : new Tpl();
    }

    /** The main comp (by "main", else the first) gives size and duration in frames; fps is top-level. */
    public static long nativeInitVideoTemplate(String path) {
        Tpl t = new Tpl();
        try {
            File f = new File(path, "config.json");
            byte[] b = new byte[(int) f.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
                in.readFully(b);
            }
            JSONObject c = new JSONObject(new String(b, "UTF-8"));
            if (c.optInt("fps") > 0) t.fps = c.optInt("fps");
            JSONArray comps = c.getJSONArray("comps");
            JSONObject main = comps.getJSONObject(0);
            for (int i = 0; i < comps.length(); i++) {
                if (comps.getJSONObject(i).optString("name").equals(c.optString("main"))) main = comps.getJSONObject(i);
            }
            JSONArray size = main.getJSONArray("size");
            t.width = size.getInt(0);
            t.height = size.getInt(1);
            if (main.optInt("duration") > 0) t.duration = main.optInt("duration");
        } catch (Exception e) {
            e.printStackTrace();   // width and height stay 0: SXTemplate reports "template init failed!"
        }
        return put(t);
    }

    public static int nativeMainCompWidth(long config) { return tpl(config).width; }
    public static int nativeMainCompHeight(long config) { return tpl(config).height; }
    public static int nativeFrameRate(long config) { return tpl(config).fps; }
    public static int nativeConfigDuration(long config) { return tpl(config).duration; }
    public static int nativeRealDuration(long context) { return tpl(context).duration; }
    public static long nativeCommitConfig(long config) { return put(tpl(config)); }
    public static long getConfig(long context) { return context; }
    public static void nativeSetReplaceableFilePaths(long config, String[] paths) { }

    public static boolean checkFileSupport(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o.outWidth > 0;
    }

    public static boolean checkAudioSupport(String path) { return new File(path).isFile(); }

    /** The stand-in grants no feature: FeatureInfo stays invalid (License refuses first anyway). */
    public static void getFeatureInfo(int feature, SXTemplate.FeatureInfo info) { }

    public static int nativeGetFeatureType(long config) { return 0; }

    public static void releaseTemplate(long config, long context) {
        sHandles.remove(config);
        sHandles.remove(context);
    }

    // ---- preview player ----
    public static long nInitPlayer(long context, boolean deleteConfig) {
        Player p = new Player();
        p.tpl = tpl(context);
        return put(p);
    }

    public static void nSetPlayListener(long player, SXTemplatePlayer.PlayStateListener listener) {
        ((Player) sHandles.get(player)).listener = listener;
    }

    public static void nPlayerSetSurface(long player, Surface surface, int width, int height) {
        ((Player) sHandles.get(player)).surface = surface;
    }

    /** Draws a plain frame, reports it, and reports the end of the loop after the last frame. */
    public static void nPlayerStep(long player) {
        Player p = (Player) sHandles.get(player);
        drawPlainFrame(p.surface);
        SXTemplatePlayer.PlayStateListener l = p.listener;
        if (l == null) return;
        l.onProgressChanged(p.frame);
        if (++p.frame >= p.tpl.duration) {
            p.frame = p.tpl.duration - 1;
            l.onFinish();
        }
    }

    public static void nPlayerSeek(long player, int frame) { ((Player) sHandles.get(player)).frame = frame; }
    public static void nPlayerRelease(long player) { sHandles.remove(player); }
    public static void nPlayerRecord(long player, String dir, boolean recordAudio) { }
    public static void nPlayerStopRecord(long player) { }

    private static void drawPlainFrame(Surface s) {
        if (s == null || !s.isValid()) return;
        Canvas c = s.lockCanvas(null);
        c.drawColor(Color.BLACK);
        s.unlockCanvasAndPost(c);
    }

    // ---- render (reached only past the licence check, which never passes) ----
    public static long nativeInitRender(long context, Surface surface, SXVideoRenderUpdater updater, SXMediaAudioEncoder audio,
                                        String audioPath, long audioDurationMs, int width, int height, int fps, boolean deleteConfig, String textCacheDir) {
        Render r = new Render();
        r.tpl = tpl(context); r.surface = surface; r.updater = updater; r.audio = audio;
        return put(r);
    }

    /** Plain frames, no sound: the audio stream is only ended. */
    public static void nativeStartRender(long render) {
        Render r = (Render) sHandles.get(render);
        r.updater.renderStart();
        for (int i = 0; i < r.tpl.duration && !r.cancel; i++) {
            r.updater.newFrameWillBeAvailable();
            drawPlainFrame(r.surface);
            r.updater.renderUpdate((i + 1f) / r.tpl.duration);
        }
        if (r.audio != null) r.audio.writeNewAudioFrame(null, true);
        if (r.cancel) r.updater.renderCancel(); else r.updater.renderFinish(true);
    }

    public static void nativeCancelRender(long render) { ((Render) sHandles.get(render)).cancel = true; }

    // ---- not used by the app: compile-only answers ----
    public static String getVECurrentVersion() { return ""; }
    public static String getConfigVersion(long config) { return ""; }
    public static int compareTemplateVersion(long config) { return 0; }
    public static int nativeGetBackgroundColor(long config) { return Color.BLACK; }
    public static void nativeSetBackgroundColor(long config, float r, float g, float b, float a) { }
    public static String nativeGetAssetJsonForUIKey(long config, String key) { return null; }
    public static void nativeSetFileForAsset(long config, String file, String key) { }
    public static boolean nativeSetLayerAVSource(long context, long layer, String path) { return false; }
    public static long nativeGetLayerForUIKey(long context, String key) { return 0; }
    public static long[] nativeGetCompsForUIKey(long context, String key) { return new long[0]; }
    public static String nativeGetExtraDataForUIKey(long config, String key) { return null; }
    public static void nativeSetLayerEnabled(long layer, boolean enable) { }
    public static boolean nativeIsLayerEnable(long layer) { return false; }
    public static String nativeGetLayerAssetJson(long layer) { return null; }
    public static String nativeGetLayerExtraData(long layer) { return null; }
    public static int[] nativeGetLayerSize(long layer) { return new int[2]; }
    public static long nativeSegmentThatUsesFile(long context, String file) { return 0; }
    public static boolean nativeReplaceFileForSegment(long segment, String oldFile, String newFile) { return false; }
    public static String nativeAddWatermark(long context, String path, int x, int y, float ax, float ay, float scale, float rotation) { return "watermark"; }
    public static String nativeAddWatermark(long context, String[] paths, int x, int y, float ax, float ay, float scale, float rotation) { return "watermark"; }
    public static void nativeRemoveWatermark(long context, String id) { }
    public static String nativeAddFilter(long context, long filterConfig, String oldId) { return null; }
    public static void removeFilter(long context, String id) { }
    public static String preloadFilter(long context, long filterConfig) { return null; }
    public static void transitToFilter(long context, String id, float ratio, int orientation) { }
    public static long createCameraRenderContext(int width, int height, int fps, int frames, SXCamera camera) { return 0; }
    public static long createVideoRenderContext(String path, int width, int height, int fps, long frames) { return 0; }
    public static void setDynamicSubFiles(long context, String dir) { }
    public static void setDynamicSubTexts(long context, String layers, String dir) { }
    public static boolean SetDynamicReplaceableFiles(long config, String jsonPath) { return false; }
}
