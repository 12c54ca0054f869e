// Part of the stand-in for the app's server (see SlateServer): the user endpoints of
// cn.com.ralrinix.request.ApiConfig (register by phone and SMS code, password and SMS login with the
// app's DES envelope, token checks, profile, avatar, account deletion, points and coin tasks,
// messages, feedback, exchange orders, reading history, cards and follows between users).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class UserApi {
    /**
     * The DES keys the app's requests encrypt with, as given in the code (placeholders included):
     * LoginActivity / password login, the SMS and open logins of LoginRequest, RegisterRequest and
     * SendCodeRequest.
     */
    static final String[] DES_KEYS = {"YOUR_KEY", "YOUR_LOGIN_DES_KEY", "YOUR_DES_KEY"};

    private final SlateServer server;
    private final ServerState state;
    private final ServerData data;

    UserApi(SlateServer server) {
        this.server = server;
        this.state = server.getState();
        this.data = server.getData();
    }

    void register() {
        // account
        server.route("user/login", this::login);
        server.route("user/register", this::registerAccount);
        server.route("user/sendcode", this::sendCode);
        server.route("user/smslogin", this::smsLoginCode);
        server.route("user/verifycode", this::verifyCode);
        server.route("user/tokenlogin", r -> withUser(r, u -> userJson(u, true)));
        server.route("user/tokenvalidate", r -> withUser(r, u -> userJson(u, true)));
        server.route("user/auth", this::authCode);
        server.route("user/info", this::authCode);
        server.route("user/resetpassword", this::resetPassword);
        server.route("user/changepassword", this::changePassword);
        server.route("user/update", this::update);
        server.route("user/bind", this::bind);
        server.route("user/delete", this::deleteAccount);
        server.route("user/avatar", this::avatar);
        server.route("user/feedback", this::feedback);
        server.route("user/list", this::userList);
        server.route("user/active", r -> Json.obj("error", Json.obj("code", 200, "msg", ""), "active", new JsonArray()));
        server.route("user/icp", this::icp);
        server.route("user/message", this::messages);
        server.route("user/readhistory", this::readHistory);
        server.route("user/readhistory/add", this::addReadHistory);
        server.route("user/textbase", this::textBase);
        // points (coins) and exchange
        server.route("user/point/rules", r -> pointRules(r, false));
        server.route("user/task/list", r -> pointRules(r, false));
        server.route("user/task/status", r -> pointRules(r, true));
        server.route("user/point/user", this::userPoints);
        server.route("user/point/duiba", this::duiba);
        server.route("user/actionrule/list", this::actionRuleList);
        server.route("user/actionrule", this::actionRule);
        server.route("user/goods", this::goods);
        server.route("user/orders", this::orders);
        server.route("user/order/create", this::createOrder);
        // cards and follows between users
        server.route("user/card", r -> cardPage(r, c -> Json.str(c, "uid").equals(r.q("uid"))));
        server.route("user/card/timeline", r -> cardPage(r, c -> Json.str(c, "uid").equals(r.q("uid"))));
        server.route("user/card/square", r -> cardPage(r, c -> true));
        server.route("user/card/article", r -> cardPage(r, c -> Json.str(c, "articleid").equals(r.q("articleid"))));
        server.route("user/card/id", r -> cardPage(r, c -> Json.str(c, "id").equals(r.q("id"))));
        server.route("user/card/sync", r -> withUser(r, u -> cardReply(state.cards(c -> Json.str(c, "uid").equals(u.uid)), r)));
        server.route("user/card/add", this::addCard);
        server.route("user/card/delete", this::deleteCard);
        server.route("user/card/favorite", this::favoriteCard);
        server.route("user/card/comments", this::commentList);
        server.route("user/card/comment", this::addComment);
        server.route("user/card/user", r -> cardUser(r.q("uid"), r.q("customer_uid")));
        server.route("user/card/me", r -> withUser(r, u -> cardUser(u.uid, u.uid)));
        server.route("user/card/users", this::cardUsers);
        server.route("user/follow", r -> followUsers(r, true));
        server.route("user/unfollow", r -> followUsers(r, false));
        // membership orders (unpaid: no payment channel here)
        server.route("pay/order", this::payOrder);
        server.route("pay/notify", this::payNotify);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Decrypts the app's envelope: Base64 of DES/ECB/PKCS5 under one of the app's keys, with the
     * key's first 8 bytes (as Android's provider uses a longer key). Returns the JSON inside, or null.
     */
    static JsonObject decrypt(String text) {
        if (text == null || text.trim().isEmpty() || text.trim().startsWith("{")) return null;
        byte[] raw;
        try {
            raw = Base64.getMimeDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (String key : DES_KEYS) {
            try {
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE,
                        SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
                JsonObject o = Request.parseObject(new String(cipher.doFinal(raw), "UTF-8").trim());
                if (o != null) return o;
            } catch (Exception ignore) {
                // not this key
            }
        }
        return null;
    }

    /** The request's values: the DES envelope (field data or the body), else data's JSON, else the fields. */
    private static JsonObject body(Request r) {
        String field = r.fields.get("data");
        JsonObject o = decrypt(field != null ? field : r.body);
        if (o != null) return o;
        o = r.dataJson();
        if (o.size() == 0 && !r.fields.isEmpty()) {
            o = new JsonObject();
            for (java.util.Map.Entry<String, String> f : r.fields.entrySet()) o.addProperty(f.getKey(), f.getValue());
        }
        return o;
    }

    private static String token(JsonObject b) {
        String t = Json.str(b, "token");
        return t.isEmpty() ? Json.str(b, "usertoken") : t;
    }

    private interface UserReply {
        Object reply(ServerState.User u) throws Exception;
    }

    /** Runs the reply for the user whose uid and token the request carries, else refuses. */
    private Object withUser(Request r, UserReply reply) throws Exception {
        JsonObject b = body(r);
        JsonObject point = Json.object(b, "PointApiRequest");
        if (point != null) b = point;
        String uid = Json.str(b, "uid", r.q("uid"));
        String token = token(b);
        if (token.isEmpty()) token = r.q("token");
        ServerState.User u = state.auth(uid, token);
        if (u == null) return Json.error(1, "登录已失效，请重新登录");
        return reply.reply(u);
    }

    private String abs(String path) {
        return ServerData.abs(server.getBaseUrl(), path);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** The user as the app's UserInfo parser (BaseUserRequest) reads it, with the error block. */
    JsonObject userJson(ServerState.User u, boolean withToken) {
        JsonObject o = SlateServer.ok();
        synchronized (u) {
            o.addProperty("uid", u.uid);
            if (withToken) o.addProperty("token", u.token);
            o.addProperty("username", u.username);
            o.addProperty("nickname", u.nickname);
            o.addProperty("avatar", abs(u.avatar));
            o.addProperty("phone", u.phone);
            o.addProperty("phonezone", u.zone);
            o.addProperty("email", u.email);
            o.addProperty("openid", "");
            o.addProperty("alert", "");
            int level = u.memberLevelNow();
            o.addProperty("level", level);
            o.addProperty("vip", level > 0 ? String.valueOf(level) : "");
            o.addProperty("starttime", 0);
            o.addProperty("endtime", level > 0 ? u.memberEnd : 0);
            o.addProperty("userstatus", 1);
            for (java.util.Map.Entry<String, String> p : u.profile.entrySet()) o.addProperty(p.getKey(), p.getValue());
            // The member profile counts as complete with the fields VipInfoActivity requires.
            boolean complete = !Json.str(o, "realname").isEmpty() && !Json.str(o, "telephone").isEmpty()
                    && ("1".equals(Json.str(o, "sex")) || "2".equals(Json.str(o, "sex")));
            o.addProperty("completevip", complete ? 1 : 0);
            o.add("result", Json.obj("code", 0, "message", ""));
        }
        return o;
    }

    private static JsonObject codeReply(int code, String msg) {
        return Json.obj("code", code, "msg", msg);
    }

    // ---------------------------------------------------------------- account

    /**
     * Login. Password login: {username, password, phonezone, appid}. SMS login (logintype 5):
     * {openid = phone, code, phonezone}; a new phone gets an account. Other login types (Weibo,
     * QQ, WeChat, Huawei) are refused: this server has no such sign-in.
     */
    private Object login(Request r) {
        JsonObject b = body(r);
        String type = Json.str(b, "logintype");
        if (type.equals("5")) {
            String zone = Json.str(b, "phonezone"), phone = Json.str(b, "openid");
            if (!state.useSmsCode(zone, phone, Json.str(b, "code"))) return Json.error(4, "验证码错误或已过期");
            ServerState.User u = state.byLogin(zone, phone);
            if (u == null) u = state.createUser(zone, phone, phone, "", decode(Json.str(b, "nickname")));
            state.newToken(u);
            return userJson(u, true);
        }
        if (!type.isEmpty() && !type.equals("0")) {
            return Json.error(10, "不支持此登录方式");
        }
        ServerState.User u = state.byLogin(Json.str(b, "phonezone"), Json.str(b, "username"));
        if (u == null) return Json.error(1, "账号不存在");
        if (u.password.isEmpty() || !u.password.equals(Json.str(b, "password"))) return Json.error(2, "密码错误");
        state.newToken(u);
        return userJson(u, true);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Registration with the SMS code sent to the phone: DES{username, password, phonezone, appid, code, phone, nickname}. */
    private Object registerAccount(Request r) {
        JsonObject b = body(r);
        String zone = Json.str(b, "phonezone");
        String username = Json.str(b, "username");
        String phone = Json.str(b, "phone", username);
        String password = Json.str(b, "password");
        if (username.isEmpty() || phone.isEmpty()) return Json.error(5, "请输入手机号");
        if (password.length() < 6) return Json.error(6, "密码至少6位");
        if (state.byLogin(zone, username) != null || state.byLogin(zone, phone) != null) return Json.error(3, "该手机号已注册");
        if (!state.useSmsCode(zone, phone, Json.str(b, "code"))) return Json.error(4, "验证码错误或已过期");
        ServerState.User u = state.createUser(zone, phone, username, password, decode(Json.str(b, "nickname")));
        state.newToken(u);
        return userJson(u, true);
    }

    private String logCode(String zone, String phone, int type, String why) {
        String code = state.newSmsCode(zone, phone, type);
        server.log("SMS code for +" + ServerState.normZone(zone) + " " + phone + " (" + why + "): " + code);
        return code;
    }

    /** An SMS code: DES{phone, zone, time, type (1 register, 3 reset), from, appid}. */
    private Object sendCode(Request r) {
        JsonObject b = body(r);
        String zone = Json.str(b, "zone", Json.str(b, "phonezone"));
        String phone = Json.str(b, "phone");
        int type = Json.integer(b, "type", 1);
        if (!phone.matches("\\d{5,15}")) return Json.error(5, "手机号格式不正确");
        boolean exists = state.byLogin(zone, phone) != null;
        if (type == 1 && exists) return Json.error(3, "该手机号已注册");
        if (type == 3 && !exists) return Json.error(1, "账号不存在");
        logCode(zone, phone, type, type == 1 ? "register" : type == 3 ? "reset password" : "type " + type);
        return SlateServer.ok();
    }

    /** An SMS login code: {phone, phonezone, tpl, appid}. */
    private Object smsLoginCode(Request r) {
        JsonObject b = body(r);
        String phone = Json.str(b, "phone");
        if (!phone.matches("\\d{5,15}")) return Json.error(5, "手机号格式不正确");
        logCode(Json.str(b, "phonezone"), phone, 5, "login");
        return SlateServer.ok();
    }

    /** Checks a code without using it up: {phone, phonezone, code, time, appid}. */
    private Object verifyCode(Request r) {
        JsonObject b = body(r);
        return state.checkSmsCode(Json.str(b, "phonezone"), Json.str(b, "phone"), Json.str(b, "code"))
                ? SlateServer.ok() : Json.error(4, "验证码错误或已过期");
    }

    /** Token checks answered as {code, msg} (0 = the token is the user's). */
    private Object authCode(Request r) throws Exception {
        Object reply = withUser(r, u -> {
            JsonObject o = userJson(u, false);
            o.addProperty("code", 0);
            o.addProperty("msg", "");
            return o;
        });
        return reply instanceof JsonObject && ((JsonObject) reply).has("code") ? reply : codeReply(1, "登录已失效，请重新登录");
    }

    /** {username, phonezone, appid[, code, newpassword]}: without a code, whether the account exists. */
    private Object resetPassword(Request r) {
        JsonObject b = body(r);
        String zone = Json.str(b, "phonezone");
        ServerState.User u = state.byLogin(zone, Json.str(b, "username"));
        if (u == null) return Json.error(1, "账号不存在");
        if (!b.has("code")) return SlateServer.ok();
        if (!state.useSmsCode(zone, u.phone, Json.str(b, "code"))) return Json.error(4, "验证码错误或已过期");
        String pw = Json.str(b, "newpassword");
        if (pw.length() < 6) return Json.error(6, "密码至少6位");
        synchronized (u) {
            u.password = pw;
        }
        state.newToken(u);
        return SlateServer.ok();
    }

    private Object changePassword(Request r) throws Exception {
        JsonObject b = body(r);
        return withUser(r, u -> {
            synchronized (u) {
                if (!u.password.isEmpty() && !u.password.equals(Json.str(b, "password"))) return Json.error(2, "原密码错误");
                String pw = Json.str(b, "newpassword");
                if (pw.length() < 6) return Json.error(6, "密码至少6位");
                u.password = pw;
            }
            return userJson(u, true);
        });
    }

    private static final String[] PROFILE = {"realname", "sex", "birth", "province", "city", "industry", "position",
            "income", "desc", "address"};

    /** Account fields (nickname, avatar, password, ...) or profile fields; the reply is the user. */
    private Object update(Request r) throws Exception {
        JsonObject b = body(r);
        return withUser(r, u -> {
            synchronized (u) {
                if (!Json.str(b, "nickname").isEmpty()) u.nickname = Json.str(b, "nickname");
                if (!Json.str(b, "avatar").isEmpty()) u.avatar = Json.str(b, "avatar").replace(server.getBaseUrl(), "");
                if (Json.str(b, "username").contains("@") && !Json.str(b, "username").equals(u.email)) {
                    // A new e-mail (ModifyEmailActivity) is confirmed with the current password.
                    if (!u.password.equals(Json.str(b, "password"))) return Json.error(2, "密码错误");
                    u.email = Json.str(b, "username");
                } else if (!Json.str(b, "password").isEmpty()) {
                    if (Json.str(b, "password").length() < 6) return Json.error(6, "密码至少6位");
                    u.password = Json.str(b, "password");
                }
                for (String k : PROFILE) if (b.has(k)) u.profile.put(k, Json.str(b, k));
                if (b.has("realname") && b.has("phone")) u.profile.put("telephone", Json.str(b, "phone"));
            }
            return userJson(u, true);
        });
    }

    /** Binds a phone (with its SMS code) or an e-mail: {uid, token, type, username, code, phonezone}. */
    private Object bind(Request r) throws Exception {
        JsonObject b = body(r);
        return withUser(r, u -> {
            String name = Json.str(b, "username");
            String zone = Json.str(b, "phonezone");
            if (name.contains("@")) {
                synchronized (u) {
                    u.email = name;
                }
                return userJson(u, true);
            }
            ServerState.User other = state.byLogin(zone, name);
            if (other != null && other != u) return Json.error(3, "该手机号已被其他账号绑定");
            if (!state.useSmsCode(zone, name, Json.str(b, "code"))) return Json.error(4, "验证码错误或已过期");
            synchronized (u) {
                u.phone = name;
                u.zone = zone.isEmpty() ? u.zone : zone;
            }
            return userJson(u, true);
        });
    }

    private Object deleteAccount(Request r) throws Exception {
        return withUser(r, u -> {
            state.deleteUser(u.uid);
            server.log("account " + u.uid + " deleted");
            return SlateServer.ok();
        });
    }

    /** The avatar image (multipart part "image"): kept and served under /upload/avatar/. */
    private Object avatar(Request r) {
        byte[] image = r.files.get("image");
        if (image == null || image.length == 0) return Json.obj("status", "fail", "msg", "没有图片");
        String path = state.addUpload("avatar", r.fileNames.get("image"), image);
        return Json.obj("status", "success", "msg", "", "url", abs(path), "avatar", abs(path));
    }

    private Object feedback(Request r) {
        JsonObject item = new JsonObject();
        for (java.util.Map.Entry<String, String> f : r.fields.entrySet()) item.addProperty(f.getKey(), decode(f.getValue()));
        if (Json.str(item, "Question").trim().isEmpty()) return Json.obj("status", 1, "msg", "请填写问题");
        JsonArray files = new JsonArray();
        for (java.util.Map.Entry<String, byte[]> f : r.files.entrySet()) {
            files.add(abs(state.addUpload("feedback", r.fileNames.get(f.getKey()), f.getValue())));
        }
        item.add("files", files);
        item.addProperty("time", now());
        state.addFeedback(item);
        return Json.obj("status", 0, "msg", "感谢您的反馈");
    }

    private JsonObject publicUser(ServerState.User u) {
        synchronized (u) {
            return Json.obj("uid", u.uid, "username", u.username, "nickname", u.nickname, "avatar", abs(u.avatar));
        }
    }

    private Object userList(Request r) {
        JsonArray list = new JsonArray();
        for (String uid : r.q("uids").split(",")) {
            ServerState.User u = state.user(uid.trim());
            if (u != null) list.add(publicUser(u));
        }
        return Json.obj("user", list);
    }

    private Object icp(Request r) {
        JsonObject icp = data.object("icp");
        JsonArray links = new JsonArray();
        for (JsonElement e : Json.array(icp, "footer")) {
            JsonObject f = e.getAsJsonObject();
            links.add(Json.obj("image", abs(Json.str(f, "image")), "title", Json.str(f, "title"), "url", abs(Json.str(f, "url"))));
        }
        JsonArray footer = new JsonArray();
        footer.add(Json.obj("title", Json.str(icp, "title")));
        footer.add(links);
        return Json.obj("error", Json.obj("code", 0, "msg", ""), "data", Json.obj("setting", Json.obj("footer", footer)));
    }

    /**
     * The user's messages after last_id: {last_id, message:[{type, cardid, content, comment_num, fans_num}]};
     * new comments count per card (type 1, content = the card's text), new fans in one row (type 2).
     */
    private Object messages(Request r) {
        ServerState.User u = state.user(r.q("uid"));
        if (u == null) return Json.error(1, "没有这个用户");
        int last = Json.integer(Json.obj("v", r.q("last_id")), "v", 0);
        List<JsonObject> unread = new ArrayList<JsonObject>();
        String newest = r.q("last_id");
        synchronized (u) {
            for (JsonObject m : u.messages) {
                if (Json.integer(m, "id", 0) <= last) continue;
                unread.add(m);
                newest = Json.str(m, "id");
            }
        }
        JsonArray list = new JsonArray();
        java.util.Map<String, JsonObject> rows = new java.util.HashMap<String, JsonObject>();
        for (JsonObject m : unread) {
            int type = Json.integer(m, "type", 0);
            String key = type == 1 ? "1:" + Json.str(m, "cardid") : type == 2 ? "2" : null;
            JsonObject row = key == null ? null : rows.get(key);
            if (row == null) {
                JsonObject card = state.card(Json.str(m, "cardid"));
                row = Json.obj("id", Json.str(m, "id"), "type", type, "cardid", Json.integer(m, "cardid", 0),
                        "content", card == null ? "" : Json.str(card, "contents"), "time", Json.str(m, "time"),
                        "comment_num", 0, "fans_num", 0);
                list.add(row);
                if (key != null) rows.put(key, row);
            }
            if (type == 1) row.addProperty("comment_num", Json.integer(row, "comment_num", 0) + 1);
            if (type == 2) row.addProperty("fans_num", Json.integer(row, "fans_num", 0) + 1);
        }
        return Json.obj("last_id", newest, "message", list);
    }

    /** {uid, usertoken, page (from 1), size}: {code, data:[{articleid, title, catname, style, video}]}; code 1 = no more. */
    private Object readHistory(Request r) throws Exception {
        return withUser(r, u -> {
            JsonObject b = body(r);
            int page = Math.max(1, Json.integer(b, "page", 1)), size = Math.max(1, Json.integer(b, "size", 20));
            List<JsonObject> items = new ArrayList<JsonObject>();
            Set<String> seen = new LinkedHashSet<String>();
            synchronized (u) {
                for (int i = u.readHistory.size() - 1; i >= 0; i--) {
                    String id = Json.str(u.readHistory.get(i), "articleid");
                    JsonObject a = data.articleById.get(Json.integer(u.readHistory.get(i), "articleid", -1));
                    if (a != null && seen.add(id)) items.add(a);
                }
            }
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < items.size() && i < page * size; i++) {
                JsonObject a = items.get(i);
                JsonObject col = data.columns.get(data.columnOf(a));
                JsonObject video = Json.object(a, "video");
                list.add(Json.obj("articleid", Json.integer(a, "id", 0), "title", Json.str(a, "title"),
                        "catname", col == null ? "" : Json.str(col, "name"), "style", Json.integer(a, "style", 0),
                        "video", video == null ? "" : abs(Json.str(video, "url"))));
            }
            return Json.obj("code", list.size() == 0 ? 1 : 0, "msg", list.size() == 0 ? "没有更多" : "", "data", list);
        });
    }

    /** {uid, usertoken, articleid, type, catid, appid}. */
    private Object addReadHistory(Request r) throws Exception {
        return withUser(r, u -> {
            JsonObject b = body(r);
            if (!data.articleById.containsKey(Json.integer(b, "articleid", -1))) return Json.error(2, "没有这篇文章");
            synchronized (u) {
                u.readHistory.add(Json.obj("articleid", Json.str(b, "articleid"),
                        "catid", Json.str(b, "catid", data.columnOf(data.articleById.get(Json.integer(b, "articleid", -1)))),
                        "type", Json.str(b, "type"), "time", now()));
            }
            return SlateServer.ok();
        });
    }

    /** An action on an article's resource: {uid, articleid, resid, actiontype, actionposition}. */
    private Object textBase(Request r) {
        JsonObject b = body(r);
        ServerState.User u = state.user(Json.str(b, "uid"));
        if (u == null) return Json.obj("error", Json.obj("code", 1, "msg", "没有这个用户"));
        synchronized (u) {
            u.textActions.add(b.deepCopy());
        }
        return Json.obj("error", Json.obj("code", 0, "msg", ""));
    }

    // ---------------------------------------------------------------- points and exchange

    /** The point rules (PointListOutEntry2); with the user's counts when signed in. */
    private Object pointRules(Request r, boolean mine) throws Exception {
        UserReply reply = u -> {
            JsonArray rules = new JsonArray();
            long now = System.currentTimeMillis() / 1000;
            for (JsonElement e : data.list("point_rules")) {
                JsonObject rule = e.getAsJsonObject();
                Integer done = u == null ? null : u.ruleCounts.get(Json.str(rule, "ruleId"));
                int maxnum = Json.integer(rule, "maxnum", 1);
                rules.add(Json.obj("ruleId", Json.str(rule, "ruleId"), "event", Json.str(rule, "event"),
                        "trigger", Json.str(rule, "event"), "groupName", Json.str(rule, "groupName"),
                        "ruleTitle", Json.str(rule, "title"), "pointnum", Json.integer(rule, "pointnum", 0),
                        "pointnumDesc", "+" + Json.integer(rule, "pointnum", 0), "num", done == null ? 0 : done,
                        "maxnum", maxnum, "status", done != null && done >= maxnum ? 1 : 0,
                        "starttime", now - 86400, "endtime", now + 365 * 86400L));
            }
            return Json.obj("error", Json.errorBlock(0, ""), "err", Json.obj("no", 0), "rules", rules);
        };
        if (!mine && r.json == null && r.fields.isEmpty()) return reply.reply(null);
        return withUser(r, reply);
    }

    /** The user's points (UserPointOutEntry2). */
    private Object userPoints(Request r) throws Exception {
        return withUser(r, u -> Json.obj("error", Json.errorBlock(0, ""), "availablePoint", String.valueOf(u.points),
                "oldPoint", String.valueOf(u.points), "descUri", java.net.URLEncoder.encode(abs("/page/coin_mall.html"), "UTF-8")));
    }

    /** The points mall: this server's own page instead of the Duiba mall. */
    private Object duiba(Request r) throws Exception {
        return withUser(r, u -> Json.obj("endterUrl", abs("/page/coin_mall.html") + "?uid=" + u.uid));
    }

    private Object actionRuleList(Request r) throws Exception {
        return withUser(r, u -> {
            JsonArray rules = new JsonArray();
            for (JsonElement e : data.list("point_rules")) {
                JsonObject rule = e.getAsJsonObject();
                Integer done = u.ruleCounts.get(Json.str(rule, "ruleId"));
                boolean full = done != null && done >= Json.integer(rule, "maxnum", 1);
                rules.add(Json.obj("id", Json.str(rule, "ruleId"), "title", Json.str(rule, "title"),
                        "cent", Json.integer(rule, "pointnum", 0), "rulestatus", full ? 1 : 0,
                        "rulestatusmessage", full ? "已完成" : "去完成"));
            }
            return Json.obj("cent", u.points, "rules", rules);
        });
    }

    /** Grants the points of the rules named (actionruleids, comma separated): {status (1 = granted), msg}. */
    private Object actionRule(Request r) throws Exception {
        return withUser(r, u -> {
            int granted = 0;
            for (String id : r.param("actionruleids").split(",")) {
                JsonObject rule = null;
                for (JsonElement e : data.list("point_rules")) {
                    if (Json.str(e.getAsJsonObject(), "ruleId").equals(id.trim())) rule = e.getAsJsonObject();
                }
                if (rule == null) continue;
                synchronized (u) {
                    Integer done = u.ruleCounts.get(id.trim());
                    done = done == null ? 0 : done;
                    if (done >= Json.integer(rule, "maxnum", 1)) continue;
                    u.ruleCounts.put(id.trim(), done + 1);
                    u.points += Json.integer(rule, "pointnum", 0);
                    granted += Json.integer(rule, "pointnum", 0);
                }
            }
            return Json.obj("status", granted > 0 ? 1 : 0, "msg", granted > 0 ? "+" + granted : "没有可领取的积分");
        });
    }

    private Object goods(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            list.add(Json.obj("appid", Json.integer(data.app, "appid", 1), "id", Json.str(g, "id"), "name", Json.str(g, "name"),
                    "categeryname", Json.str(g, "categeryname"), "desc", Json.str(g, "desc"), "price", Json.integer(g, "price", 0),
                    "needaddress", Json.integer(g, "needaddress", 0)));
        }
        return Json.obj("goods", list);
    }

    private Object orders(Request r) throws Exception {
        return withUser(r, u -> {
            JsonArray list = new JsonArray();
            for (JsonObject o : state.orders(u.uid)) {
                if (!"points".equals(Json.str(o, "kind"))) continue;
                list.add(Json.obj("goodsid", Json.integer(o, "goodsid", 0), "oid", Json.str(o, "oid"),
                        "status", Json.str(o, "status"), "time", Json.str(o, "time")));
            }
            return Json.obj("orders", list);
        });
    }

    /** Exchanges points for a good: {status: 1 exchanged / 0 refused, msg}. */
    private Object createOrder(Request r) throws Exception {
        return withUser(r, u -> {
            JsonObject good = null;
            for (JsonElement e : data.list("goods")) {
                if (Json.str(e.getAsJsonObject(), "id").equals(r.param("goodsid"))) good = e.getAsJsonObject();
            }
            if (good == null) return Json.obj("status", 0, "msg", "没有这件商品");
            if (Json.integer(good, "needaddress", 0) == 1 && r.param("address").trim().isEmpty()) {
                return Json.obj("status", 0, "msg", "请填写收货地址");
            }
            int price = Json.integer(good, "price", 0);
            synchronized (u) {
                if (u.points < price) return Json.obj("status", 0, "msg", "积分不足");
                u.points -= price;
            }
            JsonObject order = state.addOrder(u.uid, Json.str(good, "id"), "points", "exchanged");
            if (!r.param("address").isEmpty()) {
                order.addProperty("address", r.param("address"));
                order.addProperty("name", r.param("name"));
                order.addProperty("phone", r.param("phone"));
            }
            return Json.obj("status", 1, "msg", "兑换成功");
        });
    }

    // ---------------------------------------------------------------- cards and follows between users

    private interface CardFilter {
        boolean test(JsonObject card);
    }

    /** A page of cards: timeline_id (a card id, "0" = newest) and new (1: newer than it, 0: older), 20 at most. */
    private Object cardPage(Request r, CardFilter filter) {
        final long from = Json.lng(Json.obj("v", r.q("timeline_id")), "v", 0);
        final boolean newer = "1".equals(r.q("new"));
        List<JsonObject> list = state.cards(c -> {
            long id = Json.lng(c, "id", 0);
            return filter.test(c) && (from == 0 || (newer ? id > from : id < from));
        });
        return cardReply(list.size() > 20 ? list.subList(0, 20) : list, r);
    }

    /** {error, card:[...], user:[authors]} with is_fav for the viewer (customer_uid). */
    private JsonObject cardReply(List<JsonObject> cards, Request r) {
        ServerState.User viewer = state.user(r.q("customer_uid"));
        JsonArray out = new JsonArray();
        Set<String> authors = new LinkedHashSet<String>();
        for (JsonObject c : cards) {
            JsonObject o = c.deepCopy();
            o.addProperty("is_fav", viewer != null && viewer.favouriteCards.contains(Json.str(c, "id")) ? 1 : 0);
            out.add(o);
            authors.add(Json.str(c, "uid"));
        }
        JsonArray users = new JsonArray();
        for (String uid : authors) {
            ServerState.User u = state.user(uid);
            if (u != null) users.add(publicUser(u));
        }
        return Json.obj("error", Json.obj("code", 0, "msg", ""), "card", out, "user", users);
    }

    private Object addCard(Request r) {
        JsonObject b = body(r);
        if (state.user(Json.str(b, "uid")) == null) return Json.obj("error", Json.obj("code", 1, "msg", "没有这个用户"));
        if (Json.str(b, "contents").trim().isEmpty()) return Json.obj("error", Json.obj("code", 2, "msg", "内容为空"));
        JsonObject card = Json.obj("uid", Json.str(b, "uid"), "appId", Json.integer(b, "appId", 1), "type", Json.integer(b, "type", 0),
                "fuid", Json.str(b, "fuid"), "contents", Json.str(b, "contents"), "title", Json.str(b, "title"),
                "articleid", Json.str(b, "articleid"), "time", Json.str(b, "time", now()), "comment_num", 0, "fav_num", 0,
                "is_del", 0);
        state.addCard(card);
        return Json.obj("error", Json.obj("code", 0, "msg", ""), "id", Json.str(card, "id"));
    }

    private Object deleteCard(Request r) {
        JsonObject b = body(r);
        JsonObject card = state.card(Json.str(b, "id"));
        if (card == null || !Json.str(card, "uid").equals(Json.str(b, "uid"))) {
            return Json.obj("error", Json.obj("code", 1, "msg", "不能删除"));
        }
        synchronized (state) {
            card.addProperty("is_del", 1);
            card.addProperty("contents", "");
        }
        return Json.obj("error", Json.obj("code", 0, "msg", ""));
    }

    /** {uid, ids, type: 0 add / 1 remove}. */
    private Object favoriteCard(Request r) {
        JsonObject b = body(r);
        ServerState.User u = state.user(Json.str(b, "uid"));
        if (u == null) return Json.obj("error", Json.obj("code", 1, "msg", "没有这个用户"));
        boolean add = Json.integer(b, "type", 0) == 0;
        for (String id : Json.str(b, "ids").split(",")) {
            JsonObject card = state.card(id.trim());
            if (card == null) continue;
            synchronized (u) {
                boolean changed = add ? u.favouriteCards.add(id.trim()) : u.favouriteCards.remove(id.trim());
                if (changed) {
                    synchronized (state) {
                        card.addProperty("fav_num", Json.integer(card, "fav_num", 0) + (add ? 1 : -1));
                    }
                }
            }
        }
        return Json.obj("error", Json.obj("code", 0, "msg", ""));
    }

    /** Comments of cards (cardids a,b), after comment_id when new = 1, else before it. */
    private Object commentList(Request r) {
        long from = Json.lng(Json.obj("v", r.q("comment_id")), "v", 0);
        boolean newer = "1".equals(r.q("new"));
        JsonArray out = new JsonArray();
        Set<String> authors = new LinkedHashSet<String>();
        for (String cardId : r.q("cardids").split(",")) {
            JsonArray list = new JsonArray();
            for (JsonObject c : state.comments(cardId.trim())) {
                long id = Json.lng(c, "id", 0);
                if (from != 0 && (newer ? id <= from : id >= from)) continue;
                list.add(c.deepCopy());
                authors.add(Json.str(c, "uid"));
            }
            out.add(Json.obj("cardid", Json.integer(Json.obj("v", cardId.trim()), "v", 0), "list", list));
        }
        JsonArray users = new JsonArray();
        for (String uid : authors) {
            ServerState.User u = state.user(uid);
            if (u != null) users.add(publicUser(u));
        }
        return Json.obj("error", Json.obj("code", 0, "msg", ""), "comment", out, "user", users);
    }

    private Object addComment(Request r) {
        JsonObject b = body(r);
        if (state.user(Json.str(b, "uid")) == null) return Json.obj("error", Json.obj("code", 1, "msg", "没有这个用户"));
        if (state.card(Json.str(b, "cardid")) == null) return Json.obj("error", Json.obj("code", 2, "msg", "没有这张卡片"));
        if (Json.str(b, "content").trim().isEmpty()) return Json.obj("error", Json.obj("code", 3, "msg", "内容为空"));
        state.addComment(Json.obj("uid", Json.str(b, "uid"), "cardid", Json.str(b, "cardid"), "content", Json.str(b, "content"),
                "time", Json.str(b, "time", now()), "isdel", 0));
        ServerState.User owner = state.user(Json.str(state.card(Json.str(b, "cardid")), "uid"));
        if (owner != null && !owner.uid.equals(Json.str(b, "uid"))) owner.addMessage(1, Json.str(b, "cardid"));
        return Json.obj("error", Json.obj("code", 0, "msg", ""));
    }

    /** A user's card profile as seen by viewer: counts and whether viewer follows them. */
    private JsonObject cardUserJson(ServerState.User u, String viewer) {
        JsonObject o = publicUser(u);
        o.addProperty("cardnum", state.cards(c -> Json.str(c, "uid").equals(u.uid) && Json.integer(c, "is_del", 0) == 0).size());
        o.addProperty("follownum", state.follows(u.uid, false).size());
        o.addProperty("fansnum", state.follows(u.uid, true).size());
        o.addProperty("isfollowed", viewer != null && state.followsUser(viewer, u.uid) ? 1 : 0);
        return o;
    }

    private Object cardUser(String uid, String viewer) {
        ServerState.User u = state.user(uid);
        if (u == null) return Json.obj("error", Json.obj("code", 1, "msg", "没有这个用户"));
        JsonObject o = cardUserJson(u, viewer);
        o.add("error", Json.obj("code", 0, "msg", ""));
        return o;
    }

    /** Users of a list: type 0 everyone else, 1 followed by uid, 2 fans of uid; 20 after offset_id (an index). */
    private Object cardUsers(Request r) {
        String uid = r.q("uid");
        int type = Json.integer(Json.obj("v", r.q("type")), "v", 0);
        List<String> uids = new ArrayList<String>();
        if (type == 1 || type == 2) {
            uids.addAll(state.follows(uid, type == 2));
        } else {
            for (ServerState.User u : state.users()) if (!u.uid.equals(uid)) uids.add(u.uid);
        }
        int offset = Math.max(0, Json.integer(Json.obj("v", r.q("offset_id")), "v", 0));
        JsonArray list = new JsonArray();
        int i = offset;
        for (; i < uids.size() && i < offset + 20; i++) {
            ServerState.User u = state.user(uids.get(i));
            if (u != null) list.add(cardUserJson(u, uid));
        }
        return Json.obj("error", Json.obj("code", 0, "msg", ""), "offset_id", String.valueOf(i), "list", list);
    }

    /** {uid, auid:[{uid}]}. */
    private Object followUsers(Request r, boolean follow) {
        JsonObject b = body(r);
        String uid = Json.str(b, "uid");
        if (state.user(uid) == null) return Json.obj("error", Json.obj("code", 1, "msg", "没有这个用户"));
        for (JsonElement e : Json.array(b, "auid")) {
            String other = Json.str(e.getAsJsonObject(), "uid");
            if (state.user(other) != null && !other.equals(uid)) {
                if (follow && !state.followsUser(uid, other)) state.user(other).addMessage(2, null);
                state.followUser(uid, other, follow);
            }
        }
        return Json.obj("error", Json.obj("code", 0, "msg", ""));
    }

    // ---------------------------------------------------------------- membership orders

    /**
     * A membership order {uid, usertoken, pid, appid, marketkey[, issign]}: recorded as unpaid. No
     * payment channel exists here, so the reply carries no pay data and nothing is bought.
     */
    /**
     * The app's word on an order's outcome (status success, cancel, error, paying): the server's
     * own record decides. No payment channel reaches this stand-in, so the order is still unpaid
     * and the membership does not change.
     */
    private Object payNotify(Request r) {
        JsonObject b = r.dataJson();
        ServerState.User u = state.auth(Json.str(b, "uid"), Json.str(b, "usertoken"));
        if (u == null) return Json.obj("error_no", 1, "error_desc", "请先登录");
        for (JsonObject o : state.orders(u.uid)) {
            if (Json.str(o, "oid").equals(Json.str(b, "oid"))) return Json.obj("error_no", 2, "error_desc", "订单未支付");
        }
        return Json.obj("error_no", 3, "error_desc", "没有这个订单");
    }

    private Object payOrder(Request r) {
        JsonObject b = r.dataJson();
        ServerState.User u = state.auth(Json.str(b, "uid"), Json.str(b, "usertoken"));
        if (u == null) return Json.obj("error_no", 1, "error_desc", "请先登录");
        JsonObject order = state.addOrder(u.uid, Json.str(b, "pid"), "pay" + r.q("paytype"), "unpaid");
        // Huawei (8) pays in its own cashier: the order goes there, unpaid until Huawei says otherwise.
        if ("8".equals(r.q("paytype"))) return Json.obj("error_no", 0, "error_desc", "下单成功,请支付。", "data", Json.obj("oid",
                Json.str(order, "oid"), "paydata", Json.obj("request_str", Json.obj("pid", Json.str(b, "pid"), "oid", Json.str(order, "oid")))));
        return Json.obj("error_no", 3, "error_desc", "暂不支持在线支付，订单未支付",
                "data", Json.obj("oid", Json.str(order, "oid"), "status", "unpaid", "paydata", new JsonObject()));
    }
}
