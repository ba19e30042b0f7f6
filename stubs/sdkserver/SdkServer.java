/*
 * Stand-in for the SDK's own server (sign-in and billing), which cannot be had here: an HTTP
 * server on 127.0.0.1 that keeps accounts, SMS codes, sessions and trades in memory and answers
 * each path of URLConstants that the SDK calls, in the shape its callers read:
 * {"errcode":"0","msg":...,"errmsg":...,"data":{...}}, errcode other than "0" when it refuses.
 * start() sets the system property fenrero.server, which points URLConstants' hosts at it.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
    private static final int LOCK_AFTER_FAILURES = 5;
    private static final int LOCK_SECONDS = 600;
    private static SdkServer instance;

    private final HttpServer server;
    private final String url;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Account> appTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Map<String, String>> trades = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private int launches;
    private int nextUserId = 1000;
    private boolean quitGame;
    private boolean forceCert;
    private String adLink;

    /** An account of the stand-in. */
    private static class Account {
        String username;
        String password;
        String mobile;
        String gameuserid;
        String gameInfo;
        boolean certified;
        int failures;
        long lockedUntil;
    }

    private SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("fenrero.server", url);
    }

    /** Starts the stand-in once (port: system property fenrero.port, else a free one). */
    public static synchronized SdkServer start() throws IOException {
        if (instance == null) {
            instance = new SdkServer(Integer.getInteger("fenrero.port", 0));
        }
        return instance;
    }

    public String url() {
        return url;
    }

    /** Forgets every account, code, session, trade and flag. */
    public synchronized void reset() {
        accounts.clear();
        sessions.clear();
        appTokens.clear();
        smsCodes.clear();
        trades.clear();
        lastParams.clear();
        launches = 0;
        nextUserId = 1000;
        quitGame = false;
        forceCert = false;
        adLink = null;
    }

    public synchronized void addAccount(String username, String password, String mobile) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        account.mobile = mobile;
        account.gameuserid = String.valueOf(nextUserId++);
        accounts.put(username, account);
    }

    /** A token that the app-auth login (sdkmuser/token) takes for this account. */
    public synchronized String appToken(String username) {
        String token = randomText(16);
        appTokens.put(token, accounts.get(username));
        return token;
    }

    public synchronized void setCertified(String username, boolean certified) {
        accounts.get(username).certified = certified;
    }

    public synchronized void setForceCert(boolean force) {
        forceCert = force;
    }

    /** Whether is-quit-game tells the logged-in game to quit. */
    public synchronized void setQuitGame(boolean quit) {
        quitGame = quit;
    }

    /** The ad that pagead/user/index shows after a login, opening link; null: none. */
    public synchronized void setAd(String link) {
        adLink = link;
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized String password(String username) {
        Account account = accounts.get(username);
        return account == null ? null : account.password;
    }

    public synchronized String mobile(String username) {
        return accounts.get(username).mobile;
    }

    public synchronized String gameInfo(String username) {
        return accounts.get(username).gameInfo;
    }

    public synchronized int launches() {
        return launches;
    }

    public synchronized Map<String, String> trade(String bizno) {
        return trades.get(bizno);
    }

    /** The parameters of the last request to path (such as "api/sdkuser/login"), or null. */
    public synchronized Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        try {
            synchronized (this) {
                lastParams.put(path, params);
                if (path.equals("api/sdkuser/captcha") && params.containsKey("v") || path.startsWith("img/")) {
                    send(exchange, 200, "image/png", png());
                } else if (path.startsWith("pay/")) {
                    send(exchange, 200, "text/html; charset=utf-8", payPage(path, params).getBytes(StandardCharsets.UTF_8));
                } else {
                    JSONObject answer = answer(path, params);
                    int status = answer == null ? 404 : 200;
                    if (answer == null) {
                        answer = fail("404", "no such path: " + path);
                    }
                    send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        Account session = sessions.get(p.get("token"));
        switch (path) {
            case "counter/launch":
                launches++;
                return ok(new JSONObject());
            case "api/sdkuser/captcha":
                return ok(new JSONObject()).put("url", "/api/sdkuser/captcha?v=" + randomText(8));
            case "api/sdkuser/login":
                return login(p);
            case "api/sdkuser/fast":
                return quickRegister();
            case "api/sdkmuser/token": {
                Account account = appTokens.get(p.get("AppToken"));
                return account == null ? fail("101030", "授权已失效，请重新登录") : loggedIn(account, false);
            }
            case "api/sms/send-code":
            case "api/sms/pwd-code":
                return byMobile(p.get("mobile")) == null ? fail("101004", "该手机号未注册") : issueCode(p.get("mobile"));
            case "api/sms/reg-code":
                return byMobile(p.get("mobile")) != null ? fail("101005", "该手机号已注册") : issueCode(p.get("mobile"));
            case "api/sdkuser/register":
                return register(p);
            case "api/sdkuser/updatepwd": {
                Account account = byMobile(p.get("mobile"));
                if (!checkCode(p.get("mobile"), p.get("smsVerifyCode"))) {
                    return fail("101010", "短信验证码错误");
                }
                if (account == null || empty(p.get("password"))) {
                    return fail("101011", "请输入新密码");
                }
                account.password = p.get("password");
                return ok(new JSONObject());
            }
            default:
                break;
        }
        if (!isSessionPath(path)) {
            return null;
        }
        if (session == null) {
            return fail("101020", "请先登录");
        }
        switch (path) {
            case "siteauth/verifycode/sms":
                return issueCode(p.get("mobile"));
            case "siteauth/change-mobile/bindmobile":
                if (!checkCode(p.get("mobile"), p.get("verifycode"))) {
                    return fail("101010", "短信验证码错误");
                }
                session.mobile = p.get("mobile");
                return ok(new JSONObject());
            case "user/gameinfo/edit":
                if (empty(p.get("info"))) {
                    return fail("101030", "缺少角色信息");
                }
                session.gameInfo = p.get("info");
                return ok(new JSONObject());
            case "user/check-authenticate-state":
                return ok(new JSONObject().put("userid", session.gameuserid).put("has_cert", session.certified ? "1" : "0"));
            case "user/profile/get-cert":
                return ok(new JSONObject().put("has_cert", session.certified ? "1" : "0").put("is_force", forceCert ? "1" : "0"));
            case "pagead/user/index":
                return ok(adLink == null ? new JSONObject() : new JSONObject().put("img", url + "img/ad.png").put("url", adLink));
            case "siteauth/pollexit/is-quit-game":
                return ok(new JSONObject().put("isQuitGame", quitGame ? "1" : "0")).put("msg", quitGame ? "您的账号已退出游戏，请重新登录" : "ok");
            case "tradelogs/create":
                return createTrade(p);
            default: { // tradelogs/cancel
                Map<String, String> trade = trades.get(p.get("bizno"));
                if (trade == null) {
                    return fail("101040", "订单不存在");
                }
                trade.put("status", "cancelled");
                return ok(new JSONObject());
            }
        }
    }

    private static boolean isSessionPath(String path) {
        switch (path) {
            case "siteauth/verifycode/sms":
            case "siteauth/change-mobile/bindmobile":
            case "user/gameinfo/edit":
            case "user/check-authenticate-state":
            case "user/profile/get-cert":
            case "pagead/user/index":
            case "siteauth/pollexit/is-quit-game":
            case "tradelogs/create":
            case "tradelogs/cancel":
                return true;
            default:
                return false;
        }
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String name = p.get("userName");
        if (!empty(p.get("smsVerifyCode"))) {
            if (!checkCode(name, p.get("smsVerifyCode"))) {
                return fail("101010", "短信验证码错误");
            }
            Account account = byMobile(name);
            return account == null ? fail("101001", "账号不存在") : loggedIn(account, false);
        }
        Account account = accounts.containsKey(name) ? accounts.get(name) : byMobile(name);
        if (account == null) {
            return fail("101001", "账号不存在");
        }
        long now = System.currentTimeMillis();
        if (account.lockedUntil > now) {
            return fail("101092", "操作太频繁", new JSONObject().put("time", (account.lockedUntil - now + 999) / 1000));
        }
        if (!account.password.equals(p.get("password"))) {
            account.failures++;
            if (account.failures >= LOCK_AFTER_FAILURES) {
                account.lockedUntil = now + LOCK_SECONDS * 1000L;
            }
            return fail("101002", "密码错误", new JSONObject().put("errorNum", account.failures));
        }
        account.failures = 0;
        return loggedIn(account, false);
    }

    private JSONObject quickRegister() throws JSONException {
        String username;
        do {
            username = "tsy" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(username));
        addAccount(username, randomText(8), "");
        return loggedIn(accounts.get(username), true);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String mobile = p.get("mobile");
        if (!checkCode(mobile, p.get("smsVerifyCode"))) {
            return fail("101010", "短信验证码错误");
        }
        if (byMobile(mobile) != null) {
            return fail("101005", "该手机号已注册");
        }
        if (empty(p.get("password")) || !p.get("password").equals(p.get("passwordAgain"))) {
            return fail("101012", "两次输入的密码不一致");
        }
        addAccount(mobile, p.get("password"), mobile);
        return loggedIn(accounts.get(mobile), false);
    }

    private JSONObject createTrade(Map<String, String> p) throws JSONException {
        double fee;
        try {
            fee = Double.parseDouble(p.get("total_fee"));
        } catch (RuntimeException e) {
            fee = 0;
        }
        if (fee <= 0 || empty(p.get("goods_name"))) {
            return fail("101041", "订单金额或商品有误");
        }
        String bizno = "T" + System.currentTimeMillis() + trades.size();
        Map<String, String> trade = new HashMap<>(p);
        trade.put("status", "created");
        trades.put(bizno, trade);
        return ok(new JSONObject().put("bizno", bizno));
    }

    /** Unpaid pages: QQ's links to its result page with pay_result=1, WeChat's to nothing. */
    private String payPage(String path, Map<String, String> p) {
        String bizno = String.valueOf(p.get("bizno"));
        String back = path.startsWith("pay/tenpaycall") ? "<a href=\"" + url + "pay/tenpay/result?pay_result=1&bizno=" + bizno + "\">返回</a>" : "";
        return "<html><body><p>订单 " + bizno + " 未支付</p>" + back + "</body></html>";
    }

    private JSONObject loggedIn(Account account, boolean withPassword) throws JSONException {
        String token = randomText(24);
        sessions.put(token, account);
        JSONObject user = new JSONObject().put("gameuserid", account.gameuserid).put("username", account.username)
                .put("mobile", account.mobile);
        if (withPassword) {
            user.put("password", account.password);
        }
        return ok(new JSONObject().put("token", token).put("userSign", randomText(16)).put("user", user));
    }

    private JSONObject issueCode(String mobile) throws JSONException {
        if (empty(mobile)) {
            return fail("101003", "请输入手机号");
        }
        // The code is only printed to standard output and kept in smsCodes, where smsCode(mobile)
        // returns it; unlike a real SMS service, no text message reaches the phone.
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(mobile, code);
        System.out.println("[SDK server stand-in] SMS code for " + mobile + ": " + code);
        return ok(new JSONObject());
    }

    private boolean checkCode(String mobile, String code) {
        return !empty(code) && code.equals(smsCodes.get(mobile));
    }

    private Account byMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (!empty(mobile) && mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("errcode", "0").put("msg", "ok").put("errmsg", "ok").put("data", data);
    }

    private static JSONObject fail(String errcode, String msg) throws JSONException {
        return fail(errcode, msg, new JSONObject());
    }

    private static JSONObject fail(String errcode, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("errcode", errcode).put("msg", msg).put("errmsg", msg).put("data", data);
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * The captcha and ad images are both this one plain light-blue 96 by 40 rectangle with no
     * characters drawn on it, so, unlike a real captcha, there is nothing in it for a player to
     * read and type back.
     */
    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE3F2FD));
        g.fillRect(0, 0, 96, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
