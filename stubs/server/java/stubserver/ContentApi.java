// Part of the stand-in for the app's server (see SlateServer): the content endpoints of
// cn.com.obrafen.request.UrlBuilder (tags, articles, home pages, ads, books, stocks, shop, ...) and
// the content-side state (follows, subscriptions, favourites, points).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers the content routes from the data of data.json and the users of the server state, and
 * turns both into the JSON shapes the app reads. The only mutable state this class keeps itself is
 * the subscriptions map; follows, purchases, points and favourites live on the state's users and
 * are read or changed under a lock on the user object.
 */
class ContentApi {
    private final SlateServer server;
    private final ServerData data;
    private final ServerState state;
    /** Subscribed columns by the id the app sends (a user id or, before login, a device id). */
    private final Map<String, List<JsonObject>> subscriptions = new LinkedHashMap<String, List<JsonObject>>();

    /**
     * Reads the data and state from the server once, so both must be set on the server before this
     * object is built.
     */
    ContentApi(SlateServer server) {
        this.server = server;
        this.data = server.getData();
        this.state = server.getState();
    }

    /**
     * Read on every call rather than kept, so every URL built by ServerData.abs follows the base
     * the server reports at the time of the request.
     */
    private String base() {
        return server.getBaseUrl();
    }

    /**
     * Binds each route name to a handler that takes the Request and returns the reply object;
     * several names share articleList, which tells them apart only by their parameters.
     */
    void register() {
        // tags and articles
        server.route("tag", this::tag);
        server.route("article/list", this::articleList);
        server.route("article/column", this::articleList);
        server.route("article/tag", this::articleList);
        server.route("article/tagpage", this::articleList);
        server.route("article/tagsimple", this::articleList);
        server.route("article/recommend", this::recommend);
        server.route("article/paid", this::paid);
        server.route("article/search", this::search);
        server.route("article/latest", this::latestIds);
        // The first 10 articles of data.articles from an empty cursor, grouped under the tag name
        // "", which matches no column, so the group gets no display name.
        server.route("article/newest", r -> articleTag(Collections.singletonMap("", ServerData.page(data.articles, "", 10))));
        server.route("article/detail", this::articleDetail);
        server.route("article/page", r -> Pages.article(server, r));
        // home pages
        server.route("home/green", r -> home(r, "green"));
        server.route("home/citylab", r -> home(r, "citylab"));
        server.route("home/pursuits", r -> home(r, "pursuits"));
        // ads
        server.route("adv", this::ads);
        server.route("adv/track", this::adTrack);
        // Every adhub request gets the same no-fill answer, so the app falls back to its own ads.
        server.route("adv/adhub", r -> Json.obj("status", 1, "errcode", "no_fill"));
        // follows, subscriptions, favourites, points
        server.route("follow", this::follow);
        server.route("follow/list", this::followList);
        server.route("follow/articles", this::followArticles);
        server.route("subscribe/order", this::subscribeOrder);
        server.route("subscribe", this::subscribe);
        server.route("subscribe/submit", this::subscribeSubmit);
        server.route("fav/upload", this::favUpload);
        server.route("point/add", this::addPoint);
        server.route("user/recommendtag", this::recommendTags);
        server.route("user/info", this::tokenCheck);
        // books
        server.route("book/my", this::myBooks);
        server.route("book/tag", this::bookTag);
        server.route("book/search", this::bookSearch);
        // membership and pay (nobody can become a member or buy over HTTP)
        server.route("vip/goods", this::vipGoods);
        server.route("vip/info", this::vipInfo);
        server.route("vip/user", this::vipUser);
        server.route("vip/upgrade", this::vipUpgrade);
        server.route("vip/digitalcard", this::digitalCard);
        // notices of the member and digital edition pages: none to show
        server.route("vip/notice", r -> Json.obj("code", 0, "data", Json.obj("show", 0, "info", "")));
        server.route("vip/showconfig", r -> Json.obj("code", 0, "data", Json.obj("show", 0, "showtype", 0, "info", "")));
        server.route("pay/omoney", this::payWithCoins);
        // stocks and markets
        server.route("stock/index", r -> stockIndex());
        server.route("stock/quote", this::quote);
        server.route("stock/snapshot", this::snapshot);
        // Attention and news give the same first ten articles of cat_1850; their page parameters
        // are not read.
        server.route("stock/attention", r -> dataList(data.articlesOf("cat_1850"), 1, 10));
        server.route("stock/news", r -> dataList(data.articlesOf("cat_1850"), 1, 10));
        // type "trends": the company highlights' own page ("more" under the overview's three).
        server.route("stock/analysis", r -> dataList(data.articlesOf("trends".equals(r.q("type")) ? "cat_1850" : "cat_1896"), r.intParam("page", 1), 10));
        server.route("stock/highlight", r -> dataList(data.articlesOf("cat_1850"), r.intParam("page", 1), r.intParam("size", 10)));
        // Takes the first three entries of state.marketTabs in that order, so the array must hold
        // at least three.
        server.route("market/tabs", r -> Json.obj("data", Json.obj("overview", state.marketTabs[0], "news", state.marketTabs[1], "stocks", state.marketTabs[2])));
        server.route("market/sort", this::marketSort);
        // shop, app and places
        server.route("shop/index", r -> Json.obj("data", shopItems()));
        server.route("shop/scene", this::shopScene);
        server.route("notice", this::notices);
        server.route("version", this::version);
        // Counts the call under "down" and answers "true" as a string, not as a boolean.
        server.route("down", r -> {
            state.count("down");
            return Json.obj("result", "true");
        });
        server.route("app/init", r -> {
            state.count("app_init");
            return SlateServer.ok();
        });
        server.route("iplocation", this::ipLocation);
        server.route("ip", this::ipLookup);
        server.route("ip/city", this::ipCity);
        server.route("location", this::location);
        // Both codes come back empty.
        server.route("config", r -> Json.obj("data", Json.obj("list", Json.obj("ip_api_app_code", "", "oaid_pem", ""))));
    }

    // ---------------------------------------------------------------- tags

    private Object tag(Request r) {
        // Dispatches on type: app_info, tag_info, child_cat, tree_cat or tree_cat_new, and
        // issue_list; every other type gets error 1 and no tags.
        String type = r.q("type");
        String tagName = r.q("tagname");
        String parent = r.q("parent");
        JsonArray tags = new JsonArray();
        if (type.equals("app_info")) {
            tags.add(data.tag(base(), data.appTag(), false));
        } else if (type.equals("tag_info")) {
            // No name: the app's own tag (an article opened by its id alone starts from it).
            for (String name : (tagName.isEmpty() ? data.appTag() : tagName).split(",")) {
                // Each comma-separated entry may be a column or issue key or a tag id; data.tag
                // can give null, and such names are dropped from the list rather than failing the
                // request.
                JsonObject t = data.tag(base(), byNameOrId(name.trim()), false);
                if (t != null) tags.add(t);
            }
        } else if (type.equals("child_cat")) {
            // The parent is used as given, not passed through byNameOrId, so here only a key
            // works, not a tag id.
            for (String c : data.childrenOf(parent.isEmpty() ? data.appTag() : parent)) {
                tags.add(data.tag(base(), c, false));
            }
        } else if (type.equals("tree_cat") || type.equals("tree_cat_new")) {
            // Prefers tagname, then parent, then the app's tag; for example tagname "" and parent
            // "cat_5" list the children of cat_5. The third argument of data.tag is true only in
            // this branch.
            String root = !tagName.isEmpty() ? tagName : !parent.isEmpty() ? parent : data.appTag();
            for (String c : data.childrenOf(byNameOrId(root))) {
                tags.add(data.tag(base(), c, true));
            }
        } else if (type.equals("issue_list")) {
            // Each issue is reduced to its tag name and its end time, stored under "time", and
            // that end time is handed back as the tag's offset, so the next request's top is an
            // issue's end time.
            List<JsonObject> issues = new ArrayList<JsonObject>();
            for (JsonObject issue : data.issues.values()) {
                issues.add(Json.obj("time", Json.str(issue, "endtime"), "tagname", Json.str(issue, "tagname")));
            }
            for (JsonObject issue : ServerData.page(issues, r.q("top"), 10)) {
                JsonObject t = data.tag(base(), Json.str(issue, "tagname"), false);
                t.addProperty("offset", Json.str(issue, "time"));
                tags.add(t);
            }
        } else {
            // Error code 1 with the unknown type in the message.
            return Json.error(1, "unknown tag task " + type);
        }
        return Json.obj("tag", tags);
    }

    /**
     * Resolves in this order: a column key, an issue key or the app tag returns as it is; then the
     * first column, then the first issue, whose tagid read as text equals it; else the input comes
     * back unchanged and later look-ups simply find nothing.
     */
    private String byNameOrId(String nameOrId) {
        if (data.columns.containsKey(nameOrId) || data.issues.containsKey(nameOrId) || nameOrId.equals(data.appTag())) {
            return nameOrId;
        }
        for (Map.Entry<String, JsonObject> e : data.columns.entrySet()) {
            if (Json.str(e.getValue(), "tagid").equals(nameOrId)) return e.getKey();
        }
        for (Map.Entry<String, JsonObject> e : data.issues.entrySet()) {
            if (Json.str(e.getValue(), "tagid").equals(nameOrId)) return e.getKey();
        }
        return nameOrId;
    }

