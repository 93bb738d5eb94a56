/*
 * Static helpers for one Android app, grouped loosely by area. The areas are share intents with
 * analytics logging; one shared SharedPreferences file behind every get/put helper; Glide image
 * loading; audio recording and playback held in static fields; a JSON cache list stored in
 * preferences and trimmed by score; OkHttp GET and POST calls that attach static device fields;
 * and an XML animator inflater. The inflater passes control from parseAnimator to
 * parseObjectAnimator to createPropertyValuesHolder. The device fields must be set before buildUrl
 * or postForm run. A recording started by startAudioRecording is ended by releaseAudioResources,
 * and playAudio replaces audioPlayer through releaseMediaPlayer.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseArray;
import android.util.TypedValue;
import android.util.Xml;
import android.view.InflateException;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.TypedArrayUtils;
import androidx.core.graphics.PathParser;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.alibaba.sdk.android.oss.network.ExecutionContext;
import com.alibaba.sdk.android.oss.network.ProgressTouchableRequestBody;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.comment.CommentAdapter;
import app.comment.audio.AudioCompleteCallback;
import app.comment.audio.MediaCompletionListener;
import app.model.CacheEntry;
import app.feed.FeedFragment2;
import app.net.AmplitudeReporter;
import app.net.BucketConfig;
import app.net.AppState;
import app.net.BitmapCallback;
import app.net.BitmapRequestListener;
import app.net.CallbackRequestListener;
import app.net.FfmpegUtils;
import app.net.FileUtils;
import app.net.LoggingHttpCallback;
import app.net.HttpCallback;
import app.net.ResponseCallback;
import app.net.ReadyCallback;
import app.net.AmplitudeListener;
import app.net.MediaScanListener;
import app.net.ScreenUtils;
import app.net.SilentBitmapRequestListener;
import app.net.DirectBitmapListener;
import app.net.VideoConvertCallback;
import lib.ffmpeg.core.AudioTaskCallback;
import app.ui.vision.BounceInterpolator;

/**
 * Never instantiated in the code here: every method and field is static, so the recorder, player,
 * toast, typefaces and device fields are process-wide and shared by all callers.
 */
public class AppUtil {
    public static Method reflectedMethod;
    /**
     * Lazily filled by loadTypeface the first time each Avenir face is requested, then reused for
     * every later request of that name.
     */
    public static Typeface typefaceBlack;
    public static Typeface typefaceMedium;
    public static Typeface typefaceRoman;
    /**
     * Holds at most one recorder: startAudioRecording replaces it without stopping a previous one,
     * and releaseAudioResources stops, releases and clears it.
     */
    public static MediaRecorder audioRecorder;
    /**
     * Single-thread scheduler that runs the amplitude reporter every 300 ms while recording;
     * releaseAudioResources shuts it down before touching the recorder so polling ends first.
     */
    public static ScheduledExecutorService progressExecutor;
    /**
     * The one player used by playAudio; a new playback always releases the old instance through
     * releaseMediaPlayer before creating another.
     */
    public static MediaPlayer audioPlayer;
    public static boolean requestPending;
    /**
     * Device and app identity fields from here through netType are read as they stand by buildUrl
     * (all of them) and postForm (all but netType), so they must be set before the first request.
     */
    public static String utdid;
    public static String utdidBackup;
    public static String brand;
    public static String model;
    public static int versionCode;
    public static String versionName;
    public static int isWifi;
    public static String netType;
    public static long lastActionTime;

    /**
     * Codes for the android:valueType attribute (float 0, int 1, path 2, color 3); 4 marks that no
     * type was given, so the type is inferred from the value's resource type.
     */
    private static final int VALUE_TYPE_FLOAT = 0;
    private static final int VALUE_TYPE_INT = 1;
    private static final int VALUE_TYPE_PATH = 2;
    private static final int VALUE_TYPE_COLOR = 3;
    private static final int VALUE_TYPE_UNDEFINED = 4;
    /**
     * Value of android:ordering meaning "together"; parseAnimator treats any other ordering value
     * as sequential.
     */
    private static final int TOGETHER = 0;
    // Attribute sets of androidx's (package-private) AndroidResources, in the same order.
    private static final int[] STYLEABLE_ANIMATOR = {android.R.attr.interpolator, android.R.attr.duration,
            android.R.attr.startOffset, android.R.attr.repeatCount, android.R.attr.repeatMode,
            android.R.attr.valueFrom, android.R.attr.valueTo, android.R.attr.valueType};
    /**
     * Single attribute, read at index 0 as "ordering" when a set element is parsed.
     */
    private static final int[] STYLEABLE_ANIMATOR_SET = {android.R.attr.ordering};
    /**
     * Indices used by parseAnimator: 0 valueFrom, 1 valueTo, 2 valueType, 3 propertyName;
     * createPropertyValuesHolder is called with 0 and 1 when a holder has no keyframes.
     */
    private static final int[] STYLEABLE_PROPERTY_VALUES_HOLDER = {android.R.attr.valueFrom, android.R.attr.valueTo,
            android.R.attr.valueType, android.R.attr.propertyName};
    /**
     * Indices used for keyframe elements: 0 value, 1 interpolator, 2 valueType, 3 fraction; a
     * missing fraction reads as -1 and is filled in afterwards.
     */
    private static final int[] STYLEABLE_KEYFRAME = {android.R.attr.value, android.R.attr.interpolator,
            android.R.attr.valueType, android.R.attr.fraction};
    /**
     * Indices used by parseObjectAnimator: 0 propertyName, 1 pathData, 2 propertyXName, 3
     * propertyYName.
     */
    private static final int[] STYLEABLE_PROPERTY_ANIMATOR = {android.R.attr.propertyName, android.R.attr.pathData,
            android.R.attr.propertyXName, android.R.attr.propertyYName};

    /** Path morphing evaluator (androidx keeps its own private). */
    private static class PathDataEvaluator implements TypeEvaluator<PathParser.PathDataNode[]> {
        /**
         * Output buffer reused across calls: evaluate returns this same array every time, so a
         * caller must use the result before the next frame overwrites it.
         */
        private PathParser.PathDataNode[] nodes;

        @Override
        public PathParser.PathDataNode[] evaluate(float fraction, PathParser.PathDataNode[] startPathData, PathParser.PathDataNode[] endPathData) {
            // Allocates the buffer on first use, and again whenever the start shape's node
            // structure no longer matches it, so the interpolation below always writes into a
            // layout of the right shape.
            if (nodes == null || !PathParser.canMorph(nodes, startPathData)) {
                nodes = PathParser.deepCopyNodes(startPathData);
            }
            // Fills each node parameter with start + (end - start) * fraction; at fraction 0.5
            // every coordinate lands halfway between the two shapes.
            PathParser.interpolatePathDataNodes(nodes, startPathData, endPathData, fraction);
            return nodes;
        }
    }

