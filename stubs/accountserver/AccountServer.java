// Stand-in for the game's account server (the Mars service, its WebApi and the DSS voice/image servers), which
// can't be had here. A small HTTP server on 127.0.0.1 that speaks the client's protocol (shared/gaps/net-login.md
// §1-2) with the project's own PayloadCipher/XxteaCipher/UrlBase64 and the client's keys; accounts live in memory
// and every answer is computed from the request. Tests start/stop it and read or set its state with the public
// methods. It sends no mail and no SMS: the codes and passwords it would send are kept and readable.
package accountserver;

import com.pribevan.mars.core.common.utils.PayloadCipher;
import com.pribevan.mars.core.common.utils.UrlBase64;
import com.pribevan.mars.core.common.utils.XxteaCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {
    public static final int DEFAULT_PORT = 18731;
    // the client's keys (NetworkDefine: request key encrypts p, reply key the replies, proto key e)
    private static final String REQUEST_KEY = "P6XbZbLUD_I", REPLY_KEY = "uMtz4bNirqo", PROTO_KEY = "o3J1zdHRpZhU1AvX";
    // the secrets the client signs WebApi requests with (operator MarsSDK / MarsClient)
    private static final String SDK_SECRET = "YOUR_WEB_API_SECRET", CLIENT_SECRET = "YOUR_HMAC_SECRET";
    private static final int CODE_SECONDS = 300, RESEND_SECONDS = 60, PASS_SECONDS = 600, DAILY_MESSAGES = 20;
    private static final Map<Integer, String> BIND_KEYS = new HashMap<>();
    static {
        BIND_KEYS.put(1, "_FB_");
        BIND_KEYS.put(3, "_GO_");
        BIND_KEYS.put(16, "_UJ_FB_");
        BIND_KEYS.put(19, "_UJ_MM_");
        BIND_KEYS.put(21, "_GC_");
    }

    /** An account (public so tests can read and set it). */
    public static class Player {
        public String playerId, accountId, password = "", deviceId = "", nickname = "";
        public int pwdVersion = 1;
        public String session, passKey, accessToken, dssKey;
        public final JSONObject binds = new JSONObject();    // bind key ("_FB_", ...) -> uid: the client's bind list
        public final JSONObject profiles = new JSONObject(); // bind key -> {uid, displayName, photoURL}
        public String phone = "", pendingPhone = "";         // bound telephone number, number waiting for its code
        public int codesSent, phoneBinds;
        public long resendUntil, passUntil;
    }

    private static class Mail { String password, gameAccount; }
    private static class Order { String orderId, playerId, productId, serverId, characterId; boolean verified; }
    private static class Host { int version; String information = "{}"; JSONArray recent = new JSONArray(); }

    private HttpServer server;
    private int port = DEFAULT_PORT;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, String> guests = new HashMap<>(), bound = new HashMap<>(), phones = new HashMap<>(),
            sessions = new HashMap<>(), tokens = new HashMap<>(), dssKeys = new HashMap<>(), robots = new HashMap<>(),
            phoneCodes = new HashMap<>();
    private final Map<String, Long> phoneCodeUntil = new HashMap<>();
    private final Map<String, Integer> phoneMessages = new HashMap<>();
    private final Map<String, Mail> mails = new HashMap<>();
    private final Map<Integer, String> products = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Host> hosts = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> received = new ArrayList<>();
    private final Map<Integer, Object[]> nextChanges = new HashMap<>();
    private long nextPlayerId = 1000000001L;
    private int serial = 1;
    private long userRuleTime = Math.max(1, now()), privacyTime = userRuleTime;
    private String googleRsaKey;

    /** Reply 12 (cmd 11); tests may change them. String values starting with "/" are pages of this server. */
    public final JSONObject setting = o("TermsOfServices", 1, "PrivacyPolicy", 1, "AgreementCountDown", 5,
            "FanPageURL", "/page/fanpage", "NewsURL", "/page/news", "FaqURL", "/page/faq");
    public final JSONObject menu = o("0", "News", "1", "FAQ", "2", "FanPage", "3", "ChangeAccount", "4", "Report",
            "5", "AccountManagement", "6", "BindPlatform");
    public final JSONObject platform = o("0", "UJOneClick", "1", "Facebook", "2", "GooglePlay", "3", "Telephone");
    public final JSONObject management = o("1", "ChangePassword", "2", "TelephoneVerify");
    public final JSONObject fanpages = o("Facebook", "/page/fanpage_facebook");

    // ------------------------------------------------------------------------------------------ test API

    public void start() throws IOException { start(DEFAULT_PORT); }

    /** Listens on 127.0.0.1:port (0 = any free port; see port()). */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public void stop() { // not under the lock: HttpServer.stop waits for the handler thread, which takes it
        HttpServer s;
        synchronized (this) {
            s = server;
            server = null;
        }
        if (s != null) s.stop(0);
    }

    public int port() { return port; }

    public String baseUrl() { return "http://127.0.0.1:" + port; }

    public synchronized Player player(String playerId) { return players.get(playerId); }

    /** The guest account one-click login made for a device. */
    public synchronized Player playerOfDevice(String deviceId) { return players.get(guests.get(deviceId)); }

    public synchronized Player playerOfSession(String session) { return players.get(sessions.get(session)); }

    /** A new account with a password (for playerId + password logins). */
    public synchronized Player createPlayer(String password) {
        Player p = newPlayer();
        p.password = password;
        return p;
    }

    /** Registers a mail account like cmd 80; returns its game account. */
    public synchronized String createMailAccount(String mail, String password) {
        Mail m = new Mail();
        m.password = password;
        m.gameAccount = "uj" + (100000000 + serial++);
        mails.put(mail.toLowerCase(), m);
        return m.gameAccount;
    }

    /** The password of a mail account (after cmd 83 the new one the server would have mailed). */
    public synchronized String mailPassword(String mail) {
        Mail m = mails.get(mail.toLowerCase());
        return m == null ? null : m.password;
    }

    /** The last code issued for a telephone number (the SMS that is not sent). */
    public synchronized String phoneCode(String telephoneNumber) { return phoneCodes.get(telephoneNumber); }

    /** The update times (seconds) reply 108 reports for the user rule and the privacy policy. */
    public synchronized void setUserRuleTimes(long time, long ptime) {
        userRuleTime = time;
        privacyTime = ptime;
    }

    /** The Google Play public key (Base64 X.509) the app must present (cmd 67 action 6) and purchases are signed with. */
    public synchronized void setGoogleRsaKey(String key) { googleRsaKey = key; }

    /** Catalogue for cmd 67 action 1: the client's itemId -> the store's product id. */
    public synchronized void addProduct(int itemId, String productId) { products.put(itemId, productId); }

    /** The orders of a player: [{ujOrderId, productId, serverID, characterID, verified}]. */
    public synchronized JSONArray orders(String playerId) {
        JSONArray list = new JSONArray();
        for (Order r : orders)
            if (r.playerId.equals(playerId))
                list.put(o("ujOrderId", r.orderId, "productId", r.productId, "serverID", r.serverId,
                        "characterID", r.characterId, "verified", r.verified));
        return list;
    }

    /** {version, information, recentImage} of a real-time-voice host, or null. */
    public synchronized JSONObject host(String hostId) {
        Host h = hosts.get(hostId);
        return h == null ? null : o("version", h.version, "information", h.information, "recentImage", h.recent.toString());
    }

    /** An uploaded file by its download key (message images: "a/b/Lc" and "a/b/Sc"). */
    public synchronized byte[] file(String key) { return files.get(key); }

    /** Stores a file, served back at /voice/download/<key> (e.g. a picture a notification links to). */
    public synchronized void putFile(String key, byte[] data) { files.put(key, data); }

    /** Everything received, oldest first: {path, cmd, request[, signed]} (request = the decrypted JSON, the signed
     *  WebApi JSON (signed: true), or an upload's {fileName, DSSSession, size, downloadKey}). */
    public synchronized List<JSONObject> received() { return new ArrayList<>(received); }

    public synchronized void clearReceived() { received.clear(); }

    /** The next reply to an envelope request with this JSON cmd gets field ("key", or "data.key" inside its "data")
     *  set to value, or left out when value is null: a reply such as a server may send. */
    public synchronized void changeNextReply(int cmd, String field, Object value) {
        nextChanges.put(cmd, new Object[]{field, value});
    }

    /** The last envelope request with this JSON cmd, or null. */
    public synchronized JSONObject lastRequest(int cmd) {
        for (int i = received.size() - 1; i >= 0; i--)
            if (received.get(i).optInt("cmd", -1) == cmd && !received.get(i).optBoolean("signed"))
                return received.get(i).optJSONObject("request");
        return null;
    }

    /** The last signed WebApi request with this method (e.g. "getNickname"), or null. */
    public synchronized JSONObject lastWebApi(String method) {
        for (int i = received.size() - 1; i >= 0; i--) {
            JSONObject q = received.get(i).optJSONObject("request");
            if (received.get(i).optBoolean("signed") && method.equals(q.optString("method")))
                return q;
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] out = null;
            String type = "text/plain; charset=utf-8";
            synchronized (this) {
                if (path.equals("/service")) {
                    out = envelope(path, body).getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/webapi")) {
                    String text = new String(body, StandardCharsets.UTF_8);
                    out = (form(text).containsKey("p") ? envelope(path, body) : webApi(text, ex.getRequestURI().getRawQuery()))
                            .getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/voice/upload") || path.equals("/image/personal") || path.equals("/image/message")) {
                    out = upload(path, body).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/voice/download/")) {
                    out = files.get(path.substring("/voice/download/".length()));
                    type = "application/octet-stream";
                    String name = path.substring(path.lastIndexOf('/') + 1); // the name it was uploaded under
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name.substring(name.indexOf('_') + 1) + "\"");
                } else if (path.startsWith("/page/")) {
                    String name = path.substring("/page/".length()).replace("<", "&lt;"), query = ex.getRequestURI().getQuery();
                    out = ("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1>"
                            + (query == null ? "" : "<p>" + query.replace("<", "&lt;") + "</p>") + "</body></html>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                }
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, out.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(out); }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    // §1.2: p = PayloadCipher(request key), e = XXTEA(proto key) of "k,666-k,3"; the reply is PayloadCipher(reply key)
    private String envelope(String path, byte[] body) {
        Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
        JSONObject q = null;
        try {
            String json = PayloadCipher.decrypt(form.getOrDefault("p", ""), REQUEST_KEY);
            if (!json.isEmpty() && protoOk(form.get("e"))) q = new JSONObject(json);
        } catch (RuntimeException | JSONException e) {
            q = null;
        }
        List<JSONObject> replies;
        if (q == null) {
            replies = List.of(o("reply", 56, "0", "2"));
        } else {
            received.add(o("path", path, "cmd", q.optInt("cmd", -1), "request", q));
            replies = service(q);
            Object[] change = nextChanges.remove(q.optInt("cmd", -1));
            if (change != null) {
                String field = (String) change[0];
                int dot = field.indexOf('.');
                JSONObject r = replies.get(replies.size() - 1);
                if (dot > 0) r = r.optJSONObject(field.substring(0, dot));
                if (change[1] == null) r.remove(field.substring(dot + 1));
                else put(r, field.substring(dot + 1), change[1]);
            }
        }
        JSONObject svrcb = new JSONObject();
        for (int i = 0; i < replies.size(); i++) put(svrcb, String.valueOf(i), replies.get(i));
        return PayloadCipher.encrypt(o("SVRCB", svrcb).toString(), REPLY_KEY);
    }

    private static boolean protoOk(String e) {
        String[] v = XxteaCipher.decryptString(e == null ? "" : e, PROTO_KEY).split(",");
        try {
            return v.length == 3 && Integer.parseInt(v[0]) + Integer.parseInt(v[1]) == 666 && v[2].equals("3");
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private List<JSONObject> service(JSONObject q) {
        int cmd = q.optInt("cmd", -1);
        switch (cmd) {
            case 11: return List.of(settings());
            case 107: return List.of(userRule(q));
            case 40: case 69: return List.of(oneClick(q, cmd == 69));
            case 41: case 72: return List.of(snsLogin(q));
            case 43: return List.of(accountInfo(q));
            case 44: return hashedLogin(q);
            case 80: case 82: case 83: return List.of(mail(q));
            case 109: return List.of(phoneLogin(q));
        }
        Player p = players.get(sessions.get(q.optString("session")));
        JSONArray keys = q.optJSONArray("keys");
        if (p == null || keys == null || !p.passKey.equals(keys.optString(0)))
            return List.of(o("reply", 56, "0", "17"));
        switch (cmd) {
            case 30: return List.of(o("reply", 31, "status", 0));
            case 36: return List.of(bind(p, q.optString("data")));
            case 38: return List.of(unbind(p, q.optString("data")));
            case 70: return List.of(password(p, q));
            case 84: return List.of(mail(q));
            case 88: case 90: case 92: return List.of(phoneBind(p, q));
            case 94: return List.of(o("reply", 95, "status", 0, "sessionKey", p.dssKey));
            case 101: return List.of(q.optString("nickname").trim().isEmpty() ? o("reply", 102, "status", 1)
                    : o("reply", 102, "status", 0, "nickname", p.nickname = q.optString("nickname")));
            case 67: return List.of(billing(p, q));
            case 86: return List.of(webBilling(p, q));
            case 103: return List.of(hostInfo(q));
            default: { // a game protocol (MarsAgent 999): answered with its own reply id, never 12/51/56/74/89
                int reply = cmd + 1;
                if (reply == 12 || reply == 51 || reply == 56 || reply == 74 || reply == 89) reply = cmd * 10 + 1;
                JSONArray data = new JSONArray();
                for (String s : q.optString("data").split(",")) if (!s.isEmpty()) data.put(s);
                return List.of(o("reply", reply, "status", 0, "cmd", cmd, "playerId", p.playerId, "data", data));
            }
        }
    }

    private JSONObject settings() {
        JSONObject s = new JSONObject();
        for (Iterator<String> it = setting.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = setting.opt(k);
            put(s, k, v instanceof String && ((String) v).startsWith("/") ? baseUrl() + v : v);
        }
        JSONObject f = new JSONObject();
        for (Iterator<String> it = fanpages.keys(); it.hasNext(); ) {
            String k = it.next(), v = fanpages.optString(k);
            put(f, k, v.startsWith("/") ? baseUrl() + v : v);
        }
        return o("reply", 12, "status", 0, "setting", s, "menu", menu, "platform", platform, "management", management,
                "fanpages", f);
    }

    private JSONObject userRule(JSONObject q) {
        int lang = q.optInt("lang", 10);
        String suffix = lang == 22 ? "jp" : lang == 23 ? "ko" : lang == 6 || lang == 40 || lang == 41 ? "tw" : "en";
        return o("reply", 108, "status", 0, "uURL", baseUrl() + "/page/userrule_" + suffix,
                "pURL", baseUrl() + "/page/privacy_" + suffix, "time", userRuleTime, "ptime", privacyTime);
    }

    // 40: guest account of the device (made on first call); 69: the same with a password
    private JSONObject oneClick(JSONObject q, boolean withPassword) {
        String device = q.optString("session");
        if (device.isEmpty()) return o("reply", 42, "status", 41004, "platformErrorCode", 4);
        Player p = players.get(guests.get(device));
        boolean isNew = p == null;
        if (isNew) {
            p = newPlayer();
            p.deviceId = device;
            guests.put(device, p.playerId);
        }
        JSONObject r = o("reply", 42, "status", 0, "platformId", 9, "0", p.accountId, "1", p.playerId, "2", isNew ? "1" : "0");
        if (withPassword) {
            if (p.password.isEmpty()) p.password = randomPassword();
            put(r, "3", p.password);
            put(r, "4", String.valueOf(p.pwdVersion));
        }
        return r;
    }

    // 41/72: session = "deviceId,platform,1,NOREGID,<data>"; platform 0: playerId (the device it last logged in
    // from); 13: playerId,password; 19: gameaccount,mail; SNS: token,uid,name,photo (Google: uid,name,photo)
    private JSONObject snsLogin(JSONObject q) {
        String[] s = q.optString("session").split(",", -1);
        int platform;
        try {
            platform = Integer.parseInt(s[1]);
        } catch (RuntimeException e) {
            return o("reply", 42, "status", 41004, "platformErrorCode", 4);
        }
        if (s.length < 5 || s[0].isEmpty()) return o("reply", 42, "status", 41004, "platformErrorCode", 4);
        String[] d = Arrays.copyOfRange(s, 4, s.length);
        Player p;
        boolean isNew = false;
        if (platform == 0 || platform == 13) {
            if (!d[0].matches("\\d{6,16}")) return o("reply", 42, "status", 41001);
            p = players.get(d[0]);
            if (p == null || (platform == 0 && !p.deviceId.equals(s[0])))
                return o("reply", 42, "status", 41004, "platformErrorCode", 1);
            if (platform == 13 && (p.password.isEmpty() || d.length < 2 || !p.password.equals(d[1])))
                return o("reply", 42, "status", 41004, "platformErrorCode", 2);
        } else {
            String uid = uid(platform, d);
            if (uid.isEmpty() || (platform != 3 && platform != 19 && d[0].isEmpty()))
                return o("reply", 42, "status", 41004, "platformErrorCode", 5);
            if (platform == 19 && !mailMatches(d)) return o("reply", 42, "status", 41004, "platformErrorCode", 1);
            p = players.get(bound.get(bindKey(platform) + uid));
            if (p == null) {
                p = newPlayer();
                isNew = true;
                addBind(p, platform, uid, d);
            }
        }
        return o("reply", 42, "status", 0, "platformId", platform, "0", p.accountId, "1", p.playerId,
                "2", isNew ? "1" : "0", "3", "", "5", String.valueOf(p.pwdVersion));
    }

    private JSONObject accountInfo(JSONObject q) {
        Player p = players.get(q.optString("session"));
        if (p == null) return o("reply", 56, "0", "23");
        return o("reply", 45, "status", 0, "0", p.accountId, "1", p.playerId, "2", "0", "3", p.deviceId);
    }

    // 44: session = deviceId, "0" accountId, "1" playerId, pwd_version -> new session, passKey, token, DSS key
    private List<JSONObject> hashedLogin(JSONObject q) {
        Player p = players.get(q.optString("1"));
        if (p == null) return List.of(o("reply", 56, "0", "23"));
        if (!p.accountId.equals(q.optString("0"))) return List.of(o("reply", 56, "0", "22"));
        if (q.optString("pwd_version").matches("\\d{1,9}") ? Integer.parseInt(q.optString("pwd_version")) < p.pwdVersion : p.pwdVersion > 1)
            return List.of(o("reply", 56, "0", "32")); // the password was changed since this client's login
        sessions.remove(p.session);
        tokens.remove(p.accessToken);
        dssKeys.remove(p.dssKey);
        p.session = token();
        p.passKey = token();
        p.accessToken = token();
        p.dssKey = token();
        sessions.put(p.session, p.playerId);
        tokens.put(p.accessToken, p.playerId);
        dssKeys.put(p.dssKey, p.playerId);
        p.deviceId = q.optString("session");
        List<JSONObject> replies = new ArrayList<>();
        JSONObject sns = new JSONObject();
        for (String key : new String[]{"_FB_", "_GO_"})
            if (p.profiles.has(key)) put(sns, key, p.profiles.optJSONObject(key));
        if (sns.length() > 0) replies.add(o("reply", 74, "bindSnsData", sns));
        replies.add(o("reply", 47, "status", 0, "0", p.accessToken, "1", p.session, "2", p.passKey,
                "3", p.binds.toString(), "5", p.dssKey));
        return replies;
    }

    // 36: data = "deviceId,platform,bindMode,<token data as in 72>"
    private JSONObject bind(Player p, String data) {
        String[] s = data.split(",", -1);
        if (s.length < 4) return o("reply", 37, "status", 36001);
        int platform;
        try {
            platform = Integer.parseInt(s[1]);
        } catch (NumberFormatException e) {
            return o("reply", 37, "status", 36002);
        }
        String[] d = Arrays.copyOfRange(s, 3, s.length);
        String uid = uid(platform, d), key = bindKey(platform);
        if (uid.isEmpty() || (platform == 19 && !mailMatches(d))) return o("reply", 37, "status", 36004);
        if (p.binds.has(key)) return o("reply", 37, "status", 36003);
        String owner = bound.get(key + uid);
        if (owner != null && !owner.equals(p.playerId)) return o("reply", 37, "status", 36007);
        addBind(p, platform, uid, d);
        return o("reply", 37, "status", 0, "0", p.accountId, "1", p.playerId, "2", platform, "3", 0, "5", p.binds.toString());
    }

    // 38: data = "platform,<token data>"
    private JSONObject unbind(Player p, String data) {
        String[] s = data.split(",", -1);
        int platform;
        try {
            platform = Integer.parseInt(s[0]);
        } catch (NumberFormatException e) {
            return o("reply", 39, "status", 36001);
        }
        String key = bindKey(platform), uid = uid(platform, Arrays.copyOfRange(s, 1, s.length));
        if (!p.binds.has(key)) return o("reply", 39, "status", 36010);
        if (!uid.isEmpty() && !uid.equals(p.binds.optString(key))) return o("reply", 39, "status", 36009);
        bound.remove(key + p.binds.optString(key));
        p.binds.remove(key);
        p.profiles.remove(key);
        return o("reply", 39, "status", 0, "0", p.accountId, "1", p.playerId, "2", platform, "3", 0, "5", p.binds.toString());
    }

    private JSONObject password(Player p, JSONObject q) {
        String pwd = q.optString("password");
        if (pwd.isEmpty()) return o("reply", 71, "status", 71003);
        if (!pwd.equals(q.optString("confirmPassword"))) return o("reply", 71, "status", 71002);
        if (!pwd.matches("[A-Za-z0-9]{6,20}")) return o("reply", 71, "status", 71001);
        p.password = pwd;
        p.pwdVersion++;
        return o("reply", 71, "status", 0, "password", pwd, "pwd_version", String.valueOf(p.pwdVersion));
    }

    // 80 register, 82 login, 83 forgot (a new password, readable by mailPassword), 84 change password; code "1" = done
    private JSONObject mail(JSONObject q) {
        int cmd = q.optInt("cmd");
        int reply = cmd * 10 + 1;
        String address = q.optString("mobilemailaccount").toLowerCase(), pwd = q.optString("mobilemailpassword");
        Mail m = mails.get(address);
        if (cmd == 80) {
            if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return o("reply", reply, "status", 0, "code", "-7");
            if (!pwd.matches("[A-Za-z0-9]{6,20}")) return o("reply", reply, "status", 0, "code", "-12");
            if (m != null) return o("reply", reply, "status", 0, "code", "-13");
            createMailAccount(address, pwd);
            return o("reply", reply, "status", 0, "code", "1");
        }
        if (m == null) return o("reply", reply, "status", 0, "code", "-8");
        if (cmd == 83) {
            m.password = randomPassword();
            return o("reply", reply, "status", 0, "code", "1");
        }
        if (!m.password.equals(pwd)) return o("reply", reply, "status", 0, "code", "-9");
        if (cmd == 82) return o("reply", reply, "status", 0, "code", "1", "gameaccount", m.gameAccount);
        String newPwd = q.optString("newmobilemailpassword");
        if (!newPwd.matches("[A-Za-z0-9]{6,20}")) return o("reply", reply, "status", 0, "code", "-12");
        m.password = newPwd;
        return o("reply", reply, "status", 0, "code", "1");
    }

    // 88 status; 90 action 1 send a code to a new number, 2 verify it (bind); 92 action 1 send a code to the
    // bound number, 2 verify it (pass). Status of 90/92 action 1: 0 sent, 1 failed, 2 number bound to another player
    private JSONObject phoneBind(Player p, JSONObject q) {
        int cmd = q.optInt("cmd"), action = q.optInt("action");
        long now = now();
        if (cmd == 88) {
            String number = p.pendingPhone.isEmpty() ? p.phone : p.pendingPhone;
            return o("reply", 89, "status", 0, "bind", p.phone.isEmpty() ? 0 : 1, "bindFailCount", p.codesSent,
                    "bindFailTime", Math.max(0, p.resendUntil - now), "bindFailHistory", p.phoneBinds,
                    "verifyCodeExpiryTime", Math.max(0, phoneCodeUntil.getOrDefault(number, 0L) - now),
                    "passTime", Math.max(0, p.passUntil - now));
        }
        int reply = cmd + 1;
        if (action == 1) {
            String number = cmd == 90 ? q.optString("telephoneNumber") : p.phone;
            if (number.isEmpty() || now < p.resendUntil || (cmd == 90 && !p.phone.isEmpty()))
                return o("reply", reply, "status", 1);
            if (cmd == 90 && phones.containsKey(number) && !phones.get(number).equals(p.playerId))
                return o("reply", reply, "status", 2);
            if (cmd == 90) p.pendingPhone = number;
            issueCode(number);
            p.codesSent++;
            p.resendUntil = now + RESEND_SECONDS;
            return o("reply", reply, "status", 0, "verifyCodeExpiryTime", CODE_SECONDS);
        }
        String number = cmd == 90 ? p.pendingPhone : p.phone;
        if (number.isEmpty() || !codeOk(number, q.optString("verifyCode"))) return o("reply", reply, "status", 1);
        if (cmd == 90) {
            p.phone = number;
            p.pendingPhone = "";
            p.phoneBinds++;
            phones.put(number, p.playerId);
        }
        p.passUntil = now + PASS_SECONDS;
        return o("reply", reply, "status", 0, "passTime", PASS_SECONDS);
    }

    // 109 (session = deviceId): action 1 robot check token; 2 send a code (token checked); 3 log in with the code
    private JSONObject phoneLogin(JSONObject q) {
        String device = q.optString("session"), number = q.optString("telephoneNumber");
        int action = q.optInt("action");
        if (action == 1) {
            robots.put(device, token().substring(0, 8));
            return o("reply", 110, "status", 0, "verifyCode", robots.get(device));
        }
        if (action == 2) {
            if (number.isEmpty() || !q.optString("verifyCode").equals(robots.get(device))) return o("reply", 110, "status", 1);
            int count = phoneMessages.getOrDefault(number, 0);
            if (count >= DAILY_MESSAGES) return o("reply", 110, "status", 4);
            phoneMessages.put(number, ++count);
            issueCode(number);
            return o("reply", 110, "status", 0, "expiry", CODE_SECONDS, "messageCount", count);
        }
        if (action != 3 || number.isEmpty() || !codeOk(number, q.optString("verifyCode"))) return o("reply", 110, "status", 1);
        Player p = players.get(phones.get(number));
        boolean isNew = p == null;
        if (isNew) {
            p = newPlayer();
            p.password = randomPassword();
            p.phone = number;
            phones.put(number, p.playerId);
        }
        p.deviceId = device;
        return o("reply", 110, "status", 0, "data", o("0", p.accountId, "1", p.playerId, "2", isNew ? "1" : "0",
                "3", isNew ? p.password : "", "4", String.valueOf(p.pwdVersion)));
    }

    // 67: action 1 create an order, 2 verify a Google purchase, 5 count paid orders, 6 key check + unfinished SKUs
    private JSONObject billing(Player p, JSONObject q) {
        int action = q.optInt("action");
        if (action == 1) {
            String productId = products.get(q.optInt("itemId", -1));
            if (productId == null) return o("reply", 68, "status", 67005);
            Order r = new Order();
            r.orderId = "UJ" + now() + (1000 + serial++);
            r.playerId = p.playerId;
            r.productId = productId;
            r.serverId = q.optString("serverID");
            r.characterId = q.optString("characterID");
            orders.add(r);
            return o("reply", 68, "status", 0, "ujOrderId", r.orderId, "productId", productId,
                    "spToken", sha256(r.orderId + ":" + p.playerId).substring(0, 32));
        }
        if (action == 2) {
            JSONObject purchase;
            try {
                purchase = new JSONObject(q.optString("originalJson"));
            } catch (JSONException e) {
                return o("reply", 68, "status", 67013);
            }
            Order match = null;
            for (Order r : orders)
                if (match == null && !r.verified && r.playerId.equals(p.playerId) && r.productId.equals(purchase.optString("productId")))
                    match = r;
            if (match == null || !signatureOk(q.optString("originalJson"), q.optString("signature")))
                return o("reply", 68, "status", 67013);
            match.verified = true;
            return o("reply", 68, "status", 0, "orderListCount", paidOrders(p, null, null),
                    "partyTrack", o("productId", match.productId));
        }
        if (action == 5)
            return o("reply", 68, "status", 0, "orderListCount", paidOrders(p, q.optString("serverID"), q.optString("characterID")));
        if (action == 6) {
            if (googleRsaKey == null || !googleRsaKey.equals(q.optString("googleRSAKey"))) return o("reply", 68, "status", 67022);
            JSONObject list = new JSONObject();
            for (Order r : orders)
                if (!r.verified && r.playerId.equals(p.playerId)) put(list, String.valueOf(list.length()), r.productId);
            return o("reply", 68, "status", 0, "list", list);
        }
        return o("reply", 68, "status", 67001);
    }

    private JSONObject webBilling(Player p, JSONObject q) {
        if (!p.playerId.equals(q.optString("playerid")))
            return o("reply", 87, "status", 86001, "errmsg", "playerid does not match the session");
        return o("reply", 87, "status", 0, "gameid", q.optString("gameid"), "playerid", p.playerId,
                "url", baseUrl() + "/page/webbilling?token=" + token() + "&setid=" + q.optString("setid")
                        + "&characterID=" + q.optString("characterID"));
    }

    // 103: action 1 query (version 0 = new host), 2 commit information, 3 delete a recent image
    private JSONObject hostInfo(JSONObject q) {
        String id = q.optString("hostID");
        int action = q.optInt("action");
        Host h = hosts.get(id);
        if (h == null) hosts.put(id, h = new Host());
        if (action == 1) {
            JSONObject r = o("reply", 104, "status", 0, "version", h.version);
            if (h.version != 0 && h.version != q.optInt("version")) {
                put(r, "information", h.information);
                put(r, "recentImage", h.recent.toString());
            }
            return r;
        }
        if (action == 2) {
            h.information = q.optString("information");
            h.version++;
            return o("reply", 104, "status", 0, "version", h.version);
        }
        JSONArray left = new JSONArray();
        for (int i = 0; i < h.recent.length(); i++)
            if (!h.recent.optString(i).equals(q.optString("fileName"))) left.put(h.recent.optString(i));
        if (action != 3 || left.length() == h.recent.length()) return o("reply", 104, "status", 1);
        h.recent = left;
        h.version++;
        return o("reply", 104, "status", 0, "version", h.version);
    }

    // §1.3: signedRequest = <Base64URL(hex HMAC-SHA256(body))>.<Base64URL(JSON)> in the body or the query
    private String webApi(String body, String query) {
        String signed = form(body).get("signedRequest");
        if (signed == null && query != null) signed = form(query).get("signedRequest");
        JSONObject q = null;
        int dot = signed == null ? -1 : signed.lastIndexOf('.');
        if (dot > 0) {
            try {
                String encoded = signed.substring(dot + 1);
                q = new JSONObject(new String(UrlBase64.fromBase64Url(encoded), StandardCharsets.UTF_8));
                String secret = "MarsClient".equals(q.optString("operator")) ? CLIENT_SECRET : SDK_SECRET;
                if (!signed.substring(0, dot).equals(UrlBase64.toBase64Url(hmac(encoded, secret).getBytes(StandardCharsets.UTF_8))))
                    q = null;
            } catch (RuntimeException | JSONException e) {
                q = null;
            }
        }
        if (q == null) return o("SVRCB", o("0", o("reply", 56, "0", "2"))).toString();
        received.add(o("path", "/webapi", "cmd", q.optInt("cmd", -1), "request", q, "signed", true));
        String cls = q.optString("class"), method = q.optString("method");
        Player p = players.get(q.optString("playerId"));
        if (p == null) p = accountOwner(q.optString("playerId"));
        JSONObject r;
        if (cls.endsWith("GameSession") && method.equals("login")) {
            Player t = players.get(tokens.get(q.optString("session")));
            r = t == null ? o("reply", 49, "code", "1")
                    : o("reply", 49, "code", "0", "playerid", t.playerId, "time", String.valueOf(now()), "os", 1);
        } else if (cls.endsWith("GameSession") && (method.equals("setNickname") || method.equals("getNickname") || method.equals("getIsBind"))) {
            if (p == null) {
                r = o("reply", 0, "code", "23");
            } else if (method.equals("getIsBind")) {
                StringBuilder ids = new StringBuilder();
                for (Iterator<String> it = p.binds.keys(); it.hasNext(); ) {
                    String key = it.next();
                    for (Map.Entry<Integer, String> e : BIND_KEYS.entrySet())
                        if (e.getValue().equals(key)) ids.append(ids.length() == 0 ? "" : ",").append(e.getKey());
                }
                r = o("reply", 0, "code", "0", "playerId", p.playerId, "isBind", p.binds.length() > 0 ? "1" : "0",
                        "platform", ids.toString());
            } else {
                if (method.equals("setNickname")) p.nickname = q.optString("nickname");
                r = o("reply", 0, "code", "0", "playerId", p.playerId, "nickname", p.nickname);
            }
        } else if (method.equals("SendTradeData")) {
            Player g = players.get(q.optString("gid"));
            r = g == null ? o("reply", 0, "code", "23") : o("reply", 0, "code", "0", "gid", g.playerId, "tid", q.optString("tid"));
        } else if (method.equals("CheckEventData")) {
            r = o("reply", 0, "code", players.containsKey(q.optString("uid")) ? "0" : "23", "uid", q.optString("uid"),
                    "eventid", q.optString("eventid"));
        } else {
            r = o("reply", 0, "code", "0", "class", cls, "method", method);
        }
        return o("SVRCB", o("0", r)).toString();
    }

    // multipart with the literal boundary "*****": parts upload_file, upload_file2 (message images), DSSSession
    private String upload(String path, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("--*****");
        while (at >= 0) {
            int next = text.indexOf("\r\n--*****", at + 7);
            int head = text.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next) break;
            String headers = text.substring(at, head);
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            if (name != null) {
                parts.put(name, Arrays.copyOfRange(body, head + 4, next));
                if (fileName != null) names.put(name, fileName);
            }
            at = next + 2;
        }
        String dss = parts.containsKey("DSSSession") ? new String(parts.get("DSSSession"), StandardCharsets.UTF_8).trim() : "";
        String fileName = names.getOrDefault("upload_file", "file");
        Player p = players.get(dssKeys.get(dss));
        int status = dss.isEmpty() ? 7 : p == null ? 3 : !parts.containsKey("upload_file") ? 6 : 0;
        String key = "";
        if (status == 0) {
            int n = serial++;
            if (path.equals("/image/message")) {
                key = p.playerId + "/" + n + "/" + fileName;
                files.put(p.playerId + "/" + n + "/L" + fileName, parts.get("upload_file"));
                if (parts.containsKey("upload_file2")) files.put(p.playerId + "/" + n + "/S" + fileName, parts.get("upload_file2"));
            } else {
                key = p.playerId + "/" + n + "_" + fileName;
                files.put(key, parts.get("upload_file"));
                Host h = fileName.startsWith("RecentImage_") ? hosts.get(fileName.substring("RecentImage_".length())) : null;
                if (path.equals("/image/personal") && h != null) {
                    h.recent.put(n + "_" + fileName);
                    h.version++;
                }
            }
        }
        received.add(o("path", path, "cmd", -1, "request", o("fileName", fileName, "DSSSession", dss,
                "size", parts.containsKey("upload_file") ? parts.get("upload_file").length : 0, "downloadKey", key)));
        JSONObject r = o("status", status);
        if (status == 0) put(r, "downloadKey", key);
        return o("SVRCB", o("0", r)).toString();
    }

    // ------------------------------------------------------------------------------------------ helpers

    private Player newPlayer() {
        Player p = new Player();
        p.playerId = String.valueOf(nextPlayerId++);
        p.accountId = sha256("account:" + p.playerId).substring(0, 32);
        players.put(p.playerId, p);
        return p;
    }

    private Player accountOwner(String accountId) {
        for (Player p : players.values()) if (p.accountId.equals(accountId)) return p;
        return null;
    }

    private static String bindKey(int platform) {
        return BIND_KEYS.containsKey(platform) ? BIND_KEYS.get(platform) : "_P" + platform + "_";
    }

    // the SNS user id in the token data: Google "uid,name,photo", mail "gameaccount,mail", others "token,uid,name,photo"
    private static String uid(int platform, String[] d) {
        if (d.length == 0) return "";
        if (platform == 3 || platform == 19 || d.length < 2 || d[1].isEmpty()) return d[0];
        return d[1];
    }

    private boolean mailMatches(String[] d) {
        Mail m = d.length < 2 ? null : mails.get(d[1].toLowerCase());
        return m != null && m.gameAccount.equals(d[0]);
    }

    private void addBind(Player p, int platform, String uid, String[] d) {
        String key = bindKey(platform);
        put(p.binds, key, uid);
        bound.put(key + uid, p.playerId);
        int name = platform == 3 ? 1 : 2;
        if (platform != 19)
            put(p.profiles, key, o("uid", uid, "displayName", d.length > name ? d[name] : "", "photoURL", d.length > name + 1 ? d[name + 1] : ""));
    }

    private void issueCode(String number) {
        phoneCodes.put(number, String.format("%06d", random.nextInt(1000000)));
        phoneCodeUntil.put(number, now() + CODE_SECONDS);
    }

    private boolean codeOk(String number, String code) {
        boolean ok = code.equals(phoneCodes.get(number)) && now() <= phoneCodeUntil.getOrDefault(number, 0L);
        if (ok) phoneCodeUntil.remove(number);
        return ok;
    }

    private int paidOrders(Player p, String serverId, String characterId) {
        int n = 0;
        for (Order r : orders)
            if (r.verified && r.playerId.equals(p.playerId) && (serverId == null || serverId.isEmpty() || serverId.equals(r.serverId))
                    && (characterId == null || characterId.isEmpty() || characterId.equals(r.characterId)))
                n++;
        return n;
    }

    // Google Play's scheme: SHA1withRSA over originalJson, Base64 signature, checked with the registered key
    private boolean signatureOk(String originalJson, String signature) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(googleRsaKey))));
            s.update(originalJson.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private String randomPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    private static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) i = headers.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), pair.startsWith("signedRequest=") ? pair.substring(eq + 1)
                    : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String hmac(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x));
        return b.toString();
    }

    private static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    private static void put(JSONObject j, String key, Object value) {
        try {
            j.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