    // ---------------------------------------------------------------- articles

    private static int limit(Request r, int def) {
        int n = r.intParam("limited", r.intParam("size", r.intParam("limit", def)));
        return n <= 0 ? def : Math.min(n, 50);
    }

    /** {"articletag":[{"tagname","offset","article":[...]}, ...]}: one group per tag. */
    private JsonObject articleTag(Map<String, List<JsonObject>> groups) {
        JsonArray tags = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
            JsonArray list = new JsonArray();
            String last = "";
            for (JsonObject a : g.getValue()) {
                list.add(data.article(base(), a));
                last = ServerData.offsetOf(a);
            }
            JsonObject tag = Json.obj("tagname", g.getKey(), "offset", last, "endoffset", last, "article", list);
            JsonObject col = data.columns.get(g.getKey());
            if (col != null) {
                tag.addProperty("name", Json.str(col, "name"));
            }
            tags.add(tag);
        }
        return Json.obj("articletag", tags, "updatetime", Json.str(data.app, "updatetime"));
    }

    /**
     * The tag "videoarticle" leaves this path entirely: its reply is the course list with its
     * series block.
     */
    private Object articleList(Request r) {
        if (r.q("tagname").trim().equals("videoarticle")) return videoCourses(r);
        String tags = r.q("tagname");
        int limit = limit(r, 10);
        // Articles no newer than publishtime are dropped; an empty or unparsable value gives 0,
        // which keeps every article with a positive time.
        long after = 0;
        try {
            after = r.q("publishtime").isEmpty() ? 0 : Long.parseLong(r.q("publishtime").trim());
        } catch (NumberFormatException ignore) {
        }
        Map<String, List<JsonObject>> groups = new LinkedHashMap<String, List<JsonObject>>();
        // Comma-separated tag names or ids, each resolved by byNameOrId; blanks are skipped. A tag
        // given twice keeps its first place in the LinkedHashMap, and its list is the one built
        // last.
        for (String tag : tags.split(",")) {
            tag = byNameOrId(tag.trim());
            if (tag.isEmpty()) continue;
            List<JsonObject> list = new ArrayList<JsonObject>();
            // The publishtime filter runs on the page ServerData.page has already cut, so a page
            // can hold fewer than the limit.
            for (JsonObject a : ServerData.page(data.articlesOf(tag), r.q("top"), limit)) {
                if (Json.lng(a, "time", 0) > after) list.add(a);
            }
            groups.put(tag, list);
        }
        // The group arrays that articleTag put in the reply are changed in place by the two steps
        // below.
        JsonObject reply = articleTag(groups);
        // A column's first page: its 3 newest articles also go to the head gallery (position 1).
        if (groups.size() == 1 && r.q("top").trim().isEmpty()) {
            JsonArray first = Json.array(Json.array(reply, "articletag").get(0).getAsJsonObject(), "article");
            for (int i = 0; i < first.size() && i < 3; i++) {
                first.get(i).getAsJsonObject().add("position", Json.obj("id", 1));
            }
            // The column feed asks with a page size ("limited"): its first page also carries the column's blocks.
            if (r.query.containsKey("limited")) {
                // The article array is replaced by the same rows with the column's blocks put in
                // between.
                Json.array(reply, "articletag").get(0).getAsJsonObject().add("article", withBlocks(groups.keySet().iterator().next(), first));
            }
        }
        // One column: its paging cursor also at the top (BaseArticleTask reads it there); a full page has a next one.
        if (groups.size() == 1) {
            List<JsonObject> page = groups.values().iterator().next();
            reply.addProperty("endoffset", page.size() < limit ? "" : ServerData.offsetOf(page.get(page.size() - 1)));
        }
        return reply;
    }

    /** The column's blocks of data.json "feed_blocks", each put before the first page's row "at". */
    private JsonArray withBlocks(String tag, JsonArray rows) {
        JsonArray out = new JsonArray();
        for (int i = 0; i <= rows.size(); i++) {
            for (JsonElement e : Json.array(data.object("feed_blocks"), tag)) {
                if (Json.integer(e.getAsJsonObject(), "at", 0) == i) out.add(block(e.getAsJsonObject()));
            }
            if (i < rows.size()) out.add(rows.get(i));
        }
        return out;
    }

    /** A block row (RecommendAdapter): its style, articles and banner; scrollHidden keeps it out of the reader's pages. */
    private JsonObject block(JsonObject b) {
        JsonArray subs = new JsonArray();
        for (JsonElement id : Json.array(b, "articles")) subs.add(data.article(base(), data.articleById.get(id.getAsInt())));
        // The block carries a single picture; property type 1 with level 0.
        return Json.obj("title", Json.str(b, "title"), "style", Json.integer(b, "style", 0),
                "weburl", ServerData.abs(base(), Json.str(b, "link")), "article_list", subs,
                "picture", Json.arr(Collections.singletonList(Json.obj("url", ServerData.abs(base(), Json.str(b, "pic"))))),
                "property", Json.obj("level", 0, "type", 1, "scrollHidden", 1));
    }

    /**
     * The video-course list (tag "videoarticle"): first the series block of the course column
     * (property type 22, the courses' summed prices), then the courses. "purchased" is 1 only for
     * what the user of "uid" bought (SlateServer.setPurchased); each course links to its column.
     */
    private Object videoCourses(Request r) {
        ServerState.User u = state.user(r.q("uid"));
        List<JsonObject> courses = new ArrayList<JsonObject>();
        for (JsonObject a : data.articles) if (Json.object(a, "course") != null) courses.add(a);
        JsonArray list = new JsonArray();
        String last = "";
        // The series block leads the first page only, meaning an empty top, and only when there is
        // at least one course.
        if (r.q("top").isEmpty() && !courses.isEmpty()) list.add(seriesBlock(courses, u));
        for (JsonObject a : ServerData.page(courses, r.q("top"), limit(r, 20))) {
            JsonObject o = data.article(base(), a);
            String column = data.columnOf(a);
            // A course counts as bought when the user holds its article id, its course pid, or the
            // series of its column.
            boolean bought = u != null && (u.purchased.contains(Json.str(a, "id"))
                    || u.purchased.contains(Json.str(Json.object(a, "course"), "pid")) || u.purchased.contains("series_" + column));
            o.addProperty("purchased", bought ? 1 : 0);
            o.addProperty("moreTagName", Json.str(data.columns.get(column), "name"));
            o.addProperty("moreTag", column);
            // The column's colour goes through rgbOf, so a colour not in #RRGGBB form gives "".
            o.addProperty("rgb", rgbOf(Json.str(data.columns.get(column), "color")));
            o.addProperty("subcat", Json.str(Json.object(a, "course"), "saleinfo"));
            list.add(o);
            last = ServerData.offsetOf(a);
        }
        // offset and endoffset are those of the last course on the page, or "" when the page is
        // empty.
        JsonObject tag = Json.obj("tagname", "videoarticle", "offset", last, "endoffset", last, "article", list);
        return Json.obj("articletag", Json.arr(Collections.singletonList(tag)), "updatetime", Json.str(data.app, "updatetime"));
    }

    /** The series block (property type 22) of the courses' column; purchased when the user bought "series_<column>". */
    private JsonObject seriesBlock(List<JsonObject> courses, ServerState.User u) {
        // The column of the first course stands for all courses, and the summed prices cover every
        // course, not only those of that column.
        String column = data.columnOf(courses.get(0));
        // Example: courses priced 100 and 200 give a normalPrice of 300; vipPrice is summed the
        // same way, and a missing price counts as 0.
        int normal = 0, vip = 0;
        for (JsonObject a : courses) {
            normal += Json.integer(Json.object(a, "course"), "normalPrice", 0);
            vip += Json.integer(Json.object(a, "course"), "vipPrice", 0);
        }
        // The id is 9000 plus the column's tagid, for example 9012 for tagid 12; the block's page
        // is the first course's article page, and desc gives the number of courses.
        return Json.obj("id", 9000 + Json.integer(data.columns.get(column), "tagid", 0),
                "title", Json.str(data.columns.get(column), "name") + "系列课", "desc", "共" + courses.size() + "节",
                "pid", "series_" + column, "normalPrice", normal, "vipPrice", vip, "offset", "",
                "weburl", ServerData.abs(base(), "/api/article/page?articleid=" + Json.integer(courses.get(0), "id", 0)),
                "purchased", u != null && u.purchased.contains("series_" + column) ? 1 : 0,
                "property", Json.obj("level", 2, "type", 22),
                "picture", Json.arr(Collections.singletonList(Json.obj("url", ServerData.abs(base(), Json.str(data.columns.get(column), "pic"))))));
    }

    /** The user's recommendation: the newest articles of the columns followed or read, else of all. */
    private Object recommend(Request r) {
        // An unknown uid leaves tags empty, which puts every article in the pool.
        ServerState.User u = state.user(r.q("uid"));
        Set<String> tags = new LinkedHashSet<String>();
        if (u != null) {
            // Copied under the user's lock, the same lock follow takes when it changes the
            // follows, so the set is not read half-changed.
            synchronized (u) {
                tags.addAll(u.follows);
                // Followed columns come first, then the columns of the read history, each only
                // once in the LinkedHashSet.
                for (JsonObject h : u.readHistory) tags.add(Json.str(h, "catid"));
            }
        }
        List<JsonObject> pool = new ArrayList<JsonObject>();
        for (JsonObject a : data.articles) {
            if (tags.isEmpty() || tags.contains(data.columnOf(a))) pool.add(a);
        }
        return articleTag(Collections.singletonMap("recommend", ServerData.page(pool, r.q("top"), limit(r, 10))));
    }

    /** Courses and articles the user has bought (set by a test through SlateServer.setPurchased). */
    private Object paid(Request r) {
        // Needs both uid and a matching token; an unknown user or a wrong token gets error 1.
        ServerState.User u = state.auth(r.q("uid"), r.q("token"));
        if (u == null) return Json.error(1, "请先登录");
        List<JsonObject> bought = new ArrayList<JsonObject>();
        synchronized (u) {
            for (JsonObject a : data.articles) {
                JsonObject course = Json.object(a, "course");
                // Bought means the article id, the course's pid, or the series of the article's
                // column is in the user's purchases.
                if (u.purchased.contains(Json.str(a, "id")) || (course != null && (u.purchased.contains(Json.str(course, "pid"))
                        || u.purchased.contains("series_" + data.columnOf(a))))) {
                    bought.add(a);
                }
            }
        }
        String top = r.q("top").equals("0") ? "" : r.q("top"); // the count asks from "0", the lists from ""
        JsonObject reply = articleTag(Collections.singletonMap("paid", ServerData.page(bought, top, limit(r, 10))));
        List<JsonObject> courses = new ArrayList<JsonObject>();
        for (JsonObject a : data.articles) if (Json.object(a, "course") != null) courses.add(a);
        // The series block is put ahead of the first page's articles only when the user bought the
        // series of the first course's column.
        if (top.isEmpty() && !courses.isEmpty() && u.purchased.contains("series_" + data.columnOf(courses.get(0)))) {
            JsonObject group = Json.array(reply, "articletag").get(0).getAsJsonObject();
            JsonArray list = new JsonArray();
            list.add(seriesBlock(courses, u));
            list.addAll(Json.array(group, "article"));
            group.add("article", list);
        }
        return reply;
    }

    /**
     * Every filter that is given must match: the keyword in title, desc or keyword; a time within
     * starttime and endtime, both inclusive and 0 meaning no bound; and an exact level. Pages hold
     * 20.
     */
    private Object search(Request r) {
        String keyword = r.q("keyword").trim();
        long start = parseLong(r.q("starttime")), end = parseLong(r.q("endtime"));
        String level = r.q("level");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject a : data.articles) {
            long t = Json.lng(a, "time", 0);
            if (!keyword.isEmpty() && !(Json.str(a, "title").contains(keyword) || Json.str(a, "desc").contains(keyword)
                    || Json.str(a, "keyword").contains(keyword))) continue;
            if (start > 0 && t < start) continue;
            if (end > 0 && t > end) continue;
            if (!level.isEmpty() && !level.equals(Json.str(a, "level"))) continue;
            found.add(a);
        }
        // An offset of "0" means from the newest, as in follow/articles.
        String cursor = !r.q("offset").isEmpty() && !"0".equals(r.q("offset")) ? r.q("offset") : r.q("top");
        return articleTag(Collections.singletonMap("search", ServerData.page(found, cursor, 20)));
    }

    /**
     * Null, blank or non-numeric text all give 0, which the callers read as no value.
     */
    private static long parseLong(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The newest article ids per column (the app marks the unread ones). */
    private Object latestIds(Request r) {
        JsonArray tags = new JsonArray();
        List<String> names = new ArrayList<String>();
        if (!r.q("tagname").isEmpty()) {
            names.add(r.q("tagname"));
        } else {
            names.addAll(data.childrenOf(data.appTag()));
        }
        for (String tag : names) {
            JsonArray ids = new JsonArray();
            for (JsonObject a : ServerData.page(data.articlesOf(tag), "", 5)) {
                ids.add(Json.obj("articleid", Json.integer(a, "id", 0)));
            }
            tags.add(Json.obj("tagname", tag, "article", ids));
        }
        return Json.obj("articletag", tags);
    }

    /**
     * With adv=1 the id is looked up among the ads by advId, compared as text, instead of among
     * the articles.
     */
    private Object articleDetail(Request r) {
        String id = r.q("articleid");
        if ("1".equals(r.q("adv"))) {
            for (JsonElement e : data.list("ads")) {
                JsonObject ad = e.getAsJsonObject();
                if (Json.str(ad, "advId").equals(id)) {
                    JsonObject src = Json.object(ad, "source");
                    // An ad is dressed as an article: id and articleid are both its advId, pic is
                    // its package URL, and weburl and links point at its landing link.
                    JsonObject a = Json.obj("id", Json.integer(ad, "advId", 0), "articleid", Json.integer(ad, "advId", 0),
                            "title", Json.str(src, "title"), "desc", Json.str(ad, "name"),
                            "pic", ServerData.abs(base(), Json.str(src, "url")),
                            "weburl", ServerData.abs(base(), Json.str(src, "link")),
                            "links", Json.arr(Collections.singletonList(Json.obj("url", ServerData.abs(base(), Json.str(src, "link"))))));
                    return Json.obj("article", a);
                }
            }
            return Json.error(404, "no ad " + id);
        }
        // A non-numeric id is parsed as 0, so it looks up article 0 and gets a 404 unless such an
        // article exists.
        JsonObject a = data.articleById.get((int) parseLong(id));
        if (a == null) return Json.error(404, "no article " + id);
        return Json.obj("article", data.article(base(), a));
    }

    // ---------------------------------------------------------------- home pages

    /** A home page: recommended articles, then one block per column with its articles. */
    private Object home(Request r, String name) {
        // The home's layout comes from data.json "homes"; its "recommend" and "list" arrays hold
        // column keys.
        JsonObject home = Json.object(data.object("homes"), name);
        String videoKey = Json.str(home, "video_key");
        // Four articles per column block unless the request asks for another size.
        int limit = limit(r, 4);
        String top = r.q("top");
        // The Pursuits home asks with top "0" for its first page: no cursor.
        if ("0".equals(top)) top = "";
        JsonArray recommend = new JsonArray();
        for (JsonElement t : Json.array(home, "recommend")) {
            // The recommended articles are always the three newest of each tag, whatever the
            // cursor.
            for (JsonObject a : ServerData.page(data.articlesOf(t.getAsString()), "", 3)) {
                JsonObject o = data.article(base(), a);
                // Makes sure the home's video field is present, as an empty string if the article
                // has none.
                if (!o.has(videoKey)) o.addProperty(videoKey, "");
                recommend.add(o);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement t : Json.array(home, "list")) {
            String tag = t.getAsString();
            JsonObject col = data.columns.get(tag);
            JsonArray items = new JsonArray();
            // The cursor and the limit apply only to the main block of each column; the
            // sub-columns below always show their three newest.
            for (JsonObject a : ServerData.page(data.articlesOf(tag), top, limit)) {
                items.add(data.article(base(), a));
            }
            JsonArray subcats = new JsonArray();
            for (String child : data.childrenOf(tag)) {
                JsonArray childItems = new JsonArray();
                for (JsonObject a : ServerData.page(data.articlesOf(child), "", 3)) {
                    childItems.add(data.article(base(), a));
                }
                JsonObject cc = data.columns.get(child);
                subcats.add(Json.obj("cat_id", child, "cat_name", Json.str(cc, "name"), "cat_pic",
                        ServerData.abs(base(), Json.str(cc, "pic")), "more_color", Json.str(cc, "color"), "articleList", childItems));
            }
            // A column missing from data.columns still gets a block, with id -1. The same items
            // array is sent under both article_list and articleList.
            list.add(Json.obj("id", Json.integer(col, "tagid", -1), "title", Json.str(col, "name"), "cat_id", tag,
                    "cat_name", Json.str(col, "name"), "cat_pic", ServerData.abs(base(), Json.str(col, "pic")),
                    "more_color", Json.str(col, "color"), "style", 0, "article_list", items, "articleList", items,
                    "subcat", subcats));
        }
        JsonObject reply = Json.obj("recommend", recommend, "list", list);
        // Each of the optional sections below appears only when the home configures it, and its
        // links are made absolute.
        JsonObject green = Json.object(home, "green_data");
        if (green != null) {
            reply.add("green_data", Json.obj("link", ServerData.abs(base(), Json.str(green, "link")),
                    "pic_link", ServerData.abs(base(), Json.str(green, "pic_link"))));
        }
        JsonObject pdf = Json.object(home, "pdf");
        if (pdf != null) {
            JsonArray items = new JsonArray();
            for (JsonElement e : Json.array(pdf, "items")) {
                JsonObject p = e.getAsJsonObject();
                items.add(Json.obj("title", Json.str(p, "title"), "pdf_link", ServerData.abs(base(), Json.str(p, "pdf_link")),
                        "pic_link", ServerData.abs(base(), Json.str(p, "pic_link"))));
            }
            reply.add("pdf", Json.obj("cat_id", Json.str(pdf, "cat_id"), "cat_name", Json.str(pdf, "cat_name"),
                    "cat_pic", ServerData.abs(base(), Json.str(pdf, "cat_pic")), "article_list", items));
        }
        JsonObject marquee = Json.object(home, "marquee");
        if (marquee != null) {
            // A copy, so nothing done to the reply reaches the object kept in data.json.
            reply.add("marquee", marquee.deepCopy());
        }
        return reply;
    }

    // ---------------------------------------------------------------- ads

    private Object ads(Request r) {
        JsonArray out = new JsonArray();
        // Seconds, the unit in which the ads' endTime is compared.
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : data.list("ads")) {
            JsonObject ad = e.getAsJsonObject();
            // Ads that ended before now are left out, and an ad with no endTime never ends;
            // startTime is passed along but not checked.
            if (Json.lng(ad, "endTime", Long.MAX_VALUE) < now) continue;
            JsonObject src = Json.object(ad, "source");
            String link = ServerData.abs(base(), Json.str(src, "link"));
            JsonObject source = Json.obj("url", ServerData.abs(base(), Json.str(src, "url")), "desc", Json.str(src, "desc"),
                    "title", Json.str(src, "title"), "link", link, "width", Json.integer(src, "width", 0),
                    "height", Json.integer(src, "height", 0), "videolink", ServerData.abs(base(), Json.str(src, "videolink")),
                    "links", Json.arr(Collections.singletonList(Json.obj("url", link, "landingPagePostback", 0))));
            JsonArray sources = new JsonArray();
            sources.add(source);
            String id = Json.str(ad, "advId");
            // The "__OS__" macro is left for the app to fill in; adTrack counts pings where it was
            // not. The event name is appended last, for example impression or click.
            String track = base() + "/api/adv/track?advid=" + id + "&os=__OS__&event=";
            // sourceV is a deep copy of sourceH, so the two arrays never share their objects.
            JsonObject o = Json.obj("advId", Json.integer(ad, "advId", -1), "appId", Json.integer(data.app, "appid", 1),
                    "startTime", Json.str(ad, "startTime"), "endTime", Json.str(ad, "endTime"),
                    "autoClose", Json.integer(ad, "autoClose", 0), "deviceType", 1, "advType", Json.integer(ad, "advType", -1),
                    "tagname", Json.str(ad, "tagname"), "posId", Json.str(ad, "posId"), "sort", Json.str(ad, "sort"),
                    "section", Json.integer(ad, "section", -1), "name", Json.str(ad, "name"), "targetTag", "",
                    "articleId", "", "page", Json.str(ad, "page"), "effects", "", "showType", Json.str(ad, "showType", "1"),
                    "is_show_jump", 1, "sourceH", sources, "sourceV", sources.deepCopy(),
                    "trackerUrl", Json.obj("impressionUrl", track + "impression", "clickUrl", track + "click"),
                    "posInfoV", Json.obj("left", -1, "top", -1), "platformMonitoring", Json.arr(Collections.singletonList(
                            Json.obj("name", "slate", "postback", "api", "impressionUrl", track + "impression", "clickUrl", track + "click"))),
                    "adhub_appId", "", "adhub_spaceId", "", "adhub_position", 0);
            out.add(o);
        }
        return Json.obj("adver", out);
    }

    /** Impression and click pings of the ads' tracker URLs, counted as "adv_<id>_<event>". */
    private Object adTrack(Request r) {
        // Example: advid=7 with event=click is counted as "adv_7_click".
        state.count("adv_" + r.q("advid") + "_" + r.q("event"));
        // A ping whose macros the app left unfilled (e.g. "__OS__").
        if (r.q("os").isEmpty() || r.q("os").startsWith("__")) state.count("adv_unfilled");
        return SlateServer.ok();
    }

    // ---------------------------------------------------------------- follows, subscriptions, favourites

    private ServerState.User authBody(Request r) {
        // The token is read from the body's usertoken, then the body's token, then the form field
        // usertoken; the uid from the body, then the form. All the fallbacks are computed before
        // the look-up.
        JsonObject body = r.dataJson();
        String token = Json.str(body, "usertoken", Json.str(body, "token", r.param("usertoken")));
        return state.auth(Json.str(body, "uid", r.param("uid")), token);
    }

    /**
     * Status "2" unfollows and any other status follows. The column must be a column key, so a tag
     * id is refused with error 2.
     */
    private Object follow(Request r) {
        ServerState.User u = authBody(r);
        if (u == null) return Json.error(1, "请先登录");
        JsonObject body = r.dataJson();
        String column = Json.str(body, "followid");
        if (!data.columns.containsKey(column)) return Json.error(2, "没有这个栏目");
        synchronized (u) {
            if ("2".equals(Json.str(body, "status"))) {
                u.follows.remove(column);
            } else {
                u.follows.add(column);
            }
            // Seconds, returned as text in the reply.
            u.followUpdateTime = System.currentTimeMillis() / 1000;
            JsonObject reply = SlateServer.ok();
            reply.addProperty("updatetime", String.valueOf(u.followUpdateTime));
            return reply;
        }
    }

    /**
     * Lists every column with a 1 or 0 "followed" flag; count is the size of the user's follow
     * set.
     */
    private Object followList(Request r) {
        ServerState.User u = authBody(r);
        if (u == null) return Json.error(1, "请先登录");
        JsonArray list = new JsonArray();
        synchronized (u) {
            for (Map.Entry<String, JsonObject> e : data.columns.entrySet()) {
                list.add(Json.obj("catid", e.getKey(), "catname", Json.str(e.getValue(), "name"),
                        "catimg", ServerData.abs(base(), Json.str(e.getValue(), "pic")),
                        "followed", u.follows.contains(e.getKey()) ? 1 : 0));
            }
            JsonObject reply = SlateServer.ok();
            reply.addProperty("count", u.follows.size());
            reply.add("list", list);
            return reply;
        }
    }

    /** Articles of the followed columns, newest first, 10 older than the cursor offset (an inputtime; 0 = newest). */
    private Object followArticles(Request r) {
        ServerState.User u = authBody(r);
        if (u == null) return Json.error(1, "请先登录");
        // Copied under the lock so that the scan of all articles below runs without holding the
        // user.
        Set<String> follows;
        synchronized (u) {
            follows = new LinkedHashSet<String>(u.follows);
        }
        List<JsonObject> pool = new ArrayList<JsonObject>();
        for (JsonObject a : data.articles) {
            // An article is taken once, even when several of its tags are followed, thanks to the
            // break.
            for (JsonElement t : Json.array(a, "tags")) {
                if (follows.contains(t.getAsString())) {
                    pool.add(a);
                    break;
                }
            }
        }
        String offset = Json.str(r.dataJson(), "offset", "0");
        JsonArray list = new JsonArray();
        // An offset of "0", the default when the body has none, means from the newest.
        for (JsonObject a : ServerData.page(pool, "0".equals(offset) ? "" : offset, 10)) {
            list.add(data.followArticle(base(), a));
        }
        JsonObject reply = SlateServer.ok();
        reply.add("list", list);
        return reply;
    }

    /**
     * Returns the stored list itself, not a copy. Every caller changes or reads it while holding
     * the subscriptions monitor; that monitor is reentrant, so taking it again here is allowed.
     */
    private List<JsonObject> subscriptionsOf(String id) {
        synchronized (subscriptions) {
            List<JsonObject> list = subscriptions.get(id);
            if (list == null) {
                // A new reader has every column.
                list = new ArrayList<JsonObject>();
                // The starting set is every child of the app tag, each with the app tag as its
                // parent.
                for (String c : data.childrenOf(data.appTag())) {
                    list.add(Json.obj("name", c, "parent", data.appTag()));
                }
                subscriptions.put(id, list);
            }
            return list;
        }
    }

    private Object subscribeOrder(Request r) {
        String uid = r.q("uid");
        // Only ids of known users need a matching token; any other id, such as a device id, is
        // answered without one.
        if (state.user(uid) != null && state.auth(uid, r.q("token")) == null) return Json.error(1, "请先登录");
        JsonArray cols = new JsonArray();
        synchronized (subscriptions) {
            // Copied, so the reply never shares objects with the stored list.
            for (JsonObject c : subscriptionsOf(uid)) cols.add(c.deepCopy());
        }
        return Json.obj("uid", uid, "appid", Json.integer(data.app, "appid", 1), "col", cols);
    }

    /** The whole choice (data.col) replaces the stored columns of data.uid. */
    private Object subscribeSubmit(Request r) {
        JsonObject body = r.dataJson();
        String uid = Json.str(body, "uid", r.q("uid"));
        if (uid.isEmpty()) return Json.error(1, "缺少用户");
        if (state.user(uid) != null && state.auth(uid, Json.str(body, "token")) == null) return Json.error(1, "请先登录");
        // Every column name is checked before anything changes, so a choice holding an unknown
        // column leaves the stored list as it was.
        for (JsonElement e : Json.array(body, "col")) {
            if (!data.columns.containsKey(Json.str(e.getAsJsonObject(), "name"))) return Json.error(2, "没有这个栏目");
        }
        synchronized (subscriptions) {
            // Clearing first makes the following subscribe call rebuild the list from data.col
            // alone; a reader with no stored list gets the default one made and then cleared.
            subscriptionsOf(uid).clear();
        }
        // subscribe reads the same body again and checks the token a second time.
        return subscribe(r);
    }

    /** Adds or (isdelete 1) removes the columns in data.col for data.uid. */
    private Object subscribe(Request r) {
        JsonObject body = r.dataJson();
        String uid = Json.str(body, "uid", r.q("uid"));
        if (uid.isEmpty()) return Json.error(1, "缺少用户");
        if (state.user(uid) != null && state.auth(uid, Json.str(body, "token")) == null) return Json.error(1, "请先登录");
        synchronized (subscriptions) {
            List<JsonObject> list = subscriptionsOf(uid);
            for (JsonElement e : Json.array(body, "col")) {
                JsonObject c = e.getAsJsonObject();
                String name = Json.str(c, "name");
                if (!data.columns.containsKey(name)) return Json.error(2, "没有这个栏目：" + name);
                // Runs backwards, so a removal never shifts an entry that is still to be checked.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (Json.str(list.get(i), "name").equals(name)) list.remove(i);
                }
                if (Json.integer(c, "isdelete", 0) != 1) {
                    String parent = Json.str(c, "parent");
                    // An entry with no parent is filed under the app tag.
                    list.add(Json.obj("name", name, "parent", parent.isEmpty() ? data.appTag() : parent));
                }
            }
        }
        return SlateServer.ok();
    }

    /** The app uploads the whole favourites list (FavList: uid, appid, article[]); it replaces the stored one. */
    private Object favUpload(Request r) {
        // Only the uid is read; a user that does not exist gets error 1.
        JsonObject body = r.dataJson();
        ServerState.User u = state.user(Json.str(body, "uid", r.q("uid")));
        if (u == null) return Json.error(1, "没有这个用户");
        synchronized (u) {
            // Stored as a deep copy of the uploaded array.
            u.favourites = Json.array(body, "article").deepCopy();
        }
        return SlateServer.ok();
    }

    /** Points for an event, by the rules of data.json (at most maxnum times per rule). */
    private Object addPoint(Request r) {
        // The request sits under "PointApiRequest" in the JSON body; without it the reply is error
        // 3.
        JsonObject req = Json.object(r.json, "PointApiRequest");
        if (req == null) return Json.error(3, "bad request");
        ServerState.User u = state.auth(Json.str(req, "uid"), Json.str(req, "usertoken"));
        if (u == null) return Json.error(1, "请先登录");
        JsonArray granted = new JsonArray();
        synchronized (u) {
            // Entries are granted one by one. An unknown rule (error 2) or a rule at its limit
            // (error 4) ends the request, and the entries before it keep their points and counts.
            for (JsonElement e : Json.array(req, "pointdata")) {
                String ruleId = Json.str(e.getAsJsonObject(), "ruleId");
                JsonObject rule = pointRule(ruleId);
                if (rule == null) return Json.error(2, "没有这个积分规则");
                Integer done = u.ruleCounts.get(ruleId);
                done = done == null ? 0 : done;
                // A rule without maxnum allows one grant. Example: with maxnum 2, the third grant
                // of the same rule is refused.
                if (done >= Json.integer(rule, "maxnum", 1)) return Json.error(4, "今日积分已达上限");
                // A rule without pointnum grants 0 points but still counts against its limit.
                int points = Json.integer(rule, "pointnum", 0);
                u.ruleCounts.put(ruleId, done + 1);
                u.points += points;
                u.pointLog.add(Json.obj("ruleId", ruleId, "pointnum", points, "resource", Json.str(e.getAsJsonObject(), "resource"),
                        "time", String.valueOf(System.currentTimeMillis() / 1000)));
                granted.add(Json.obj("pointnum", points));
            }
        }
        JsonObject reply = SlateServer.ok();
        reply.add("pointdata", granted);
        return reply;
    }

    /**
     * Returns the first rule in data.json with this ruleId, or null.
     */
    JsonObject pointRule(String ruleId) {
        for (JsonElement e : data.list("point_rules")) {
            if (Json.str(e.getAsJsonObject(), "ruleId").equals(ruleId)) return e.getAsJsonObject();
        }
        return null;
    }

    private Object recommendTags(Request r) {
        ServerState.User u = state.user(r.q("uid"));
        JsonArray read = new JsonArray(), following = new JsonArray();
        if (u != null) {
            synchronized (u) {
                // Distinct non-empty column keys in the order they were read; the follows come out
                // as the set stores them.
                Set<String> seen = new LinkedHashSet<String>();
                for (JsonObject h : u.readHistory) seen.add(Json.str(h, "catid"));
                for (String s : seen) if (!s.isEmpty()) read.add(s);
                for (String s : u.follows) following.add(s);
            }
        }
        return Json.obj("data", Json.obj("reading_history_tags", read, "following_tags", following));
    }

    /** user/info (multipart token, type; uid in the address): whether the token is the user's. */
    private Object tokenCheck(Request r) {
        // The uid comes from the address and the token from the form; the reply is error 1 unless
        // the token is the user's.
        ServerState.User u = state.auth(r.q("uid"), r.param("token"));
        return u == null ? Json.error(1, "登录已失效，请重新登录") : SlateServer.ok();
    }

    // ---------------------------------------------------------------- books

    /** Names of the bookstore's rows (the "column" of a book in data.json); rows in BOOK_RANKED show ranks. */
    private static final Map<String, String> BOOK_COLUMNS = new LinkedHashMap<String, String>();
    /**
     * Rows in this set get positionNum 1; the other rows get 0.
     */
    private static final Set<String> BOOK_RANKED = new HashSet<String>(Arrays.asList("book_hot"));
    static {
        BOOK_COLUMNS.put("book_new", "新书上架");
        BOOK_COLUMNS.put("book_hot", "畅销排行");
    }

    /**
     * A row with an empty tag name and display name.
     */
    private JsonObject books(List<JsonObject> books, int positionNum) {
        return books(books, positionNum, "", "");
    }

    /** One row (articletag) of books with its tag name and display name. */
    private JsonObject books(List<JsonObject> books, int positionNum, String tagname, String name) {
        JsonObject reply = SlateServer.ok();
        reply.add("articletag", Json.arr(Collections.singletonList(bookRow(books, positionNum, tagname, name))));
        return reply;
    }

    /**
     * The row lists each book's id, cover, file URL and product page, with its id as text in
     * offset.
     */
    private JsonObject bookRow(List<JsonObject> books, int positionNum, String tagname, String name) {
        JsonArray list = new JsonArray();
        for (JsonObject b : books) {
            list.add(Json.obj("articleid", Json.integer(b, "id", 0), "title", Json.str(b, "title"), "author", Json.str(b, "author"),
                    "isgiving", Json.integer(b, "isgiving", 0),
                    "picture", Json.arr(Collections.singletonList(Json.obj("url", ServerData.abs(base(), Json.str(b, "cover"))))),
                    "links", Json.arr(Collections.singletonList(Json.obj("url", ServerData.abs(base(), Json.str(b, "file"))))),
                    "productLink", base() + "/page/book/" + Json.str(b, "id") + ".html", "offset", Json.str(b, "id")));
        }
        return Json.obj("tagname", tagname, "phoneColumnProperty", Json.obj("name", name, "positionNum", positionNum), "article", list);
    }

    /** Books sorted by id, newest (highest) first, from the cursor top (an id given out before). */
    private List<JsonObject> bookPage(List<JsonObject> books, String top, int limit) {
        List<JsonObject> keyed = new ArrayList<JsonObject>();
        for (JsonObject b : books) {
            JsonObject k = b.deepCopy();
            k.addProperty("time", Json.lng(b, "id", 0));
            keyed.add(k);
        }
        Collections.sort(keyed, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Json.lng(b, "time", 0), Json.lng(a, "time", 0));
            }
        });
        return ServerData.page(keyed, top, limit);
    }

    private List<JsonObject> allBooks() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : data.list("books")) out.add(e.getAsJsonObject());
        return out;
    }

    /**
     * A book belongs to the user when its id or its pid is among the purchases.
     */
    private Object myBooks(Request r) {
        ServerState.User u = authBody(r);
        if (u == null) return Json.error(1, "请先登录");
        List<JsonObject> mine = new ArrayList<JsonObject>();
        synchronized (u) {
            for (JsonObject b : allBooks()) {
                if (u.purchased.contains(Json.str(b, "id")) || u.purchased.contains(Json.str(b, "pid"))) mine.add(b);
            }
        }
        // The user's library is a row named "mylibrary", with positionNum 0 and 20 books a page.
        return books(bookPage(mine, r.q("top"), limit(r, 20)), 0, "mylibrary", "我的图书馆");
    }

    /**
     * column selects one of three forms: "epubindex" for the home, "<key>/epubarticleList" for a
     * full row, and anything else as a filter on the books' column, where an empty column means
     * every book.
     */
    private Object bookTag(Request r) {
        String column = r.q("column");
        if (column.equals("epubindex")) {
            // The bookstore's home: one row per column, each with its newest books.
            JsonArray rows = new JsonArray();
            // Books whose column is not a key of BOOK_COLUMNS never appear on the home; each row
            // shows its six highest ids.
            for (Map.Entry<String, String> c : BOOK_COLUMNS.entrySet()) {
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject b : allBooks()) {
                    if (Json.str(b, "column").equals(c.getKey())) list.add(b);
                }
                rows.add(bookRow(bookPage(list, "", 6), BOOK_RANKED.contains(c.getKey()) ? 1 : 0, c.getKey(), c.getValue()));
            }
            JsonObject reply = SlateServer.ok();
            reply.add("articletag", rows);
            return reply;
        }
        if (column.endsWith("/epubarticleList")) {
            // The whole list of one row ("More").
            String key = column.substring(0, column.length() - "/epubarticleList".length());
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject b : allBooks()) {
                if (Json.str(b, "column").equals(key)) list.add(b);
            }
            return books(bookPage(list, r.q("top"), limit(r, 20)), BOOK_RANKED.contains(key) ? 1 : 0, key,
                    BOOK_COLUMNS.containsKey(key) ? BOOK_COLUMNS.get(key) : key);
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject b : allBooks()) {
            if (column.isEmpty() || Json.str(b, "column").equals(column)) list.add(b);
        }
        // Filtered lists and search results use positionNum 3.
        return books(bookPage(list, r.q("top"), limit(r, 20)), 3);
    }

    /**
     * Matches the keyword in the title or the author; an empty keyword lists every book. Only the
     * first 50 by id are returned, and the cursor is not read.
     */
    private Object bookSearch(Request r) {
        String keyword = r.q("keyword").trim();
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject b : allBooks()) {
            if (keyword.isEmpty() || Json.str(b, "title").contains(keyword) || Json.str(b, "author").contains(keyword)) list.add(b);
        }
        return books(bookPage(list, "", 50), 3);
    }

    // ---------------------------------------------------------------- membership and pay

    /** Without type: {vip_1_list, vip_2_list} of plans; with type: the Gson shape of VipGoodList. */
    private Object vipGoods(Request r) {
        JsonArray levels = data.list("vip_goods");
        if (r.q("type").isEmpty()) {
            JsonObject reply = new JsonObject();
            for (JsonElement e : levels) {
                JsonObject level = e.getAsJsonObject();
                JsonArray plans = new JsonArray();
                for (JsonElement p : Json.array(level, "plans")) {
                    JsonObject plan = p.getAsJsonObject().deepCopy();
                    // Example: a price of 1800 becomes "¥18.00"; Locale.ROOT keeps the point as
                    // the decimal mark.
                    plan.addProperty("price", String.format(Locale.ROOT, "¥%.2f", Json.integer(plan, "price", 0) / 100.0));
                    plans.add(plan);
                }
                reply.add("vip_" + Json.integer(level, "level", 1) + "_list", plans);
            }
            return reply;
        }
        JsonArray list = new JsonArray();
        // Type 4 takes its own shape, one product per level, from vipLevels.
        if ("4".equals(r.q("type"))) return Json.obj("list", vipLevels(levels));
        for (JsonElement e : levels) {
            JsonObject level = e.getAsJsonObject();
            JsonArray funs = new JsonArray();
            for (JsonElement f : data.list("vip_funs")) {
                JsonObject fun = f.getAsJsonObject();
                // Benefits of the group 绿金 are marked hidden on levels below 2; all other benefits
                // show on every level.
                boolean shown = Json.integer(level, "level", 1) >= 2 || !"绿金".equals(Json.str(fun, "group"));
                funs.add(Json.obj("group", Json.str(fun, "group"), "is_show", shown ? "1" : "0", "funName", Json.str(fun, "funName"),
                        "goodBigIcon", ServerData.abs(base(), Json.str(fun, "icon")), "style", 0));
            }
            for (JsonElement p : Json.array(level, "plans")) {
                JsonObject plan = p.getAsJsonObject();
                int price = Json.integer(plan, "price", 0);
                // One entry per plan, named "<level>·<plan>"; the shown and paid prices are both
                // the cents turned into "18.00" form, and all plans of one level share the same
                // funList array.
                list.add(Json.obj("goodId", Json.str(plan, "pid"), "goodName", Json.str(level, "name") + "·" + Json.str(plan, "name"),
                        "title", Json.str(plan, "title"), "desc", Json.str(plan, "desc"), "note", Json.str(plan, "note"),
                        "btnText", Json.str(plan, "button"), "showPrice", String.format(Locale.ROOT, "%.2f", price / 100.0),
                        "showPayPrice", String.format(Locale.ROOT, "%.2f", price / 100.0), "issign", Json.integer(plan, "issign", 0),
                        "pirce", price, "payPrice", price, "funList", funs));
            }
        }
        return Json.obj("list", list);
    }

    /**
     * Type 4 (the open and my-membership pages): one product per level, its benefits grouped by
     * the number of the level whose name starts with the benefit's group; the price is the level's
     * first plan's.
     */
    private JsonArray vipLevels(JsonArray levels) {
        JsonArray list = new JsonArray();
        for (JsonElement e : levels) {
            JsonObject level = e.getAsJsonObject();
            JsonArray funs = new JsonArray();
            for (JsonElement f : data.list("vip_funs")) {
                JsonObject fun = f.getAsJsonObject();
                // The last level whose name starts with the benefit's group wins; with no match
                // the group is "0". Example: the group 绿金 and a level 2 named 绿金会员 give "2".
                int group = 0;
                for (JsonElement l : levels) {
                    if (Json.str(l.getAsJsonObject(), "name").startsWith(Json.str(fun, "group"))) group = Json.integer(l.getAsJsonObject(), "level", 0);
                }
                funs.add(Json.obj("group", String.valueOf(group), "is_show", "1", "funName", Json.str(fun, "funName"),
                        "goodBigIcon", ServerData.abs(base(), Json.str(fun, "icon")), "style", 0));
            }
            JsonArray plans = Json.array(level, "plans");
            // A level with no plans is priced 0.
            int price = plans.size() == 0 ? 0 : Json.integer(plans.get(0).getAsJsonObject(), "price", 0);
            list.add(Json.obj("goodId", Json.str(level, "pid"), "goodName", Json.str(level, "name"), "title", Json.str(level, "name"),
                    "showPrice", String.format(Locale.ROOT, "%.2f", price / 100.0), "pirce", price, "payPrice", price, "funList", funs));
        }
        return list;
    }

    /**
     * The levels of the upgrade page, for a signed-in user: one group of every level
     * {good:[{goodsList:[{levelId, title, content, icon:{url, background}}]}]}; the page takes
     * the user's own level out of the list for its card.
     */
    private Object vipUpgrade(Request r) {
        // A user that is not signed in gets a desc message instead of an error code.
        if (authBody(r) == null) return Json.obj("desc", "请先登录");
        JsonArray goods = new JsonArray();
        for (JsonElement e : data.list("vip_goods")) {
            JsonObject l = e.getAsJsonObject();
            JsonArray plans = Json.array(l, "plans");
            // Every level is listed, with the desc of its first plan as its content, or "" when it
            // has none.
            goods.add(Json.obj("levelId", String.valueOf(Json.integer(l, "level", 0)), "title", Json.str(l, "name"),
                    "content", plans.size() == 0 ? "" : Json.str(plans.get(0).getAsJsonObject(), "desc"),
                    "icon", Json.obj("url", "", "background", "")));
        }
        return Json.obj("good", Json.arr(Collections.singletonList(Json.obj("goodsList", goods))));
    }

    /** The membership the user holds (set by a test through SlateServer.setMember), in force: {good:[...]}; else empty. */
    private Object vipUser(Request r) {
        ServerState.User u = authBody(r);
        if (u == null) return Json.obj("desc", "请先登录");
        // The level as ServerState reports it for now; 0 or less means no membership in force, and
        // the list comes back empty.
        int level = u.memberLevelNow();
        JsonArray goods = new JsonArray();
        JsonArray levels = data.list("vip_goods");
        for (JsonElement e : levels) {
            JsonObject l = e.getAsJsonObject();
            if (level > 0 && Json.integer(l, "level", 0) == level) {
                goods.add(Json.obj("goodId", Json.str(l, "pid"), "goodName", Json.str(l, "name"),
                        "isExchange", level < levels.size() ? 1 : 0));
            }
        }
        return Json.obj("good", goods);
    }

    /**
     * The digital card's benefits, for a member only: {item:[{funName, goodSmallIcon, goodBigIcon,
     * desc}]} DES-encrypted (ECB, PKCS5) with the last 8 characters of the user's token, in
     * Base64, as the app decrypts it. Others get a plain refusal.
     */
    private Object digitalCard(Request r) throws Exception {
        ServerState.User u = authBody(r);
        if (u == null) return Json.error(1, "请先登录");
        // Error 2 for a signed-in user without a membership in force.
        if (u.memberLevelNow() <= 0) return Json.error(2, "请先开通会员");
        JsonArray items = new JsonArray();
        for (JsonElement f : data.list("vip_funs")) {
            JsonObject fun = f.getAsJsonObject();
            String icon = ServerData.abs(base(), Json.str(fun, "icon"));
            items.add(Json.obj("funName", Json.str(fun, "funName"), "goodSmallIcon", icon, "goodBigIcon", icon,
                    "desc", Json.str(fun, "group") + "会员权益：" + Json.str(fun, "funName")));
        }
        String token = u.token;
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
        // The key is the last 8 characters of the token as UTF-8 bytes; a token shorter than 8
        // characters makes substring throw.
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                token.substring(token.length() - 8).getBytes(java.nio.charset.StandardCharsets.UTF_8), "DES"));
        byte[] sealed = cipher.doFinal(Json.obj("item", items).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The reply is a bare Base64 string, not a JSON object.
        return java.util.Base64.getEncoder().encodeToString(sealed);
    }

    private Object vipInfo(Request r) {
        ServerState.User u = authBody(r);
        if (u == null) return Json.error(1, "请先登录");
        int level = u.memberLevelNow();
        JsonObject reply = SlateServer.ok();
        String vip = "";
        for (JsonElement e : data.list("vip_goods")) {
            // The pid of the level that matches the user's level; it is sent only when that level
            // is above 0.
            if (Json.integer(e.getAsJsonObject(), "level", 0) == level) vip = Json.str(e.getAsJsonObject(), "pid");
        }
        synchronized (u) {
            // endtime is read under the user's lock and is 0 for a user without a membership in
            // force.
            reply.add("data", Json.obj("vip", level > 0 ? vip : "", "level", level, "starttime", 0,
                    "endtime", level > 0 ? u.memberEnd : 0));
        }
        return reply;
    }

    /** Paying with the app's coins: nobody has any, so the order stays unpaid. */
    private Object payWithCoins(Request r) {
        JsonObject body = r.dataJson();
        ServerState.User u = state.auth(Json.str(body, "uid"), Json.str(body, "usertoken"));
        if (u == null) return Json.obj("error_no", 1, "error_desc", "请先登录");
        // The order is recorded as unpaid under the body's pid, or its articleid when there is no
        // pid.
        state.addOrder(u.uid, Json.str(body, "pid", Json.str(body, "articleid")), "coins", "unpaid");
        JsonObject account = Json.obj("id", u.uid, "appid", Json.str(data.app, "appid"), "uid", u.uid,
                "password", u.payPassword.isEmpty() ? "0" : "1", "intotal", "0", "freetotal", "0", "withdrawed", "0",
                "withdrawing", "0", "withdrawfree", "0", "consumetotal", "0", "private_key", "");
        // Always error 2 with an account whose totals are all "0"; password is "1" only when the
        // user has a pay password.
        return Json.obj("error_no", 2, "error_desc", "余额不足", "data", account);
    }

    // ---------------------------------------------------------------- stocks

    private List<JsonObject> stocks() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : data.list("stocks")) out.add(e.getAsJsonObject());
        return out;
    }

    /**
     * A stock without "last" counts as 0.
     */
    private static double last(JsonObject s) {
        return Double.parseDouble(Json.str(s, "last", "0"));
    }

    private static double change(JsonObject s) {
        return last(s) - Double.parseDouble(Json.str(s, "prev", "0"));
    }

    /**
     * The change in percent, rounded to two places. Example: last 10.5 and prev 10 give 0.5 ×
     * 10000 / 10 = 500, which rounds to 500 and divides to 5.0. A prev of 0 gives 0.
     */
    private static double rate(JsonObject s) {
        double prev = Double.parseDouble(Json.str(s, "prev", "0"));
        return prev == 0 ? 0 : Math.round(change(s) * 10000 / prev) / 100.0;
    }

    /**
     * Example: 0.456 becomes 45.6, which rounds to 46 and gives 0.46.
     */
    private static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /**
     * Plain text, not JSON: each entry of "indexes" is followed by ";\n".
     */
    private String stockIndex() {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : data.list("indexes")) {
            sb.append(e.getAsString()).append(";\n");
        }
        return sb.toString();
    }

    /** The quote service: one address, the method in the JSON body. */
    private Object quote(Request r) {
        JsonObject body = r.json == null ? new JsonObject() : r.json;
        String method = Json.str(body, "method");
        JsonObject param = Json.object(body, "param");
        if (param == null) param = new JsonObject();
        // sort: stocks of the listed type codes, or of every type when none are listed, with Hong
        // Kong indexes (.HKI, HKI.ES) always left out.
        if (method.equals("sort")) {
            List<String> types = new ArrayList<String>();
            for (String t : Json.str(param, "en_hq_type_code").split(",")) if (!t.trim().isEmpty()) types.add(t.trim());
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject s : stocks()) {
                if (Json.str(s, "type").endsWith(".HKI") || Json.str(s, "type").equals("HKI.ES")) continue;
                if (types.isEmpty() || types.contains(Json.str(s, "type"))) rows.add(s);
            }
            final boolean byRate = Json.str(param, "sort_field_name").equals("px_change_rate");
            // Only sort_type "0" sorts ascending; any other value, an empty one included, sorts
            // descending.
            final boolean asc = Json.str(param, "sort_type").equals("0");
            Collections.sort(rows, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    double x = byRate ? rate(a) : last(a), y = byRate ? rate(b) : last(b);
                    return asc ? Double.compare(x, y) : Double.compare(y, x);
                }
            });
            // Example: start_pos 20 with data_count 20 gives rows 20 to 39; a negative start
            // counts from 0.
            int start = Math.max(0, Json.integer(param, "start_pos", 0));
            int count = Json.integer(param, "data_count", 20);
            JsonObject sort = new JsonObject();
            // The app reads a row by position: price, name, then the change rate last.
            sort.add("fields", Json.arr(jsonStrings("last_px", "prod_name", "trade_status", "px_change_rate")));
            for (int i = start; i < rows.size() && i < start + count; i++) {
                JsonObject s = rows.get(i);
                JsonArray row = new JsonArray();
                row.add(last(s));
                row.add(Json.str(s, "name"));
                row.add("TRADE");
                row.add(rate(s));
                // Rows are keyed by stock code, and Gson's JsonObject keeps insertion order, so
                // the sorted order reaches the app.
                sort.add(Json.str(s, "code"), row);
            }
            return Json.obj("data", Json.obj("sort", sort));
        }
        if (method.equals("wizard")) {
            // The search text is upper-cased, so codes match without regard to case; names are
            // compared with that upper-cased text.
            String text = Json.str(param, "prod_code").trim().toUpperCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            // en_finance_mic: the markets searched ("HKG.ES,HKM.ES,N,O,A"; "O" stands for "O.ES"); empty = all.
            List<String> mics = new ArrayList<String>();
            for (String m : Json.str(param, "en_finance_mic").split(",")) if (!m.trim().isEmpty()) mics.add(m.trim());
            for (JsonObject s : stocks()) {
                String type = Json.str(s, "type");
                // A type also matches without its ".ES" suffix: type "O.ES" passes for the market
                // "O", and "HKG.ES" matches itself.
                if (!mics.isEmpty() && !mics.contains(type) && !mics.contains(type.replace(".ES", ""))) continue;
                if (text.isEmpty() || Json.str(s, "code").toUpperCase(Locale.ROOT).contains(text) || Json.str(s, "name").contains(text)) {
                    found.add(Json.obj("prod_code", Json.str(s, "code"), "prod_name", Json.str(s, "name"),
                            "hq_type_code", Json.str(s, "type")));
                }
            }
            return Json.obj("data", found);
        }
        if (method.equals("real")) {
            JsonObject snapshot = new JsonObject();
            snapshot.add("fields", Json.arr(jsonStrings("data_timestamp", "prod_code", "hq_type_code", "prod_name", "last_px",
                    "px_change", "px_change_rate")));
            // Codes not found are skipped; the timestamp is the server's clock in milliseconds.
            for (String code : Json.str(param, "en_prod_code").split(",")) {
                JsonObject s = stock(code.trim());
                if (s == null) continue;
                JsonArray row = new JsonArray();
                row.add(System.currentTimeMillis());
                row.add(Json.str(s, "code"));
                row.add(Json.str(s, "type"));
                row.add(Json.str(s, "name"));
                row.add(last(s));
                row.add(round2(change(s)));
                row.add(rate(s));
                snapshot.add(Json.str(s, "code"), row);
            }
            return Json.obj("data", Json.obj("snapshot", snapshot));
        }
        if (method.equals("market/list")) {
            JsonArray list = new JsonArray();
            for (JsonObject s : stocks()) list.add(Json.obj("prod_code", Json.str(s, "code"), "prod_name", Json.str(s, "name")));
            return Json.obj("data", Json.obj("list", list));
        }
        return Json.error(1, "unknown method " + method);
    }

    /**
     * Wraps each text as a JSON string primitive for the "fields" arrays.
     */
    private static List<JsonElement> jsonStrings(String... values) {
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (String v : values) out.add(new com.google.gson.JsonPrimitive(v));
        return out;
    }

    /**
     * The first stock with this exact code, or null.
     */
    private JsonObject stock(String code) {
        for (JsonObject s : stocks()) if (Json.str(s, "code").equals(code)) return s;
        return null;
    }

    /** Snapshot of the stocks asked for (en_prod_code, comma separated; empty = every stock). */
    private Object snapshot(Request r) {
        String wanted = r.param("en_prod_code");
        String[] fields = {"market_date", "data_timestamp", "prod_name", "last_px", "px_change_rate", "px_change",
                "prod_code", "en_finance_mic", "trans", "bourse_name", "bourse_code"};
        JsonObject snapshot = new JsonObject();
        snapshot.add("fields", Json.arr(jsonStrings(fields)));
        Date now = new Date();
        // Date and time come from the server's clock in its default time zone; the time reads like
        // 093015250.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(now);
        String time = new SimpleDateFormat("HHmmssSSS", Locale.ROOT).format(now);
        for (JsonObject s : stocks()) {
            // Both sides are wrapped in commas, so only whole codes match: "AAPL,MSFT" matches
            // MSFT but not a code of SFT.
            if (!wanted.isEmpty() && !("," + wanted + ",").contains("," + Json.str(s, "code") + ",")) continue;
            // Unlike the "real" method of quote, every value in these rows is a string.
            JsonArray row = new JsonArray();
            row.add(date);
            row.add(time);
            row.add(Json.str(s, "name"));
            row.add(String.valueOf(last(s)));
            row.add(String.valueOf(rate(s)));
            row.add(String.valueOf(round2(change(s))));
            row.add(Json.str(s, "code"));
            row.add(Json.str(s, "mic"));
            row.add("T");
            row.add(Json.str(s, "bourse"));
            row.add(Json.str(s, "bourse_code"));
            snapshot.add(Json.str(s, "code"), row);
        }
        return Json.obj("data", Json.obj("snapshot", snapshot));
    }

    /** {"data":{"list":[articles]}} for the market news lists, page 1.. of size. */
    private JsonObject dataList(List<JsonObject> articles, int page, int size) {
        // Pages count from 1, and a page of 0 or less is read as the first. Example: page 2 with
        // size 10 gives articles 10 to 19.
        int from = Math.max(0, page - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < articles.size() && i < from + size; i++) list.add(data.article(base(), articles.get(i)));
        return Json.obj("data", Json.obj("list", list));
    }

    private Object marketSort(Request r) {
        JsonArray out = new JsonArray();
        int i = 0;
        for (JsonElement e : data.list("market_sort")) {
            JsonObject m = e.getAsJsonObject();
            // The app shows the tabs by sort 1..N.
            out.add(Json.obj("sort", ++i, "id", Json.str(m, "id"), "name", Json.str(m, "name"), "type", Json.integer(m, "type", 0),
                    "url", Json.str(m, "url").isEmpty() ? "" : ServerData.abs(base(), Json.str(m, "url")), "alias", Json.str(m, "alias"), "render", Json.str(m, "render"), "template", Json.str(m, "template")));
        }
        return Json.obj("data", out);
    }

    // ---------------------------------------------------------------- shop, notices, version, places

    private JsonArray shopItems() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.list("shop")) out.add(shopItem(e.getAsJsonObject()));
        return out;
    }

    private JsonObject shopItem(JsonObject s) {
        // A copy, so the absolute URLs never reach the objects of data.json.
        JsonObject o = s.deepCopy();
        o.addProperty("icon", ServerData.abs(base(), Json.str(s, "icon")));
        o.addProperty("protocol", ServerData.abs(base(), Json.str(s, "protocol")));
        return o;
    }

    private Object shopScene(Request r) {
        for (JsonElement e : data.list("shop")) {
            // Ids are compared as text.
            if (Json.str(e.getAsJsonObject(), "id").equals(r.q("id"))) return Json.obj("data", shopItem(e.getAsJsonObject()));
        }
        return Json.error(404, "no scene " + r.q("id"));
    }

    private Object notices(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.list("notices")) {
            // Each notice is copied before its link is made absolute.
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("link", ServerData.abs(base(), Json.str(n, "link")));
            list.add(n);
        }
        JsonObject reply = SlateServer.ok();
        reply.add("list", list);
        return reply;
    }

    private Object version(Request r) {
        JsonObject v = Json.object(data.app, "version");
        // A missing version object or field gives 0 and empty strings.
        return Json.obj("version", Json.integer(v, "version", 0), "download_url", ServerData.abs(base(), Json.str(v, "download_url")),
                "changelog", Json.str(v, "changelog"));
    }

    /** The city of data.json whose address prefixes match ip, or null. */
    private JsonObject cityOfIp(String ip) {
        // Every prefix of every city is tried, and the last match in data order wins, not the
        // longest: if both "10." and "10.1." match and the "10." city comes later, that city is
        // returned.
        JsonObject city = null;
        for (JsonElement e : data.list("cities")) {
            for (JsonElement p : Json.array(e.getAsJsonObject(), "ip_prefixes")) {
                if (ip.startsWith(p.getAsString())) city = e.getAsJsonObject();
            }
        }
        return city;
    }

    private Object ipLocation(Request r) {
        // The caller's own address, with "" as the city when none matches.
        JsonObject city = cityOfIp(r.remoteAddress);
        return Json.obj("data", Json.obj("ipcity", city == null ? "" : Json.str(city, "name"), "ip", r.remoteAddress));
    }

    /** The caller's address and city (the IP look-up of IpLocationRequest2 / GetIpOperate). */
    private Object ipLookup(Request r) {
        JsonObject city = cityOfIp(r.remoteAddress);
        // The country code is always CN, and the fields are empty when no city matches.
        return Json.obj("query", r.remoteAddress, "countryCode", "CN", "city", city == null ? "" : Json.str(city, "name"),
                "lat", city == null ? "" : Json.str(city, "lat"), "lon", city == null ? "" : Json.str(city, "lon"));
    }

    /** The city of an address (form field ip; the caller's when empty): {"data":{"city","ip"}}. */
    private Object ipCity(Request r) {
        // An empty form field ip means the caller's address.
        String ip = r.param("ip").isEmpty() ? r.remoteAddress : r.param("ip");
        JsonObject city = cityOfIp(ip);
        return Json.obj("data", Json.obj("city", city == null ? "" : Json.str(city, "name"), "ip", ip));
    }

    /** The nearest city of data.json to lon/lat. */
    private Object location(Request r) {
        // A missing lon or lat is read as 0.
        double lon = Double.parseDouble(r.q("lon").isEmpty() ? "0" : r.q("lon"));
        double lat = Double.parseDouble(r.q("lat").isEmpty() ? "0" : r.q("lat"));
        JsonObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JsonElement e : data.list("cities")) {
            JsonObject c = e.getAsJsonObject();
            // Distance is the squared difference in degrees, with longitude and latitude weighed
            // alike; the strict comparison keeps the first city on a tie.
            double dx = Double.parseDouble(Json.str(c, "lon")) - lon, dy = Double.parseDouble(Json.str(c, "lat")) - lat;
            if (dx * dx + dy * dy < bestD) {
                bestD = dx * dx + dy * dy;
                best = c;
            }
        }
        return Json.obj("data", Json.obj("city", Json.str(best, "name"), "cid", Json.str(best, "cid")));
    }

    /** A "#RRGGBB" colour as the "r,g,b" text the app's ColorParser reads (video-course rows); "" if none. */
    static String rgbOf(String hex) {
        if (hex == null || !hex.matches("#[0-9A-Fa-f]{6}")) return "";
        int c = Integer.parseInt(hex.substring(1), 16);
        return ((c >> 16) & 255) + "," + ((c >> 8) & 255) + "," + (c & 255);
    }
}
