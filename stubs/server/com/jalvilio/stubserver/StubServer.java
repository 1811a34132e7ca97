/*
 * Stand-in for the app's API server and its socket.io push channel, which cannot be had (test code, run in its own JVM).
 * Jetty 9.4 serves every endpoint at the path that com.jalvilio.config.ApiUrls gives it, plus /files/ (uploads and
 * seed media) and /socket.io/ (socket.io-server 1.0.3: a client emits "join" {chatRoomId} and gets "chat" events).
 * State is in memory, seeded from seed.json (-Dstub.seed); port -Dstub.port (default: the port of ApiUrls.BASE_URL).
 * Login (ApiUrls.LOGIN, form phone, code, method=phone_login, platform=android) answers the user and one
 * "Set-Cookie: sid=..."; every other call finds its user by that cookie, else {code:401,msg}. Payments only record
 * unpaid orders. "--wait" instead waits until the port answers (the build starts the server, then waits).
 */
package com.jalvilio.stubserver;

import com.jalvilio.config.ApiUrls;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer extends HttpServlet {

    static final String BASE = ApiUrls.BASE_URL, COOKIE = "sid";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Map<String, String> routes = new HashMap<>();    // path -> ApiUrls field name
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    static final Map<String, Integer> sessions = new HashMap<>();
    static final Random random = new Random();
    static String filesUrl, siteUrl;
    static JSONObject db;
    static SocketIoNamespace io;
    static int seq = 10000;

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("stub.port", URI.create(BASE).getPort());
        if (args.length > 0 && args[0].equals("--wait")) {
            for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200))
                try (Socket s = new Socket("127.0.0.1", port)) {
                    return;
                } catch (IOException e) {
                    // not up yet
                }
            throw new IllegalStateException("stub server did not open port " + port);
        }
        siteUrl = "http://127.0.0.1:" + port;
        filesUrl = siteUrl + "/files/";
        for (Field f : ApiUrls.class.getFields())
            if (f.get(null) instanceof String && ((String) f.get(null)).startsWith(BASE + "/"))
                routes.put(((String) f.get(null)).substring(BASE.length()), f.getName());
        load(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"))), UTF_8));

        System.setProperty("org.eclipse.jetty.util.log.announce", "false");
        System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler ctx = new ServletContextHandler();
        EngineIoServer engineIo = new EngineIoServer();
        ctx.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest rq, HttpServletResponse rs) throws IOException {
                engineIo.handleRequest(rq, rs);
            }
        }), "/socket.io/*");
        WebSocketUpgradeFilter.configure(ctx).addMapping("/socket.io/*", (rq, rs) -> new JettyWebSocketHandler(engineIo));
        ServletHolder api = new ServletHolder(new StubServer());
        api.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        ctx.addServlet(api, "/");
        server.setHandler(ctx);
        io = new SocketIoServer(engineIo).namespace("/");
        io.on("connection", a -> {
            SocketIoSocket socket = (SocketIoSocket) a[0];
            socket.on("join", d -> socket.joinRoom(String.valueOf(((JSONObject) d[0]).opt("chatRoomId"))));
        });
        try {
            server.start();
        } catch (Exception e) {
            System.err.println("[stub server] cannot start: " + e);
            System.exit(1);
        }
        System.out.println("[stub server] " + BASE + " on 127.0.0.1:" + port);
        server.join();
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    protected void service(HttpServletRequest rq, HttpServletResponse rs) throws IOException {
        String path = rq.getRequestURI();
        if (path.startsWith("/files/")) {
            String name = path.substring(7);
            // Any name not stored yet is made on first request by generate and then kept in files.
            // So every .png or .jpg URL answers with a 120 by 120 solid-colour picture, including
            // invitation cards, QR codes and covers that were never uploaded. Only names generate
            // turns down give 404.
            byte[] b = files.computeIfAbsent(name, StubServer::generate);
            if (b == null) {
                rs.sendError(404);
                return;
            }
            rs.setContentType(name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
            rs.setContentLength(b.length);
            rs.getOutputStream().write(b);
            return;
        }
        String api = routes.get(path);
        if (api == null) {
            rs.sendError(404);
            return;
        }
        JSONObject out;
        synchronized (StubServer.class) {
            try {
                Map<String, String> p = params(rq);
                JSONObject me = api.equals("LOGIN") ? null : user(rq.getHeader("cookie"));
                out = me == null && !api.equals("LOGIN") ? obj("code", 401, "msg", "请先登录") : handle(api, p, me, rs);
            } catch (Fail f) {
                out = obj("code", f.code, "msg", f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                out = obj("code", 500, "msg", String.valueOf(e));
            }
        }
        rs.setContentType("application/json;charset=utf-8");
        rs.getOutputStream().write(out.toString().getBytes(UTF_8));
    }

    /** Query, form and multipart fields; a file part becomes the URL it is stored under. Decoding is lenient. */
    static Map<String, String> params(HttpServletRequest rq) throws Exception {
        Map<String, String> p = new HashMap<>();
        decode(rq.getQueryString(), p);
        String type = String.valueOf(rq.getContentType());
        if (type.startsWith("multipart/")) {
            for (Part part : rq.getParts()) {
                byte[] b = part.getInputStream().readAllBytes();
                if (part.getSubmittedFileName() == null) {
                    p.put(part.getName(), new String(b, UTF_8));
                } else {
                    String name = "u" + (++seq) + "-" + part.getSubmittedFileName().replaceAll("[^A-Za-z0-9._-]", "_");
                    files.put(name, b);
                    p.put(part.getName(), filesUrl + name);
                }
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(rq.getInputStream().readAllBytes(), UTF_8), p);
        }
        return p;
    }

    static void decode(String s, Map<String, String> p) {
        if (s != null)
            for (String kv : s.split("&"))
                if (!kv.isEmpty())
                    p.put(unescape(kv.split("=", 2)[0]), kv.contains("=") ? unescape(kv.split("=", 2)[1]) : "");
    }

    static String unescape(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.writeBytes(String.valueOf(c == '+' ? ' ' : c).getBytes(UTF_8));
            }
        }
        return b.toString(UTF_8);
    }

    static JSONObject user(String cookie) {
        if (cookie != null)
            for (String c : cookie.split(";"))
                if (c.trim().startsWith(COOKIE + "=") && sessions.containsKey(c.trim().substring(COOKIE.length() + 1)))
                    return find("users", sessions.get(c.trim().substring(COOKIE.length() + 1)));
        return null;
    }

    // ---------------------------------------------------------------- endpoints

    static JSONObject handle(String api, Map<String, String> p, JSONObject me, HttpServletResponse rs) throws Exception {
        int uid = me == null ? 0 : me.optInt("id");
        JSONObject l = find("lectures", num(p, p.containsKey("lecture_id") ? "lecture_id" : "id"));
        switch (api) {
            case "LOGIN": {
                String phone = p.get("phone");
                // Only the presence of phone and code is checked here. The code's value is never
                // compared with anything, so any nonblank code logs in, and a phone number not yet
                // in users gets a new listener account on the spot.
                if (!"phone_login".equals(p.get("method")) || blank(phone) || blank(p.get("code")))
                    throw new Fail(1, "手机号或验证码不能为空");
                JSONObject u = rows("users").filter(x -> phone.equals(x.optString("phone"))).findFirst().orElse(null);
                if (u == null)
                    t("users").put(u = obj("id", ++seq, "phone", phone, "nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)),
                            "avatar", filesUrl + "avatar-" + seq + ".png", "introduction", "", "liveroom_id", 0, "address", "", "role", "listener"));
                // The session lives only in the in-memory sessions map and never expires, so it is
                // lost only when the server restarts. The cookie is sent bare, with no Path,
                // Max-Age or other attributes.
                String sid = new BigInteger(64, random).toString(16) + Long.toHexString(System.nanoTime());
                sessions.put(sid, u.optInt("id"));
                rs.setHeader("Set-Cookie", COOKIE + "=" + sid);
                return ok(userOut(u));
            }
            case "APP_UPDATE":
                return ok(db.optJSONObject("app"));
            case "HOME_BANNER_LIST":
                return ok(db.optJSONArray("banners"));
            case "HOME_LECTURE_LIST": {
                Comparator<JSONObject> order = "hotest".equals(p.get("order_by")) ? Comparator.comparingInt(x -> -x.optInt("popular"))
                        : "latest".equals(p.get("order_by")) ? Comparator.comparing((JSONObject x) -> x.optString("start_time")).reversed()
                        : Comparator.comparingInt(x -> Arrays.asList("started", "ready", "closed").indexOf(status(x)));
                int count = Math.max(1, num(p, "count"));
                return ok(ja(rows("lectures").sorted(order).skip((Math.max(1, num(p, "p")) - 1L) * count).limit(count).map(StubServer::home)));
            }
            case "SEARCH": {
                String q = String.valueOf(p.get("q")).toLowerCase();
                if ("lecture".equals(p.get("type")))
                    return ok(ja(rows("lectures").filter(x -> (x.optString("name") + x.optString("description")).toLowerCase().contains(q)).map(StubServer::home)));
                return ok(ja(rows("liverooms").filter(x -> (x.optString("name") + x.optString("description")).toLowerCase().contains(q))
                        .map(x -> obj("id", x.optInt("id"), "name", x.optString("name"), "description", x.optString("description"), "avatar_url", x.optString("avatar_url")))));
            }

            // lecture detail / access
            case "LECTURE_DETAIL":
                visit(need(l), uid);
                return ok(detail(l, uid));
            case "SET_SUBSCRIBE":
                mark(list(need(l), "subscribers"), uid, "1".equals(p.get("subscribe")));
                return ok(null);
            case "VERIFY_PASSWORD":
                if (!need(l).optString("password").equals(p.get("password")))
                    throw new Fail(1, "密码错误");
                mark(list(l, "passed"), uid, true);
                return ok(null);
            case "CREATE_PAYMENT":
            case "CREATE_ORDER": {
                if (num(p, "fee") <= 0)
                    throw new Fail(1, "金额不正确");
                need(l);
                // Nothing in this server ever sets paid to true on an order. So paid(), the ledger
                // and the lecture profits count only orders that seed.json already marks paid, and
                // a need_money lecture opens only to its lecturers or to payers seeded that way.
                JSONObject o = obj("id", ++seq, "payer", uid, "target", num(p, "target"), "fee", num(p, "fee"), "count", num(p, "count"),
                        "description", str(p, "description"), "lecture_id", l.optInt("id"), "product", str(p, "product"), "paid", false, "time", now());
                t("orders").put(o);
                String nonce = Long.toHexString(random.nextLong()), stamp = "" + System.currentTimeMillis() / 1000;
                JSONObject params = obj("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + o.optInt("id"),
                        "package", "Sign=WXPay", "noncestr", nonce, "timestamp", stamp);
                // The sign is an MD5 over the JSON text of params, with no merchant key, written
                // as 32 uppercase hex digits. WeChat Pay instead signs the key=value pairs, sorted
                // and joined by &, with the merchant key appended, so this sign would not verify
                // there.
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                set(params, "sign", String.format("%032X", new BigInteger(1, md5.digest(params.toString().getBytes(UTF_8)))));
                return set(ok(null), "params", params);
            }
            case "LECTURE_ACTION":
                // Only the delete action does anything. Any other action value is accepted,
                // changes nothing and still answers success.
                if ("delete".equals(p.get("action"))) {
                    manager(need(l), uid);
                    drop(t("lectures"), x -> x == l);
                    rows("channels").forEach(c -> mark(list(c, "lectures"), l.optInt("id"), false));
                }
                return ok(null);
            case "CLASS_INFO": {
                JSONObject u = need(find("users", num(p, "id")));
                JSONObject out = userOut(u);
                set(out, "followers_count", Integer.parseInt(out.optString("followers_count")), "lectures", ja(rows("lectures")
                        .filter(x -> x.optInt("account_id") == u.optInt("id")).map(x -> obj("lecid", x.optInt("id"), "name", x.optString("name"),
                                "cover", x.optString("cover"), "start_time", x.optString("start_time"), "ordered_count", list(x, "subscribers").length(),
                                "current_status", status(x)))));
                return ok(out);
            }
            case "LECTURE_EDIT_URL": {
                JSONObject lec = l;
                if (num(p, "lecture_id") == 0) {
                    JSONObject room = find("liverooms", me.optInt("liveroom_id"));
                    if (room == null)
                        throw new Fail(1, "没有直播间");
                    t("lectures").put(lec = obj("id", ++seq, "liveroom_id", room.optInt("id"), "account_id", uid, "popular", 0,
                            "allow_comment", true, "show_reward_message", true, "cover", filesUrl + "cover-" + seq + ".png"));
                } else {
                    manager(need(lec), uid);
                }
                boolean money = "true".equals(p.get("need_money"));
                set(lec, "name", str(p, "name"), "description", str(p, "description"), "duration", num(p, "duration"),
                        "start_time", fmt(LocalDateTime.ofInstant(Instant.ofEpochSecond(num(p, "start_time")), ZoneId.systemDefault())),
                        "image_mode", str(p, "image_mode"), "need_password", "true".equals(p.get("need_password")), "password", str(p, "password"),
                        "need_money", money, "money", money ? num(p, "money") : 0);
                if (p.containsKey("cover_image"))
                    set(lec, "cover", p.get("cover_image"));
                return ok(obj("lecture_id", lec.optInt("id")));
            }
            case "DELETE_GUEST":
                manager(need(l), uid);
                drop(list(l, "lecturers"), x -> x.optInt("id") == num(p, "aid"));
                return ok(null);
            case "EDIT_GUEST_TITLE":
                manager(need(l), uid);
                rows(list(l, "lecturers")).filter(x -> x.optInt("id") == num(p, "lecturer_id")).forEach(x -> set(x, "title", str(p, "title")));
                return ok(null);
            case "WELCOME_SHARE_URL":
                return ok(obj("url", siteUrl + "/lecture/?id=" + need(l).optInt("id") + "&guest_of=" + uid, "title", "邀请你做《" + l.optString("name") + "》的嘉宾",
                        "description", l.optString("description")));
            case "INVITATION_CARD_URL":
                return ok(obj("card_url", filesUrl + "card-" + need(l).optInt("id") + "-" + num(p, "account_id") + ".png"));
            case "SHARE_RANK_URL": {
                Map<Integer, Long> invited = invited(need(l));
                List<Integer> rank = invited.keySet().stream().sorted(Comparator.comparing(x -> -invited.get(x))).collect(Collectors.toList());
                return ok(obj("my_info", rankOut(uid, rank, invited), "ranklist", ja(rank.stream().map(x -> rankOut(x, rank, invited)))));
            }
            case "SHARE_MEMBERS_LIST": {
                List<JSONObject> all = rows(list(need(l), "visitors")).filter(x -> x.optInt("inviter") == num(p, "account_id")).collect(Collectors.toList());
                return page(all, num(p, "offset"), num(p, "limit"), x -> {
                    JSONObject u = find("users", x.optInt("id"));
                    return obj("nickname", u.optString("nickname"), "headimgurl", u.optString("avatar"));
                }, "data");
            }

            // live rooms / channels
            case "LIVEROOM_INFO":
                return ok(room(need(find("liverooms", num(p, "liveroom_id"))), uid));
            case "LIVEROOM_LECTURES":
                return page(rows("lectures").filter(x -> x.optInt("liveroom_id") == num(p, "liveroom_id"))
                        .sorted(Comparator.comparing((JSONObject x) -> x.optString("start_time")).reversed()).collect(Collectors.toList()),
                        num(p, "offset"), num(p, "limit"), StubServer::item, "data");
            case "LIVEROOM_CHANNELS":
                return ok(ja(rows("channels").filter(x -> x.optInt("liveroom_id") == num(p, "liveroom_id")).map(StubServer::channel)));
            case "DELETE_CHANNEL": {
                JSONObject c = need(find("channels", num(p, "channel_id")));
                manager(find("liverooms", c.optInt("liveroom_id")), uid);
                drop(t("channels"), x -> x == c);
                return ok(null);
            }
            case "FOLLOW_LIVEROOM":
            case "UNFOLLOW_LIVEROOM":
                mark(list(need(find("liverooms", num(p, "liveroom_id"))), "fans"), uid, api.equals("FOLLOW_LIVEROOM"));
                return ok(null);
            case "MY_SUBSCRIBED_LIVEROOMS": {
                int n = Math.max(1, num(p, "num"));
                return ok(obj("liverooms", ja(rows("liverooms").filter(x -> has(list(x, "fans"), uid))
                        .skip((Math.max(1, num(p, "p")) - 1L) * n).limit(n).map(x -> room(x, uid)))));
            }
            case "CHANNEL_DETAIL": {
                JSONObject c = need(find("channels", num(p, "channel_id")));
                JSONObject r = find("liverooms", c.optInt("liveroom_id"));
                return ok(set(channel(c), "description", c.optString("description"), "is_manager", isManager(r, uid), "liveroom", room(r, uid),
                        "lectures", ja(ints(list(c, "lectures")).map(x -> find("lectures", x)).filter(Objects::nonNull).map(StubServer::item))));
            }
            case "CREATE_CHANNEL_URL": {
                JSONObject r = need(find("liverooms", num(p, "liveroom_id")));
                manager(r, uid);
                JSONObject c = find("channels", num(p, "channel_id"));
                if (c == null)
                    t("channels").put(c = obj("id", ++seq, "liveroom_id", r.optInt("id"), "time", now(), "cover_url", filesUrl + "channel-" + seq + ".png"));
                set(c, "name", str(p, "name"), "description", str(p, "description"), "channel_type", str(p, "channel_type"), "money", num(p, "money"),
                        "password", str(p, "password"), "channel_prices", str(p, "channel_prices"), "permanent", num(p, "permanent"));
                if (p.containsKey("cover_image"))
                    set(c, "cover_url", p.get("cover_image"));
                return set(ok(obj("id", c.optInt("id"))), "msg", "频道已保存");
            }

            // talk room
            case "LECTURE_MESSAGES": {
                if (!access(need(l), uid))
                    throw new Fail(403, l.optBoolean("need_money") ? "请先购买讲座" : "请先输入密码");
                visit(l, uid);
                mark(list(l, "listened"), uid, true);
                String from = p.get("start_date");
                boolean reverse = "1".equals(p.get("reverse"));
                Comparator<JSONObject> byTime = Comparator.comparing((JSONObject x) -> x.optString("time")).thenComparingInt(x -> x.optInt("id"));
                List<JSONObject> found = rows("messages").filter(x -> x.optInt("lecture_id") == l.optInt("id"))
                        .filter(x -> from == null || (reverse ? x.optString("time").compareTo(from) <= 0 : x.optString("time").compareTo(from) > 0))
                        .sorted(reverse ? byTime.reversed() : byTime).limit(Math.max(1, num(p, "desired_count"))).collect(Collectors.toList());
                return set(ok(ja(found.stream().map(StubServer::message))), "mark", found.isEmpty() ? "" : found.get(found.size() - 1).optString("time"));
            }
            case "SEND_MESSAGE": {
                JSONObject replied = find("messages", num(p, "reply_message_id"));
                return ok(say(lecturer(need(l), uid), uid, "reply_text".equals(p.get("msg_type")) ? "reply_text" : "text", str(p, "message"),
                        replied == null ? "" : replied.optString("content"), 0));
            }
            case "UPLOAD_AUDIO": {
                JSONObject replied = find("messages", num(p, "reply_message_id"));
                return ok(say(lecturer(need(l), uid), uid, replied == null ? "audio" : "reply_audi", file(p, "audio_file"),
                        replied == null ? "" : replied.optString("content"), num(p, "duration")));
            }
            case "UPLOAD_PICTURE":
                return ok(say(lecturer(need(l), uid), uid, "picture", file(p, "picture_image"), "", 0));
            case "LECTURE_OPTION": {
                String sub = str(p, "subtype");
                String key = sub.endsWith("_discuss") ? "allow_comment" : sub.endsWith("_speak") ? "publish_automatically"
                        : sub.endsWith("_reward_message") ? "show_reward_message" : sub.equals("close_lecture") ? "closed" : null;
                if (key == null)
                    throw new Fail(1, "未知选项");
                set(lecturer(need(l), uid), key, sub.startsWith("open_") || key.equals("closed"));
                return ok(say(l, uid, "set_option", sub, "", 0));
            }
            case "REVOKE_MESSAGE": {
                JSONObject m = need(find("messages", num(p, "msg_id")));
                JSONObject lec = find("lectures", m.optInt("lecture_id"));
                if (m.optInt("sender_id") != uid)
                    lecturer(lec, uid);
                drop(t("messages"), x -> x == m);
                push(lec.optInt("id"), uid, "room", obj("message_type", "message_revoke", "lecture_id", lec.optInt("id"), "message_id", m.optInt("id")));
                return ok(null);
            }
            case "NOTIFY_SENDING":
                push(lecturer(need(l), uid).optInt("id"), uid, "room", obj("message_type", "inputing", "lecture_id", l.optInt("id"), "sender_id", uid,
                        "sender_nickname", me.optString("nickname"), "content", "正在录音…", "remark", 0));
                return ok(null);
            case "MERGED_AUDIO": {
                need(l);
                List<JSONObject> audio = rows("messages").filter(x -> x.optInt("lecture_id") == l.optInt("id")
                        && x.optString("message_type").matches("audio|reply_audi")).collect(Collectors.toList());
                String sig = audio.stream().map(x -> "" + x.optInt("id")).collect(Collectors.joining(","));
                JSONObject merged = l.optJSONObject("merged");
                if (audio.isEmpty())
                    throw new Fail(1, "没有语音");
                if (merged != null && merged.optString("sig").equals(sig))
                    return set(ok(null), "state", "done", "url", merged.optString("url"));
                // The merge happens right here, as a plain byte concatenation of the stored audio
                // files, with a missing file adding nothing. Yet this first answer says queued;
                // only a later call made while the set of audio message ids is unchanged answers
                // done with the URL.
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (JSONObject a : audio)
                    all.write(files.getOrDefault(a.optString("content").replace(filesUrl, ""), new byte[0]));
                String name = "merged-" + l.optInt("id") + "-" + (++seq) + ".mp3";
                files.put(name, all.toByteArray());
                set(l, "merged", obj("sig", sig, "url", filesUrl + name));
                return set(ok(null), "state", "queued");
            }
            case "PPT_LIST":
                need(l);
                return ok(ja(rows("ppts").filter(x -> x.optInt("lecture_id") == l.optInt("id")).map(x -> obj("id", x.optInt("id"), "url", x.optString("url")))));
            case "PPT_URL":
            case "SET_CURRENT_PPT":
                set(lecturer(need(l), uid), "current_ppt", need(find("ppts", num(p, api.equals("PPT_URL") ? "ppt_id" : "pptid"))).optInt("id"));
                return ok(null);
            case "TURN_PPT": {
                JSONArray a = t("ppts");
                int i = IntStream.range(0, a.length()).filter(x -> a.optJSONObject(x).optInt("id") == num(p, "pptid")).findFirst().orElse(-1);
                lecturer(need(l), uid);
                IntStream others = "prev".equals(p.get("direction")) ? IntStream.iterate(i - 1, x -> x - 1).limit(Math.max(0, i))
                        : IntStream.range(i + 1, a.length());
                int j = i < 0 ? -1 : others.filter(x -> a.optJSONObject(x).optInt("lecture_id") == l.optInt("id")).findFirst().orElse(-1);
                if (j < 0)
                    throw new Fail(1, "已经到头了");
                Object x = a.get(i);
                a.put(i, a.get(j));
                a.put(j, x);
                return ok(null);
            }
            case "DELETE_PPT":
                lecturer(need(l), uid);
                drop(t("ppts"), x -> x.optInt("id") == num(p, "pptid") && x.optInt("lecture_id") == l.optInt("id"));
                return ok(null);
            case "UPLOAD_IMAGE": {
                JSONObject ppt = obj("id", ++seq, "lecture_id", lecturer(need(l), uid).optInt("id"), "url", file(p, "image_file"));
                t("ppts").put(ppt);
                return ok(obj("id", ppt.optInt("id"), "url", ppt.optString("url")));
            }

            // discussion wall
            case "DISCUSS_LIST": {
                String before = p.get("timestamp");
                need(l);
                return ok(ja(rows("discusses").filter(x -> x.optInt("lecture_id") == l.optInt("id"))
                        .filter(x -> blank(before) || x.optString("time").compareTo(before) < 0)
                        .sorted(Comparator.comparing((JSONObject x) -> x.optString("time")).thenComparingInt(x -> x.optInt("id")).reversed())
                        .limit(Math.max(1, num(p, "desired_count"))).map(StubServer::discuss)));
            }
            case "SEND_DISCUSS": {
                if (!need(l).optBoolean("allow_comment"))
                    throw new Fail(1, "讨论已关闭");
                if (blank(p.get("content")))
                    throw new Fail(1, "内容不能为空");
                if (Stream.concat(Stream.of(l.optInt("account_id")), rows(list(l, "lecturers")).map(x -> x.optInt("id")))
                        .anyMatch(x -> has(list(find("users", x), "blacklist"), uid)))
                    throw new Fail(1, "你已被禁言");
                JSONObject d = obj("id", ++seq, "lecture_id", l.optInt("id"), "sender_id", uid, "content", p.get("content"), "time", now());
                t("discusses").put(d);
                push(l.optInt("id"), uid, "discuss_list", obj("data", new JSONArray().put(discuss(d))));
                if (l.optBoolean("publish_automatically"))
                    push(l.optInt("id"), uid, "publish", store(l, uid, "text", d.optString("content"), "", 0));
                return ok(discuss(d));
            }
            case "DISCUSS_TO_WALL": {
                JSONObject d = need(find("discusses", num(p, "discuss_id")));
                lecturer(need(l), uid);
                JSONObject m = store(l, d.optInt("sender_id"), "publish", d.optString("content"), "", 0);
                set(d, "wall", m.optInt("message_id"));
                push(l.optInt("id"), uid, "room", m);
                return ok(set(m, "from_discuss", true, "discuss_id", d.optInt("id"), "ppt_id", "" + m.optInt("ppt_id")));
            }
            case "DELETE_DISCUSS": {
                JSONObject d = need(find("discusses", num(p, "discuss_id")));
                if (d.optInt("sender_id") != uid)
                    lecturer(find("lectures", d.optInt("lecture_id")), uid);
                drop(t("discusses"), x -> x == d);
                return ok(null);
            }
            case "BLOCK_USER":
                mark(list(me, "blacklist"), need(find("users", num(p, "user_id"))).optInt("id"), true);
                return ok(null);
            case "UNBLOCK_USER":
                mark(list(me, "blacklist"), num(p, "user_id"), false);
                return ok(null);
            case "BLACKLIST":
                return ok(ja(ints(list(me, "blacklist")).map(x -> find("users", x)).filter(Objects::nonNull).map(u -> obj("id", u.optInt("id"),
                        "avatar", u.optString("avatar"), "nickname", u.optString("nickname"), "introduction", u.optString("introduction")))));

            // red packets
            case "GRAB_RED_PACKET": {
                JSONObject r = need(find("redpacks", num(p, "redpack_id")));
                JSONArray grabs = list(r, "grabs");
                JSONObject mine = rows(grabs).filter(x -> x.optInt("user") == uid).findFirst().orElse(null);
                int n = r.optInt("total_count") - grabs.length(), left = r.optInt("total_fee") - rows(grabs).mapToInt(x -> x.optInt("fee")).sum();
                String msg = mine != null ? "你已经领过这个红包" : n <= 0 ? "红包已被领完" : "领到红包";
                if (mine == null && n > 0) {
                    int fee = n == 1 ? left : Math.min(left - (n - 1), 1 + random.nextInt(Math.max(1, 2 * left / n - 1)));
                    grabs.put(mine = obj("user", uid, "fee", fee, "time", now()));
                    n--;
                }
                JSONObject sender = find("users", r.optInt("sender_id"));
                return set(ok(obj("redpack_id", r.optInt("id"), "fee", mine == null ? 0 : mine.optInt("fee"), "desc", r.optString("description"),
                        "sender_nickname", sender.optString("nickname"), "sender_headimg", sender.optString("avatar"),
                        "total_count", r.optInt("total_count"), "available_count", n, "total_fee", r.optInt("total_fee"))), "msg", msg);
            }
            case "URL_RED_PACKET_RECORDS": {
                JSONObject r = need(find("redpacks", num(p, "redpack_id")));
                JSONObject out = page(rows(list(r, "grabs")).collect(Collectors.toList()), num(p, "offset"), 20, x -> {
                    JSONObject u = find("users", x.optInt("user"));
                    return obj("id", u.optInt("id"), "nickname", u.optString("nickname"), "headimgurl", u.optString("avatar"),
                            "fee", x.optInt("fee"), "grab_time", x.optString("time"));
                }, "records");
                return set(out, "data", new JSONObject());
            }
            case "RED_PACKET_RECORDS": {
                int total = rows("redpacks").flatMap(r -> rows(list(r, "grabs"))).filter(x -> x.optInt("user") == uid).mapToInt(x -> x.optInt("fee")).sum();
                return set(ok(null), "account_name", me.optString("nickname"), "total_fee", yuan(total), "records", ja(rows("redpacks").flatMap(r ->
                        rows(list(r, "grabs")).filter(x -> x.optInt("user") == uid).map(x -> obj("id", "" + r.optInt("id"), "fee", yuan(x.optInt("fee")),
                                "create_time", x.optString("time"), "from", find("users", r.optInt("sender_id")).optString("nickname"))))));
            }

            // profile / account / money
            case "URL_UPDATE_PROFILE":
                set(me, "nickname", str(p, "nickname"), "phone", str(p, "telephone"), "introduction", str(p, "introduction"));
                return ok(obj("id", uid, "nickname", me.optString("nickname"), "introduction", me.optString("introduction"), "telephone", me.optString("phone")));
            case "URL_UPLOAD_AVATAR":
                set(me, "avatar", file(p, "header_img"));
                return ok(obj("id", uid, "avatar", me.optString("avatar")));
            case "APPLY_FOR_V_AUTH":
                if (blank(p.get("name")) || blank(p.get("wechat")))
                    throw new Fail(1, "请填写姓名和微信号");
                set(me, "v_auth", obj("name", p.get("name"), "wechat", p.get("wechat"), "address", str(p, "address"), "status", "reviewing", "time", now()));
                // No code here ever moves a verification request out of reviewing, so an
                // application stays under review for as long as the server runs.
                return set(ok(null), "msg", "申请已提交，请等待审核");
            case "ACCOUNT_BALANCE_URL":
                return ok(obj("balance", balance(uid), "freeze_fee", rows("withdraws").filter(x -> x.optInt("user") == uid
                        && x.optString("status").equals("reviewing")).mapToInt(x -> x.optInt("fee")).sum()));
            case "WITHDRAW_APPLY_URL": {
                int fee;
                try {
                    fee = new BigDecimal(str(p, "money").trim()).movePointRight(2).intValueExact();
                } catch (RuntimeException e) {
                    throw new Fail(1, "金额不正确");
                }
                // Nothing here ever moves a withdrawal out of reviewing. Its fee therefore stays
                // in freeze_fee and is taken off the balance by ledger until the server restarts,
                // and the records never show a pay_time for it.
                if (fee < 100 || fee > balance(uid))
                    throw new Fail(1, fee < 100 ? "提现金额至少 1 元" : "余额不足");
                if (blank(p.get("real_name")))
                    throw new Fail(1, "请填写真实姓名");
                t("withdraws").put(obj("id", ++seq, "user", uid, "fee", fee, "real_name", p.get("real_name"), "status", "reviewing", "info", "审核中", "time", now()));
                return set(ok(null), "msg", "提现申请已提交");
            }
            case "WITHDRAW_RECORDS_URL":
                return ok(obj("withdraws", ja(pageP(rows("withdraws").filter(x -> x.optInt("user") == uid)
                        .sorted(Comparator.comparing((JSONObject x) -> x.optString("time")).reversed()), p)
                        .map(x -> obj("bill_no", "" + x.optInt("id"), "status", x.optString("status"), "fee", x.optInt("fee"), "account_id", uid,
                                "account_nickname", me.optString("nickname"), "pay_time", x.optString("status").equals("success") ? x.optString("time") : "",
                                "create_time", x.optString("time"), "info", x.optString("info"), "real_name", x.optString("real_name"))))));
            case "TRANSACTION_RECORDS_URL": {
                List<JSONObject> all = ledger(uid);
                Collections.reverse(all);
                return ok(obj("transaction_records", ja(pageP(all.stream(), p))));
            }
            case "LECTURE_PROFITS_URL": {
                int owner = p.containsKey("account_id") ? num(p, "account_id") : uid;
                return ok(obj("lectures_list", ja(rows("lectures").filter(x -> x.optInt("account_id") == owner).map(x -> {
                    List<JSONObject> paid = rows("orders").filter(o -> o.optBoolean("paid") && o.optInt("lecture_id") == x.optInt("id")
                            && o.optInt("target") == owner).collect(Collectors.toList());
                    int pay = paid.stream().filter(o -> o.optString("product").equals("pay_lecture")).mapToInt(o -> o.optInt("fee")).sum();
                    int reward = paid.stream().filter(o -> o.optString("product").equals("reward")).mapToInt(o -> o.optInt("fee")).sum();
                    return obj("lec_name", x.optString("name"), "sum", pay + reward, "need_money", "" + x.optBoolean("need_money"), "pay_lecture", pay,
                            "reward", reward, "lec_reward_list", ja(paid.stream().filter(o -> o.optString("product").equals("reward")).map(o -> {
                                JSONObject u = find("users", o.optInt("payer"));
                                return obj("money", o.optInt("fee"), "account_id", u.optInt("id"), "imgurl", u.optString("avatar"), "name", u.optString("nickname"));
                            })));
                }))));
            }
            case "LISTEN_RECORDS":
                return ok(ja(pageP(rows("lectures").filter(x -> has(list(x, "listened"), uid)), p).map(StubServer::home)));
            // Any route that ApiUrls names but this switch does not handle answers code 1 with the
            // route's field name rather than a 404.
            default:
                throw new Fail(1, "not served: " + api);
        }
    }

    // ---------------------------------------------------------------- state rules

    static String status(JSONObject l) {
        LocalDateTime start = LocalDateTime.parse(l.optString("start_time"), TIME), now = LocalDateTime.now();
        return l.optBoolean("closed") || now.isAfter(start.plusMinutes(l.optInt("duration"))) ? "closed" : now.isBefore(start) ? "ready" : "started";
    }

    static boolean isManager(JSONObject room, int uid) {
        return room != null && (room.optInt("account_id") == uid || has(list(room, "managers"), uid));
    }

    /** A live room's owner or manager; for a lecture or channel, that of its live room (or the lecture's owner). */
    static JSONObject manager(JSONObject o, int uid) {
        if (o != null && (o.optInt("account_id") == uid || isManager(o.has("liveroom_id") ? find("liverooms", o.optInt("liveroom_id")) : o, uid)))
            return o;
        throw new Fail(403, "没有权限");
    }

    static boolean isLecturer(JSONObject l, int uid) {
        return l.optInt("account_id") == uid || rows(list(l, "lecturers")).anyMatch(x -> x.optInt("id") == uid) || isManager(find("liverooms", l.optInt("liveroom_id")), uid);
    }

    static JSONObject lecturer(JSONObject l, int uid) {
        if (l == null || !isLecturer(l, uid))
            throw new Fail(403, "没有权限");
        return l;
    }

    static boolean paid(JSONObject l, int uid) {
        return rows("orders").anyMatch(o -> o.optBoolean("paid") && o.optInt("payer") == uid && o.optInt("lecture_id") == l.optInt("id")
                && o.optString("product").equals("pay_lecture"));
    }

    static boolean access(JSONObject l, int uid) {
        return isLecturer(l, uid) || (!l.optBoolean("need_password") || has(list(l, "passed"), uid)) && (!l.optBoolean("need_money") || paid(l, uid));
    }

    /** How many visitors each user invited to the lecture. */
    static Map<Integer, Long> invited(JSONObject l) {
        return rows(list(l, "visitors")).filter(x -> x.optInt("inviter") > 0).collect(Collectors.groupingBy(x -> x.optInt("inviter"), Collectors.counting()));
    }

    /** A user's first visit to a lecture raises its popularity, pushed to the lecture's room. */
    static void visit(JSONObject l, int uid) {
        if (rows(list(l, "visitors")).noneMatch(x -> x.optInt("id") == uid)) {
            list(l, "visitors").put(obj("id", uid, "inviter", 0));
            set(l, "popular", l.optInt("popular") + 1);
            push(l.optInt("id"), uid, "popular", obj("popular", l.optInt("popular")));
        }
    }

    /** Stores a room message (with the slide on stage) and returns it in the client's shape. */
    static JSONObject store(JSONObject l, int uid, String type, String content, String reply, int length) {
        JSONObject ppt = find("ppts", l.optInt("current_ppt"));
        JSONObject m = obj("id", ++seq, "lecture_id", l.optInt("id"), "sender_id", uid, "message_type", type, "content", content, "reply", reply,
                "length", length, "ppt_id", ppt == null ? 0 : ppt.optInt("id"), "ppt_url", ppt == null ? "" : ppt.optString("url"), "time", now());
        t("messages").put(m);
        return message(m);
    }

    static JSONObject say(JSONObject l, int uid, String type, String content, String reply, int length) {
        JSONObject m = store(l, uid, type, content, reply, length);
        push(l.optInt("id"), uid, "room", m);
        return m;
    }

    /** The "chat" event to the sockets that joined the lecture: {toChatroomId, fromUserId, content: "{content: "<json>", extra}"}. */
    static void push(int lecture, int from, String extra, JSONObject payload) {
        if (io != null)
            io.broadcast("" + lecture, "chat", obj("toChatroomId", lecture, "fromUserId", from, "content", obj("content", payload.toString(), "extra", extra).toString()));
    }

    static List<JSONObject> ledger(int uid) {
        List<JSONObject> all = new ArrayList<>();
        rows("orders").filter(o -> o.optBoolean("paid") && o.optInt("target") == uid).forEach(o -> {
            JSONObject payer = find("users", o.optInt("payer")), l = find("lectures", o.optInt("lecture_id"));
            all.add(obj("change", o.optInt("fee"), "scene", o.optString("product"), "create_time", o.optString("time"), "account_id", payer.optInt("id"),
                    "account_nickname", payer.optString("nickname"), "comment", o.optString("description"),
                    "description", (o.optString("product").equals("reward") ? "打赏：" : "购买讲座：") + (l == null ? "" : l.optString("name"))));
        });
        rows("redpacks").forEach(r -> rows(list(r, "grabs")).filter(x -> x.optInt("user") == uid).forEach(x -> {
            JSONObject from = find("users", r.optInt("sender_id"));
            all.add(obj("change", x.optInt("fee"), "scene", "redpack", "create_time", x.optString("time"), "account_id", from.optInt("id"),
                    "account_nickname", from.optString("nickname"), "comment", r.optString("description"), "description", "红包：" + from.optString("nickname")));
        }));
        rows("withdraws").filter(x -> x.optInt("user") == uid && x.optString("status").matches("success|reviewing")).forEach(x ->
                all.add(obj("change", -x.optInt("fee"), "scene", "withdraw", "create_time", x.optString("time"), "account_id", uid,
                        "account_nickname", find("users", uid).optString("nickname"), "comment", x.optString("real_name"), "description", "提现")));
        all.sort(Comparator.comparing(x -> x.optString("create_time")));
        int balance = 0;
        for (JSONObject x : all)
            set(x, "balance", balance += x.optInt("change"));
        return all;
    }

    static int balance(int uid) {
        List<JSONObject> all = ledger(uid);
        return all.isEmpty() ? 0 : all.get(all.size() - 1).optInt("balance");
    }

    // ---------------------------------------------------------------- shapes the app reads

    static JSONObject userOut(JSONObject u) {
        int id = u.optInt("id");
        JSONObject room = find("liverooms", u.optInt("liveroom_id"));
        return obj("id", id, "nickname", u.optString("nickname"), "avatar", u.optString("avatar"), "introduction", u.optString("introduction"),
                "listen_count", "" + rows("lectures").filter(x -> has(list(x, "listened"), id)).count(),
                "followers_count", "" + (room == null ? 0 : list(room, "fans").length()), "is_vip", u.optBoolean("is_vip"),
                "is_lecturer", u.optBoolean("is_lecturer"), "liveroom_id", u.optInt("liveroom_id"), "address", u.optString("address"),
                "telephone", u.optString("phone"), "role", u.optString("role"));
    }

    static JSONObject home(JSONObject l) {
        JSONObject u = find("users", l.optInt("account_id"));
        return obj("lecid", l.optInt("id"), "name", l.optString("name"), "cover", l.optString("cover"), "current_status", status(l),
                "start_time", l.optString("start_time"), "lecture_url", siteUrl + "/lecture/?id=" + l.optInt("id"), "need_money", l.optBoolean("need_money"),
                "need_password", l.optBoolean("need_password"), "account", obj("nickname", u.optString("nickname"), "headimgurl", u.optString("avatar")));
    }

    static JSONObject item(JSONObject l) {
        return obj("lecture_id", l.optInt("id"), "name", l.optString("name"), "start_time", l.optString("start_time"), "cover_url", l.optString("cover"),
                "current_status", status(l), "popular", l.optInt("popular"), "subscriber_count", list(l, "subscribers").length(), "is_relay", false);
    }

    static JSONObject detail(JSONObject l, int uid) {
        JSONObject u = find("users", l.optInt("account_id")), r = find("liverooms", l.optInt("liveroom_id"));
        boolean lecturer = isLecturer(l, uid);
        Map<Integer, Long> invited = invited(l);
        return obj("lecid", l.optInt("id"), "name", l.optString("name"), "description", l.optString("description"), "cover", l.optString("cover"),
                "start_time", l.optString("start_time"), "duration", l.optInt("duration"), "image_mode", l.optString("image_mode", "picture"),
                "popular", l.optInt("popular"), "discuss_num", rows("discusses").filter(x -> x.optInt("lecture_id") == l.optInt("id")).count(),
                "relay_lecture_id", 0, "current_status", status(l), "is_lecturer", lecturer, "need_signup", false,
                "signuped", has(list(l, "subscribers"), uid), "show_reward_message", l.optBoolean("show_reward_message"),
                "allow_comment", l.optBoolean("allow_comment"), "publish_automatically", l.optBoolean("publish_automatically"),
                "need_money", l.optBoolean("need_money"), "money", l.optInt("money"), "money_paid", lecturer || paid(l, uid),
                "need_password", l.optBoolean("need_password"), "password", lecturer ? l.optString("password") : "",
                "password_passed", lecturer || has(list(l, "passed"), uid), "subscribed", has(list(l, "subscribers"), uid),
                "subscriber_count", list(l, "subscribers").length(), "rewards", db.optJSONArray("rewards"),
                "share_top_3", ja(invited.keySet().stream().sorted(Comparator.comparing(x -> -invited.get(x))).limit(3).map(x -> find("users", x).optString("avatar"))),
                "share_info", obj("share_url", siteUrl + "/lecture/?id=" + l.optInt("id")),
                "account", obj("id", u.optInt("id"), "nickname", u.optString("nickname"), "headimgurl", u.optString("avatar")),
                "liveroom", obj("id", r.optInt("id"), "account_id", r.optInt("account_id"), "name", r.optString("name"),
                        "description", r.optString("description"), "avatar_url", r.optString("avatar_url")),
                "lecturers", ja(Stream.concat(Stream.of(obj("id", u.optInt("id"), "title", "主讲人")), rows(list(l, "lecturers"))).map(x -> {
                    JSONObject g = find("users", x.optInt("id"));
                    return obj("id", g.optInt("id"), "nickname", g.optString("nickname"), "avatar", g.optString("avatar"),
                            "introduction", g.optString("introduction"), "title", x.optString("title"));
                })));
    }

    static JSONObject room(JSONObject r, int uid) {
        return obj("id", r.optInt("id"), "name", r.optString("name"), "description", r.optString("description"), "avatar_url", r.optString("avatar_url"),
                "fans_count", list(r, "fans").length(), "is_fans", has(list(r, "fans"), uid), "is_manager", isManager(r, uid),
                "sum_popularity", rows("lectures").filter(x -> x.optInt("liveroom_id") == r.optInt("id")).mapToInt(x -> x.optInt("popular")).sum(),
                "liveroom_qrcode_url", filesUrl + "qr-liveroom-" + r.optInt("id") + ".png", "subscribe_qrcode_url", filesUrl + "qr-subscribe-" + r.optInt("id") + ".png");
    }

    static JSONObject channel(JSONObject c) {
        JSONObject latest = ints(list(c, "lectures")).map(x -> find("lectures", x)).filter(Objects::nonNull)
                .max(Comparator.comparing(x -> x.optString("start_time"))).orElse(null);
        return obj("id", c.optInt("id"), "name", c.optString("name"), "cover_url", c.optString("cover_url"), "channel_type", c.optString("channel_type"),
                "create_time", c.optString("time"), "latest_lecture", latest == null ? JSONObject.NULL : obj("name", latest.optString("name")));
    }

    static JSONObject message(JSONObject m) {
        JSONObject u = find("users", m.optInt("sender_id")), l = find("lectures", m.optInt("lecture_id"));
        int uid = u.optInt("id");
        String title = l.optInt("account_id") == uid ? "主讲人" : rows(list(l, "lecturers")).filter(x -> x.optInt("id") == uid)
                .map(x -> x.optString("title")).findFirst().orElse(isLecturer(l, uid) ? "主持人" : "");
        return obj("message_id", m.optInt("id"), "lecture_id", l.optInt("id"), "sender_id", uid, "server_id", "", "sender_nickname", u.optString("nickname"),
                "sender_headimg", u.optString("avatar"), "sender_title", title, "content", m.optString("content"), "message_type", m.optString("message_type"),
                "reply", m.optString("reply"), "add_time", m.optString("time"), "ppt_id", m.optInt("ppt_id"), "ppt_url", m.optString("ppt_url"),
                "length", m.optInt("length"), "remark", 0);
    }

    static JSONObject discuss(JSONObject d) {
        JSONObject u = find("users", d.optInt("sender_id")), m = find("messages", d.optInt("wall"));
        JSONObject out = obj("id", d.optInt("id"), "discuss_id", d.optInt("id"), "lecture_id", d.optInt("lecture_id"), "sender_id", u.optInt("id"),
                "sender_nickname", u.optString("nickname"), "sender_headimg", u.optString("avatar"), "content", d.optString("content"),
                "add_time", d.optString("time"), "status", m == null ? "normal" : "wall", "type", "discuss",
                "is4teacher", isLecturer(find("lectures", d.optInt("lecture_id")), u.optInt("id")) ? "1" : "0");
        return m == null ? out : set(out, "room_message", set(message(m), "ppt_id", "" + m.optInt("ppt_id")));
    }

    static JSONObject rankOut(int uid, List<Integer> rank, Map<Integer, Long> invited) {
        JSONObject u = find("users", uid);
        return obj("id", uid, "title", rank.contains(uid) ? "第" + (rank.indexOf(uid) + 1) + "名" : "未上榜", "nickname", u.optString("nickname"),
                "desc", "邀请了" + invited.getOrDefault(uid, 0L) + "人", "headimgurl", u.optString("avatar"));
    }

    // ---------------------------------------------------------------- seed, files

    static void load(String text) {
        try {
            db = new JSONObject(text.replace("$F/", filesUrl));
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad seed", e);
        }
        times(db);
        rows("messages").forEach(m -> {
            if (m.optString("message_type").equals("redpack"))
                t("redpacks").put(obj("id", m.optInt("id"), "lecture_id", m.optInt("lecture_id"), "sender_id", m.optInt("sender_id"), "description", m.optString("content"),
                        "total_fee", m.optInt("fee"), "total_count", m.optInt("count"), "time", m.optString("time"), "grabs", list(m, "grabs")));
            if (m.optString("message_type").matches("audio|music"))
                files.put(m.optString("content").replaceAll(".*\"audio_url\":\"([^\"]*)\".*", "$1").replace(filesUrl, ""), mp3(m.optInt("length")));
        });
    }

    /** "ago" (minutes before now) becomes "time", "start" (minutes from now) becomes "start_time". */
    static void times(Object o) {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            if (j.has("ago"))
                set(j, "time", fmt(LocalDateTime.now().minusSeconds((long) (j.optDouble("ago") * 60))));
            if (j.has("start"))
                set(j, "start_time", fmt(LocalDateTime.now().plusMinutes(j.optInt("start"))));
            j.keys().forEachRemaining(k -> times(j.opt(k)));
        } else if (o instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) o).length(); i++)
                times(((JSONArray) o).opt(i));
        }
    }

    /** Media that the seed names: a solid-colour picture, or an archive standing for the app's update. */
    static byte[] generate(String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Pictures do not depend on any stored content. The colour comes from the name's
            // hashCode, so the same name always gives the same colour across runs.
            if (name.matches(".*\\.(png|jpg)")) {
                BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = img.getGraphics();
                g.setColor(new Color(name.hashCode() & 0xffffff));
                g.fillRect(0, 0, 120, 120);
                ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", out);
            } else if (name.endsWith(".apk")) {
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                    byte[] b = new byte[64 * 1024];
                    new Random(1).nextBytes(b);
                    zip.write(b);
                }
            } else {
                return null;
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono) lasting the given seconds. */
    static byte[] mp3(int seconds) {
        // Every frame is 417 bytes with the padding bit clear. An encoded 128 kbit/s 44.1 kHz
        // stream pads some frames to 418, so the data rate here runs slightly under 128 kbit/s,
        // while the length a decoder reckons from the frame count still comes out right. For
        // example, 10 seconds gives ceil(441000 / 1152) = 383 frames, that is 159711 bytes, about
        // 10.005 s of silence.
        int frames = (int) Math.ceil(seconds * 44100 / 1152.0);
        byte[] b = new byte[frames * 417];
        for (int i = 0; i < b.length; i += 417) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = (byte) 0x90;
            b[i + 3] = (byte) 0xC0;
        }
        return b;
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject ok(Object data) {
        return obj("code", 0, "msg", "成功", "data", data == null ? new JSONObject() : data);
    }

    static JSONObject set(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2)
                o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject obj(Object... kv) {
        return set(new JSONObject(), kv);
    }

    static JSONArray ja(Stream<?> s) {
        JSONArray a = new JSONArray();
        s.forEach(a::put);
        return a;
    }

    static JSONArray t(String table) {
        if (!db.has(table))
            set(db, table, new JSONArray());
        return db.optJSONArray(table);
    }

    static JSONArray list(JSONObject o, String key) {
        if (o.optJSONArray(key) == null)
            set(o, key, new JSONArray());
        return o.optJSONArray(key);
    }

    static Stream<JSONObject> rows(JSONArray a) {
        return IntStream.range(0, a.length()).mapToObj(a::optJSONObject);
    }

    static Stream<JSONObject> rows(String table) {
        return rows(t(table));
    }

    static Stream<Integer> ints(JSONArray a) {
        return IntStream.range(0, a.length()).mapToObj(a::optInt);
    }

    static JSONObject find(String table, int id) {
        return rows(table).filter(x -> x.optInt("id") == id).findFirst().orElse(null);
    }

    static JSONObject need(JSONObject o) {
        if (o == null)
            throw new Fail(404, "内容不存在");
        return o;
    }

    static boolean has(JSONArray a, int v) {
        return ints(a).anyMatch(x -> x == v);
    }

    static void mark(JSONArray a, int v, boolean on) {
        if (on && !has(a, v))
            a.put(v);
        for (int i = a.length() - 1; !on && i >= 0; i--)
            if (a.optInt(i) == v)
                a.remove(i);
    }

    static void drop(JSONArray a, Predicate<JSONObject> f) {
        for (int i = a.length() - 1; i >= 0; i--)
            if (f.test(a.optJSONObject(i)))
                a.remove(i);
    }

    /** offset/limit paging: the page under dataKey and next_offset (-1 at the end). */
    static JSONObject page(List<JSONObject> all, int offset, int limit, java.util.function.Function<JSONObject, JSONObject> shape, String dataKey) {
        int from = Math.max(0, offset), to = Math.min(all.size(), from + Math.max(1, limit));
        return set(ok(null), dataKey, ja(all.subList(Math.min(from, to), to).stream().map(shape)), "next_offset", to < all.size() ? to : -1);
    }

    /** p paging (1-based, 10 a page). */
    static <T> Stream<T> pageP(Stream<T> s, Map<String, String> p) {
        return s.skip((Math.max(1, num(p, "p")) - 1L) * 10).limit(10);
    }

    /** The URL of an uploaded file part. */
    static String file(Map<String, String> p, String key) {
        if (!String.valueOf(p.get(key)).startsWith(filesUrl))
            throw new Fail(1, "没有收到文件");
        return p.get(key);
    }

    static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(String.valueOf(p.get(key)).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Map<String, String> p, String key) {
        return p.get(key) == null || p.get(key).equals("null") ? "" : p.get(key);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    static String yuan(int fen) {
        return String.format("%.2f", fen / 100.0);
    }

    static String now() {
        return fmt(LocalDateTime.now());
    }

    static String fmt(LocalDateTime t) {
        return t.format(TIME);
    }
}
