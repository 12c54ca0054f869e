// Part of the stand-in for the app's server (see SlateServer): what the app writes, kept in memory
// for the life of the server object (users, SMS codes, favourites, follows, subscriptions, points,
// messages, feedback, orders, read history).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The server's writable state. Every method is synchronized on this object. */
public class ServerState {
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, SmsCode> smsCodes = new LinkedHashMap<String, SmsCode>();
    private final List<JsonObject> feedback = new ArrayList<JsonObject>();
    private final List<JsonObject> orders = new ArrayList<JsonObject>();
    private final Map<String, Integer> counters = new LinkedHashMap<String, Integer>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    /** Cards (the user module's short posts) and their comments, oldest first. */
    private final List<JsonObject> cards = new ArrayList<JsonObject>();
    private final List<JsonObject> comments = new ArrayList<JsonObject>();
    /** Users following users, as "follower>followed". */
    private final Set<String> userFollows = new LinkedHashSet<String>();
    /** The stock detail panels shown (market/tabs): overview, news, constituents; 1 = shown. */
    public volatile int[] marketTabs = {1, 1, 1};
    private int nextUid = 10001;
    private int nextOrder = 1;
    /** Exchange codes a test added (SlateServer.addExchangeCode): code -> {level, days}; each is good once. */
    final Map<String, int[]> exchangeCodes = new LinkedHashMap<String, int[]>();
    private int nextUpload = 1;
    private int nextCard = 1;
    private int nextComment = 1;

    /** A user account. */
    public static class User {
        public final String uid;
        public String zone = "0086";
        public String phone = "";
        public String username = "";
        public String password = "";
        public String nickname = "";
        public String avatar = "";
        public String email = "";
        public String token = "";
        public int memberLevel;
        public long memberEnd;
        public final Set<String> purchased = new LinkedHashSet<String>();
        public int points;
        public final List<JsonObject> pointLog = new ArrayList<JsonObject>();
        public final Map<String, Integer> ruleCounts = new LinkedHashMap<String, Integer>();
        /** Favourite articles as the app uploaded them (FavList.article). */
        public JsonArray favourites = new JsonArray();
        /** Followed column ids. */
        public final Set<String> follows = new LinkedHashSet<String>();
        public long followUpdateTime;
        /** Subscribed columns {name, parent}. */
        public final List<JsonObject> subscriptions = new ArrayList<JsonObject>();
        public final List<JsonObject> messages = new ArrayList<JsonObject>();
        public final List<JsonObject> readHistory = new ArrayList<JsonObject>();
        public final Map<String, String> profile = new LinkedHashMap<String, String>();
        public final List<JsonObject> addresses = new ArrayList<JsonObject>();
        public String payPassword = "";
        /** Cards the user marked as favourite. */
        public final Set<String> favouriteCards = new LinkedHashSet<String>();
        public final List<JsonObject> textActions = new ArrayList<JsonObject>();

        User(String uid) {
            this.uid = uid;
        }

        synchronized void setMember(int level, long endTimeSeconds) {
            memberLevel = level;
            memberEnd = endTimeSeconds;
        }

        /** The member level now in force (0 once the end time has passed). */
        public synchronized int memberLevelNow() {
            return memberEnd > System.currentTimeMillis() / 1000 ? memberLevel : 0;
        }

        /** A message of the app's types: 1 new comment on card cardId, 2 new fan, 3 user recommended, 4 card recommended. */
        synchronized void addMessage(int type, String cardId) {
            messages.add(Json.obj("id", String.valueOf(messages.size() + 1), "type", type, "cardid", cardId == null ? "0" : cardId,
                    "time", String.valueOf(System.currentTimeMillis() / 1000)));
        }
    }

    private static class SmsCode {
        final String code;
        final long time;
        final int type;

        SmsCode(String code, int type) {
            this.code = code;
            this.time = System.currentTimeMillis();
            this.type = type;
        }
    }

    // ---- users ----

    public synchronized User user(String uid) {
        return uid == null ? null : users.get(uid.trim());
    }

    synchronized User requireUser(String uid) {
        User u = user(uid);
        if (u == null) throw new IllegalArgumentException("no user " + uid);
        return u;
    }

    /** The user whose uid and token match, or null. */
    public synchronized User auth(String uid, String token) {
        User u = user(uid);
        return u != null && token != null && !u.token.isEmpty() && u.token.equals(token) ? u : null;
    }

    /** The user with this login name: user name, phone (with or without zone) or e-mail. */
    public synchronized User byLogin(String zone, String name) {
        if (name == null || name.isEmpty()) return null;
        for (User u : users.values()) {
            if (name.equals(u.username) || name.equals(u.email)
                    || (name.equals(u.phone) && (zone == null || zone.isEmpty() || normZone(zone).equals(normZone(u.zone))))) {
                return u;
            }
        }
        return null;
    }

    synchronized User createUser(String zone, String phone, String username, String password, String nickname) {
        User u = new User(String.valueOf(nextUid++));
        u.zone = zone == null || zone.isEmpty() ? "0086" : zone;
        u.phone = phone == null ? "" : phone;
        u.username = username == null || username.isEmpty() ? u.phone : username;
        u.password = password == null ? "" : password;
        u.nickname = nickname == null || nickname.isEmpty() ? "读者" + u.uid : nickname;
        users.put(u.uid, u);
        return u;
    }

