/*
 * Runs one background download thread at a time, driven by start and stop intents. start and stop
 * are static helpers that send intents to this service. onCreate installs an OkDownload singleton
 * whose connection factory gets 30-second read and connect timeouts. onStartCommand either cancels
 * the running DownloadThread and stops the service, or replaces the thread with a new one for the
 * requested url, material id and type. lastUrl and downloadThread carry state from one call to the
 * next.
 */
package com.ev.vision.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import app.download.DownloadThread;
import app.net.AppState;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class DownloadService extends Service {
    /**
     * Boolean extra that marks an intent as a stop request, as sent by stop.
     */
    public static String selfStopExtra = "is_self_stop";

    public String lastUrl;
    public String materialId;

    public int downType = 0;

    public DownloadThread downloadThread;

    /**
     * An intent is sent only for a non-empty url starting with "http", which also admits "https";
     * any other url is dropped without starting the service.
     */
    public static void start(Context context, String url, String materialId, int downType) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("url_extra", url);
            intent.putExtra("material_id_extra", materialId);
            intent.putExtra("down_type_extra", downType);
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DownloadOkHttp3Connection.Factory factory = new DownloadOkHttp3Connection.Factory();

        OkHttpClient.Builder clientBuilder = factory.builder();
        clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
        clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);

        new OkHttpClient(clientBuilder);

        // OkDownload is built on the application context from AppState. Any exception from
        // setSingletonInstance is swallowed, so whatever singleton was already installed stays in
        // use.
        OkDownload.Builder builder = new OkDownload.Builder(AppState.appContext);
        builder.connectionFactory(factory);
        try {
            OkDownload.setSingletonInstance(builder.build());
        } catch (Exception ignore) {
        }
    }


    public static void stop(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(selfStopExtra, true);
        context.startService(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("vision_tag", "download service onStartCommand ");
        if (intent != null) {
            String url = intent.getStringExtra("url_extra");
            materialId = intent.getStringExtra("material_id_extra");
            downType = intent.getIntExtra("down_type_extra", 0);
            // Only download types 1 and 2 or a stop request are acted on; other types, including
            // the default 0, are ignored. The extras have already overwritten materialId and
            // downType, so a stop intent, which carries neither, leaves them null and 0.
            if (downType == 1 || downType == 2 || intent.getBooleanExtra(selfStopExtra, false)) {
                boolean isStopSelf = intent.getBooleanExtra(selfStopExtra, false);
                // A stop clears the remembered url and id, cancels the thread's task and stops the
                // service, but only when a thread exists.
                if (isStopSelf) {
                    Log.d("vision_tag", "stop self 111");
                    if (downloadThread != null) {
                        lastUrl = "";
                        materialId = "";
                        if (downloadThread.task != null) {
                            downloadThread.task.cancel();
                        }
                        downloadThread = null;
                        stopSelf();
                        Log.d("vision_tag", "stop self 222");
                    }
                } else if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(materialId)) {
                    // restart only for a new url or when the previous download thread has ended
                    if (!url.equals(lastUrl) || (downloadThread == null || !downloadThread.isAlive())) {
                        // For example, the same url sent twice while the first thread is alive is
                        // ignored, while the same url after that thread has finished starts a new
                        // one.
                        lastUrl = url;
                        // The old task is cancelled before the new thread starts, so the old
                        // download is told to stop first.
                        if (downloadThread != null) {
                            if (downloadThread.task != null) {
                                downloadThread.task.cancel();
                            }
                            downloadThread = null;
                        }
                        downloadThread = new DownloadThread(url, materialId, downType);
                        downloadThread.start();
                    }
                }
            }
        }
        // The base class return value decides restart behaviour. A redelivery with a null intent
        // does nothing because of the null check above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
