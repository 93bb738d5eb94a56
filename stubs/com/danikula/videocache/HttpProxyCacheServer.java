// Replacement for com.danikula:videocache's HttpProxyCacheServer (library not served).
// getProxyUrl gives the cache file's URI when the file is complete; otherwise a URL on a small HTTP
// server on 127.0.0.1 which downloads the original into "<cache file>.download" (renamed to the cache
// file when complete) and streams it to the player while it arrives (Range requests are answered
// from the cache as the download reaches them). Registered CacheListeners get the progress on the
// main thread. Completed files beyond maxCacheSize are deleted, least recently used first.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final long maxCacheSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();
    private final Map<String, Download> downloads = new HashMap<>();
    private ServerSocket serverSocket;

    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        fileNameGenerator = builder.fileNameGenerator;
        maxCacheSize = builder.maxCacheSize;
    }

    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        try {
            return "http://127.0.0.1:" + server().getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    /**
     * A null listener or URL is accepted and stored here, whereas the library throws
     * NullPointerException for either.
     */
    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                listeners.put(url, list = new CopyOnWriteArrayList<>());
            }
            list.add(listener);
        }
    }

    /**
     * A null listener is accepted here, whereas the library throws NullPointerException.
     */
    public void unregisterCacheListener(CacheListener listener) {
        synchronized (listeners) {
            for (List<CacheListener> list : listeners.values()) {
                list.remove(listener);
            }
        }
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    /**
     * The socket and its accept thread are opened on the first getProxyUrl call for an uncached
     * URL, whereas the library opens them when the server is built.
     */
    private synchronized ServerSocket server() throws Exception {
        if (serverSocket == null) {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            start(() -> {
                while (true) {
                    try {
                        Socket socket = serverSocket.accept();
                        start(() -> serve(socket));
                    } catch (Exception e) {
                        return;
                    }
                }
            });
        }
        return serverSocket;
    }

    private static void start(Runnable task) {
        Thread thread = new Thread(task, "video-cache");
        thread.setDaemon(true);
        thread.start();
    }

    private void notifyProgress(String url, File file, int percents) {
        List<CacheListener> list;
        synchronized (listeners) {
            list = listeners.get(url);
        }
        if (list != null) {
            for (CacheListener listener : list) {
                mainHandler.post(() -> listener.onCacheAvailable(file, url, percents));
            }
        }
    }

    /** Answers one GET/HEAD "/<encoded url>" request, with an optional "Range: bytes=N-". */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = reader.readLine().split(" ");
            String url = URLDecoder.decode(request[1].substring(1), "UTF-8");
            long offset = 0;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                String lower = line.toLowerCase();
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String from = lower.substring(lower.indexOf("bytes=") + 6).split("-")[0].trim();
                    offset = from.isEmpty() ? 0 : Long.parseLong(from);
                }
            }
            Download download = download(url);
            synchronized (download) {
                while (!download.started && !download.failed) {
                    download.wait();
                }
            }
            OutputStream out = s.getOutputStream();
            if (download.failed) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            long length = download.length;
            StringBuilder head = new StringBuilder(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            head.append("Accept-Ranges: bytes\r\nContent-Type: ").append(download.mime).append("\r\nConnection: close\r\n");
            if (length >= 0) {
                head.append("Content-Length: ").append(length - offset).append("\r\n");
                if (offset > 0) {
                    head.append("Content-Range: bytes ").append(offset).append('-').append(length - 1).append('/').append(length).append("\r\n");
                }
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(request[0])) {
                download.copyTo(out, offset);
            }
            out.flush();
        } catch (Exception ignored) {
        }
    }

    private Download download(String url) {
        synchronized (downloads) {
            Download download = downloads.get(url);
            if (download == null) {
                download = new Download(url);
                if (download.file.exists()) {
                    download.length = download.written = download.file.length();
                    download.started = download.done = true;
                } else {
                    downloads.put(url, download);
                    start(download);
                }
            }
            return download;
        }
    }

    private void trimCache() {
        File[] files = cacheRoot.listFiles((dir, name) -> !name.endsWith(".download"));
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long total = 0;
        for (File file : files) {
            total += file.length();
            if (total > maxCacheSize) {
                file.delete();
            }
        }
    }

    private class Download implements Runnable {
        final String url;
        final File file;
        final File temp;
        String mime = "video/mp4";
        long length = -1;
        long written;
        boolean started, done, failed;

        Download(String url) {
            this.url = url;
            file = cacheFile(url);
            temp = new File(file.getPath() + ".download");
        }

        @Override
        public void run() {
            try {
                cacheRoot.mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (connection.getResponseCode() / 100 != 2) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                int percents = -1;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    synchronized (this) {
                        length = connection.getContentLengthLong();
                        if (connection.getContentType() != null) {
                            mime = connection.getContentType();
                        }
                        started = true;
                        notifyAll();
                    }
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        synchronized (this) {
                            written += n;
                            notifyAll();
                        }
                        int now = length > 0 ? (int) Math.min(99, written * 100 / length) : 0;
                        if (now != percents) {
                            notifyProgress(url, temp, percents = now);
                        }
                    }
                }
                if (length >= 0 && written != length) {
                    throw new java.io.IOException("incomplete download of " + url);
                }
                synchronized (this) {
                    if (!temp.renameTo(file)) {
                        throw new java.io.IOException("cannot store " + file);
                    }
                    length = written;
                    done = true;
                    notifyAll();
                }
                notifyProgress(url, file, 100);
                trimCache();
            } catch (Exception e) {
                synchronized (this) {
                    failed = true;
                    notifyAll();
                }
                temp.delete();
            } finally {
                synchronized (downloads) {
                    downloads.remove(url);
                }
            }
        }

        /** Streams the bytes from offset on, waiting for the download to bring them. */
        void copyTo(OutputStream out, long offset) throws Exception {
            RandomAccessFile source;
            synchronized (this) {
                source = new RandomAccessFile(done ? file : temp, "r");
            }
            try (RandomAccessFile raf = source) {
                byte[] buffer = new byte[8192];
                for (long position = offset; ; ) {
                    long available;
                    synchronized (this) {
                        while (written <= position && !done && !failed) {
                            wait();
                        }
                        if (written <= position) {
                            return;
                        }
                        available = written;
                    }
                    raf.seek(position);
                    int n = raf.read(buffer, 0, (int) Math.min(buffer.length, available - position));
                    out.write(buffer, 0, n);
                    position += n;
                }
            }
        }
    }

    public static final class Builder {
        private File cacheRoot;
        /**
         * The default names a cache file by the hex form of the URL's String hashCode, with no
         * extension, so two URLs with equal hash codes share one file; the library's default uses
         * an MD5 of the URL and keeps the URL's file extension.
         */
        private FileNameGenerator fileNameGenerator = url -> Integer.toHexString(url.hashCode());
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public Builder maxCacheSize(long bytes) {
            maxCacheSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