    /** Deletes an account with what belongs to it: cards, comments and follows. */
    synchronized void deleteUser(String uid) {
        users.remove(uid);
        for (int i = cards.size() - 1; i >= 0; i--) if (Json.str(cards.get(i), "uid").equals(uid)) cards.remove(i);
        for (int i = comments.size() - 1; i >= 0; i--) if (Json.str(comments.get(i), "uid").equals(uid)) comments.remove(i);
        for (String f : new ArrayList<String>(userFollows)) {
            String[] p = f.split(">");
            if (p[0].equals(uid) || p[1].equals(uid)) userFollows.remove(f);
        }
    }

    synchronized String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        u.token = sb.toString();
        return u.token;
    }

    public synchronized List<User> users() {
        return Collections.unmodifiableList(new ArrayList<User>(users.values()));
    }

    // ---- SMS codes ----

    static String normZone(String zone) {
        String z = zone == null ? "" : zone.trim().replace("+", "");
        while (z.startsWith("0")) z = z.substring(1);
        return z.isEmpty() ? "86" : z;
    }

    /** Makes and keeps a new six-digit code for a phone; the caller logs it (no SMS is sent). */
    synchronized String newSmsCode(String zone, String phone, int type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(normZone(zone) + ":" + phone, new SmsCode(code, type));
        return code;
    }

    synchronized String lastSmsCode(String zone, String phone) {
        SmsCode c = smsCodes.get(normZone(zone) + ":" + phone);
        return c == null ? null : c.code;
    }

    /** True when code is the phone's code of the last 10 minutes, which stays good. */
    synchronized boolean checkSmsCode(String zone, String phone, String code) {
        SmsCode c = smsCodes.get(normZone(zone) + ":" + phone);
        return c != null && code != null && c.code.equals(code.trim())
                && System.currentTimeMillis() - c.time <= 10 * 60 * 1000L;
    }

    /** True when code is the phone's code of the last 10 minutes; a code is good once. */
    synchronized boolean useSmsCode(String zone, String phone, String code) {
        String key = normZone(zone) + ":" + phone;
        SmsCode c = smsCodes.get(key);
        if (c == null || code == null || !c.code.equals(code.trim())
                || System.currentTimeMillis() - c.time > 10 * 60 * 1000L) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    // ---- other records ----

    synchronized void addFeedback(JsonObject item) {
        feedback.add(item);
    }

    public synchronized List<JsonObject> feedback() {
        return new ArrayList<JsonObject>(feedback);
    }

    synchronized JsonObject addOrder(String uid, String goodsId, String kind, String status) {
        JsonObject o = Json.obj("oid", "O" + (1000000 + nextOrder++), "uid", uid, "goodsid", goodsId, "kind", kind,
                "status", status, "time", String.valueOf(System.currentTimeMillis() / 1000));
        orders.add(o);
        return o;
    }

    public synchronized List<JsonObject> orders(String uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : orders) {
            if (uid == null || uid.equals(Json.str(o, "uid"))) out.add(o);
        }
        return out;
    }

    /** Keeps an uploaded file; returns its path under /upload/. */
    synchronized String addUpload(String kind, String fileName, byte[] bytes) {
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String name = kind + "/" + (nextUpload++) + ext.toLowerCase();
        uploads.put(name, bytes);
        return "/upload/" + name;
    }

    public synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    // ---- cards, comments and follows between users ----

    synchronized JsonObject addCard(JsonObject card) {
        card.addProperty("id", String.valueOf(nextCard++));
        card.addProperty("timeLineId", Json.str(card, "id"));
        cards.add(card);
        return card;
    }

    /** Cards (newest first) that pass the filter. */
    synchronized List<JsonObject> cards(java.util.function.Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int i = cards.size() - 1; i >= 0; i--) {
            if (filter.test(cards.get(i))) out.add(cards.get(i));
        }
        return out;
    }

    synchronized JsonObject card(String id) {
        for (JsonObject c : cards) if (Json.str(c, "id").equals(id)) return c;
        return null;
    }

    synchronized JsonObject addComment(JsonObject comment) {
        comment.addProperty("id", nextComment++);
        comments.add(comment);
        JsonObject card = card(Json.str(comment, "cardid"));
        if (card != null) card.addProperty("comment_num", Json.integer(card, "comment_num", 0) + 1);
        return comment;
    }

    synchronized List<JsonObject> comments(String cardId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : comments) if (Json.str(c, "cardid").equals(cardId)) out.add(c);
        return out;
    }

    synchronized void followUser(String uid, String other, boolean follow) {
        if (follow) userFollows.add(uid + ">" + other);
        else userFollows.remove(uid + ">" + other);
    }

    public synchronized boolean followsUser(String uid, String other) {
        return userFollows.contains(uid + ">" + other);
    }

    /** Uids that uid follows (fans false) or that follow uid (fans true). */
    synchronized List<String> follows(String uid, boolean fans) {
        List<String> out = new ArrayList<String>();
        for (String f : userFollows) {
            String[] p = f.split(">");
            if (fans ? p[1].equals(uid) : p[0].equals(uid)) out.add(fans ? p[0] : p[1]);
        }
        return out;
    }

    synchronized int count(String key) {
        Integer n = counters.get(key);
        n = n == null ? 1 : n + 1;
        counters.put(key, n);
        return n;
    }

    public synchronized int counter(String key) {
        Integer n = counters.get(key);
        return n == null ? 0 : n;
    }
}
