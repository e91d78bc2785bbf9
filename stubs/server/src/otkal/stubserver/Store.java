// Stands in for the real backend: its users, tokens, SMS codes, exam logs, reports, feedback and read counts, kept in memory and in a state file.
package otkal.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    private static final long CODE_TTL_MILLIS = 10 * 60 * 1000;

    private final Path stateFile;
    private final Path smsLog;
    private final Map<String, Object> state;
    /** "phone|type" to {code, expiry}; codes live only in memory. */
    private final Map<String, String[]> codes = new HashMap<>();

    @SuppressWarnings("unchecked")
    Store(Path outDir) throws IOException {
        Files.createDirectories(outDir);
        stateFile = outDir.resolve("state.json");
        smsLog = outDir.resolve("sms.log");
        state = Files.exists(stateFile)
                ? (Map<String, Object>) Json.parse(Files.readString(stateFile, StandardCharsets.UTF_8))
                : new LinkedHashMap<>();
        state.putIfAbsent("nextUserId", 10001L);
        for (String list : new String[]{"users", "testLogs", "reports", "feedback"}) state.putIfAbsent(list, new ArrayList<>());
        for (String map : new String[]{"tokens", "reads"}) state.putIfAbsent(map, new LinkedHashMap<>());
    }

    // ---- SMS codes ----

    /** Makes a code for (phone, type), prints it and appends it to sms.log. */
    synchronized void sendCode(String phone, String type) throws IOException {
        String code = Crypto.smsCode();
        codes.put(phone + "|" + type, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL_MILLIS)});
        String line = "SMS code for " + phone + ": " + code;
        System.out.println(line);
        Files.writeString(smsLog, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** True when the code matches an unexpired one for (phone, type); a matched code is used up. */
    synchronized boolean useCode(String phone, String type, String code) {
        String[] c = codes.get(phone + "|" + type);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis()) return false;
        if (!c[0].equals(code)) return false;
        codes.remove(phone + "|" + type);
        return true;
    }

    // ---- users and tokens ----

    synchronized Map<String, Object> userBy(String key, Object value) {
        for (Map<String, Object> u : users()) if (value != null && value.equals(u.get(key))) return u;
        return null;
    }

    synchronized Map<String, Object> createUser(Map<String, Object> fields) throws IOException {
        long id = (Long) state.get("nextUserId");
        state.put("nextUserId", id + 1);
        Map<String, Object> u = Json.obj("id", id, "phone", "", "password", null, "nickname", "", "avatar", "",
                "unionid", "", "openid", "", "created", LocalDateTime.now().withNano(0).toString());
        u.putAll(fields);
        users().add(u);
        save();
        return u;
    }

    synchronized void update(Map<String, Object> user, Map<String, Object> fields) throws IOException {
        user.putAll(fields);
        save();
    }

    synchronized String issueToken(Map<String, Object> user) throws IOException {
        String t = Crypto.token();
        tokens().put(t, user.get("id"));
        save();
        return t;
    }

    /** The user a token belongs to, or null for an absent, unknown or revoked token. */
    synchronized Map<String, Object> userForToken(String token) {
        Object id = token == null ? null : tokens().get(token);
        return id == null ? null : userBy("id", id);
    }

    synchronized void revoke(String token) throws IOException {
        tokens().remove(token);
        save();
    }

    synchronized void revokeAll(Object userId) throws IOException {
        tokens().values().removeIf(userId::equals);
        save();
    }

    // ---- records ----

    synchronized void add(String list, Map<String, Object> record) throws IOException {
        record.put("received", LocalDateTime.now().withNano(0).toString());
        list(list).add(record);
        save();
    }

    @SuppressWarnings("unchecked")
    synchronized List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) state.get(name);
    }

    synchronized long reads(String articleId) {
        Object n = reads().get(articleId);
        return n == null ? 0 : (Long) n;
    }

    synchronized void countRead(String articleId) throws IOException {
        reads().put(articleId, reads(articleId) + 1);
        save();
    }

    // ---- internals ----

    private List<Map<String, Object>> users() {
        return list("users");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> tokens() {
        return (Map<String, Object>) state.get("tokens");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> reads() {
        return (Map<String, Object>) state.get("reads");
    }

    private void save() throws IOException {
        Path tmp = stateFile.resolveSibling("state.json.tmp");
        Files.writeString(tmp, Json.write(state), StandardCharsets.UTF_8);
        Files.move(tmp, stateFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
