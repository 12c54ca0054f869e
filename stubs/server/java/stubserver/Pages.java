// Part of the stand-in for the app's server (see SlateServer): the small web pages the app opens
// (agreement, privacy, notices, ad landing pages) and the article page.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Pages {
    private Pages() {
    }

    static String html(String title, String... paragraphs) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
        for (String p : paragraphs) sb.append("<p>").append(esc(p)).append("</p>");
        return sb.append("</body></html>").toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** /page/NAME.html from data.json "pages"; /page/notice/N.html and /page/ad/N.html from the notices and ads. */
    static Object page(SlateServer server, Request r, String name) {
        ServerData data = server.getData();
        String key = name.endsWith(".html") ? name.substring(0, name.length() - 5) : name;
        JsonObject page = Json.object(data.object("pages"), key);
        if (page != null) {
            return html(Json.str(page, "title"), strings(page));
        }
        if (key.startsWith("stock/")) {
            String code = r.q("code");
            for (JsonElement e : data.list("stocks")) {
                JsonObject st = e.getAsJsonObject();
                if (Json.str(st, "code").equals(code) || Json.str(st, "code").startsWith(code + ".")) {
                    return html(Json.str(st, "name") + " " + Json.str(st, "code"), "最新价 " + Json.str(st, "last"),
                            "昨收 " + Json.str(st, "prev"), Json.str(st, "bourse"));
                }
            }
            return null;
        }
        if (key.startsWith("notice/")) {
            for (JsonElement e : data.list("notices")) {
                JsonObject n = e.getAsJsonObject();
                if (Json.str(n, "link").equals("/page/" + name)) return html(Json.str(n, "title"), Json.str(n, "content"));
            }
        }
        if (key.startsWith("book/")) {
            // A book's product page (the "productLink" of the bookstore's books).
            for (JsonElement e : data.list("books")) {
                JsonObject b = e.getAsJsonObject();
                if (key.equals("book/" + Json.str(b, "id"))) return html(Json.str(b, "title"), "作者：" + Json.str(b, "author"),
                        String.format("价格：%.2f 元", Json.integer(b, "price", 0) / 100.0));
            }
        }
        if (key.startsWith("ad/")) {
            for (JsonElement e : data.list("ads")) {
                JsonObject ad = e.getAsJsonObject();
                if (key.equals("ad/" + Json.str(ad, "advId"))) return html(Json.str(ad, "name"), Json.str(Json.object(ad, "source"), "title"));
            }
        }
        return null;
    }

    private static String[] strings(JsonObject page) {
        String[] out = new String[Json.array(page, "body").size()];
        int i = 0;
        for (JsonElement e : Json.array(page, "body")) out[i++] = e.getAsString();
        return out;
    }

    /**
     * The web page of an article. A paid article (level > 0) shows its first paragraph only,
     * unless the address carries the uid and token of a member of that level or of a buyer.
     */
    static Object article(SlateServer server, Request r) {
        JsonObject a = server.getData().articleById.get(Json.integer(Json.obj("id", r.q("articleid")), "id", -1));
        if (a == null) {
            return new SlateServer.HttpReply(404, "text/html; charset=utf-8",
                    html("未找到", "文章不存在。").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        int level = Json.integer(a, "level", 0);
        ServerState.User u = server.getState().auth(r.q("uid"), r.q("token").isEmpty() ? r.q("usertoken") : r.q("token"));
        boolean full = level == 0 || (u != null && (u.memberLevelNow() >= level || u.purchased.contains(Json.str(a, "id"))));
        String[] body = strings(Json.obj("body", Json.array(a, "body")));
        if (!full) {
            body = new String[]{body.length > 0 ? body[0] : "", "本文为会员专享内容，开通会员后可阅读全文。"};
        }
        String html = html(Json.str(a, "title"), body).replace("</h1>", "</h1><p>" + esc(Json.str(a, "author")) + "</p>");
        return new SlateServer.HttpReply(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
