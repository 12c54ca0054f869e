// Part of the stand-in for the app's server (see SlateServer): the coin account (balance, purchase
// and top-up history, pay password), exchange codes, paid orders, the server's copy of the
// favourites, book details and the market overview. Nobody has coins or paid orders unless a
// test sets membership or purchases through SlateServer; no exchange code exists.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class AccountApi {
    private final SlateServer server;
    private final ServerState state;
    private final ServerData data;

    AccountApi(SlateServer server) {
        this.server = server;
        this.state = server.getState();
        this.data = server.getData();
    }

    void register() {
        server.route("coin/account", r -> withUser(r, u -> {
            synchronized (u) {
                return Json.obj("error", Json.errorBlock(0, ""), "account", Json.obj("freetotal", 0),
                        "password", u.payPassword.isEmpty() ? "0" : "1", "phone", u.phone, "phonezone", u.zone);
            }
        }));
        server.route("coin/buyhistory", r -> withUser(r, u -> Json.obj("appid", Json.integer(data.app, "appid", 1),
                "uid", Integer.parseInt(u.uid), "error", Json.errorBlock(0, ""), "buyBookRecord", new JsonArray())));
        server.route("coin/chargehistory", r -> withUser(r, u -> Json.obj("appid", Json.integer(data.app, "appid", 1),
                "uid", Integer.parseInt(u.uid), "error", Json.errorBlock(0, ""), "buyCoinRecord", new JsonArray())));
        server.route("coin/verifycode", this::payPasswordCode);
        server.route("coin/paypassword", this::setPayPassword);
        server.route("exchange/check", r -> Json.obj("error_no", 1, "error_desc", "兑换码无效"));
        server.route("exchange/submit", r -> Json.obj("error_no", 1, "error_desc", "兑换码无效"));
        server.route("exchange/record", r -> Json.obj("error_no", 1, "error_desc", "没有兑换记录"));
        server.route("exchange/products", r -> Json.obj("products", new JsonArray()));
        server.route("pay/orders", this::paidOrders);
        server.route("fav/list", this::favList);
        server.route("book/detail", this::bookDetail);
        server.route("market/basic", this::marketBasic);
    }

    private interface UserReply {
        Object reply(ServerState.User u) throws Exception;
    }

    /** The user of {uid, usertoken} (plain or inside PointApiRequest, JSON or form data), else refused. */
    private Object withUser(Request r, UserReply reply) throws Exception {
        JsonObject b = r.dataJson();
        JsonObject point = Json.object(b, "PointApiRequest");
        if (point != null) b = point;
        String token = Json.str(b, "usertoken", Json.str(b, "token"));
        ServerState.User u = state.auth(Json.str(b, "uid"), token);
        if (u == null) return Json.error(1, "登录已失效，请重新登录");
        return reply.reply(u);
    }

    /** An SMS code for the pay password, to the phone given: {appid, uid, phonezone, phone, usertoken}. */
    private Object payPasswordCode(Request r) throws Exception {
        return withUser(r, u -> {
            JsonObject b = r.dataJson();
            String phone = Json.str(b, "phone");
            if (!phone.equals(u.phone)) return Json.error(5, "请使用账号绑定的手机号");
            String code = state.newSmsCode(Json.str(b, "phonezone"), phone, 7);
            server.log("SMS code for +" + ServerState.normZone(Json.str(b, "phonezone")) + " " + phone + " (pay password): " + code);
            return SlateServer.ok();
        });
    }

    /** {appid, uid, password, code, usertoken}. */
    private Object setPayPassword(Request r) throws Exception {
        return withUser(r, u -> {
            JsonObject b = r.dataJson();
            if (!state.useSmsCode(u.zone, u.phone, Json.str(b, "code"))) return Json.error(4, "验证码错误或已过期");
            if (!Json.str(b, "password").matches("\\d{6}")) return Json.error(6, "支付密码为6位数字");
            synchronized (u) {
                u.payPassword = Json.str(b, "password");
            }
            return SlateServer.ok();
        });
    }

    /** The user's paid subscriptions: the membership a test set (SlateServer.setMember), if in force. */
    private Object paidOrders(Request r) throws Exception {
        return withUser(r, u -> {
            JsonArray orders = new JsonArray();
            int level = u.memberLevelNow();
            for (JsonElement e : data.list("vip_goods")) {
                JsonObject vip = e.getAsJsonObject();
                if (level > 0 && Json.integer(vip, "level", 0) == level) {
                    orders.add(Json.obj("id", "M" + u.uid, "name", Json.str(vip, "name"), "goodId", Json.str(vip, "pid"),
                            "endTime", u.memberEnd));
                }
            }
            return Json.obj("order", orders);
        });
    }

    /** The favourites the app uploaded last (fav/upload), in the FavList shape. */
    private Object favList(Request r) {
        ServerState.User u = state.user(r.q("uid"));
        if (u == null) return Json.error(1, "没有这个用户");
        synchronized (u) {
            return Json.obj("uid", u.uid, "appid", Json.integer(data.app, "appid", 1), "article", u.favourites.deepCopy());
        }
    }

    private Object bookDetail(Request r) {
        List<String> ids = new ArrayList<String>();
        for (String id : r.q("ids").split(",")) ids.add(id.trim());
        JsonArray list = new JsonArray();
        for (JsonElement e : data.list("books")) {
            JsonObject b = e.getAsJsonObject();
            if (!ids.contains(Json.str(b, "id"))) continue;
            list.add(Json.obj("articleid", Json.integer(b, "id", 0), "title", Json.str(b, "title"), "author", Json.str(b, "author"),
                    "isgiving", Json.integer(b, "isgiving", 0),
                    "picture", Json.arr(java.util.Collections.singletonList(Json.obj("url", abs(Json.str(b, "cover"))))),
                    "links", Json.arr(java.util.Collections.singletonList(Json.obj("url", abs(Json.str(b, "file"))))),
                    "productLink", Json.str(b, "pid"), "offset", Json.str(b, "id")));
        }
        JsonObject reply = SlateServer.ok();
        reply.add("articletag", Json.arr(java.util.Collections.singletonList(
                Json.obj("phoneColumnProperty", Json.obj("positionNum", 3), "article", list))));
        return reply;
    }

    private String abs(String path) {
        return ServerData.abs(server.getBaseUrl(), path);
    }

    /**
     * The market overview: data.list (market articles) and, per index, {snapshot:[data_timestamp,
     * -, prod_code, name, last_px, px_change, px_change_rate, -, -, market_date, CN name, EN name,
     * trans, en_finance_mic], article}.
     */
    private Object marketBasic(Request r) {
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        List<JsonObject> market = data.articlesOf("cat_1850");
        for (JsonObject a : market) list.add(data.article(server.getBaseUrl(), a));
        out.add("list", list);
        Date now = new Date();
        int date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(now));
        int time = Integer.parseInt(new SimpleDateFormat("HHmmss", Locale.ROOT).format(now));
        int i = 0;
        for (JsonElement e : data.list("stocks")) {
            JsonObject s = e.getAsJsonObject();
            if (!Json.str(s, "type").equals("HKI.ES")) continue;
            double last = Double.parseDouble(Json.str(s, "last")), prev = Double.parseDouble(Json.str(s, "prev"));
            JsonArray snap = new JsonArray();
            snap.add(time);
            snap.add("");
            snap.add(Json.str(s, "code"));
            snap.add(Json.str(s, "name"));
            snap.add(last);
            snap.add(Math.round((last - prev) * 100) / 100.0);
            snap.add(Math.round((last - prev) * 10000 / prev) / 100.0);
            snap.add("");
            snap.add("");
            snap.add(date);
            snap.add(Json.str(s, "name"));
            snap.add(Json.str(s, "ename", Json.str(s, "code")));
            snap.add("T");
            snap.add(Json.str(s, "mic"));
            JsonObject index = Json.obj("snapshot", snap);
            if (!market.isEmpty()) index.add("article", data.article(server.getBaseUrl(), market.get(i++ % market.size())));
            out.add(Json.str(s, "code"), index);
        }
        return Json.obj("data", out);
    }
}
