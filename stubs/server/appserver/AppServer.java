// Replacement for the app's own server (and the web site's files), which can't be had here.
// A small HTTP server on 127.0.0.1 that does the server's work on an in-memory store: devices,
// profiles, push tokens and settings, notice types, notices and their receipts, releases, banner
// and splash images, admin devices and chat. What only the operator would do (publish a release,
// define notice types, name the admin device, upload images) is done through its public methods.
// Its app status check (checkApp) always answers that this install is not allowed.
package appserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    public static final String NOT_ALLOWED = "이 설치본은 사용이 허가되지 않았습니다.";

    /** One installed app, known by its device id. */
    public static class Device {
        public String appNo, deviceId, token, nickName, imagePath, loginId, loginYn, pushYn = "Y", clientType;
        public int notiTypeSum, visits;
        public String liveSmSrno, liveSwNo;
    }

    /** One notice (push) and who got, received and deleted it. */
    public static class Message {
        public int msgSq;
        public String appNo, title, contents, image, path, pushType, date;
        public int notiTypeNo = 1;
        public final Set<String> recipients = new HashSet<>(), received = new HashSet<>(), deleted = new HashSet<>();
    }

    /** One chat message between two users, known by their nicknames. */
    public static class Chat {
        public int msgSq;
        public String appNo, from, to, contents;
        public long time;
    }

    private final Gson gson = new Gson();
    public final List<Chat> chats = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private int nextMsgSq = 1;
    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String[]> releases = new ConcurrentHashMap<>();
    public final Map<String, List<String>> notiTypes = new ConcurrentHashMap<>();
    public final Map<String, String[]> admins = new ConcurrentHashMap<>();
    public final Map<String, String[]> latestImages = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Every API call as its name and fields, in arrival order. */
    public final List<Map<String, String>> calls = Collections.synchronizedList(new ArrayList<>());

    public AppServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    // ---- what the operator does ----

    public void publishRelease(String appNo, String versionName, String versionCode, String forceUpdate, String updateMessage, String notice) {
        releases.put(appNo, new String[]{versionName, versionCode, forceUpdate, updateMessage, notice});
    }

    public void addNotiType(String appNo, String title, String description, int bit) {
        notiTypes.computeIfAbsent(appNo, k -> Collections.synchronizedList(new ArrayList<>()))
                .add(title + "|" + description + "|" + notiTypes.get(appNo).size() + "|" + bit);
    }

    public void setAdminDevice(String appNo, String deviceId, String adminId) {
        admins.put(appNo, new String[]{deviceId, adminId});
    }

    /** Stores a file that the server then serves at path (e.g. "/files/banner.png"). */
    public void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    public void setLatestImages(String appNo, String splashPath, String bannerPath, String link) {
        latestImages.put(appNo, new String[]{splashPath, bannerPath, link});
    }

    /** Sends a notice to every device of the app whose push is on; returns it. */
    public Message sendNotice(String appNo, String title, String contents, String image, String path, String pushType, int notiTypeNo) {
        Message m = new Message();
        synchronized (this) {
            m.msgSq = nextMsgSq++;
        }
        m.appNo = appNo;
        m.title = title;
        m.contents = contents;
        m.image = image;
        m.path = path;
        m.pushType = pushType;
        m.notiTypeNo = notiTypeNo;
        m.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        for (Device d : devices.values()) {
            if (appNo.equals(d.appNo) && d.token != null && !"N".equals(d.pushYn)) m.recipients.add(d.deviceId);
        }
        messages.add(m);
        return m;
    }

    public Device device(String appNo, String deviceId) {
        return devices.get(appNo + "/" + deviceId);
    }

    public List<Map<String, String>> calls(String name) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (calls) {
            for (Map<String, String> c : calls) if (name.equals(c.get("call"))) found.add(c);
        }
        return found;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int api = path.indexOf("/api/");
            if (api < 0) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> f = fields(ex);
            String name = path.substring(api + 5);
            f.put("call", name);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) f.put("cookie", cookie);
            calls.add(f);
            if (cookie == null || !cookie.contains("SESSION=")) {
                ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + UUID.randomUUID() + "; Path=/");
            }
            Object answer = answer(name, f);
            if (answer == null) {
                send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] body = files.get(path);
        if (body == null && path.equals("/")) {
            body = "<html><head><title>Welterex</title></head><body><h1>Welterex</h1></body></html>".getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".apk")
                    ? "application/vnd.android.package-archive" : "text/html; charset=utf-8", body);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's fields, from a multipart or url-encoded body. */
    private static Map<String, String> fields(HttpExchange ex) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int b = type.indexOf("boundary=");
        if (type.startsWith("multipart/") && b >= 0) {
            String boundary = "--" + type.substring(b + 9).replace("\"", "");
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int n = part.indexOf("name=\"");
                if (head < 0 || n < 0 || n > head) continue;
                String name = part.substring(n + 6, part.indexOf('"', n + 6));
                String value = part.substring(head + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                f.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return f;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- the calls ----

    private static Map<String, Object> data(String result, String api, List<String> info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("api", api);
        m.put("result", result);
        m.put("info", info == null ? new String[0] : info.toArray(new String[0]));
        return m;
    }

    private static Map<String, Object> message(String result, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("message", message);
        return m;
    }

    private Device deviceOf(Map<String, String> f) {
        String appNo = f.get("app_no"), id = f.get("device_id");
        if (appNo == null || id == null || id.isEmpty()) return null;
        return devices.computeIfAbsent(appNo + "/" + id, k -> {
            Device d = new Device();
            d.appNo = appNo;
            d.deviceId = id;
            return d;
        });
    }

    private Message messageOf(String appNo, String msgSq) {
        synchronized (messages) {
            for (Message m : messages) if (m.appNo.equals(appNo) && String.valueOf(m.msgSq).equals(msgSq)) return m;
        }
        return null;
    }

    private static List<String> list(String... values) {
        List<String> l = new ArrayList<>();
        for (String v : values) l.add(v == null ? "" : v);
        return l;
    }

    private Object answer(String name, Map<String, String> f) {
        String appNo = f.get("app_no");
        Device d;
        switch (name) {
            case "checkVersion": {
                String[] r = releases.get(appNo);
                return r == null ? data("N", null, null) : data("Y", null, list(r));
            }
            case "selectProfileInfo":
                d = deviceOf(f);
                return d == null || d.nickName == null ? data("N", null, null) : data("Y", null, list(d.imagePath, d.nickName));
            case "saveId": {
                d = deviceOf(f);
                String nick = f.get("nick_name");
                if (d == null) return data("N", null, null);
                String code;
                if (d.nickName != null) code = "N1";
                else if (nick == null || nick.replace("\u203B", "").trim().isEmpty()) code = "N3";
                else if (nickTaken(appNo, nick)) code = "N2";
                else {
                    d.nickName = nick;
                    d.token = f.get("token");
                    d.clientType = f.get("client_type");
                    code = "Y";
                }
                return data("Y", null, list(d.deviceId, code));
            }
            case "saveProfileImage": {
                d = deviceOf(f);
                String image = f.get("image");
                if (d == null || d.nickName == null || !d.nickName.equals(f.get("nick_name")) || image == null || !image.contains(",")) {
                    return data("N", null, null);
                }
                String path = "/files/profile/" + d.deviceId + ".png";
                files.put(path, Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1)));
                d.imagePath = path;
                return data("Y", null, list(path));
            }
            case "selectNotiTypeInfo":
                d = deviceOf(f);
                return data("Y", String.valueOf(d == null ? 0 : d.notiTypeSum), notiTypes.getOrDefault(appNo, new ArrayList<>()));
            case "saveNotiType":
                d = deviceOf(f);
                d.notiTypeSum = Integer.parseInt(f.get("noti_type"));
                return message("Y", "saved");
            case "getNoticeList":
            case "getNotiTypeList": {
                d = deviceOf(f);
                int type = name.equals("getNoticeList") ? 1 : Integer.parseInt(f.get("noti_type"));
                int count = Integer.parseInt(f.get("cnt")), page = Integer.parseInt(f.get("page"));
                List<Map<String, Object>> rows = new ArrayList<>();
                List<Message> mine = new ArrayList<>();
                synchronized (messages) {
                    for (Message m : messages) {
                        if (m.appNo.equals(appNo) && m.notiTypeNo == type && m.recipients.contains(d.deviceId) && !m.deleted.contains(d.deviceId)) mine.add(m);
                    }
                }
                Collections.reverse(mine);
                for (int i = (page - 1) * count; i >= 0 && i < mine.size() && i < page * count; i++) {
                    Message m = mine.get(i);
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("title", m.title);
                    row.put("newDate", m.date);
                    row.put("msgImage", m.image == null ? "" : m.image);
                    row.put("contents", m.contents);
                    row.put("msgPath", m.path);
                    row.put("msgSq", m.msgSq);
                    rows.add(row);
                }
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("result", "Y");
                out.put(name.equals("getNoticeList") ? "arrNoticeData" : "arrNotiTypeData", rows);
                return out;
            }
            case "deleteNotice": {
                d = deviceOf(f);
                Message m = messageOf(appNo, f.get("msg_sq"));
                if (m == null || !m.recipients.contains(d.deviceId)) return data("N", null, null);
                m.deleted.add(d.deviceId);
                return data("Y", null, null);
            }
            case "deleteNotiTypeList": {
                Message m = messageOf(appNo, f.get("msg_sq"));
                if (m == null) return data("N", null, null);
                messages.remove(m);
                return data("Y", null, null);
            }
            case "sendPush4ClientFromJS": {
                int typeNo = f.getOrDefault("category", "").matches("\\d+") ? Integer.parseInt(f.get("category")) : 1;
                Message m = sendNotice(appNo, f.get("title"), f.get("subject"), f.get("content_url"), f.get("link"), f.get("type"), typeNo);
                return m.recipients.isEmpty() ? message("N", "no receiver") : message("Y", m.recipients.size() + " sent");
            }
            case "getMissingPushMessage": {
                d = deviceOf(f);
                List<String> info = new ArrayList<>();
                synchronized (messages) {
                    for (Message m : messages) {
                        if (m.appNo.equals(appNo) && m.recipients.contains(d.deviceId) && !m.received.contains(d.deviceId)) {
                            info.add(String.join("|", list(m.title, m.contents, String.valueOf(m.msgSq), m.image, m.path, m.pushType)));
                        }
                    }
                }
                return data(info.isEmpty() ? "N" : "Y", null, info);
            }
            case "checkAdminDevice": {
                String[] admin = admins.get(appNo);
                if (admin == null) return message("N", "");
                return message(admin[0].equals(f.get("device_id")) ? "Y" : "N", admin[1]);
            }
            case "selectLatestImage": {
                String[] images = latestImages.get(appNo);
                if (images == null) return data("N", null, null);
                return data("Y", null, list(images[0] == null ? "" : BASE + images[0], images[1] == null ? "" : BASE + images[1], images[2]));
            }
            case "checkApp":
                Map<String, Object> refused = message("complete", NOT_ALLOWED);
                refused.put("action", "Y");
                return refused;
            case "saveToken":
                d = deviceOf(f);
                d.token = f.get("token");
                return data("Y", null, null);
            case "checkToken":
                d = deviceOf(f);
                if (d.token == null || !d.token.equals(f.get("token"))) return data("N", null, null);
                d.loginId = f.get("login_id");
                d.loginYn = f.get("login_yn");
                return data("Y", null, null);
            case "removeToken":
                d = deviceOf(f);
                d.token = null;
                d.loginId = null;
                return data("Y", null, null);
            case "savePush":
                d = deviceOf(f);
                d.pushYn = f.get("push_yn");
                return data("Y", null, null);
            case "sendReceiveInfo": {
                d = deviceOf(f);
                Message m = messageOf(appNo, f.get("seq_no"));
                if (m == null || !m.recipients.contains(d.deviceId)) return data("N", null, null);
                m.received.add(d.deviceId);
                return data("Y", null, null);
            }
            case "updateLiveOK":
                d = deviceOf(f);
                d.liveSmSrno = f.get("sm_srno");
                d.liveSwNo = f.get("sw_no");
                return data("Y", null, null);
            case "visitCount":
                d = deviceOf(f);
                d.visits++;
                return data("Y", null, list(String.valueOf(d.visits)));
            case "sendChat": {
                d = deviceOf(f);
                String to = plain(f.get("target_user_id"));
                if (d.nickName == null || to.isEmpty() || deviceByNick(appNo, to) == null) return message("N", "no profile");
                Chat c = new Chat();
                synchronized (this) {
                    c.msgSq = nextMsgSq++;
                }
                c.appNo = appNo;
                c.from = plain(d.nickName);
                c.to = to;
                c.contents = f.get("contents");
                c.time = System.currentTimeMillis();
                chats.add(c);
                return message("Y", String.valueOf(c.msgSq));
            }
            case "getChatMessages": {
                d = deviceOf(f);
                String me = plain(d.nickName), other = plain(f.get("target_user_id"));
                int count = Integer.parseInt(f.get("cnt")), page = Integer.parseInt(f.get("page"));
                List<Chat> talk = new ArrayList<>();
                synchronized (chats) {
                    for (Chat c : chats) {
                        if (c.appNo.equals(appNo) && (c.from.equals(me) && c.to.equals(other) || c.from.equals(other) && c.to.equals(me))) talk.add(c);
                    }
                }
                int end = Math.max(0, talk.size() - (page - 1) * count);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Chat c : talk.subList(Math.max(0, end - count), end)) rows.add(chatRow(appNo, c, me));
                return chatData(rows);
            }
            case "getChatList": {
                d = deviceOf(f);
                String me = plain(d.nickName);
                Map<String, Chat> last = new LinkedHashMap<>();
                synchronized (chats) {
                    for (Chat c : chats) {
                        if (c.appNo.equals(appNo) && (c.from.equals(me) || c.to.equals(me))) last.put(c.from.equals(me) ? c.to : c.from, c);
                    }
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Chat c : last.values()) rows.add(chatRow(appNo, c, me));
                return chatData(rows);
            }
            case "sendGoodsInfo":
            case "updateDynamicLink":
            case "updateFirstLogin":
                // Kept in the call log, which is this server's record of them.
                return data("Y", null, null);
            default:
                return null;
        }
    }

    private static String plain(String nick) {
        return nick == null ? "" : nick.replace("\u203B", "").trim();
    }

    private Device deviceByNick(String appNo, String nick) {
        for (Device other : devices.values()) if (appNo.equals(other.appNo) && nick.equals(plain(other.nickName))) return other;
        return null;
    }

    private Map<String, Object> chatRow(String appNo, Chat c, String me) {
        Device other = deviceByNick(appNo, c.from.equals(me) ? c.to : c.from);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("msgSerial", String.valueOf(c.msgSq));
        row.put("sendUserId", "\u203B" + c.from);
        row.put("receiveUserId", "\u203B" + c.to);
        row.put("contents", c.contents);
        row.put("sendTime", String.valueOf(c.time));
        row.put("isSender", c.from.equals(me) ? "Y" : "N");
        row.put("picPath", other == null || other.imagePath == null ? "" : other.imagePath);
        return row;
    }

    private static Map<String, Object> chatData(List<Map<String, Object>> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "Y");
        m.put("info", rows);
        return m;
    }

    private boolean nickTaken(String appNo, String nick) {
        for (Device other : devices.values()) if (appNo.equals(other.appNo) && nick.equals(other.nickName)) return true;
        return false;
    }

    /** Runs the server until the process is stopped. */
    public static void main(String[] args) throws Exception {
        new AppServer().start();
        System.out.println("app server on " + BASE);
        Thread.currentThread().join();
    }
}
