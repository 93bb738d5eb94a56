// Stands for the app's own backend (paths under /Sun/...), its STS token server, the Aliyun OSS object
// store and the OSS upload callbacks, on the JDK's HTTP server. Channels, templates (packages zipped
// from data/packages/<id>/) and feed items come from the data dir; users, likes, comments, feedback,
// behaviour and event records and uploaded objects are kept in memory and read back. "{base}" in data
// and stored values becomes the server's own base URL as the client reached it.
// Run: java -cp target/classes backend.BackendServer [port] [dataDir]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.ServerSocket;
import java.net.InetAddress;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {
    static HttpServer server;
    static ExecutorService pool;
    static ServerSocket front;
    static Path data;
    static Map<String, Object> config, channels;
    static List<Map<String, Object>> templates, feeds;
    static final List<Map<String, Object>> users = new ArrayList<>(), comments = new ArrayList<>(),
            feedback = new ArrayList<>(), behaviours = new ArrayList<>(), events = new ArrayList<>(),
            contributions = new ArrayList<>();
    static final Map<String, String> socialIds = new HashMap<>();
    // "user_id/feed_id", in the order the likes were made
    static final Set<String> likes = new LinkedHashSet<>();
    static final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/backend/data")));
    }

    /** Port 0 picks a free port; returns the base URL, e.g. "http://127.0.0.1:8080/". */
    @SuppressWarnings("unchecked")
    public static synchronized String start(int port, Path dataDir) throws IOException {
        data = dataDir;
        config = (Map<String, Object>) read("config.json");
        channels = (Map<String, Object>) read("channels.json");
        templates = (List<Map<String, Object>>) read("templates.json");
        feeds = (List<Map<String, Object>>) read("feeds.json");
        for (List<?> l : Arrays.asList(users, comments, feedback, behaviours, events, contributions)) l.clear();
        socialIds.clear();
        likes.clear();
        objects.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", BackendServer::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        int inner = server.getAddress().getPort();
        ServerSocket listening = front;
        pool.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket client = listening.accept();
                    pool.execute(() -> relay(client, inner));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return "http://127.0.0.1:" + front.getLocalPort() + "/";
    }

    /**
     * The object-store client asks for paths such as "//key", which HttpServer refuses: each request
     * is passed on to it on a connection of its own, with the leading slashes collapsed.
     */
    static void relay(Socket client, int inner) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), inner)) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, n = 0; n < 4 && (b = in.read()) >= 0; n = b == '\r' || b == '\n' ? n + 1 : 0) head.write(b);
            String[] lines = head.toString("ISO-8859-1").split("\r\n", 2);
            String first = lines[0].replaceFirst(" /+", " /");
            String rest = lines[1].replaceAll("(?im)^connection:.*\r\n", "");
            OutputStream out = s.getOutputStream();
            out.write((first + "\r\nConnection: close\r\n" + rest).getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> {
                try {
                    in.transferTo(out);
                } catch (IOException ignored) {
                }
            });
            s.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                front.close();
            } catch (IOException ignored) {
            }
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    static Object read(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + host + "/", type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ex.getRequestMethod().equals("PUT")) {
                // OSS PutObject, the object key as the path
                String key = path.substring(1);
                putObject(ex, key, body);
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if (type.startsWith("multipart/")) {
                multipart(body, type, p, files);
            } else if (type.contains("json")) {
                ((Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8))).forEach((k, v) -> p.put(k, String.valueOf(v)));
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            Object answer;
            synchronized (BackendServer.class) {
                answer = api(path, p, files);
            }
            if (answer != null) {
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/") && Files.isRegularFile(data.resolve(path.substring(1)))) {
                send(ex, 200, mime(path), Files.readAllBytes(data.resolve(path.substring(1))));
            } else if (path.startsWith("/package/") && Files.isDirectory(data.resolve("packages").resolve(path.substring(9).replace(".zip", "")))) {
                send(ex, 200, "application/zip", zip(data.resolve("packages").resolve(path.substring(9).replace(".zip", ""))));
            } else if (objects.containsKey(path.substring(1))) {
                send(ex, 200, mime(path), objects.get(path.substring(1)));
            } else if (objects.containsKey(path.substring(path.indexOf('/', 1) + 1))) {
                send(ex, 200, mime(path), objects.get(path.substring(path.indexOf('/', 1) + 1)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Object api(String path, Map<String, String> p, Map<String, byte[]> files) {
        Map<String, Object> d = obj("code", 0), root = obj("data", d);
        String uid = p.getOrDefault("user_id", "0"), feedId = p.get("feed_id");
        long now = Instant.now().getEpochSecond();
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "initial_config_info":
                d.put("config_info", config.get("config_info"));
                break;
            case "settings_page_info":
                d.put("settings_info", config.get("settings_info"));
                break;
            case "video_template_list": {
                // channel "1" is the home tab: every template, plus the tab list and the banner
                String ch = p.getOrDefault("channel_id", "1");
                if (ch.equals("1")) {
                    d.put("channels", channels.get("template_channels"));
                    d.put("banner_url", config.get("banner_url"));
                }
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> t : templates) if (ch.equals("1") || ch.equals(t.get("channel_id"))) l.add(t);
                page(l, num(p.get("pageNo"), 1), 2, d, "templates");
                break;
            }
            case "get_template_allinfo": {
                Map<String, Object> t = find(templates, p.get("template_id"));
                if (t == null) d.put("code", 1);
                else d.put("template_info", t);
                break;
            }
            case "video_feed_list_two": {
                // groups of 3 items; group_id is the group to send, the answer names the next one
                String ch = p.getOrDefault("channel_id", "1");
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> f : feeds) if (ch.equals("1") || ch.equals(f.get("channel_id"))) l.add(feed(f, uid));
                int g = num(p.get("group_id"), 0), from = g * 3 < l.size() ? g * 3 : 0, to = Math.min(from + 3, l.size());
                d.put("video_list", l.subList(from, to));
                d.put("feed_channels", channels.get("feed_channels"));
                d.put("group_id", to < l.size() ? from / 3 + 1 : 0);
                d.put("bucket", "default");
                root.put("hasMore", to < l.size());
                break;
            }
            case "get_feed_allinfo": {
                Map<String, Object> f = find(feeds, feedId);
                if (f == null) d.put("code", 1);
                else d.put("feed_info", feed(f, uid));
                break;
            }
            case "feed_user_like_record":
                // the same request likes and takes the like back
                if (!likes.remove(uid + "/" + feedId)) likes.add(uid + "/" + feedId);
                break;
            case "get_user_feed_like_info": {
                List<Object> l = new ArrayList<>();
                for (String like : likes) {
                    Map<String, Object> f = find(feeds, like.substring(like.indexOf('/') + 1));
                    if (like.startsWith(uid + "/") && f != null) l.add(0, feed(f, uid));
                }
                d.put("like_feed_list", l);
                break;
            }
            case "feed_video_behavior_record":
                behaviours.add(new LinkedHashMap<>(p));
                break;
            case "evc":
                events.add(new LinkedHashMap<>(p));
                break;
            case "save_user_feedback":
                feedback.add(new LinkedHashMap<>(p));
                break;
            case "google_login_callback":
            case "facebook_login_callback": {
                String source = path.contains("google") ? "google" : "facebook", social = source + ":" + p.get(source + "_id");
                Map<String, Object> u = find(users, socialIds.get(social));
                d.put("is_frist", u == null ? 1 : 0);
                if (u == null) {
                    u = obj("id", String.valueOf(users.size() + 1), "nickname", p.get("name"), "avatar", p.get("avatar"),
                            "email", p.get("email"), "source_type", source, "status", 1, "create_time", String.valueOf(now));
                    users.add(u);
                    socialIds.put(social, (String) u.get("id"));
                }
                d.put("user_info", u);
                break;
            }
            case "edit_user_profile": {
                Map<String, Object> u = find(users, uid);
                if (u == null) {
                    d.put("code", 1);
                    break;
                }
                if (p.get("nickname") != null && !p.get("nickname").isEmpty()) u.put("nickname", p.get("nickname"));
                if (files.containsKey("image")) {
                    String key = "avatar/" + uid + "/" + p.get("image");
                    objects.put(key, files.get("image"));
                    u.put("avatar", "{base}" + key);
                }
                d.put("user_info", u);
                d.put("is_frist", 0);
                break;
            }
            case "feed_user_text_comment_record":
                comments.add(obj("feed_id", feedId, "comment_type", 1, "text_content", p.get("text_content"), "voice_content", "",
                        "voice_time", 0, "create_time", now, "user_id", uid));
                break;
            case "feed_voice_comment_callback":
                // called back by the object store after a voice upload
                comments.add(obj("feed_id", p.get("x:feed_id"), "comment_type", 2, "text_content", "",
                        "voice_content", "{base}" + p.get("object"), "voice_time", num(p.get("x:voice_time"), 0),
                        "create_time", now, "user_id", p.getOrDefault("x:user_id", "0")));
                break;
            case "template_video_contribute_callback":
                contributions.add(new LinkedHashMap<>(p));
                break;
            case "get_user_feed_comment_info": {
                // newest first, only those made before the list was opened (request_time)
                long before = num(p.get("request_time"), 0) > 0 ? num(p.get("request_time"), 0) : now;
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> c : comments) {
                    if (Objects.equals(c.get("feed_id"), feedId) && (Long) c.get("create_time") <= before) {
                        Map<String, Object> o = new LinkedHashMap<>(c);
                        String author = (String) o.remove("user_id");
                        Map<String, Object> u = find(users, author);
                        o.put("user_info", u != null ? u : obj("id", author, "nickname", "Guest", "avatar", ""));
                        l.add(0, o);
                    }
                }
                d.put("total_comment_count", l.size());
                page(l, num(p.get("pageNo"), 1), 10, d, "feed_comment_list");
                break;
            }
            // The credentials are fixed strings that nothing checks, unlike a real STS service,
            // which issues new temporary credentials on each call.
            case "sts.php":
                // the JSON OSSAuthCredentialsProvider reads
                return obj("StatusCode", 200, "AccessKeyId", "STS.local", "AccessKeySecret", "local-secret",
                        "SecurityToken", "local-token", "Expiration", Instant.ofEpochSecond(now + 3600).toString());
            default:
                return null;
        }
        return root;
    }

    static Map<String, Object> feed(Map<String, Object> f, String uid) {
        Map<String, Object> o = new LinkedHashMap<>(f);
        String id = (String) o.remove("id");
        o.remove("channel_id");
        Map<String, Object> t = find(templates, (String) o.remove("template_id"));
        long liked = likes.stream().filter(l -> l.endsWith("/" + id)).count();
        long[] counts = new long[4];
        for (Map<String, Object> b : behaviours) if (id.equals(b.get("feed_id"))) counts[Math.min(3, Math.max(0, num((String) b.get("icon_type"), 0)))]++;
        o.put("id", id);
        o.put("like_num", ((Number) f.getOrDefault("like_num", 0L)).longValue() + liked);
        o.put("is_like", likes.contains(uid + "/" + id) ? 1 : 0);
        o.put("whats_app_share_num", counts[1]);
        o.put("panel_icon_share_num", counts[2]);
        o.put("download_num", counts[3]);
        o.put("template_info", t != null ? t : "");
        return o;
    }

    static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> m : list) if (m.get("id").equals(id)) return m;
        return null;
    }

    static void page(List<Object> l, int pageNo, int size, Map<String, Object> d, String key) {
        int from = Math.min(Math.max(0, (pageNo - 1) * size), l.size()), to = Math.min(from + size, l.size());
        d.put(key, l.subList(from, to));
        d.put("hasMore", to < l.size());
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            String[] a = kv.split("=", 2);
            p.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Text fields go to p; a file part's bytes go to files and its file name to p. */
    static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            byte[] v = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (m.group(3) != null) files.put(m.group(1), v);
            p.put(m.group(1), m.group(3) != null ? m.group(3) : new String(v, StandardCharsets.UTF_8));
        }
    }

    /** Keeps the object, answers with its ETag, and makes the upload callback the client asked for. */
    @SuppressWarnings("unchecked")
    static void putObject(HttpExchange ex, String key, byte[] body) throws Exception {
        // The object is stored without checking the request's signature, unlike Alibaba Cloud OSS,
        // which rejects unsigned writes to a private bucket.
        objects.put(key, body);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02X", b));
        String etag = "\"" + md5 + "\"", callback = ex.getRequestHeaders().getFirst("x-oss-callback");
        ex.getResponseHeaders().set("ETag", etag);
        if (callback == null) {
            send(ex, 200, "text/plain", new byte[0]);
            return;
        }
        Map<String, Object> c = (Map<String, Object>) Json.parse(new String(Base64.getMimeDecoder().decode(callback), StandardCharsets.UTF_8));
        String vars = ex.getRequestHeaders().getFirst("x-oss-callback-var");
        Map<String, Object> v = vars == null ? new HashMap<>() : (Map<String, Object>) Json.parse(new String(Base64.getMimeDecoder().decode(vars), StandardCharsets.UTF_8));
        // ${bucket} is filled with an empty string here, whereas OSS puts the bucket's name into
        // that variable.
        v.putAll(obj("object", key, "size", String.valueOf(body.length), "etag", md5.toString(), "mimeType", mime(key), "bucket", ""));
        String bodyType = String.valueOf(c.getOrDefault("callbackBodyType", "application/x-www-form-urlencoded"));
        String cbBody = String.valueOf(c.get("callbackBody"));
        for (Map.Entry<String, Object> e : v.entrySet()) {
            String val = String.valueOf(e.getValue());
            cbBody = cbBody.replace("${" + e.getKey() + "}", bodyType.contains("json") ? val : URLEncoder.encode(val, StandardCharsets.UTF_8));
        }
        try {
            // Only the first of the semicolon-separated callback URLs is tried, whereas OSS tries
            // the listed URLs in turn until one succeeds.
            HttpURLConnection con = (HttpURLConnection) new URL(String.valueOf(c.get("callbackUrl")).split(";")[0]).openConnection();
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", bodyType);
            con.getOutputStream().write(cbBody.getBytes(StandardCharsets.UTF_8));
            byte[] answer = con.getInputStream().readAllBytes();
            send(ex, 200, "application/json", answer);
        } catch (IOException e) {
            send(ex, 203, "application/xml", ("<Error><Code>CallbackFailed</Code><Message>" + e + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
        }
    }

    static String mime(String name) {
        String t = name.endsWith(".mp4") ? "video/mp4" : URLConnection.guessContentTypeFromName(name);
        return t != null ? t : "application/octet-stream";
    }

    static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out); Stream<Path> s = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile).sorted()::iterator) {
                // entries start with the package folder, which the app finds as the first entry
                z.putNextEntry(new ZipEntry(dir.getParent().relativize(f).toString().replace('\\', '/')));
                Files.copy(f, z);
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** Answers a "Range: bytes=from-[to]" request with 206 and that part. */
    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (code == 200 && range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            int from = Integer.parseInt(r[0]), to = r[1].isEmpty() ? b.length - 1 : Math.min(Integer.parseInt(r[1]), b.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
            b = Arrays.copyOfRange(b, from, to + 1);
            code = 206;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(code, ex.getRequestMethod().equals("HEAD") ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!ex.getRequestMethod().equals("HEAD")) os.write(b);
        }
    }
}
