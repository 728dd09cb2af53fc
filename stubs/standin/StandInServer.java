// Stand-in for the app's servers: its backend (api/*), the OSS video bucket (oss/), the exam news site (news/)
// and WeChat's OAuth (wx/) and Pay (pay/) APIs, served on 127.0.0.1 from the files in stubs/standin/data.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StandInServer {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    public final Map<String, Map<String, String>> configs = new ConcurrentHashMap<>();
    public final Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<>();
    private final File dataDir;
    public final List<Map<String, String>> vipPrices;
    private final String payKey;
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
        configs.putAll(GSON.fromJson(readText("config.json"),
                new TypeToken<Map<String, Map<String, String>>>() { }.getType()));
        vipPrices = GSON.fromJson(readText("vip.json"), new TypeToken<List<Map<String, String>>>() { }.getType());
        payKey = GSON.fromJson(readText("pay.json"), Map.class).get("key").toString();
    }

    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("api/")) {
                send(ex, 200, "application/json;charset=utf-8", GSON.toJson(api(path.substring(4), parseForm(body))));
            } else if (path.equals("oss/") && query.containsKey("prefix")) {
                send(ex, 200, "application/xml;charset=utf-8", listBucket(query.get("prefix")));
            } else if (path.startsWith("oss/")) {
                // Range headers are ignored and the whole object comes with 200, and a missing key
                // gets a plain-text 404; OSS answers ranges with 206 and errors with XML such as
                // NoSuchKey.
                sendFile(ex, new File(dataDir, "bucket/" + path.substring(4)));
            } else if (path.startsWith("news/")) {
                File file = new File(dataDir, path);
                if (!file.isFile() && !file.getName().contains(".")) {
                    file = new File(dataDir, path + ".html");
                }
                sendFile(ex, file);
            } else if (path.startsWith("wx/")) {
                send(ex, 200, "application/json;charset=utf-8", GSON.toJson(wechat(path.substring(3), query)));
            } else if (path.equals("pay/pay/unifiedorder")) {
                send(ex, 200, "application/xml;charset=utf-8", unifiedOrder(body));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> api(String name, Map<String, String> p) {
        Map<String, Object> user = accounts.get(p.getOrDefault("username", ""));
        switch (name) {
            case "queryConfigByKey": {
                Map<String, String> config = configs.get(p.getOrDefault("key", ""));
                return config == null ? result(0, "无配置", null) : result(200, "成功", config);
            }
            case "doRegister": {
                if (user != null) {
                    return result(1, "账号已存在", null);
                }
                user = new LinkedHashMap<>();
                user.put("username", p.get("username"));
                user.put("password", p.get("pwd"));
                user.put("loginType", p.getOrDefault("loginType", "1"));
                user.put("nickName", p.getOrDefault("nickName", p.get("username")));
                user.put("isVip", 0);
                user.put("vipType", "");
                user.put("vipDay", "");
                user.put("orderNo", "");
                accounts.put(p.get("username"), user);
                return result(200, "注册成功", user);
            }
            case "dologin":
                return passwordMatches(user, p.get("pwd")) ? result(200, "登录成功", user) : result(0, "账号或密码错误", null);
            case "delAccount":
                if (!passwordMatches(user, p.get("password"))) {
                    return result(0, "注销失败", null);
                }
                accounts.remove(p.get("username"));
                return result(200, "注销成功", null);
            case "updatePassword":
                if (!passwordMatches(user, p.get("pwd"))) {
                    return result(0, "原密码错误", null);
                }
                user.put("password", p.get("newPwd"));
                return result(200, "修改成功", user);
            case "queryVipPriceByKey":
                return result(200, "成功", vipPrices);
            case "updateVip": {
                if (!passwordMatches(user, p.get("psw"))) {
                    return result(0, "开通失败", null);
                }
                String vipType = p.getOrDefault("vipType", "");
                user.put("isVip", 1);
                user.put("vipType", vipType);
                user.put("orderNo", p.getOrDefault("orderNo", ""));
                user.put("vipDay", vipType.equals("1") ? "365" : vipType.equals("2") ? "30" : "");
                return result(200, "开通成功", user);
            }
            default:
                return result(404, "未知接口", null);
        }
    }

    private static boolean passwordMatches(Map<String, Object> user, String password) {
        return user != null && password != null && password.equals(user.get("password"));
    }

    private static Map<String, Object> result(int code, String msg, Object obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("obj", obj);
        return map;
    }

    /**
     * Returns every matching key in one page with only Key and Size, ignoring delimiter; OSS pages
     * by max-keys with IsTruncated and NextMarker and adds ETag and LastModified.
     */
    private String listBucket(String prefix) {
        Path root = new File(dataDir, "bucket").toPath();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult><Name>bucket</Name><Prefix>")
                .append(escape(prefix)).append("</Prefix>");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path file : files) {
            String key = root.relativize(file).toString().replace(File.separatorChar, '/');
            if (key.startsWith(prefix)) {
                xml.append("<Contents><Key>").append(escape(key)).append("</Key><Size>")
                        .append(file.toFile().length()).append("</Size></Contents>");
            }
        }
        return xml.append("</ListBucketResult>").toString();
    }

    private static Map<String, Object> wechat(String name, Map<String, String> q) {
        Map<String, Object> map = new LinkedHashMap<>();
        String code = q.getOrDefault("code", "");
        String token = q.getOrDefault("access_token", "");
        String openid = q.getOrDefault("openid", "");
        // Any non-empty code is accepted, any number of times; WeChat also checks appid and secret
        // and lets a code be used once within five minutes.
        if (name.equals("sns/oauth2/access_token") && !code.isEmpty()) {
            map.put("access_token", "tok_" + code);
            map.put("expires_in", 7200);
            map.put("refresh_token", "r_" + code);
            map.put("openid", "oid_" + code);
            map.put("scope", "snsapi_userinfo");
        } else if (name.equals("sns/oauth2/access_token")) {
            // Error codes here and below are JSON strings; WeChat sends errcode as a number.
            map.put("errcode", "40029");
            map.put("errmsg", "invalid code");
        } else if (name.equals("sns/userinfo") && token.length() > 4 && token.startsWith("tok_")
                && openid.equals("oid_" + token.substring(4))) {
            // WeChat's user info also carries sex, province, city, country and privilege, which
            // this stub leaves out.
            map.put("openid", openid);
            map.put("nickname", "微信用户" + openid.substring(Math.max(0, openid.length() - 4)));
            map.put("headimgurl", "");
        } else {
            map.put("errcode", "40001");
            map.put("errmsg", "invalid credential");
        }
        return map;
    }

    private String unifiedOrder(String body) {
        Map<String, String> params = new TreeMap<>();
        Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>", Pattern.DOTALL).matcher(body);
        while (m.find()) {
            params.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String sign = params.remove("sign");
        StringBuilder plain = new StringBuilder();
        params.forEach((k, v) -> {
            if (!v.isEmpty()) {
                plain.append(k).append('=').append(v).append('&');
            }
        });
        // Only MD5 signatures are checked; WeChat Pay also accepts HMAC-SHA256 when sign_type asks
        // for it, and rejects orders missing required fields such as out_trade_no or total_fee,
        // which pass here.
        if (sign == null || !sign.equals(md5(plain.append("key=").append(payKey).toString()))) {
            return "<xml><return_code>FAIL</return_code><return_msg>签名错误</return_msg></xml>";
        }
        // The success reply is unsigned and lacks appid, mch_id, trade_type and return_msg, which
        // WeChat Pay includes and signs with the same key.
        return "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><prepay_id>wx" + randomHex(16)
                + "</prepay_id><nonce_str>" + randomHex(8) + "</nonce_str></xml>";
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return hex.toString();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String readText(String name) {
        try {
            return Files.readString(new File(dataDir, name).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".html") ? "text/html;charset=utf-8" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
