// Stands in for the real backend: the JSON endpoints under /e/extend that the app calls, answering {status, info, result, ...}.
package otkal.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {
    static final String NOT_LOGGED_IN = "未登录";
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern QUICK_TOKEN = Pattern.compile("jv-local-(1\\d{10})");
    private static final Pattern ENC = Pattern.compile("\\{\\{enc:(.*?)}}");
    private static final String[] SIGNED = {"avatar", "elang", "nickname", "openid", "timestamp", "unionid"};

    private final Store store;
    private final String base;
    private final String appVersion;
    private final Map<String, Object> content;
    /** Each: version, groups, lang, sql (already DES-encrypted). */
    private final List<Map<String, Object>> dbUpdates = new ArrayList<>();

    @SuppressWarnings("unchecked")
    Api(Store store, Path data, String base, String appVersion) throws IOException {
        this.store = store;
        this.base = base;
        this.appVersion = appVersion;
        content = (Map<String, Object>) Json.parse(Files.readString(data.resolve("content.json"), StandardCharsets.UTF_8)
                .replace("{base}", base));
        Map<String, Object> updates = (Map<String, Object>) Json.parse(Files.readString(data.resolve("db-updates.json"), StandardCharsets.UTF_8));
        for (Object o : (List<Object>) updates.get("updates")) {
            Map<String, Object> u = (Map<String, Object>) o;
            List<Object> sql = new ArrayList<>();
            for (Object statement : (List<Object>) u.get("sql")) {
                Matcher m = ENC.matcher((String) statement);
                sql.add(Crypto.encryptDes(m.replaceAll(r -> Matcher.quoteReplacement("'" + Crypto.encryptDes(r.group(1)) + "'"))));
            }
            u.put("sql", sql);
            dbUpdates.add(u);
        }
    }

    /** The answer for an API path, or null when the path is not an endpoint. */
    Map<String, Object> handle(String path, Map<String, String> p) throws IOException {
        String elang = p.getOrDefault("elang", "zh-cn");
        switch (path.endsWith("/") ? path.substring(0, path.length() - 1) : path) {
            case "/e/extend/user/sms/send.php": return sendCode(p);
            case "/e/extend/user/reg.php": return register(p);
            case "/e/extend/user/login.php": return login(p);
            case "/e/extend/user/one_key_login.php": return quickLogin(p);
            case "/e/extend/user/wxlogin.php": return wechatLogin(p);
            case "/e/extend/user/findpass.php": return findPassword(p);
            case "/e/extend/user/info.php": return info(p);
            case "/e/extend/user/logout.php": return logout(p);
            case "/e/extend/user/version.php": return appVersion(elang);
            case "/e/extend/version": return updateDb(p);
            case "/e/extend/user/submit_test.php": return submitTest(p);
            case "/e/extend/report": return report(p);
            case "/e/extend/banner": return banners(p, elang);
            case "/e/extend/article/recommend.php": return tips(elang);
            case "/e/extend/getLaunch": return ok("", content(elang, "ad"));
            case "/e/extend/agreement": return ok("", content(elang, "agreement"));
            case "/e/extend/user/citylist.php": return ok("", content(elang, "cities"));
            case "/e/extend/user/package.php": return ok("", content(elang, "vip"));
            default: return null;
        }
    }

    // ---- accounts ----

    private Map<String, Object> sendCode(Map<String, String> p) throws IOException {
        String phone = p.getOrDefault("phone", "");
        String type = p.getOrDefault("type", "");
        if (!PHONE.matcher(phone).matches()) return fail("手机号码格式不正确");
        boolean registered = store.userBy("phone", phone) != null;
        if (type.equals("reg") && registered) return fail("该手机号已注册");
        if (type.equals("findpass") && !registered) return fail("该手机号未注册");
        if (!type.equals("reg") && !type.equals("findpass")) return fail("参数错误");
        store.sendCode(phone, type);
        return ok("验证码已发送", null);
    }

    private Map<String, Object> register(Map<String, String> p) throws IOException {
        String phone = p.getOrDefault("username", "");
        String password = p.getOrDefault("password", "");
        if (!PHONE.matcher(phone).matches()) return fail("手机号码格式不正确");
        if (password.length() < 6) return fail("密码至少6位");
        if (store.userBy("phone", phone) != null) return fail("该手机号已注册");
        if (!store.useCode(phone, "reg", p.getOrDefault("code", ""))) return fail("验证码错误或已过期");
        Map<String, Object> user = store.createUser(Json.obj("phone", phone, "password", Crypto.hashPassword(password)));
        return ok("注册成功", Json.obj("access_token", store.issueToken(user)));
    }

    private Map<String, Object> login(Map<String, String> p) throws IOException {
        Map<String, Object> user = store.userBy("phone", p.getOrDefault("username", ""));
        if (user == null || !Crypto.checkPassword(p.getOrDefault("password", ""), (String) user.get("password"))) {
            return fail("用户名或密码错误");
        }
        return ok("登录成功", Json.obj("access_token", store.issueToken(user)));
    }

    /** The JVerification stand-in's token names the phone: jv-local-<phone>. */
    private Map<String, Object> quickLogin(Map<String, String> p) throws IOException {
        Matcher m = QUICK_TOKEN.matcher(p.getOrDefault("loginToken", ""));
        if (!m.matches()) return fail("一键登录失败，请使用其他方式登录");
        Map<String, Object> user = store.userBy("phone", m.group(1));
        if (user == null) user = store.createUser(Json.obj("phone", m.group(1)));
        return ok("登录成功", Json.obj("access_token", store.issueToken(user)));
    }

    private Map<String, Object> wechatLogin(Map<String, String> p) throws IOException {
        Map<String, String> signed = new LinkedHashMap<>();
        for (String k : SIGNED) signed.put(k, p.getOrDefault(k, ""));
        byte[] expected = Crypto.wechatSign(signed).getBytes(StandardCharsets.US_ASCII);
        if (!MessageDigest.isEqual(expected, p.getOrDefault("sign", "").getBytes(StandardCharsets.US_ASCII))) {
            return fail("签名错误");
        }
        if (signed.get("unionid").isBlank()) return fail("参数错误");
        Map<String, Object> fields = Json.obj("unionid", signed.get("unionid"), "openid", signed.get("openid"),
                "nickname", signed.get("nickname"), "avatar", signed.get("avatar"));
        Map<String, Object> user = store.userBy("unionid", signed.get("unionid"));
        if (user == null) user = store.createUser(fields);
        else store.update(user, fields);
        return ok("登录成功", Json.obj("access_token", store.issueToken(user)));
    }

    private Map<String, Object> findPassword(Map<String, String> p) throws IOException {
        String phone = p.getOrDefault("username", "");
        String password = p.getOrDefault("password", "");
        if (!PHONE.matcher(phone).matches()) return fail("手机号码格式不正确");
        if (password.length() < 6) return fail("密码至少6位");
        Map<String, Object> user = store.userBy("phone", phone);
        if (user == null) return fail("该手机号未注册");
        if (!store.useCode(phone, "findpass", p.getOrDefault("code", ""))) return fail("验证码错误或已过期");
        store.update(user, Json.obj("password", Crypto.hashPassword(password)));
        store.revokeAll(user.get("id"));
        return ok("密码已重置，请重新登录", null);
    }

    /** The profile as UserInfoBean reads it; billing is not rebuilt, so nobody is VIP. */
    private Map<String, Object> info(Map<String, String> p) {
        Map<String, Object> u = store.userForToken(p.get("access_token"));
        if (u == null) return fail(NOT_LOGGED_IN);
        String phone = (String) u.get("phone");
        String avatar = (String) u.get("avatar");
        return ok("", Json.obj("userid", String.valueOf(u.get("id")), "username", phone.isEmpty() ? u.get("nickname") : phone,
                "avatar", avatar.isEmpty() ? base + "/img/avatar.png" : avatar, "isvip", false, "indate", "-"));
    }

    private Map<String, Object> logout(Map<String, String> p) throws IOException {
        String token = p.get("access_token");
        if (store.userForToken(token) == null) return fail(NOT_LOGGED_IN);
        store.revoke(token);
        return ok("已退出登录", null);
    }

    /** The newest app version (AppUpdateEntity); the app offers an update when it differs from its own. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> appVersion(String elang) {
        Map<String, Object> result = Json.obj("version", appVersion);
        result.putAll((Map<String, Object>) content(elang, "update"));
        return ok("", result);
    }

    // ---- question database updates ----

    /** DES-encrypted statements of every batch newer than the client's version for its car type group and language. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> updateDb(Map<String, String> p) {
        Integer carType = intParam(p, "carttype");
        if (carType == null || carType < 0 || carType > 11) return fail("参数错误");
        String group = carType == 0 ? "car" : carType < 9 ? "moto" : "cert";
        String lang = p.getOrDefault("elang", "zh-cn").contains("ug") ? "ug" : "zh";
        String clientVersion = p.getOrDefault("version", "");
        long current = clientVersion.matches("\\d{1,18}") ? Long.parseLong(clientVersion) : 0;
        long latest = current;
        List<Object> statements = new ArrayList<>();
        for (Map<String, Object> u : dbUpdates) {
            long v = Long.parseLong((String) u.get("version"));
            if (v > current && lang.equals(u.get("lang")) && ((List<Object>) u.get("groups")).contains(group)) {
                statements.addAll((List<Object>) u.get("sql"));
                latest = Math.max(latest, v);
            }
        }
        Map<String, Object> answer = ok("", statements);
        answer.put("version", statements.isEmpty() ? clientVersion : String.valueOf(latest));
        return answer;
    }

    // ---- records ----

    private Map<String, Object> submitTest(Map<String, String> p) throws IOException {
        Map<String, Object> user = store.userForToken(p.get("access_token"));
        if (user == null) return fail(NOT_LOGGED_IN);
        Map<String, Object> log = Json.obj("userId", user.get("id"), "ExamTime", p.getOrDefault("ExamTime", ""));
        for (String k : new String[]{"SpanTime", "KemuHao", "AllAnswerCount", "CorrectAnswerCount", "WrongAnswerCount",
                "Score", "QuestionCategorys", "carttype"}) {
            Integer v = intParam(p, k);
            if (v == null || v < 0) return fail("参数错误");
            log.put(k, (long) v);
        }
        if ((Long) log.get("Score") > 100 || ((Long) log.get("KemuHao") != 1 && (Long) log.get("KemuHao") != 4)) {
            return fail("参数错误");
        }
        log.put("elang", p.getOrDefault("elang", ""));
        store.add("testLogs", log);
        return ok("提交成功", null);
    }

    private Map<String, Object> report(Map<String, String> p) throws IOException {
        Integer id = intParam(p, "id");
        String type = p.getOrDefault("type", "");
        if (id == null || !type.matches("(\\d(,\\d)*)?")) return fail("参数错误");
        Map<String, Object> user = store.userForToken(p.get("access_token"));
        store.add("reports", Json.obj("questionId", (long) id, "type", type, "carttype", p.getOrDefault("carttype", ""),
                "kemu", p.getOrDefault("kemu", ""), "elang", p.getOrDefault("elang", ""),
                "userId", user == null ? null : user.get("id")));
        return ok("举报成功，感谢您的反馈", null);
    }

    // ---- content ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> banners(Map<String, String> p, String elang) {
        Integer kemu = intParam(p, "kemu");
        Integer carType = intParam(p, "carttype");
        List<Object> result = new ArrayList<>();
        for (Object o : (List<Object>) content(elang, "banners")) {
            Map<String, Object> b = (Map<String, Object>) o;
            // A banner without a kemu or carttype list shows for every course or car type.
            if (kemu != null && b.get("kemu") != null && !((List<Object>) b.get("kemu")).contains((long) kemu)) continue;
            if (carType != null && b.get("carttype") != null && !((List<Object>) b.get("carttype")).contains((long) carType)) continue;
            result.add(Json.obj("title", b.get("title"), "titlepic", b.get("titlepic"), "url", b.get("url")));
        }
        return ok("", result);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> tips(String elang) {
        List<Object> result = new ArrayList<>();
        for (Object o : (List<Object>) content(elang, "tips")) {
            Map<String, Object> t = (Map<String, Object>) o;
            String id = (String) t.get("id");
            result.add(Json.obj("title", t.get("title"), "diggnum", t.get("diggnum"),
                    "onclick", String.valueOf(store.reads(id)), "titlepic", t.get("titlepic"),
                    "url", base + "/e/extend/pages/?name=article&id=" + id));
        }
        Map<String, Object> answer = ok("", result);
        answer.put("moreurl", base + "/e/extend/pages/?name=articles");
        return answer;
    }

    /** A content item for the request's language, falling back to the Chinese one. */
    @SuppressWarnings("unchecked")
    Object content(String elang, String key) {
        Map<String, Object> own = (Map<String, Object>) content.get(elang.contains("ug") ? "zh-ug" : "zh-cn");
        if (own != null && own.containsKey(key)) return own.get(key);
        return ((Map<String, Object>) content.get("zh-cn")).get(key);
    }

    // ---- helpers ----

    static Integer intParam(Map<String, String> p, String key) {
        String v = p.get(key);
        return v != null && v.matches("-?\\d{1,9}") ? Integer.valueOf(v) : null;
    }

    private static Map<String, Object> ok(String info, Object result) {
        return Json.obj("status", "success", "info", info, "result", result);
    }

    private static Map<String, Object> fail(String info) {
        return Json.obj("status", "fail", "info", info);
    }
}
