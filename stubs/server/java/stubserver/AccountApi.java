// Part of the stand-in for the app's server (see SlateServer): the coin account (balance, purchase
// and top-up history, pay password), exchange codes, paid orders, the server's copy of the
// favourites, book details and the market overview. Nobody has coins or paid orders unless a
// test sets membership or purchases through SlateServer; no exchange code exists unless a test adds one.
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

    /**
     * Most routes go through withUser, so a missing uid or wrong token gets the error 1 reply
     * before any handler code runs.
     */
    void register() {
        server.route("coin/account", r -> withUser(r, u -> {
            synchronized (u) {
                // "password" is "1" once a pay password has been set and "0" while it is empty;
                // freetotal is always 0.
                return Json.obj("error", Json.errorBlock(0, ""), "account", Json.obj("freetotal", 0),
                        "password", u.payPassword.isEmpty() ? "0" : "1", "phone", u.phone, "phonezone", u.zone);
            }
        }));
        // Both histories are always empty arrays; appid falls back to 1 when data.app has none,
        // and the uid is sent as a number parsed from the stored string.
        server.route("coin/buyhistory", r -> withUser(r, u -> Json.obj("appid", Json.integer(data.app, "appid", 1),
                "uid", Integer.parseInt(u.uid), "error", Json.errorBlock(0, ""), "buyBookRecord", new JsonArray())));
        server.route("coin/chargehistory", r -> withUser(r, u -> Json.obj("appid", Json.integer(data.app, "appid", 1),
                "uid", Integer.parseInt(u.uid), "error", Json.errorBlock(0, ""), "buyCoinRecord", new JsonArray())));
        server.route("coin/verifycode", this::payPasswordCode);
        server.route("coin/paypassword", this::setPayPassword);
        server.route("exchange/check", r -> exchange(r, false));
        server.route("exchange/submit", r -> exchange(r, true));
        // The exchange record always answers error_no 1 (no records), and the product list is
        // always empty.
        server.route("exchange/record", r -> Json.obj("error_no", 1, "error_desc", "没有兑换记录"));
        server.route("exchange/products", r -> Json.obj("products", new JsonArray()));
        server.route("pay/orders", this::paidOrders);
        // Always the first entry of magazine_goods, whatever the user bought.
        server.route("magazine/good", r -> withUser(r, u -> Json.obj("error_no", 0, "good", data.list("magazine_goods").get(0))));
        server.route("magazine/history", r -> withUser(r, this::magazineHistory));
        // Passing null for saved leaves the "id" field out of the reply.
        server.route("user/address", r -> withUser(r, u -> addressReply(u, null)));
        server.route("user/address/add", r -> saveAddress(r, false));
        server.route("user/address/update", r -> saveAddress(r, true));
        server.route("fav/list", this::favList);
        server.route("book/detail", this::bookDetail);
        server.route("market/basic", this::marketBasic);
    }

    /**
     * Lets a handler throw checked exceptions while withUser hands it the authenticated user.
     */
    private interface UserReply {
        Object reply(ServerState.User u) throws Exception;
    }

    /** The user of {uid, usertoken} (plain or inside PointApiRequest, JSON or form data), else refused. */
    private Object withUser(Request r, UserReply reply) throws Exception {
        // A nested PointApiRequest object replaces the body when present; the token is read from
        // "usertoken", falling back to "token".
        JsonObject b = r.dataJson();
        JsonObject point = Json.object(b, "PointApiRequest");
        if (point != null) b = point;
        String token = Json.str(b, "usertoken", Json.str(b, "token"));
        // state.auth gives null for an unknown uid or a wrong token, and that is answered with
        // error 1.
        ServerState.User u = state.auth(Json.str(b, "uid"), token);
        if (u == null) return Json.error(1, "登录已失效，请重新登录");
        return reply.reply(u);
    }

    /** An SMS code for the pay password, to the phone given: {appid, uid, phonezone, phone, usertoken}. */
    private Object payPasswordCode(Request r) throws Exception {
        return withUser(r, u -> {
            JsonObject b = r.dataJson();
            String phone = Json.str(b, "phone");
            // Only the phone bound to the account is accepted; any other number gets error 5 and
            // no code.
            if (!phone.equals(u.phone)) return Json.error(5, "请使用账号绑定的手机号");
            String code = state.newSmsCode(Json.str(b, "phonezone"), phone, 7);
            // The code is only written to the server log, so a test reads it from there.
            server.log("SMS code for +" + ServerState.normZone(Json.str(b, "phonezone")) + " " + phone + " (pay password): " + code);
            return SlateServer.ok();
        });
    }

    /** {appid, uid, password, code, usertoken}. */
    private Object setPayPassword(Request r) throws Exception {
        return withUser(r, u -> {
            JsonObject b = r.dataJson();
            // The code is checked against the zone and phone stored on the user, not those sent,
            // and before the password format, so a wrong code gives error 4 even for a malformed
            // password.
            if (!state.useSmsCode(u.zone, u.phone, Json.str(b, "code"))) return Json.error(4, "验证码错误或已过期");
            // Exactly six digits: "012345" passes, "12345" and "12345a" give error 6.
            if (!Json.str(b, "password").matches("\\d{6}")) return Json.error(6, "支付密码为6位数字");
            synchronized (u) {
                u.payPassword = Json.str(b, "password");
            }
            return SlateServer.ok();
        });
    }

    /**
     * Checks (submit false) or redeems (submit true) the code of {data:{uid, usertoken, code}}: only
     * a code a test added is valid; redeeming extends the user's membership and uses the code up.
     */
    private Object exchange(Request r, boolean submit) {
        JsonObject b = r.dataJson();
        // Reads uid and usertoken straight from the body rather than through withUser, so neither
        // the PointApiRequest wrapping nor the "token" fallback applies, and a failure is error_no
        // 2.
        ServerState.User u = state.auth(Json.str(b, "uid"), Json.str(b, "usertoken"));
        if (u == null) return Json.obj("error_no", 2, "error_desc", "请先登录");
        int[] value;
        synchronized (state) {
            // A check only reads the code while a submit removes it, both under the state lock, so
            // two racing submits cannot both redeem one code; value[0] is the membership level and
            // value[1] the days added.
            value = submit ? state.exchangeCodes.remove(Json.str(b, "code")) : state.exchangeCodes.get(Json.str(b, "code"));
        }
        if (value == null) return Json.obj("error_no", 1, "error_desc", "兑换码无效");
        String name = "";
        // The name of the last vip_goods entry with that level; empty when none matches.
        for (JsonElement e : data.list("vip_goods")) {
            if (Json.integer(e.getAsJsonObject(), "level", 0) == value[0]) name = Json.str(e.getAsJsonObject(), "name");
        }
        long end;
        synchronized (u) {
            long now = System.currentTimeMillis() / 1000;
            // Days are added to the later of now and the current membership end: a member until
            // now+10 days redeeming 30 days ends at now+40 days, a non-member at now+30 days. A
            // check computes the same end without storing it, and a redeem never lowers the level.
            end = Math.max(now, u.memberLevelNow() > 0 ? u.memberEnd : now) + value[1] * 86400L;
            if (submit) u.setMember(Math.max(value[0], u.memberLevelNow()), end);
        }
        return Json.obj("error_no", 0, "error_desc", submit ? "兑换成功" : "", "data", Json.obj("goodsname", name,
                "endtime", String.valueOf(end), "showaddressinput", "0"));
    }

    /** The user's delivery addresses: {error:{no:200}, id, useraddress:[{id, name, province, phone, city, address}]}, newest first. */
    private Object addressReply(ServerState.User u, JsonObject saved) {
        JsonArray list = new JsonArray();
        synchronized (u) {
            // Walked backwards because saveAddress appends, so the newest address comes first.
            for (int i = u.addresses.size() - 1; i >= 0; i--) list.add(u.addresses.get(i));
        }
        JsonObject reply = Json.obj("error", Json.obj("no", 200, "desc", ""), "useraddress", list);
        if (saved != null) reply.add("id", saved.get("id"));
        return reply;
    }

    /**
     * Adds (or, with update, replaces the one of that id) a delivery address of {name, phone, city
     * ("province city"), address, zipcode}; name, phone and address are required.
     */
    private Object saveAddress(Request r, boolean update) throws Exception {
        return withUser(r, u -> {
            JsonObject b = r.dataJson();
            // Whitespace-only name, phone or address is refused before anything is stored.
            if (Json.str(b, "name").trim().isEmpty() || Json.str(b, "phone").trim().isEmpty() || Json.str(b, "address").trim().isEmpty()) {
                return Json.obj("error", Json.obj("no", 1, "desc", "请填写完整的收货信息"));
            }
            // The city is split at its first run of spaces: "广东 深圳" gives province 广东 and city 深圳,
            // while a single word "深圳" gives an empty province and city 深圳.
            String[] city = Json.str(b, "city").trim().split("\\s+", 2);
            JsonObject a = Json.obj("id", state.count("address"), "name", Json.str(b, "name"), "phone", Json.str(b, "phone"),
                    "province", city.length > 1 ? city[0] : "", "city", city.length > 1 ? city[1] : city[0],
                    "address", Json.str(b, "address"), "zipcode", Json.str(b, "zipcode"));
            synchronized (u) {
                if (update) {
                    for (int i = 0; i < u.addresses.size(); i++) {
                        // With update, a stored address whose id matches the request's keeps that
                        // id and is removed; the new one is appended, so it becomes the newest. If
                        // no id matches, update acts as an add with the fresh id.
                        if (Json.str(u.addresses.get(i), "id").equals(Json.str(b, "id"))) {
                            a.add("id", u.addresses.get(i).get("id"));
                            u.addresses.remove(i);
                            break;
                        }
                    }
                }
                u.addresses.add(a);
            }
            return addressReply(u, a);
        });
    }

    /** The magazine subscriptions the user bought (SlateServer.setPurchased with the product id): {error_no, data:[{desc1, desc2, desc3}]}. */
    private Object magazineHistory(ServerState.User u) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.list("magazine_goods")) {
            List<JsonObject> goods = new ArrayList<JsonObject>();
            goods.add(e.getAsJsonObject());
            // Each good and every entry of its sublist are checked against the purchased goodIds,
            // giving one line per bought item.
            for (JsonElement sub : Json.array(e.getAsJsonObject(), "sublist")) goods.add(sub.getAsJsonObject());
            for (JsonObject g : goods) {
                boolean bought;
                synchronized (u) {
                    bought = u.purchased.contains(Json.str(g, "goodId"));
                }
                if (bought) list.add(Json.obj("desc1", "您已订阅", "desc2", Json.str(g, "title"), "desc3", "，杂志将寄送到您的订单地址。"));
            }
        }
        return Json.obj("error_no", 0, "error_desc", "", "data", list);
    }

    /** The user's paid subscriptions: the membership a test set (SlateServer.setMember), if in force. */
    private Object paidOrders(Request r) throws Exception {
        return withUser(r, u -> {
            JsonArray orders = new JsonArray();
            // A level of 0 means no membership in force, and the order list stays empty.
            int level = u.memberLevelNow();
            for (JsonElement e : data.list("vip_goods")) {
                JsonObject vip = e.getAsJsonObject();
                if (level > 0 && Json.integer(vip, "level", 0) == level) {
                    // One order per vip_goods entry of the user's current level; the id is "M"
                    // followed by the uid.
                    orders.add(Json.obj("id", "M" + u.uid, "name", Json.str(vip, "name"), "goodId", Json.str(vip, "pid"),
                            "endTime", u.memberEnd));
                }
            }
            return Json.obj("order", orders);
        });
    }

    /** The favourites the app uploaded last (fav/upload), in the FavList shape. */
    private Object favList(Request r) {
        // The uid comes from the query and no token is checked; an unknown uid gives error 1.
        ServerState.User u = state.user(r.q("uid"));
        if (u == null) return Json.error(1, "没有这个用户");
        synchronized (u) {
            // Copied while the user's lock is held, so the reply is serialised from that snapshot.
            return Json.obj("uid", u.uid, "appid", Json.integer(data.app, "appid", 1), "article", u.favourites.deepCopy());
        }
    }

    private Object bookDetail(Request r) {
        List<String> ids = new ArrayList<String>();
        // The ids are comma-separated and trimmed; books come in data.json order, not request
        // order, and unknown ids are skipped.
        for (String id : r.q("ids").split(",")) ids.add(id.trim());
        JsonArray list = new JsonArray();
        for (JsonElement e : data.list("books")) {
            JsonObject b = e.getAsJsonObject();
            if (!ids.contains(Json.str(b, "id"))) continue;
            // Cover and file paths are made absolute against the server's base URL, and offset is
            // the book id as a string.
            list.add(Json.obj("articleid", Json.integer(b, "id", 0), "title", Json.str(b, "title"), "author", Json.str(b, "author"),
                    "isgiving", Json.integer(b, "isgiving", 0),
                    "picture", Json.arr(java.util.Collections.singletonList(Json.obj("url", abs(Json.str(b, "cover"))))),
                    "links", Json.arr(java.util.Collections.singletonList(Json.obj("url", abs(Json.str(b, "file"))))),
                    "productLink", Json.str(b, "pid"), "offset", Json.str(b, "id")));
        }
        JsonObject reply = SlateServer.ok();
        // All found books go in one column, with positionNum 3.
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
        state.count("market_basic");
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        List<JsonObject> market = data.articlesOf("cat_1850");
        for (JsonObject a : market) list.add(data.article(server.getBaseUrl(), a));
        out.add("list", list);
        Date now = new Date();
        int date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(now));
        // data_timestamp as the app parses it (HHmmssSSS after the date).
        int time = Integer.parseInt(new SimpleDateFormat("HHmmssSSS", Locale.ROOT).format(now));
        int i = 0;
        for (JsonElement e : data.list("stocks")) {
            JsonObject s = e.getAsJsonObject();
            // Only stocks of type HKI.ES become indices.
            if (!Json.str(s, "type").equals("HKI.ES")) continue;
            double last = Double.parseDouble(Json.str(s, "last")), prev = Double.parseDouble(Json.str(s, "prev"));
            JsonArray snap = new JsonArray();
            snap.add(time);
            snap.add("");
            snap.add(Json.str(s, "code"));
            snap.add(Json.str(s, "name"));
            snap.add(last);
            // Change is rounded to two decimals and the rate is a percentage: last 101.234 and
            // prev 100 give a change of 1.23 and a rate of 1.23.
            snap.add(Math.round((last - prev) * 100) / 100.0);
            snap.add(Math.round((last - prev) * 10000 / prev) / 100.0);
            snap.add("");
            snap.add("");
            snap.add(date);
            snap.add(Json.str(s, "name"));
            // The English name falls back to the code.
            snap.add(Json.str(s, "ename", Json.str(s, "code")));
            snap.add("T");
            snap.add(Json.str(s, "mic"));
            JsonObject index = Json.obj("snapshot", snap);
            // Market articles are handed out in turn: with two of them, the first, second and
            // third indices get articles 0, 1 and 0. With none, the index has no article.
            if (!market.isEmpty()) index.add("article", data.article(server.getBaseUrl(), market.get(i++ % market.size())));
            // Each index is keyed by its code, next to "list".
            out.add(Json.str(s, "code"), index);
        }
        return Json.obj("data", out);
    }
}