    /**
     * Builds an ACTION_SEND intent for the given stream, picks a target package and event name
     * from the channel code, and logs analytics with an installed flag. It launches the intent
     * only if some activity resolves it and counts each launch in preferences. Returns whether the
     * intent could be resolved.
     */
    public static boolean shareToApp(Activity activity,Uri uri,int shareChannel,String uriMime,Bundle param){
        // A null, destroyed or finishing activity returns false at once; nothing is logged and no
        // intent is started.
        if (!isActivityAlive(activity)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM,uri);
        String text = "";
        // Only channels 1, 9 and 15, which all target the same package, get the share text here;
        // channels 7, 8, 10 and 11 get theirs from createShareIntent instead.
        if(shareChannel == 1 || shareChannel == 9 || shareChannel == 15){
            text = getShareText(activity);
        }

        // getShareText returns an empty string when the bucket flag hides the text, and in that
        // case no EXTRA_TEXT is attached.
        if(!TextUtils.isEmpty(text)){
            intent.putExtra(Intent.EXTRA_TEXT,text);
        }
        if(!TextUtils.isEmpty(uriMime)){
            intent.setType(uriMime);
        }
        boolean directTrigger = false;
        String eventName = "";
        // A null bundle is replaced so the putString and putInt calls below always have a target;
        // a bundle passed by the caller is modified in place.
        if( param == null){
            param = new Bundle();
        }
        // The media type tag is added only when the MIME string is exactly one of these two
        // values; any other string leaves the tag unset at this point.
        if("video/*".equals(uriMime)){
            param.putString("param_media_type","param_media_video");
        }else if("image/".equals(uriMime)){
            param.putString("param_media_type","param_media_image");
        }
        // Codes 1 to 8 log the regular event name; codes 9 to 16 also set directTrigger, which
        // switches the general event to its feed variant. Codes 6 and 14 set no package, so the
        // system resolves the implicit intent.
        switch (shareChannel){
            case 1:
                intent.setPackage("com.whatsapp");
                eventName = "event_confirm_whatsapp";
                break;
            case 2:
                intent.setPackage("com.instagram.android");
                eventName = "event_confirm_instagram";
                break;
            case 3:
                intent.setPackage("com.zhiliaoapp.musically");
                eventName = "event_confirm_tiktok";
                break;
            case 4:
                intent.setPackage("com.facebook.katana");
                eventName = "event_confirm_facebook";
                break;
            case 5:
                intent.setPackage("in.mohalla.sharechat");
                eventName = "event_confirm_share_chat";
                break;
            case 6:
                eventName = "event_confirm_link";
                break;
            case 7:
                // Codes 7, 8, 10 and 11 discard the intent built above, including its type and
                // text, and use the Instagram-action intent from createShareIntent.
                intent = createShareIntent(uri,"com.instagram.share.ADD_TO_STORY");
                eventName = "event_confirm_instagram";
                break;
            case 8:
                intent = createShareIntent(uri,"com.instagram.share.ADD_TO_FEED");
                eventName = "event_share_igpost_generate";
                break;
            //针对feed吐槽的事件
            case 9:
                intent.setPackage("com.whatsapp");
                directTrigger = true;
                break;
            case 10:
                intent = createShareIntent(uri,"com.instagram.share.ADD_TO_STORY");
                eventName = "feed_minor_ins_story";
                directTrigger = true;
                break;
            case 11:
                intent = createShareIntent(uri,"com.instagram.share.ADD_TO_FEED");
                eventName = "feed_minor_ins_post";
                directTrigger = true;
                break;
            case 12:
                intent.setPackage("com.zhiliaoapp.musically");
                eventName = "feed_minor_tiktok";
                directTrigger = true;
                break;
            case 13:
                intent.setPackage("com.facebook.katana");
                eventName = "feed_minor_facebook";
                directTrigger = true;
                break;
            case 14:
                eventName = "feed_minor_more";
                directTrigger = true;
                break;
            case 15:
                intent.setPackage("com.whatsapp");
                eventName = "feed_minor_whatsapp";
                directTrigger = true;
                break;
            case 16:
                intent.setPackage("in.mohalla.sharechat");
                eventName = "feed_minor_share_chat";
                directTrigger = true;
                break;
            default:
                break;
        }

        // Resolution is checked before logging so that every event below carries
        // param_app_installed as 1 or 0.
        boolean canResolve = canResolveIntent(activity,intent);
        param.putInt("param_app_installed",(canResolve? 1:0));
        if(!TextUtils.isEmpty(eventName)){
            logAnalyticsEvent(eventName,param);
        }
        // Overwrites any media type set earlier, so the general event always reports video.
        param.putString("param_media_type","param_media_video");
        logAnalyticsEvent(directTrigger?"event_share_general_feed":"event_share_general",param);
        if(canResolve){
            // For the three channel codes that share one package, and only when the bucket flag is
            // on, the intent carries skip_preview and is started for a result with request code
            // 2019, so the reply reaches the activity's onActivityResult.
            if((shareChannel == 1 || shareChannel == 9 || shareChannel == 15) && BucketConfig.isWsaDirectEnabled()){
                intent.putExtra("skip_preview",true);
                activity.startActivityForResult(intent,2019);
            }else{
                activity.startActivity(intent);
            }
            // getIntPref returns -1 for a missing key; clamping to 0 makes the first recorded
            // share store 1 rather than 0.
            int count = getIntPref("share_to_channel_time");
            if(count <0){
                count = 0;
            }
            putIntPref("share_to_channel_time",count+1);
        }else{
            showToastRes(R.string.share_app_no_installed_tips);
        }
        return canResolve;
    }
    /**
     * Reads the whole stream as text in the given charset in 4096-char chunks; a null stream gives
     * an empty string. The input stream is always closed, and a close failure there is ignored.
     * Reader close and decoding errors propagate to the caller as IOException.
     */
    public static String readStreamWithCharset(InputStream inputStream, String charset) throws IOException {
        if (inputStream == null) {
            return "";
        }

        BufferedReader reader = null;
        StringWriter writer = new StringWriter();
        char[] buffer = new char[4096];

        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, charset));
            int bytesRead;

            while ((bytesRead = reader.read(buffer)) > 0) {
                writer.write(buffer, 0, bytesRead);
            }

            return writer.toString();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }

            if (reader != null) {
                reader.close();
            }

            writer.close();
        }
    }

    /**
     * A null key is ignored; values go into the "hooah_file" preferences that every get and put
     * helper in this class shares.
     */
    public static void putLongPref(String key, long value) {
        if (key != null) {
            SharedPreferences pref = getPrefs("hooah_file");
            SharedPreferences.Editor ed = pref.edit();
            ed.putLong(key, value);
            applyEdit(ed);
        }
    }
    /**
     * Commits synchronously for one manufacturer at API level 23 or lower and applies
     * asynchronously everywhere else; a null editor does nothing. The local brand shadows the
     * static brand field, which is not read here.
     */
    public static void applyEdit(SharedPreferences.Editor edit) {
        if (edit == null) {
            return;
        }

        String brand = Build.MANUFACTURER;
        boolean samsung = brand != null ? brand.toLowerCase().equals("samsung") : false;
        if (samsung && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            edit.commit();
        } else {
            edit.apply();
        }
    }

    public static void putStringPref(String key, String value) {
        if (null != key) {
            SharedPreferences pref = getPrefs("hooah_file");
            SharedPreferences.Editor ed = pref.edit();
            ed.putString(key, value);
            applyEdit(ed);
        }
    }
    /**
     * Shuts down the amplitude sampler before stopping the recorder so it no longer polls a
     * recorder being released. Any exception from either step is logged and swallowed.
     */
    public static void releaseAudioResources() {
        try {
            if(progressExecutor != null){
                progressExecutor.shutdown();
                progressExecutor = null;
            }
            if (audioRecorder != null) {
                audioRecorder.stop();
                audioRecorder.release();
                audioRecorder = null;
            }
        }catch (Exception e){
            Log.d("vision_tag","audio stop e = "  + e.getMessage());
        }

    }


    /**
     * The permission argument is a string resource id used as the message. The shown dialog is
     * made non-cancelable, so the user must press one of the two buttons.
     */
    public static void showPermissionDialog(Context context, int permission, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("permission");
        builder.setMessage(permission);
        builder.setNegativeButton(R.string.deny, negativeListener);
        builder.setPositiveButton(R.string.allow, positiveListener);
        builder.show().setCancelable(false);
    }

    /**
     * 加载本地图片
     */
    public static void loadLocalImage(Context context, String localFilePath, int errorImage, ImageView iv_shop) {
        if (TextUtils.isEmpty(localFilePath)) {
            return;
        }
        loadImageUri(context, Uri.fromFile(new File(localFilePath)), errorImage, iv_shop);
    }

    /**
     * An empty path does nothing. Goes through the uncached, time-signed loader, so a file
     * rewritten at the same path is decoded again.
     */
    public static void loadImageFromPath(Context context, String localFilePath, int errorImage, ImageView iv_shop) {
        if (TextUtils.isEmpty(localFilePath)) {
            return;
        }
        loadImageWithListener(context, Uri.fromFile(new File(localFilePath)), errorImage, iv_shop, null);
    }

    /**
     * An errorImage of -1 means no error drawable. Unlike loadImageWithListener, results are
     * disk-cached under the uri, so later loads of the same uri can be served from that cache.
     */
    public static void loadImageUri(Context context, Uri localUrl, int errorImage, ImageView iv_shop) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.centerCrop();
        if (errorImage != -1) {
            options.error(errorImage);
        }
        Glide.with(context).asBitmap().load(localUrl).apply(options).into(iv_shop);
    }

    /**
     * A null uri does nothing; otherwise it takes the uncached, time-signed path with no callback.
     */
    public static void loadImageFromUri(Context context, Uri localUrl, int errorImage, ImageView iv_shop) {
        if (localUrl == null) {
            return;
        }
        loadImageWithListener(context, localUrl, errorImage, iv_shop, null);
    }

    // 加载图片，以当前时间作为签名
    public static void loadImageWithListener(Context mContext, Uri imagePath, int defaultImgId, ImageView iv, final BitmapCallback callback) {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        options.centerCrop();
        if (defaultImgId != -1) {
            options.error(defaultImgId);
        }
        Glide.with(mContext).asBitmap().load(imagePath).signature(new ObjectKey(Long.valueOf(System.currentTimeMillis())))
                .apply(options).listener(new DirectBitmapListener(callback)).into(iv);
    }

    /**
     * Maps a fixed key to a font asset. The three Avenir faces are created once and cached in
     * static fields; the short_baby face is created anew on every call. An unknown key returns
     * null, and a load failure prints the stack trace and returns null. Requires
     * AppState.appContext to be set.
     */
    public static Typeface loadTypeface(String name) {
        Typeface typeface = null;

        try {
            switch (name){
                case "avenir_black":
                    if(typefaceBlack == null){
                        typefaceBlack = Typeface.createFromAsset(AppState.appContext.getAssets(), "fonts/Avenir-black.ttf");
                    }
                    typeface =  typefaceBlack;
                    break;
                case "avenir_medium":
                    if(typefaceMedium == null){
                        typefaceMedium = Typeface.createFromAsset(AppState.appContext.getAssets(), "fonts/Avenir-Medium.ttf");
                    }
                    typeface =  typefaceMedium;
                    break;
                case "avenir_roman":
                    if(typefaceRoman == null){
                        typefaceRoman = Typeface.createFromAsset(AppState.appContext.getAssets(), "fonts/Avenir-Roman.ttf");
                    }
                    typeface =  typefaceRoman;
                    break;
                case "font_short_baby":
                    typeface = Typeface.createFromAsset(AppState.appContext.getAssets(), "fonts/short_baby.ttf");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return typeface;
    }

    /**
     * Logs a warning if loggable.
     *
     * @param tag The tag to use in the log message if loggable.
     * @param message The message to log if loggable.
     */
    public static void logWarning(String tag, String message) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message);
        }
    }
    /**
     * Checks the arguments in order and throws a NullPointerException without a message at the
     * first null; with no arguments it returns normally.
     */
    public static void requireNonNull(Object... objects) {
        for(Object obj:objects){
            if(obj == null){
                throw new NullPointerException();
            }
        }
    }
    public static void logVerbose(String tag, String message) {
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, message);
        }
    }
    /**
     * Rejects Integer.MIN_VALUE in either dimension and anything larger than 512 by 384. For
     * example, 512x384 passes, 513x100 fails, and negative values other than MIN_VALUE pass.
     */
    public static boolean isValidSize(int width, int height) {
        return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512
                && height <= 384;
    }

    /**
     * Integer-divides each dimension by its hint, takes the smaller ratio and rounds it down to a
     * power of two, with a minimum of 1. For 4000x3000 with hint 1000x700 both ratios are 4, so
     * the result is 4. For 1500x1500 with hint 500x500 the ratio is 3, giving 2. A hint larger
     * than the image gives 0, which becomes 1, and a zero hint throws ArithmeticException.
     */
    public static int calculateInSampleSize(int width, int height, int widthHint, int heightHint) {
        int minDimens = Math.min(height / heightHint, width / widthHint);
        int sampleSize = Math.max(1, minDimens == 0 ? 0 : Integer.highestOneBit(minDimens));
        if (Log.isLoggable("Utils", Log.VERBOSE) && sampleSize > 1) {
            Log.v("Utils",
                    "Downsampling WEBP, sampleSize: " + sampleSize + ", target dimens: [" + widthHint + "x"
                            + heightHint + "], actual dimens: [" + width + "x" + height + "]");
        }
        return sampleSize;
    }

    /**
     * Copies the stream in 16 KB chunks into memory and returns the bytes; an IOException logs a
     * warning and returns null. The stream is left open for the caller to close.
     */
    public static byte[] readBytes(InputStream is) {
        int size = 1024 * 16;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream(size);
        try {
            byte[] data = new byte[size];
            int bytesRead;
            while ((bytesRead = is.read(data)) != -1) {
                buffer.write(data, 0, bytesRead);
            }
            buffer.flush();
        } catch (IOException e) {
            if (Log.isLoggable("Utils", Log.WARN)) {
                Log.w("Utils", "Error reading data from stream", e);
            }
            return null;
        }

        return buffer.toByteArray();
    }

    /**
     * Joins the lines without separators, because readLine strips line breaks, so "a\nb" becomes
     * "ab". Uses the platform default charset. On IOException the text read so far is returned.
     */
    public static String readStream(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Same line joining as readStream, but it returns null instead of partial text when reading
     * fails.
     */
    public static String convertInputStreamToString(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e("vision_tag", "error converting input stream to string", e);
            return null;
        }
    }

    /**
     * Offers the stream to each parser in turn and returns the first type that is not UNKNOWN. A
     * stream without mark support is wrapped in Glide's recyclable buffered stream so it can be
     * marked. A null stream gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getImageType(
            List<ImageHeaderParser> parsers,
            final InputStream is,
            com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool byteArrayPool
    )
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream toUse = is;
        if (!is.markSupported()) {
            toUse = new com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream(
                    is, byteArrayPool);
        }
        // We just need enough data to get the webp header and type, so we reset after 5MB.
        toUse.mark(5 * 1024 * 1024);

        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                ImageHeaderParser.ImageType type = parser.getType(toUse);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                // Resetting after every parser, including the one that succeeds, returns the
                // stream to the marked start so the next parser, or the later decode, reads from
                // the first byte.
                toUse.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Same mark and reset scheme as getImageType, but returns the first orientation other than -1.
     * A null stream or no answer from any parser gives -1.
     */
    public static int getImageOrientation(
            List<ImageHeaderParser> parsers,
            final InputStream is,
            com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool byteArrayPool
    )
            throws IOException {
        if (is == null) {
            return -1;
        }

        InputStream toUse = is;
        if (!is.markSupported()) {
            toUse = new com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream(
                    is, byteArrayPool);
        }
        // We just need enough data to get the webp header and orientation, so we reset after 5MB.
        toUse.mark(5 * 1024 * 1024);

        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                int orientation = parser.getOrientation(toUse, byteArrayPool);
                if (orientation != -1) {
                    return orientation;
                }
            } finally {
                toUse.reset();
            }
        }
        return -1;
    }

    /**
     * A null process is ignored, and a failure while destroying it is only logged.
     */
    public static void destroyProcess(Process p) {
        if (p != null) {
            try {
                p.destroy();
            } catch (Exception e) {
                Log.e("vision_tag", "progress destroy error", e);
            }

        }
    }
    //编码
    public static String encodeUrl(String value, String encoding) {
        if (value == null) {
            return "";
        }

        try {
            String encoded = URLEncoder.encode(value, encoding);
            return encoded.replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~").replace("%2F", "/");
        } catch (Exception e) {
            throw new IllegalArgumentException("failed to encode url!", e);
        }
    }


    /**
     * Reads the package name through PackageManager while holding the class lock; any failure
     * prints the stack trace and returns null.
     */
    public static String getAppPackageName(Context context) {
        synchronized (AppUtil.class) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(
                        context.getPackageName(), 0);
                String packageName = packInfo.packageName;
                return packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Same locked lookup as getAppPackageName but returns versionName; it returns null when the
     * lookup fails.
     */
    public static String getVersionName(Context context) {
        synchronized (AppUtil.class) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                String version = info.versionName;
                return version;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    public static int getMaxFrameRate() {
        return 60;
    }


    //格式化如 01:03
    public static String formatDuration(long sourceMillis) {
        String second;
        String minute;
        double itemSecond = sourceMillis/1000;
        if (itemSecond < 10) {
            second = "0" + String.valueOf((int) itemSecond);
        } else {
            second = String.valueOf((int) itemSecond);
        }
        if (itemSecond >= 60) {
            int seconds = (int) itemSecond % 60;
            if (seconds < 10) {
                second = "0" + String.valueOf((int) seconds);
            } else {
                second = String.valueOf((int) seconds);
            }
            int itemMinute = (int) itemSecond / 60;
            if (itemMinute < 10) {
                minute = "0" + itemMinute;
            } else {
                minute = String.valueOf(itemMinute);
            }
        } else {
            minute = "00";
        }
        return minute + ":" + second;
    }

    /**
     * Shortens a non-negative integer string with a k, w or 亿 unit and one truncated decimal
     * place. For example "999" stays "999", "1999" gives "1.9k", "12345" gives "1.2w" and "10000"
     * gives "1w". Empty input, any non-digit character including a sign, and "0" all give an empty
     * string; an exception returns the input unchanged.
     */
    public static String formatCount(String count) {
        try {
            if(TextUtils.isEmpty(count)){
                return "";
            }
            StringBuffer sb = new StringBuffer();
            boolean isNumber = true;
            // Scans every character; a single non-digit anywhere ends the loop and makes the
            // method return an empty string.
            for(int i = count.length() -1;i >=0 ;i--){
                if (!Character.isDigit(count.charAt(i))) {
                    isNumber = false;
                    break;
                }
            }
            if(!isNumber){
                return "";
            }
            String unit = "";
            String value2 = "";
            // k 1000
            BigDecimal d1 = new BigDecimal("1000");
            // w 10000
            BigDecimal d2 = new BigDecimal("10000");
            // 亿 100000000
            BigDecimal d3 = new BigDecimal("100000000");
            BigDecimal d4 = new BigDecimal(count);
            if (d4.compareTo(d1) == -1) { // count < 1000,直接用count展示
                sb.append(d4.toString());
            } else if ((d4.compareTo(d1) == 0 || d4.compareTo(d1) == 1) && d4.compareTo(d2) == -1) {

                // These divisions are by powers of ten, so BigDecimal.divide always terminates and
                // never throws for a non-terminating result.
                BigDecimal value = d4.divide(d1);
                unit = "k";
                value2 = value.toString();
            } else if ((d4.compareTo(d2) == 0 || d4.compareTo(d2) == 1) && d4.compareTo(d3) == -1) {
                BigDecimal value = d4.divide(d2);
                unit = "w";
                value2 = value.toString();
            } else if (d4.compareTo(d3) == 0 || d4.compareTo(d3) == 1) {
                BigDecimal value = d4.divide(d3);
                unit = "亿";
                value2 = value.toString();
            }
            // 保留一位小数点后的数据，如1.1w 小数点后小数为0的话，直接舍弃 如1.0w，保留个位的数量级
            if (!"".equals(value2)) {
                int index = value2.indexOf(".");
                if (index == -1) {// 没有小数点，比如10000,10w
                    sb.append(value2);
                    sb.append(unit);
                } else {
                    // Takes one digit after the point and truncates rather than rounds. For
                    // "10050", 1.005 has a first decimal of "0", so the integer part "1" is kept
                    // and the result is "1w". For "15500", 1.55 keeps "1.5", giving "1.5w".
                    int index0 = index + 1;
                    int index1 = index + 2;
                    String sub = value2.substring(index0, index1);
                    if (!sub.equals("0")) {
                        sb.append(value2.substring(0, index1));
                        sb.append(unit);
                    } else {
                        sb.append(value2.substring(0, index0 - 1));
                        sb.append(unit);
                    }
                }
            }
            if (sb.length() == 0) {
                return "";
            }
            if("0".equals(sb.toString())){
                return "";
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return count;
        }
    }

    /**
     * Sends the same event to Firebase, when MainActivity.analytics is set, and to AppsFlyer. The
     * AppsFlyer call always runs and gets the bundle's entries copied into a map. A null bundle is
     * replaced by an empty one.
     */
    public static void logAnalyticsEvent(String event, Bundle param) {
        if(param == null){
            param = new Bundle();
        }
        FirebaseAnalytics instance = MainActivity.analytics;
        if (instance != null) {
            instance.logEvent(event, param);
        }
        Map<String,Object> params = new HashMap<>();
        Set<String>keys = param.keySet();
        if(!keys.isEmpty()){
            for(String key:keys){
                params.put(key,param.get(key));
            }
        }
        Context context = AppState.appContext;
        AppsFlyerLib.getInstance().trackEvent(context,event,params);
    }

    /**
     * Firebase-only variant of logAnalyticsEvent; the event is skipped when no analytics instance
     * is set.
     */
    public static void logFirebaseEvent(String event, Bundle params) {
        if (params == null) {
            params = new Bundle();
        }
        FirebaseAnalytics instance = MainActivity.analytics;
        if (instance != null) {
            instance.logEvent(event, params);
        }
    }

    /**
     * Unlike the logging helpers, this dereferences MainActivity.analytics without a check, so
     * that instance must already exist.
     */
    public static void setCurrentScreen(Activity activity, String screenName) {
        MainActivity.analytics.setCurrentScreen(activity, screenName, null);
    }

    /**
     * A null context or intent gives false; otherwise true only when PackageManager finds an
     * activity that handles the intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        return context != null && intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Does nothing, silently, when no installed app can open the url.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }


    /****************
     * 隐私相关工具
     ***************/

    public static boolean isSensitiveView(View view) {
        if(view instanceof TextView){
            TextView tv = (TextView)view;
            // Masking keeps only the class and variation bits, so flags such as multi-line or
            // auto-correct do not stop a match.
            if((tv.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION)) == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                return true;
            }
            if(tv.getTransformationMethod() instanceof PasswordTransformationMethod){
                return true;
            }

            String str = tv.getText().toString().replaceAll("\\s","");
            int length = str.length();
            int sum = 0;
            boolean isOdd = false;
            boolean isBankCard = true;
            // Luhn 校验银行卡号
            if(length<12||length>19){
                isBankCard = false;
            }else{
                // Luhn check from the rightmost digit: every second digit is doubled, and a
                // two-digit result is reduced by %10 + 1, so 7 doubles to 14 and counts as 5. Any
                // non-digit fails the check, and the total must be a multiple of 10.
                for(int i=length-1;i>=0;--i){
                    char it = str.charAt(i);
                    if(!(it>='0'&&it<='9')){
                        isBankCard =false;
                        break;
                    }
                    int it2 = it -'0';
                    if(isOdd){
                        it2 = it2*2;
                        if(it2>9){
                            it2 = it2%10+1;
                        }
                    }
                    isOdd = !isOdd;
                    sum += it2;
                }
                if(isBankCard && sum%10!=0){
                    isBankCard = false;
                }
            }
            if(isBankCard){
                return true;
            }
            if((tv.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION)) == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME)){
                return true;
            }
            if((tv.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION)) == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)){
                return true;
            }
            // An exact comparison, so a phone input type that carries extra variation or flag bits
            // does not match here.
            if(tv.getInputType() == InputType.TYPE_CLASS_PHONE){
                return true;
            }
            if((tv.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION)) == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)){
                return true;
            }
            // The email pattern is matched against the untrimmed text, so surrounding spaces
            // prevent a match.
            String email = tv.getText().toString();
            if(null != email && email.length()!= 0){
                Pattern emailer = Patterns.EMAIL_ADDRESS;
                Matcher matcher2 = emailer.matcher(email);
                if(matcher2.matches()){
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * Loads the stored list and replaces the first entry that CacheEntry.equals reports as equal,
     * or appends the entry if none is. The whole list is then rewritten as a JSON array under
     * cache_management_file. Each call reads and rewrites the full list.
     */
    public static void saveCacheEntry(CacheEntry entry){
        List<CacheEntry> cacheList = getCacheList();
        int index = -1;
        for(int i=0;i< cacheList.size() ;i++){
            if(cacheList.get(i).equals(entry)){
                index = i;
                break;
            }
        }
        if(index== -1){
            cacheList.add(entry);
        }else{
            cacheList.set(index,entry);
        }
        JSONArray json = new JSONArray();
        int listSize = cacheList.size();
        if(listSize > 0){
            for(CacheEntry item:cacheList){
                json.put(CacheEntry.toJson(item));
            }
        }

        putStringPref("cache_management_file",json.toString());
    }

    /**
     * A missing or empty preference gives an empty list. If parsing fails partway, the entries
     * parsed before the failure are still returned.
     */
    public static List<CacheEntry> getCacheList(){
        List<CacheEntry> cacheList = new ArrayList<>();
        String value = getStringPref("cache_management_file");
        if(!TextUtils.isEmpty(value)){
            try {
                JSONArray json = new JSONArray(value);
                int jsonSize = json.length();
                for(int i=0;i<jsonSize;i++){
                    JSONObject obj = json.getJSONObject(i);
                    cacheList.add(CacheEntry.fromJson(obj));
                }
            } catch (Exception e) {

            }
        }
        return cacheList;
    }

    // 缓存数量超出上限时，按评分删除最靠前的缓存文件
    public static void trimCache() {
        int storageGb = FileUtils.getExternalStorageSizeGb();
        Log.d("vision_tag", "sd gb = " + storageGb);
        int maxCount = Math.min(30, Math.max(10, storageGb * 3));
        List<CacheEntry> cacheList = getCacheList();
        if (cacheList.size() > maxCount) {
            for (CacheEntry entry : cacheList) {
                long now = System.currentTimeMillis();
                long score = 0L;
                if (entry != null) {
                    long lastUsed = entry.lastUseTime;
                    // An entry used within the last 30 minutes (1800000 ms) scores its lastUseTime
                    // in milliseconds, a value far above any usage-based score.
                    if (now - lastUsed < 1800000L) {
                        score = lastUsed;
                    } else {
                        // Otherwise the score is useCount * 5, minus one point for each day beyond
                        // four between download and last use. For example 3 uses and 10 days gives
                        // 15 - 6 = 9.
                        score = 0L + entry.useCount * 5L;
                        long idleDays = (lastUsed - entry.downloadTime) / 86400000L;
                        if (idleDays > 4L) {
                            score -= idleDays - 4L;
                        }
                    }
                }
                entry.score = score;
            }
            Collections.sort(cacheList);
            if (cacheList.size() - maxCount > 0) {
                int removeCount = cacheList.size() - maxCount;
                List<CacheEntry> toRemove = cacheList.subList(0, removeCount);
                // Fills filePath for the entries being removed by matching each file name in the
                // material directory against the entry id; an entry with no match keeps whatever
                // path it already had.
                File[] files = FileUtils.listFilesSafe(FileUtils.materialDir);
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        String name = file.getName();
                        Log.d("vision_tag", "files = " + file.getAbsolutePath());
                        for (CacheEntry entry : toRemove) {
                            if (name.equals(entry.id)) {
                                entry.filePath = file.getAbsolutePath();
                                break;
                            }
                        }
                    }
                }
                for (CacheEntry entry : toRemove) {
                    String path = entry.filePath;
                    if (path != null) {
                        FileUtils.deleteFile(path);
                    }
                }
                // subList is a view of the list, so clearing it removes those entries from
                // cacheList itself, and the JSON written below holds only the kept entries.
                toRemove.clear();
                JSONArray json = new JSONArray();
                for (CacheEntry item : cacheList) {
                    json.put(CacheEntry.toJson(item));
                }
                putStringPref("cache_management_file", json.toString());
            }
        }
    }


    /**
     * Requires AppState.appContext to be set; every pref helper here passes the same "hooah_file"
     * name.
     */
    public static SharedPreferences getPrefs(String name) {
        return AppState.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns -1 when the key is missing or holds another type, because the ClassCastException is
     * swallowed. A stored -1 looks the same as a missing key.
     */
    public static long getLongPref(String key){
        long result = -1;
        SharedPreferences pref = getPrefs("hooah_file");
        try {
            result = pref.getLong(key,-1);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same contract as getLongPref: -1 for a missing key or a type mismatch.
     */
    public static int getIntPref(String prefKey) {
        int result = -1;
        SharedPreferences pref = getPrefs("hooah_file");
        try {
            result = pref.getInt(prefKey,-1);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Missing key or type mismatch both give false.
     */
    public static boolean getBooleanPref(String key) {
        boolean result = false;
        SharedPreferences pref = getPrefs("hooah_file");
        try {
            result = pref.getBoolean(key, false);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Missing key or type mismatch both give an empty string, never null unless null was stored.
     */
    public static String getStringPref(String key){
        String result = "";
        SharedPreferences pref = getPrefs("hooah_file");
        try {
            result = pref.getString(key,"");
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * Returns defaultValue for a missing key or a type mismatch.
     */
    public static String getStringPrefOrDefault(String key,String defaultValue){
        SharedPreferences pref = getPrefs("hooah_file");
        try {
            return pref.getString(key,defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
    /**
     * A null key is ignored; the write goes through applyEdit, so its commit or apply choice
     * depends on the device.
     */
    public static void putIntPref(String prefKey, int value) {
        if (null != prefKey) {
            SharedPreferences pref = getPrefs("hooah_file");
            SharedPreferences.Editor ed = pref.edit();
            ed.putInt(prefKey, value);
            applyEdit(ed);
        }
    }

    /**
     * Always uses apply, unlike the put helpers, which route through applyEdit.
     */
    public static void removePref(String key){
        SharedPreferences pref = getPrefs("hooah_file");
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Java-serializes the object, Base64-encodes the bytes and commits them synchronously to the
     * separate LocalModelCache preferences. A non-Serializable object raises an IOException that
     * is logged, and nothing is stored. The object must be non-null because toString is called
     * first.
     */
    public static <T> void saveObjectToPrefs(Context context, T object, String key) {
        Log.d("saveObj2SP", object.toString());
        SharedPreferences sharedPreferences = context.getSharedPreferences("LocalModelCache", 0);
        ObjectOutputStream objectStream = null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(object);
            String encoded = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, encoded);
            editor.commit();
        } catch (IOException e) {
            Log.d("saveObj2SP IOException", e.toString());
            e.printStackTrace();
        } finally {
            if (objectStream != null) {
                try {
                    objectStream.flush();
                    objectStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Stops and releases the current player, then clears the field; any exception is logged and
     * swallowed.
     */
    public static void releaseMediaPlayer() {
        try{
            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
            }
        }catch (Exception e){
            Log.d("vision_tag","audio manager release exception ");
        }
    }

    /**
     * One Toast shared by the show helpers; reusing it replaces the visible text instead of
     * queueing another toast.
     */
    public static Toast toast;

    //展示toast
    public static void showToast(String message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(AppState.appContext, message, duration);
        }else{
            toast.setText(message);
        }
        toast.show();
    }

    public static void showToastRes(int res){
        String message = AppState.appContext.getResources().getString(res);
        showToast(message,Toast.LENGTH_SHORT);
    }

    /**
     * Sets gravity with a 120 dp vertical offset on the shared toast; that gravity stays on the
     * instance for later showToast calls.
     */
    public static void showToastWithGravity(int res,int duration,int gravity){
        String message = AppState.appContext.getResources().getString(res);
        if(toast == null){
            toast = Toast.makeText(AppState.appContext,message,duration);
        }else{
            toast.setText(message);
        }
        toast.setGravity(gravity,0, ScreenUtils.dpToPx(120));
        toast.show();
    }
    /**
     * Always builds a new toast and stores it in the shared field, so later calls reuse this one
     * with its gravity and offset.
     */
    public static void showToastWithGravityAndOffset(int res, int duration, int gravity, int offset){
        String message = AppState.appContext.getResources().getString(res);
        toast = Toast.makeText(AppState.appContext,message,duration);
        toast.setGravity(gravity,0, ScreenUtils.dpToPx(offset));
        toast.show();
    }

    /**
     * An empty url does nothing, and a destroyed Activity context is skipped because Glide cannot
     * start a load on it. A null context falls back to the application context. Errors raised
     * while setting up the load are logged.
     */
    public static void loadImageWithCallback(Context context, String url, ImageView imageView, final BitmapCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if(context!=null){
            if(context instanceof Activity ){
                if(((Activity)context).isDestroyed()){
                    return;
                }
            }
        }else{
            context = AppState.appContext;
        }
        try {
            Glide.with(context).asDrawable().load(url).listener(new BitmapRequestListener(callback)).into(imageView);
        } catch (Exception e) {
            Log.d("vision_tag","glide load error, "+ e.getMessage());
        }
    }

    /**
     * 加载图片
     * @param context
     * @param url
     * @param imageView
     * @param errorImg
     * @param callback
     */
    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int errorImg, ReadyCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if(context!=null){
            if(context instanceof Activity ){
                if(((Activity)context).isDestroyed()){
                    return;
                }
            }
        }else{
            context = AppState.appContext;
        }
        try {
            RequestBuilder placeholderBuilder = Glide.with(context).asDrawable().load(url).error(errorImg).placeholder(errorImg);
            placeholderBuilder.listener(new CallbackRequestListener(callback));
            placeholderBuilder.into(imageView);
        } catch (Exception e) {
            Log.d("vision_tag","glide load error, "+ e.getMessage());
        }
    }

    /**
     * 预加载图片--会缓存到本地,用于提前将缩略图缓存到本地
     *
     * @param context
     * @param url
     */
    public static void preloadImage(Context context, String url,BitmapCallback callback) {
        Glide.with(context).asDrawable().load(url).listener(new SilentBitmapRequestListener(callback)).preload();
    }




    /**
     * Creates the file if it is missing, so its parent directory must exist, and writes the bitmap
     * as PNG. The quality of 100 has no effect because PNG is lossless. Returns the file, or null
     * on any failure.
     */
    public static File saveBitmapAsPng(Bitmap bitmap,String filePath){
        BufferedOutputStream bos = null;
        try {
            File file= new File(filePath);
            if(!file.exists()){
                file.createNewFile();
            }
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Pads a video to a white square with ffmpeg and reports through the callback. It reads the
     * size from metadata and fails through onFailure("") if the size is unknown. The frame count
     * comes from metadata or an estimate. Nothing happens for an empty file or a null callback.
     */
    public static void extractVideoInfo(String videoPath, AudioTaskCallback callback) {
        if (FileUtils.getFileSize(videoPath) == 0 || callback == null) {
            return;
        }
        int[] videoDisplaySize = {0, 0};
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // Index 0 holds the height and index 1 the width; the padding code below depends on
            // that order.
            videoDisplaySize[0] = Integer.valueOf(height);
            videoDisplaySize[1] = Integer.valueOf(width);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoDisplaySize.length != 2 || videoDisplaySize[0] <= 0 || videoDisplaySize[1] <= 0) {
            callback.onFailure("");
            return;
        }

        int frameCount = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            if (!TextUtils.isEmpty(value)) {
                frameCount = Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (frameCount <=0) {
            // Estimates 25 frames per second (one every 40 ms) over the duration plus one second;
            // a 10 s video gives 11 * 1000 / 40 = 275.
            frameCount = (getVideoDurationSeconds(videoPath) + 1 ) * 1000 /40;//40ms一帧
        }
        String outputPath = FileUtils.shareIgOutputPath;
        String[] cmd = new String[10];
        if (videoDisplaySize.length == 2 && videoDisplaySize[0] > 0 && videoDisplaySize[1] > 0) {
            int maxSize = Math.max(videoDisplaySize[0], videoDisplaySize[1]);
            // Pads to a square with the larger side and centers the smaller one. For a 720 wide,
            // 1080 tall video the filter is pad=1080:1080:180:0, and for 1920x1080 it is
            // pad=1920:1920:0:420.
            String padStr = "pad=" + maxSize + ":" + maxSize + ":";
            if (videoDisplaySize[0] > videoDisplaySize[1]) {
                int extraPadding = (videoDisplaySize[0] - videoDisplaySize[1]) / 2;
                padStr = padStr + extraPadding + ":0";
            } else {
                int extraPadding = (videoDisplaySize[1] - videoDisplaySize[0]) / 2;
                padStr = padStr + "0:" + extraPadding;
            }
            Log.d("vision_tag", "padstr = " + padStr);
            cmd[0] = "-i";
            cmd[1] = videoPath;
            cmd[2] = "-filter_complex";
            cmd[3] = padStr + ":white";
            // The audio stream is copied without re-encoding, and -y overwrites any earlier output
            // at the shared output path.
            cmd[4] = "-c:a";
            cmd[5] = "copy";
            cmd[6] = "-flags";
            cmd[7] = "+global_header";
            cmd[8] = "-y";
            cmd[9] = outputPath;
        }

        FfmpegUtils.runFfmpegWithEnv(cmd,new VideoConvertCallback(callback,frameCount,videoPath));

    }

    /**
     * Starts the UCrop activity with width and height serving as both the aspect ratio and the
     * maximum output size; the result comes back through the activity's onActivityResult. A mask
     * path hides the grid and passes the mask and a black dim color through the option bundle.
     * Output is JPEG.
     */
    public static void startCrop(Activity activity, String srcPath, String targetPath, int width, int height,String maskPath) {
        Uri source = Uri.fromFile(new File(srcPath));
        Uri destination = Uri.fromFile(new File(targetPath));
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.setStatusBarColor(0xCB000000);
        if(!TextUtils.isEmpty(maskPath)){
            options.getOptionBundle().putBoolean("com.yalantis.ucrop.ShowCropGrid", false);
            options.getOptionBundle().putString("com.yalantis.ucrop.UcropMaskPath",maskPath);
            options.getOptionBundle().putInt("com.yalantis.ucrop.DimmedLayerColor",Color.BLACK);
        }
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        UCrop.of(source, destination)
                .withAspectRatio(width, height)
                .withMaxResultSize(width, height)
                .withOptions(options)
                .start(activity);
    }

    public static void startAudioRecording(String filePath, AmplitudeListener listener) {
        Log.d("vision_tag","audio filepath = "+ filePath);
        try{
            audioRecorder = new MediaRecorder();
            // MediaRecorder requires this setter order: source, format, output file, then encoder.
            // The result is AAC in an ADTS stream at 44.1 kHz.
            audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            audioRecorder.setOutputFile(filePath);
            audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            audioRecorder.setAudioSamplingRate(44100);

            try{
                audioRecorder.prepare();
            }catch (IOException ioe){
                Log.d("vision_tag","audio ioe = "+ ioe.getMessage());
            }
            // With a listener, sampling starts immediately and repeats every 300 ms from a
            // single-thread scheduler, with the start time passed to the reporter;
            // releaseAudioResources stops it.
            if(listener!=null){
                long startTime = System.currentTimeMillis();
                progressExecutor = Executors.newScheduledThreadPool(1);
                progressExecutor.scheduleAtFixedRate(new AmplitudeReporter(listener,startTime) , 0,300, TimeUnit.MILLISECONDS);
            }
            audioRecorder.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Plays one audio uri, first releasing any current player so only one plays at a time. prepare
     * is synchronous and blocks the calling thread. A null path does nothing, and errors are
     * logged.
     */
    public static void playAudio(Context context,int pos,String audioPath, AudioCompleteCallback callback){
        if(audioPath == null){
            return;
        }
        if(audioPlayer != null){
            releaseMediaPlayer();
        }
        try {
            audioPlayer = new MediaPlayer();
            Uri uri = Uri.parse(audioPath);
            audioPlayer.setDataSource(context,uri);
            audioPlayer.prepare();
            audioPlayer.start();
            if(callback!=null){
                // 记下视频播放器的音量后将其静音
                CommentAdapter previewCallback = (CommentAdapter) callback;
                SimpleExoPlayer player = FeedFragment2.player;
                if (player != null) {
                    previewCallback.volume = player.getVolume();
                    FeedFragment2.player.setVolume(0.0F);
                }
            }
            audioPlayer.setOnCompletionListener(new MediaCompletionListener(callback,pos,audioPath));
        } catch (IOException e) {
            Log.d("vision_tag","audio manger io exception ");
        }catch (Exception e){
            Log.d("vision_tag","audio manager exception ");
        }
        Log.d("vision_tag","audio play pos = "+pos);
    }
    /**
     * False when no ConnectivityManager is available or when the active network is missing or not
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    /**
     * True only for content uris whose authority is media, that is, MediaStore uris.
     */
    public static boolean isMediaStoreUri(Uri imageUri) {
        return imageUri != null && "content".equals(imageUri.getScheme()) && "media".equals(imageUri.getAuthority());
    }

    public static boolean isVideoUri(Uri uri) {
        return uri.getPathSegments().contains("video");
    }

    //通知系统文件修改
    public static void scanMediaFile(final Context context, String filePath, String type) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{type}, new MediaScanListener());
    }

    /**
     * Returns an empty string when the bucket flag hides share text; otherwise it returns the
     * share_text_5 resource.
     */
    public static String getShareText(Context context) {
        String text;
        if (BucketConfig.isShareTextHidden()) {
            text = "";
        } else {
            text = context.getResources().getString(R.string.share_text_5);
        }
        Log.d("vision_tag", "share text = " + text);
        return text;
    }

    /**
     * Builds an intent for the given action with the share text. The story action carries the uri
     * as data with a read grant, the feed action carries it as EXTRA_STREAM, and any other action
     * gets only the text.
     */
    public static Intent createShareIntent(Uri uri, String action) {
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(getShareText(AppState.appContext))) {
            intent.putExtra(Intent.EXTRA_TEXT, getShareText(AppState.appContext));
        }
        if ("com.instagram.share.ADD_TO_STORY".equals(action)) {
            intent.setDataAndType(uri, "video/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if ("com.instagram.share.ADD_TO_FEED".equals(action)) {
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        return intent;
    }

    /**
     * Scale factors are target divided by source, so a 200x100 bitmap scaled to 100x100 uses 0.5
     * by 1.0; filtering is on.
     */
    public static Bitmap scaleBitmap(Bitmap origin, float newWidth, float newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * Rotation goes into the matrix first and the mirror is post-concatenated, so the flip applies
     * across the rotated image. A null bitmap, or no rotation and no flip, returns the input as it
     * is.
     */
    public static Bitmap rotateAndFlipBitmap(Bitmap bitmap, int rotate, boolean horizontalFlip) {
        Matrix mtx = new Matrix();

        Bitmap src = bitmap;
        if(bitmap != null){
            if(rotate!=0||horizontalFlip){
                if(rotate!=0){
                    mtx.postRotate(rotate);
                }
                if(horizontalFlip){
                    mtx.postScale(-1, 1);
                }
                src = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx,
                        true);
            }
        }
        return src;
    }

    /**
     * Scales the view between 0.9 and 1.0 on both axes, repeating forever with a 3 s cycle; the
     * set is not returned, so the caller keeps no handle to cancel it.
     */
    public static void startPulseAnimation(View view) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1.0f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1.0f);
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        anim2.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim1, anim2);
        set.setDuration(3000);
        set.setInterpolator(new BounceInterpolator());
        set.start();

    }

    /**
     * Animates from 1.0 to 1.0 and ends at once, so the net effect is that scaleX and scaleY are
     * set to 1.0.
     */
    public static void startPulseAnimationReset(View view) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.0f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.0f);
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        anim2.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim1, anim2);
        set.setDuration(3000);
        set.setInterpolator(new BounceInterpolator());
        set.start();
        set.end();
    }


    public static Interpolator getInterpolator(final Context context, final int id) {
        return AnimationUtils.loadInterpolator(context, id);
    }

    /**
     * 获取本地视频的时长
     *
     * @param localPath
     * @return
     */
    public static int getVideoDurationSeconds(String localPath) {
        int duration = 30;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(localPath);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }


    /**
     * 是否为数字
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        try {
            int d = Integer.valueOf(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 解析源金额文本中的第一个数字
     *
     * @param sourceText
     * @return 金额数字
     */
    public static double parseFirstNumber(String sourceText){
        double value = 0.0;
        try {
            String regex = "[-+]*\\d+([\\,\\.]\\d+)*([\\.\\,]\\d+)?";
            Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(sourceText);
            if(matcher.find()){//只查找第一次出现的合适的模式
                String firstNumber = matcher.group(0);
                NumberFormat parseFormat = NumberFormat.getNumberInstance(java.util.Locale.getDefault());
                Number numValue = parseFormat.parse(firstNumber);//解析数字
                value = numValue.doubleValue();//数值
            }
        } catch (ParseException e) {

        }
        return value;
    }

    // 在 [min, max) 中随机取 count 个互不相同的数
    public static int[] randomDistinctInts(int min, int max, int count) {
        int range = max - min;
        if (count > range || max < min) {
            return null;
        }
        int[] result = new int[count];
        int filled = 0;
        while (filled < count) {
            int candidate = (int) (Math.random() * range) + min;
            boolean unique = true;
            for (int k = 0; k < filled; k++) {
                if (candidate == result[k]) {
                    unique = false;
                    break;
                }
            }
            if (unique) {
                result[filled] = candidate;
                filled++;
            }
        }
        return result;
    }

    /**
     * Formats each byte as two lowercase hex digits; negative bytes print as their unsigned value,
     * so {10, -1} gives "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (byte value : bytes) {
            sb.append(String.format("%02x", value));
        }
        return sb.toString();
    }

    /**
     * Throws IllegalArgumentException with the message when the expression is false.
     */
    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Returns the object unchanged, or throws a NullPointerException carrying the message.
     */
    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    /**
     * Rejects null or an empty string, and returns the value otherwise.
     */
    public static String checkNotEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        return value;
    }

    /**
     * Repeat-all mode makes a single media item loop without end.
     */
    public static SimpleExoPlayer createPlayer(Context context) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        // 设置重复模式
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        return player;
    }

    /**
     * Builds a progressive (single-file) source with default extractors and a user agent derived
     * from the context.
     */
    public static MediaSource buildMediaSource(Context context, String url) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "Hoo"));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        Uri uri = Uri.parse(url);
        return new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    public static ProgressTouchableRequestBody createProgressRequestBody(InputStream stream, long contentLength, String contentType,
            ExecutionContext requestContext) {
        return new ProgressTouchableRequestBody<>(stream, contentLength, contentType, requestContext);
    }

    /**
     * Enqueues an asynchronous GET on a new OkHttpClient through the Firebase performance wrapper;
     * the response goes to LoggingHttpCallback. The request carries a fixed User-Agent and token
     * header and an empty tag map. A null url throws IllegalStateException before any network
     * work.
     */
    public static void sendGetRequest(okhttp3.HttpUrl url, ResponseCallback callback) {
        OkHttpClient client = new OkHttpClient();
        LinkedHashMap tags = new LinkedHashMap<>();
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.set("User-Agent", "VISION_INDIA");
        headersBuilder.add("token", "visionToken");
        if (url == null) {
            throw new IllegalStateException("url == null");
        }
        Headers headers = headersBuilder.build();
        Map immutableTags = okhttp3.internal.Util.toImmutableMap(tags);
        FirebasePerfOkHttpClient.enqueue(client.newCall(new Request(url, "GET", headers, null, immutableTags)),
                new LoggingHttpCallback(callback));
    }

    /**
     * Strips one leading slash so the path resolves relative to the base url's own path; a base
     * ending in /v1/ with path /feed/list yields /v1/feed/list. Caller parameters come first and
     * the device fields after, so a caller key with a device field's name appears twice.
     */
    public static okhttp3.HttpUrl buildUrl(String path, Map<String, String> params) {
        okhttp3.HttpUrl.Builder urlBuilder = okhttp3.HttpUrl.get(app.net.AppConstants.apiBaseUrl != null
                ? app.net.AppConstants.apiBaseUrl : "https://api.service.example/").newBuilder(path.replaceFirst("^/", ""));
        if (params != null) {
            for (String key : params.keySet()) {
                urlBuilder.addQueryParameter(key, params.get(key));
            }
        }
        urlBuilder.addQueryParameter("utdid", utdid);
        urlBuilder.addQueryParameter("utdid_backup", utdidBackup);
        urlBuilder.addQueryParameter("brand", brand);
        urlBuilder.addQueryParameter("model", model);
        urlBuilder.addQueryParameter("versionName", versionName);
        urlBuilder.addQueryParameter("versionCode", String.valueOf(versionCode));
        urlBuilder.addQueryParameter("isWifi", String.valueOf(isWifi));
        urlBuilder.addQueryParameter("netType", String.valueOf(netType));
        return urlBuilder.build();
    }

    /**
     * Posts a multipart form: device fields come first, then caller parameters. netType is not
     * sent here, unlike in buildUrl. The path resolves against the base url after one leading
     * slash is stripped, and the response is delivered to HttpCallback asynchronously.
     */
    public static void postForm(String path, Map<String, String> params, ResponseCallback callback) {
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("utdid", utdid);
        bodyBuilder.addFormDataPart("utdid_backup", utdidBackup);
        bodyBuilder.addFormDataPart("brand", brand);
        bodyBuilder.addFormDataPart("model", model);
        bodyBuilder.addFormDataPart("versionCode", String.valueOf(versionCode));
        bodyBuilder.addFormDataPart("versionName", versionName);
        bodyBuilder.addFormDataPart("isWifi", String.valueOf(isWifi));
        if (params != null) {
            for (String key : params.keySet()) {
                bodyBuilder.addFormDataPart(key, params.get(key));
            }
        }
        okhttp3.HttpUrl url = okhttp3.HttpUrl.get(app.net.AppConstants.apiBaseUrl != null
                ? app.net.AppConstants.apiBaseUrl : "https://api.service.example/").resolve(path.replaceFirst("^/", ""));
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", bodyBuilder.build());
        FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new HttpCallback(callback));
    }

    /**
     * Recursive-descent inflater for animator XML. It records the parser depth on entry and
     * handles each start tag until the enclosing end tag or the end of the document. Animators at
     * this level are collected and attached to parent, together or in sequence. Unknown tags throw
     * RuntimeException. Returns the last animator parsed at this level.
     */
    public static Animator parseAnimator(Context context, Resources res, Resources.Theme theme, XmlPullParser parser, AttributeSet attrs, AnimatorSet parent,
                                         int sequenceOrdering, float pathErrorScale) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        Animator anim = null;
        ArrayList<Animator> childAnims = null;
        while(true){
            int type = parser.next();
            // An END_TAG at or above the starting depth closes this level; attaching the collected
            // children to parent here is what links a set to its contents.
            if ((type == XmlPullParser.END_TAG && parser.getDepth() <= depth) || type == XmlPullParser.END_DOCUMENT) {
                if (parent != null && childAnims != null) {
                    Animator[] animsArray = new Animator[childAnims.size()];
                    int index = 0;
                    for (Animator child : childAnims) {
                        animsArray[index++] = child;
                    }
                    if (sequenceOrdering == TOGETHER) {
                        parent.playTogether(animsArray);
                    } else {
                        parent.playSequentially(animsArray);
                    }
                }
                return anim;
            }
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            boolean gotValues = false;
            // objectAnimator fills an ObjectAnimator created here, so property and path attributes
            // are read; animator passes null and gets a plain ValueAnimator without them.
            if (name.equals("objectAnimator")) {
                ObjectAnimator objectAnimator = new ObjectAnimator();
                parseObjectAnimator(context,res,theme,attrs,objectAnimator,pathErrorScale,parser);
                anim = objectAnimator;
            } else if (name.equals("animator")) {
                anim = parseObjectAnimator(context,res,theme,attrs,null,pathErrorScale,parser);
            } else if (name.equals("set")) {
                // The recursive call gets the new set as parent and consumes tokens up to the
                // set's end tag, so the children never reach this level's loop.
                AnimatorSet set = new AnimatorSet();
                TypedArray setArray = TypedArrayUtils.obtainAttributes(res,theme,attrs, STYLEABLE_ANIMATOR_SET);
                parseAnimator(context,res,theme, parser, attrs, set,
                        TypedArrayUtils.getNamedInt(setArray,parser,"ordering", 0, TOGETHER), pathErrorScale);
                setArray.recycle();
                anim = set;
            } else if (name.equals("propertyValuesHolder")) {
                AttributeSet pvhAttrs = Xml.asAttributeSet(parser);
                PropertyValuesHolder[] values = null;
                ArrayList<PropertyValuesHolder> valuesList = null;

                while (parser.getEventType() != XmlPullParser.END_TAG &&
                        parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        parser.next();
                        continue;
                    }

                    if (parser.getName().equals("propertyValuesHolder")) {
                        TypedArray pvhArray = TypedArrayUtils.obtainAttributes(res,theme, pvhAttrs,
                                STYLEABLE_PROPERTY_VALUES_HOLDER);
                        String propertyName = TypedArrayUtils.getNamedString(pvhArray,parser, "propertyName", 3);
                        int valueType = TypedArrayUtils.getNamedInt(pvhArray,parser,"valueType", 2, VALUE_TYPE_UNDEFINED);
                        ArrayList<Keyframe> keyframes = null;
                        int keyframeType = valueType;

                        while (true) {
                            int keyframeEvent = parser.next();
                            if (keyframeEvent == XmlPullParser.END_TAG || keyframeEvent == XmlPullParser.END_DOCUMENT) {
                                break;
                            }

                            if (parser.getName().equals("keyframe")) {
                                // When no valueType was given, the first keyframe's value resource
                                // type decides the type for every keyframe in this holder: a color
                                // literal gives color, anything else gives float.
                                if (keyframeType == VALUE_TYPE_UNDEFINED) {
                                    TypedArray typeCheckArray = TypedArrayUtils.obtainAttributes(res,theme,
                                            Xml.asAttributeSet(parser),
                                            STYLEABLE_KEYFRAME);
                                    TypedValue rawValueTypeCheck = TypedArrayUtils.peekNamedValue(typeCheckArray,parser,"value", 0);
                                    if (rawValueTypeCheck != null && isColorType(rawValueTypeCheck.type)) {
                                        keyframeType = VALUE_TYPE_COLOR;
                                    } else {
                                        keyframeType = VALUE_TYPE_FLOAT;
                                    }
                                    typeCheckArray.recycle();
                                }
                                TypedArray keyframeArray = TypedArrayUtils.obtainAttributes(res,theme,
                                        Xml.asAttributeSet(parser),
                                        STYLEABLE_KEYFRAME);
                                Keyframe keyframe;

                                float fraction = TypedArrayUtils.getNamedFloat(keyframeArray,parser, "fraction", 3, -1f);
                                TypedValue keyframeValue = TypedArrayUtils.peekNamedValue(keyframeArray,parser, "value", 0);
                                boolean hasValue = (keyframeValue != null);
                                int currentType;
                                if (keyframeType == VALUE_TYPE_UNDEFINED) {
                                    currentType = (hasValue && isColorType(keyframeValue.type)) ? VALUE_TYPE_COLOR : VALUE_TYPE_FLOAT;
                                } else {
                                    currentType = keyframeType;
                                }
                                if (hasValue) {
                                    if (currentType == VALUE_TYPE_FLOAT) {
                                        keyframe = Keyframe.ofFloat(fraction, TypedArrayUtils.getNamedFloat(keyframeArray,parser,
                                                "value", 0, 0f));
                                    } else if (currentType == VALUE_TYPE_INT || currentType == VALUE_TYPE_COLOR) {
                                        keyframe = Keyframe.ofInt(fraction,TypedArrayUtils.getNamedInt(keyframeArray,parser,
                                                "value", 0, 0));
                                    } else {
                                        keyframe = null;
                                    }
                                } else {
                                    // A keyframe without a value is created valueless; its value
                                    // is taken from the target property when the animation starts.
                                    keyframe = (currentType == VALUE_TYPE_FLOAT) ?
                                            Keyframe.ofFloat(fraction) :
                                            Keyframe.ofInt(fraction);
                                }
                                final int resID = TypedArrayUtils.getNamedResourceId(keyframeArray,parser, "interpolator", 1, 0);
                                if (resID > 0) {
                                    keyframe.setInterpolator(getInterpolator(context, resID));
                                }
                                keyframeArray.recycle();
                                if (keyframe != null) {
                                    if (keyframes == null) {
                                        keyframes = new ArrayList<Keyframe>();
                                    }
                                    keyframes.add(keyframe);
                                }
                                parser.next();
                            }
                        }

                        PropertyValuesHolder pvh = null;
                        int count;
                        // Makes the keyframes span 0 to 1. A last fraction of -1 becomes 1, and a
                        // last fraction below 1 gets a valueless frame appended at 1; the start is
                        // handled the same way with 0. For fractions [0.2, -1, -1, 0.8] this
                        // yields [0, 0.2, -1, -1, 0.8, 1].
                        if (keyframes != null && (count = keyframes.size()) > 0) {
                            // make sure we have keyframes at 0 and 1
                            Keyframe firstKeyframe = keyframes.get(0);
                            Keyframe lastKeyframe = keyframes.get(count - 1);
                            float endFraction = lastKeyframe.getFraction();
                            if (endFraction < 1) {
                                if (endFraction < 0) {
                                    lastKeyframe.setFraction(1);
                                } else {
                                    keyframes.add(keyframes.size(), createNewKeyframe(lastKeyframe, 1));
                                    ++count;
                                }
                            }
                            float startFraction = firstKeyframe.getFraction();
                            if (startFraction != 0) {
                                if (startFraction < 0) {
                                    firstKeyframe.setFraction(0);
                                } else {
                                    keyframes.add(0, createNewKeyframe(firstKeyframe, 0));
                                    ++count;
                                }
                            }
                            Keyframe[] keyframeList = new Keyframe[count];
                            keyframes.toArray(keyframeList);
                            for (int index = 0; index < count; ++index) {
                                Keyframe keyframe = keyframeList[index];
                                if (keyframe.getFraction() < 0) {
                                    if (index == 0) {
                                        keyframe.setFraction(0);
                                    } else if (index == count - 1) {
                                        keyframe.setFraction(1);
                                    } else {
                                        // figure out the start/end parameters of the current gap
                                        // in fractions and distribute the gap among those keyframes
                                        int startIndex = index;
                                        int endIndex = index;
                                        for (int next = startIndex + 1; next < count - 1; ++next) {
                                            if (keyframeList[next].getFraction() >= 0) {
                                                break;
                                            }
                                            endIndex = next;
                                        }
                                        float gap = (keyframeList[endIndex + 1].getFraction() -
                                                keyframeList[startIndex - 1].getFraction()) / (endIndex - startIndex + 2);
                                        for (int next = startIndex; next <= endIndex; ++next) {
                                            keyframeList[next].setFraction(keyframeList[next - 1].getFraction() + gap);
                                        }
                                    }
                                }
                            }
                            pvh = PropertyValuesHolder.ofKeyframe(propertyName, keyframeList);
                            // Color keyframes hold ARGB ints, so they need the ARGB evaluator to
                            // blend each channel instead of interpolating the packed int.
                            if (keyframeType == VALUE_TYPE_COLOR) {
                                pvh.setEvaluator(ArgbEvaluator.getInstance());
                            }
                        }
                        // A holder with no keyframes is built from its own valueFrom and valueTo,
                        // indices 0 and 1 of the holder attribute set.
                        if (pvh == null) {
                            pvh = createPropertyValuesHolder(pvhArray, valueType, 0, 1, propertyName);
                        }
                        if (pvh != null) {
                            if (valuesList == null) {
                                valuesList = new ArrayList<PropertyValuesHolder>();
                            }
                            valuesList.add(pvh);
                        }
                        pvhArray.recycle();
                    }

                    parser.next();
                }

                if (valuesList != null) {
                    int count = valuesList.size();
                    values = new PropertyValuesHolder[count];
                    for (int index = 0; index < count; ++index) {
                        values[index] = valuesList.get(index);
                    }
                }
                if (values != null && anim != null && (anim instanceof ValueAnimator)) {
                    ((ValueAnimator) anim).setValues(values);
                }
                // Marks the holder block as handled, so anim, already recorded as a child when its
                // own tag was parsed, is not added a second time.
                gotValues = true;
            } else {
                throw new RuntimeException("Unknown animator name: " + parser.getName());
            }

            if (parent != null && !gotValues) {
                if (childAnims == null) {
                    childAnims = new ArrayList<Animator>();
                }
                childAnims.add(anim);
            }
        }
    }

    /**
     * Makes a valueless keyframe of the same type as the sample (float, int or object) at the
     * given fraction; it is used to pad the ends to 0 and 1.
     */
    public static Keyframe createNewKeyframe(Keyframe sampleKeyframe, float fraction) {
        return (sampleKeyframe.getType() == float.class) ? Keyframe.ofFloat(fraction) :
                (sampleKeyframe.getType() == int.class) ? Keyframe.ofInt(fraction) : Keyframe.ofObject(fraction);
    }

    /**
     * Reads duration (default 300 ms), startOffset, repeatCount, repeatMode and interpolator into
     * anim, creating a ValueAnimator when anim is null. Values are set only when both valueFrom
     * and valueTo are present. For an ObjectAnimator, pathData is sampled into x and y holders,
     * and otherwise propertyName is set.
     */
    public static ValueAnimator parseObjectAnimator(Context context, Resources res, Resources.Theme theme, AttributeSet attrs, ValueAnimator anim, float pathErrorScale,XmlPullParser parser) {
        TypedArray arrayAnimator = TypedArrayUtils.obtainAttributes(res,theme, attrs, STYLEABLE_ANIMATOR);
        TypedArray arrayObjectAnimator = (anim instanceof ObjectAnimator) ? TypedArrayUtils.obtainAttributes(res,theme, attrs, STYLEABLE_PROPERTY_ANIMATOR) : null;

        if (anim == null) {
            anim = new ValueAnimator();
        }

        long duration = TypedArrayUtils.getNamedInt(arrayAnimator,parser, "duration",1, 300);

        long startDelay = TypedArrayUtils.getNamedInt(arrayAnimator,parser, "startOffset",2, 0);

        int valueType = TypedArrayUtils.getNamedInt(arrayAnimator,parser, "valueType",7, VALUE_TYPE_UNDEFINED);

        if (TypedArrayUtils.hasAttribute(parser,"valueFrom") && TypedArrayUtils.hasAttribute(parser,"valueTo")) {
            if (valueType == VALUE_TYPE_UNDEFINED) {
                // Check whether it's color.
                TypedValue tvFrom = arrayAnimator.peekValue(5);
                boolean hasFrom = (tvFrom != null);
                int fromType = hasFrom ? tvFrom.type : 0;
                TypedValue tvTo = arrayAnimator.peekValue(6);
                boolean hasTo = (tvTo != null);
                int toType = hasTo ? tvTo.type : 0;

                // With no explicit valueType, a color literal in either endpoint makes the
                // animator animate colors; otherwise it animates floats.
                if ((hasFrom && isColorType(fromType)) || (hasTo && isColorType(toType))) {
                    valueType = VALUE_TYPE_COLOR;
                } else {
                    valueType = VALUE_TYPE_FLOAT;
                }
            }
            // The holder is created with an empty name; for an ObjectAnimator, setPropertyName
            // below renames this first holder.
            PropertyValuesHolder pvh = createPropertyValuesHolder(arrayAnimator, valueType, 5, 6, "");
            if (pvh != null) {
                anim.setValues(pvh);
            }
        }

        anim.setDuration(duration);
        anim.setStartDelay(startDelay);
        anim.setRepeatCount(TypedArrayUtils.getNamedInt(arrayAnimator,parser, "repeatCount", 3, 0));
        anim.setRepeatMode(TypedArrayUtils.getNamedInt(arrayAnimator,parser, "repeatMode", 4, ValueAnimator.RESTART));

        if (arrayObjectAnimator != null) {
            ObjectAnimator objectAnimator = (ObjectAnimator) anim;
            final String pathData = TypedArrayUtils.getNamedString(arrayObjectAnimator,parser,"pathData", 1);
            if (pathData != null) {
                // This is a PathData
                final String propertyXName = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser,"propertyXName",
                        2);
                final String propertyYName = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser,"propertyYName",
                        3);

                // pathData without either axis property has nothing to drive, so inflation fails
                // with the element's position in the message.
                if (propertyXName == null && propertyYName == null) {
                    throw new InflateException(arrayObjectAnimator.getPositionDescription() +
                            " propertyXName or propertyYName is needed for PathData");
                }
                final Path path = PathParser.createPathFromPathData(pathData);

                final float errorMaximum = (pathErrorScale * 0.5f);

                final PathMeasure measureForTotalLength = new PathMeasure(path, false);
                // The arc length is broken into contours by moveTos.
                final ArrayList<Float> contourLengths = new ArrayList<>();
                float totalLength = 0;
                contourLengths.add(totalLength);

                do {
                    final float length = measureForTotalLength.getLength();
                    totalLength += length;
                    contourLengths.add(totalLength);
                } while (measureForTotalLength.nextContour());

                final PathMeasure pathMeasure = new PathMeasure(path,false);
                // Samples one point per errorMaximum of length, at most 100 points. A total length
                // of 150 with pathErrorScale 1 gives 301, which is capped at 100, with a step of
                // 150 / 99.
                int minCount = Math.min(100,(int) (totalLength / errorMaximum) + 1);
                float[] mX = new float[minCount];
                float[] mY = new float[minCount];

                final float[] position = new float[2];

                int contourIndex = 0;
                float step = totalLength/(float)(minCount-1);
                float currentDistance = 0f;
                for (int index = 0; index < minCount; ++index) {
                    // The distance is made relative to the current contour's start, and the
                    // measure moves to the next contour once the running distance passes that
                    // contour's end.
                    pathMeasure.getPosTan(currentDistance - contourLengths.get(contourIndex), position, null);
                    mX[index] = position[0];
                    mY[index] = position[1];
                    currentDistance += step;
                    if ((contourIndex + 1) < contourLengths.size()
                            && currentDistance > contourLengths.get(contourIndex + 1)) {
                        pathMeasure.nextContour();
                        contourIndex++;
                    }
                }
                PropertyValuesHolder x = null;
                PropertyValuesHolder y = null;

                if (propertyXName != null) {
                    x = PropertyValuesHolder.ofFloat(propertyXName, mX);

                }
                if (propertyYName != null) {
                    y = PropertyValuesHolder.ofFloat(propertyYName, mY);
                }

                // The check above ensures at least one axis holder exists, so one or two holders
                // are always set.
                if (x == null) {
                    objectAnimator.setValues(y);
                } else if (y == null) {
                    objectAnimator.setValues(x);
                } else {
                    objectAnimator.setValues(x, y);
                }
            } else {
                final String propertyName = TypedArrayUtils.getNamedString(arrayObjectAnimator,parser,
                        "propertyName",
                        0);
                objectAnimator.setPropertyName(propertyName);
            }
        }

        int id = 0;
        // The interpolator resource is read only when the attribute is present in the XML; an id
        // of 0 leaves the animator's default interpolator.
        if (TypedArrayUtils.hasAttribute(parser,"interpolator")) {
            id = arrayAnimator.getResourceId(0,0);
        }
        if (id > 0) {
            anim.setInterpolator(getInterpolator(context,id));
        }
        arrayAnimator.recycle();
        if (arrayObjectAnimator != null) {
            arrayObjectAnimator.recycle();
        }
        return anim;
    }

    /**
     * Builds a holder from two entries of typedArray at the given indices. Path values become
     * morphing holders and throw InflateException when both shapes exist but cannot morph. Float
     * values resolve dimensions to pixels. Int values cover truncated dimensions, colors and plain
     * ints, with the ARGB evaluator for colors. The int branch returns null when neither endpoint
     * is present.
     */
    public static PropertyValuesHolder createPropertyValuesHolder(TypedArray typedArray, int valueType, int valueFromId, int valueToId, String propertyName) {
        final TypedValue tvFrom = typedArray.peekValue(valueFromId);
        boolean hasFrom = (tvFrom != null);
        final int fromType = hasFrom ? tvFrom.type : 0;
        final TypedValue tvTo = typedArray.peekValue(valueToId);
        boolean hasTo = (tvTo != null);
        final int toType = hasTo ? tvTo.type : 0;

        if (valueType == VALUE_TYPE_UNDEFINED) {
            // Check whether it's color type.
            boolean isColorType = (hasFrom && isColorType(fromType)) || (hasTo && isColorType(toType));

            valueType = isColorType ? VALUE_TYPE_COLOR : VALUE_TYPE_FLOAT;
        }

        boolean getFloats = (valueType == VALUE_TYPE_FLOAT);
        PropertyValuesHolder returnValue = null;

        if (valueType == VALUE_TYPE_PATH) {
            String fromString = typedArray.getString(valueFromId);
            String toString = typedArray.getString(valueToId);
            PathParser.PathDataNode[] nodesFrom = PathParser.createNodesFromPathData(fromString);
            PathParser.PathDataNode[] nodesTo = PathParser.createNodesFromPathData(toString);

            // With only one shape present, the holder gets a single value and the animator
            // supplies the other end.
            if (nodesFrom != null || nodesTo != null) {
                if (nodesFrom != null) {
                    PathDataEvaluator evaluator = new PathDataEvaluator();
                    if (nodesTo != null) {
                        if (!PathParser.canMorph(nodesFrom, nodesTo)) {
                            throw new InflateException(" Can't morph from " + fromString + " to " +
                                    toString);
                        }
                        returnValue = PropertyValuesHolder.ofObject(propertyName,
                                evaluator, nodesFrom, nodesTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofObject(propertyName,
                                evaluator, new Object[]{nodesFrom});
                    }
                } else if (nodesTo != null) {
                    returnValue = PropertyValuesHolder.ofObject(propertyName,
                            new PathDataEvaluator(), new Object[]{nodesTo});
                }
            }
        } else {
            ArgbEvaluator evaluator = (valueType == VALUE_TYPE_COLOR) ?
                    ArgbEvaluator.getInstance() : null;

            if (getFloats) {
                float valueFrom;
                float valueTo;
                if (hasFrom) {
                    if (fromType == TypedValue.TYPE_DIMENSION) {
                        valueFrom = typedArray.getDimension(valueFromId, 0f);
                    } else {
                        valueFrom = typedArray.getFloat(valueFromId, 0f);
                    }
                    if (hasTo) {
                        if (toType == TypedValue.TYPE_DIMENSION) {
                            valueTo = typedArray.getDimension(valueToId, 0f);
                        } else {
                            valueTo = typedArray.getFloat(valueToId, 0f);
                        }
                        returnValue = PropertyValuesHolder.ofFloat(propertyName, valueFrom, valueTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofFloat(propertyName, valueFrom);
                    }
                } else {
                    if (toType == TypedValue.TYPE_DIMENSION) {
                        valueTo = typedArray.getDimension(valueToId, 0f);
                    } else {
                        valueTo = typedArray.getFloat(valueToId, 0f);
                    }
                    returnValue = PropertyValuesHolder.ofFloat(propertyName, valueTo);
                }
            } else {
                int valueFrom;
                int valueTo;
                if (hasFrom) {
                    if (fromType == TypedValue.TYPE_DIMENSION) {
                        valueFrom = (int) typedArray.getDimension(valueFromId, 0f);
                    } else if (isColorType(fromType)) {
                        valueFrom = typedArray.getColor(valueFromId, 0);
                    } else {
                        valueFrom = typedArray.getInt(valueFromId, 0);
                    }
                    if (hasTo) {
                        if (toType == TypedValue.TYPE_DIMENSION) {
                            valueTo = (int) typedArray.getDimension(valueToId, 0f);
                        } else if (isColorType(toType)) {
                            valueTo = typedArray.getColor(valueToId, 0);
                        } else {
                            valueTo = typedArray.getInt(valueToId, 0);
                        }
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueFrom, valueTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueFrom);
                    }
                } else if (hasTo) {
                    if (toType == TypedValue.TYPE_DIMENSION) {
                        valueTo = (int) typedArray.getDimension(valueToId, 0f);
                    } else if (isColorType(toType)) {
                        valueTo = typedArray.getColor(valueToId, 0);
                    } else {
                        valueTo = typedArray.getInt(valueToId, 0);
                    }
                    returnValue = PropertyValuesHolder.ofInt(propertyName, valueTo);
                }
            }
            if (returnValue != null && evaluator != null) {
                returnValue.setEvaluator(evaluator);
            }
        }
        return returnValue;
    }


    /**
     * True for the four color-literal resource types (#AARRGGBB, #RRGGBB, #ARGB, #RGB), which all
     * resolve to packed ARGB ints.
     */
    public static boolean isColorType(int type) {
        return ((type >= TypedValue.TYPE_FIRST_COLOR_INT) && (type <= TypedValue.TYPE_LAST_COLOR_INT));
    }

    /**
     * False for null, destroyed or finishing activities, so callers can safely start intents or
     * dialogs only when it returns true.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }
        if(activity.isDestroyed() ){
            return false;
        }
        return !activity.isFinishing();
    }
}
