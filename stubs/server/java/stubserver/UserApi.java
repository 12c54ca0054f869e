// Part of the stand-in for the app's server (see SlateServer): the user endpoints of
// cn.com.ralrinix.request.ApiConfig (register by phone and SMS code, password and SMS login with the
// app's DES envelope, token checks, profile, avatar, logout, account deletion, points, messages,
// feedback, orders).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class UserApi {
    /**
     * The DES keys the app's requests encrypt with (as given in the code, placeholders included):
     * LoginActivity / LoginRequest.2, LoginRequest, RegisterRequest / SendCodeRequest.
     */
    static final String[] DES_KEYS = {"YOUR_KEY", "YOUR_LOGIN_DES_KEY", "YOUR_DES_KEY"};

    private final SlateServer server;
    private final ServerState state;

    UserApi(SlateServer server) {
        this.server = server;
        this.state = server.getState();
    }

    void register() {
        server.route("user/login", this::login);
        server.route("user/readhistory/add", this::addReadHistory);
        server.route("pay/order", this::payOrder);
    }

    // ---------------------------------------------------------------- DES envelope

    /**
     * Decrypts the app's envelope: Base64 of DES/ECB/PKCS5 with the first 8 bytes of the key (as
     * Android's provider takes a longer key). Returns the JSON inside, or null.
     */
    static JsonObject decrypt(String data) {
        if (data == null || data.trim().isEmpty()) return null;
        byte[] raw;
        try {
            raw = Base64.getMimeDecoder().decode(data.trim());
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

    /** The request's values: the DES envelope in form field data (or the whole body), else the plain JSON. */
    private static JsonObject body(Request r) {
        String data = r.fields.get("data");
        JsonObject o = decrypt(data != null ? data : r.body);
        return o != null ? o : r.dataJson();
    }

    // ---------------------------------------------------------------- replies

    /** The user as the app's UserInfo parsers read it, with the error block. */
    JsonObject userJson(ServerState.User u, boolean withToken) {
        JsonObject o = SlateServer.ok();
        synchronized (u) {
            o.addProperty("uid", u.uid);
            if (withToken) o.addProperty("token", u.token);
            o.addProperty("usertoken", withToken ? u.token : "");
            o.addProperty("username", u.username);
            o.addProperty("nickname", u.nickname);
            o.addProperty("avatar", ServerData.abs(server.getBaseUrl(), u.avatar));
            o.addProperty("phone", u.phone);
            o.addProperty("phonezone", u.zone);
            o.addProperty("email", u.email);
            o.addProperty("openid", "");
            o.addProperty("alert", "");
            int level = u.memberLevelNow();
            o.addProperty("level", level);
            o.addProperty("endtime", level > 0 ? u.memberEnd : 0);
            o.addProperty("point", u.points);
            for (java.util.Map.Entry<String, String> p : u.profile.entrySet()) o.addProperty(p.getKey(), p.getValue());
            o.add("result", Json.obj("code", 0, "message", ""));
        }
        return o;
    }

    // ---------------------------------------------------------------- endpoints

    /** Password login: {username, password, phonezone, appid} in the DES envelope. */
    private Object login(Request r) {
        JsonObject b = body(r);
        ServerState.User u = state.byLogin(Json.str(b, "phonezone"), Json.str(b, "username"));
        if (u == null) return Json.error(1, "账号不存在");
        if (!u.password.equals(Json.str(b, "password"))) return Json.error(2, "密码错误");
        state.newToken(u);
        return userJson(u, true);
    }

    /** Reading history: {uid, usertoken, articleid, type, catid, appid}. */
    private Object addReadHistory(Request r) {
        JsonObject b = r.dataJson();
        ServerState.User u = state.auth(Json.str(b, "uid"), Json.str(b, "usertoken", Json.str(b, "token")));
        if (u == null) return Json.error(1, "请先登录");
        synchronized (u) {
            u.readHistory.add(Json.obj("articleid", Json.str(b, "articleid"), "catid", Json.str(b, "catid"),
                    "type", Json.str(b, "type"), "time", String.valueOf(System.currentTimeMillis() / 1000)));
        }
        return SlateServer.ok();
    }

    /**
     * A membership order {uid, usertoken, pid, appid, marketkey[, issign]}: recorded as unpaid. No
     * payment channel exists here, so the reply carries no pay data and nothing is bought.
     */
    private Object payOrder(Request r) {
        JsonObject b = r.dataJson();
        ServerState.User u = state.auth(Json.str(b, "uid"), Json.str(b, "usertoken"));
        if (u == null) return Json.obj("error_no", 1, "error_desc", "请先登录");
        JsonObject order = state.addOrder(u.uid, Json.str(b, "pid"), "pay" + r.q("paytype"), "unpaid");
        return Json.obj("error_no", 3, "error_desc", "暂不支持在线支付，订单未支付",
                "data", Json.obj("oid", Json.str(order, "oid"), "status", "unpaid", "paydata", new JsonObject()));
    }

    static JsonArray copy(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e.deepCopy());
        return a;
    }
}
