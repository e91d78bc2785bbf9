// Stands in for the real backend: the web pages under /e/extend/pages/?name=... that the app opens in its WebView.
package otkal.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Pages {
    private final Store store;
    private final Api api;
    private final Path dir;
    private final String base;

    Pages(Store store, Api api, Path data, String base) {
        this.store = store;
        this.api = api;
        this.dir = data.resolve("pages");
        this.base = base;
    }

    /** The page for a name, or null when there is none. */
    String render(String name, Map<String, String> p, String method) throws IOException {
        if (name == null || !name.matches("[a-z0-9_]+")) return null;
        switch (name) {
            case "user_rank": return rank(p);
            case "buyvip": return buyVip(p);
            case "article": return article(p);
            case "articles": return articles();
            case "feedback":
                if (method.equals("POST")) return feedback(p);
                // a GET shows the form from the data file
            default:
                Path file = dir.resolve(name + ".html");
                if (!Files.exists(file)) return null;
                // A page file: a comment line, the title line, then the body HTML.
                String[] parts = Files.readString(file, StandardCharsets.UTF_8).replace("{base}", base).split("\n", 3);
                return page(parts[1].trim(), parts[2]);
        }
    }

    /** Best score per user among the kept exam logs of one car type and course. */
    private String rank(Map<String, String> p) {
        Integer carType = Api.intParam(p, "cartype");
        Integer kemu = Api.intParam(p, "kemu");
        if (carType == null || kemu == null) return page("排行榜", "<p class=note>参数错误</p>");
        Map<Object, Map<String, Object>> best = new LinkedHashMap<>();
        for (Map<String, Object> log : store.list("testLogs")) {
            if ((Long) log.get("carttype") != (long) carType || (Long) log.get("KemuHao") != (long) kemu) continue;
            Map<String, Object> old = best.get(log.get("userId"));
            if (old == null || better(log, old)) best.put(log.get("userId"), log);
        }
        List<Map<String, Object>> rows = new ArrayList<>(best.values());
        rows.sort((a, b) -> better(a, b) ? -1 : better(b, a) ? 1 : 0);
        StringBuilder b = new StringBuilder("<h2>科目" + (kemu == 1 ? "一" : "四") + "成绩排行</h2>");
        if (rows.isEmpty()) return page("排行榜", b.append("<p class=note>暂无考试成绩，完成一次模拟考试后即可上榜。</p>").toString());
        b.append("<table><tr><th>名次</th><th>用户</th><th>成绩</th><th>用时</th><th>考试时间</th></tr>");
        for (int i = 0; i < rows.size() && i < 100; i++) {
            Map<String, Object> r = rows.get(i);
            long span = (Long) r.get("SpanTime");
            b.append("<tr><td>").append(i + 1).append("</td><td>").append(esc(displayName(r.get("userId"))))
                    .append("</td><td>").append(r.get("Score")).append("分</td><td>")
                    .append(String.format("%02d:%02d", span / 60, span % 60)).append("</td><td>")
                    .append(esc((String) r.get("ExamTime"))).append("</td></tr>");
        }
        return page("排行榜", b.append("</table>").toString());
    }

    private static boolean better(Map<String, Object> a, Map<String, Object> b) {
        long sa = (Long) a.get("Score"), sb = (Long) b.get("Score");
        return sa > sb || sa == sb && (Long) a.get("SpanTime") < (Long) b.get("SpanTime");
    }

    private String displayName(Object userId) {
        Map<String, Object> u = store.userBy("id", userId);
        if (u == null) return "用户" + userId;
        String phone = (String) u.get("phone");
        if (!phone.isEmpty()) return phone.substring(0, 3) + "****" + phone.substring(7);
        String nick = (String) u.get("nickname");
        return nick.isEmpty() ? "用户" + userId : nick;
    }

    /** Shows the package chosen on the VIP tab; payment is not rebuilt, so nothing here grants VIP. */
    @SuppressWarnings("unchecked")
    private String buyVip(Map<String, String> p) {
        String price = p.getOrDefault("package", "");
        Map<String, Object> chosen = null;
        for (Object o : (List<Object>) ((Map<String, Object>) api.content("zh-cn", "vip")).get("package")) {
            if (price.equals(String.valueOf(((Map<String, Object>) o).get("price")))) chosen = (Map<String, Object>) o;
        }
        if (chosen == null) return page("开通会员", "<p class=note>未找到所选套餐，请返回重新选择。</p>"
                + "<button onclick=\"app(function(a){a.pop()})\">返回</button>");
        return page("开通会员", "<h2>" + esc(String.valueOf(chosen.get("name"))) + "</h2>"
                + "<p>" + esc(String.valueOf(chosen.get("intro"))) + "</p>"
                + "<p class=price>" + esc(price) + "￥ <s>" + esc(String.valueOf(chosen.get("mprice"))) + "￥</s></p>"
                + "<p>适用车型编号：" + esc(p.getOrDefault("carttype", "")) + "</p>"
                + "<button onclick=\"pay()\">确认支付</button><p id=msg class=note></p>"
                + "<script>function pay(){var m='暂不支持在线支付，本次未产生任何费用。';"
                + "document.getElementById('msg').textContent=m;if(window.android){android.toasts(m);}}</script>");
    }

    @SuppressWarnings("unchecked")
    private String article(Map<String, String> p) throws IOException {
        String id = p.getOrDefault("id", "");
        for (Object o : (List<Object>) api.content("zh-cn", "tips")) {
            Map<String, Object> t = (Map<String, Object>) o;
            if (!id.equals(t.get("id"))) continue;
            store.countRead(id);
            String title = (String) t.get("title");
            String share = Json.write(Json.obj("title", title, "url", base + "/e/extend/pages/?name=article&id=" + id,
                    "description", title, "titlepic", t.get("titlepic")));
            return page("学车技巧", "<h2>" + esc(title) + "</h2><p class=note>阅读 " + store.reads(id) + " · 点赞 "
                    + esc((String) t.get("diggnum")) + "</p><img src=\"" + esc((String) t.get("titlepic")) + "\">"
                    + t.get("body")
                    + "<button onclick=\"app(function(a){a.share(JSON.stringify(" + esc(share) + "),'session')})\">分享给微信好友</button>");
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private String articles() {
        StringBuilder b = new StringBuilder("<h2>学车技巧</h2><ul>");
        for (Object o : (List<Object>) api.content("zh-cn", "tips")) {
            Map<String, Object> t = (Map<String, Object>) o;
            b.append("<li><a href=\"").append(base).append("/e/extend/pages/?name=article&id=").append(esc((String) t.get("id")))
                    .append("\">").append(esc((String) t.get("title"))).append("</a></li>");
        }
        return page("学车技巧", b.append("</ul>").toString());
    }

    private String feedback(Map<String, String> p) throws IOException {
        String text = p.getOrDefault("content", "").trim();
        if (text.isEmpty()) return page("意见反馈", "<p class=note>请填写反馈内容。</p><a href=\"?name=feedback\">返回</a>");
        store.add("feedback", Json.obj("content", text, "contact", p.getOrDefault("contact", "").trim()));
        return page("意见反馈", "<p>感谢您的反馈，我们会尽快处理。</p>"
                + "<button onclick=\"app(function(a){a.pop()})\">关闭</button>");
    }

    /** Every page shares this frame; app() calls the app's JS bridge, registered as "android". */
    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#333}img{max-width:100%}"
                + "table{width:100%;border-collapse:collapse}td,th{border-bottom:1px solid #ddd;padding:6px;text-align:center}"
                + "button{display:block;width:100%;margin:12px 0;padding:10px;border:0;border-radius:6px;background:#1f8ef1;color:#fff;font-size:16px}"
                + ".note{color:#888}.price{color:#e94f3c;font-size:22px}textarea,input{width:100%;box-sizing:border-box;margin:6px 0}</style>"
                + "<script>function app(f){if(window.android){f(window.android);}else{alert('请在应用内打开');}}</script>"
                + "</head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
