// Part of the stand-in for the app's server (see SlateServer): the content of data.json (columns,
// back issues, articles, ads, books, stocks, goods, ...) and its rendering into the app's shapes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Read-only content. */
public class ServerData {
    final JsonObject root;
    final JsonObject app;
    /** Every column and sub-column by tag name, parents first. */
    final Map<String, JsonObject> columns = new LinkedHashMap<String, JsonObject>();
    /** Parent tag name of each sub-column ("" for top-level columns: their parent is the app tag). */
    final Map<String, String> parents = new LinkedHashMap<String, String>();
    final Map<String, JsonObject> issues = new LinkedHashMap<String, JsonObject>();
    /** Articles, newest first. */
    final List<JsonObject> articles = new ArrayList<JsonObject>();
    final Map<Integer, JsonObject> articleById = new LinkedHashMap<Integer, JsonObject>();

    ServerData(JsonObject root) {
        this.root = root;
        this.app = root.getAsJsonObject("app");
        for (JsonElement e : Json.array(root, "columns")) {
            JsonObject c = e.getAsJsonObject();
            columns.put(Json.str(c, "tagname"), c);
            parents.put(Json.str(c, "tagname"), "");
            for (JsonElement ch : Json.array(c, "children")) {
                JsonObject child = ch.getAsJsonObject();
                columns.put(Json.str(child, "tagname"), child);
                parents.put(Json.str(child, "tagname"), Json.str(c, "tagname"));
            }
        }
        for (JsonElement e : Json.array(root, "issues")) {
            issues.put(Json.str(e.getAsJsonObject(), "tagname"), e.getAsJsonObject());
        }
        for (JsonElement e : Json.array(root, "articles")) {
            articles.add(e.getAsJsonObject());
        }
        Collections.sort(articles, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Json.lng(b, "time", 0), Json.lng(a, "time", 0));
            }
        });
        for (JsonObject a : articles) {
            articleById.put(Json.integer(a, "id", 0), a);
        }
    }

    public static ServerData load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new ServerData(JsonParser.parseString(text).getAsJsonObject());
    }

    String appTag() {
        return Json.str(app, "tagname");
    }

    JsonArray list(String key) {
        return Json.array(root, key);
    }

    JsonObject object(String key) {
        return Json.object(root, key);
    }

    /** The author of data.json "authors" whose key ("id" or "name") has this value, or null. */
    JsonObject author(String key, String value) {
        for (JsonElement e : list("authors")) {
            if (Json.str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Articles listed under a tag (a column, a sub-column, a back issue or an author's id), newest first. */
    List<JsonObject> articlesOf(String tag) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonObject author = author("id", tag);
        if (author != null) {
            for (JsonObject a : articles) if (Json.str(a, "author").equals(Json.str(author, "name"))) out.add(a);
            return out;
        }
        JsonObject issue = issues.get(tag);
        if (issue != null) {
            for (JsonElement id : Json.array(issue, "articles")) {
                JsonObject a = articleById.get(id.getAsInt());
                if (a != null) out.add(a);
            }
            return out;
        }
        for (JsonObject a : articles) {
            for (JsonElement t : Json.array(a, "tags")) {
                if (t.getAsString().equals(tag)) {
                    out.add(a);
                    break;
                }
            }
        }
        return out;
    }

    /** First tag of an article: its own column. */
    String columnOf(JsonObject article) {
        JsonArray tags = Json.array(article, "tags");
        return tags.size() == 0 ? "" : tags.get(0).getAsString();
    }

    /** The paging cursor of an article: its publication time in seconds. */
    static String offsetOf(JsonObject article) {
        return Json.str(article, "time");
    }

    /**
     * One page of a list sorted newest first: the items older than the cursor top (an offset given
     * out before; "" = from the newest), at most limit.
     */
    static List<JsonObject> page(List<JsonObject> items, String top, int limit) {
        long cursor = Long.MAX_VALUE;
        if (top != null && !top.isEmpty()) {
            try {
                cursor = Long.parseLong(top.trim());
            } catch (NumberFormatException e) {
                cursor = Long.MAX_VALUE;
            }
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject a : items) {
            if (Json.lng(a, "time", 0) < cursor) {
                out.add(a);
                if (out.size() >= limit) break;
            }
        }
        return out;
    }

    static String abs(String base, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return base + (path.startsWith("/") ? "" : "/") + path;
    }

    String webUrl(String base, JsonObject a) {
        return base + "/api/article/page?articleid=" + Json.str(a, "id") + "&appid=" + Json.str(app, "appid");
    }

    /**
     * The common article object the parsers read (BaseArticleTask.parseArticle, the home page
     * parsers, the stock news parsers, ...), under each name they use for a value.
     */
    JsonObject article(String base, JsonObject a) {
        JsonObject o = new JsonObject();
        int id = Json.integer(a, "id", -1);
        String column = columnOf(a);
        JsonObject col = columns.get(column);
        o.addProperty("id", id);
        o.addProperty("articleid", id);
        o.addProperty("title", Json.str(a, "title"));
        o.addProperty("desc", Json.str(a, "desc"));
        o.addProperty("outline", Json.str(a, "desc"));
        o.addProperty("author", Json.str(a, "author"));
        JsonObject author = author("name", Json.str(a, "author"));
        if (author != null) {
            o.add("zhuanlan_author", Json.obj("id", Json.str(author, "id"), "name", Json.str(author, "name"),
                    "desc", Json.str(author, "desc"), "picture", abs(base, Json.str(author, "picture")), "color", Json.str(author, "color")));
        }
        String web = webUrl(base, a);
        o.addProperty("weburl", web);
        o.addProperty("url", web);
        o.addProperty("pic", abs(base, Json.str(a, "pic")));
        o.addProperty("thumb", abs(base, Json.str(a, "thumb")));
        o.addProperty("top_pic", abs(base, Json.str(a, "pic")));
        o.addProperty("cat_id", column);
        o.addProperty("catid", column);
        o.addProperty("cat_name", col == null ? "" : Json.str(col, "name"));
        o.addProperty("catname", col == null ? "" : Json.str(col, "name"));
        o.addProperty("cat_pic", col == null ? "" : abs(base, Json.str(col, "pic")));
        o.addProperty("tag_pic", col == null ? "" : abs(base, Json.str(col, "pic")));
        o.addProperty("more_color", col == null ? "" : Json.str(col, "color"));
        o.addProperty("readtime", Json.integer(a, "readtime", 0));
        o.addProperty("strlen", Json.integer(a, "strlen", 0));
        o.addProperty("style", Json.integer(a, "style", 0));
        int level = Json.integer(a, "level", 0);
        o.addProperty("level", level);
        o.addProperty("prefix", 0);
        o.addProperty("keywordTag", Json.str(a, "keyword"));
        o.add("keyword", Json.obj("name", Json.str(a, "keyword")));
        o.addProperty("inputtime", Json.str(a, "time"));
        o.addProperty("offset", offsetOf(a));
        JsonObject video = Json.object(a, "video");
        JsonObject property = Json.obj("level", level, "type", 1, "havecard", 1, "scrollHidden", 0,
                "hasvideo", video == null ? 0 : 1);
        o.add("property", property);
        JsonArray links = new JsonArray();
        for (JsonElement l : Json.array(a, "links")) {
            links.add(Json.obj("url", abs(base, l.getAsString()), "landingPagePostback", 0));
        }
        o.add("links", links);
        JsonArray pictures = new JsonArray();
        for (JsonElement p : Json.array(a, "pictures")) {
            JsonObject pic = p.getAsJsonObject();
            pictures.add(Json.obj("url", abs(base, Json.str(pic, "url")), "bigimgurl", abs(base, Json.str(pic, "url")),
                    "desc", Json.str(pic, "desc"), "title", Json.str(pic, "title"), "videolink", ""));
        }
        if (video != null) {
            pictures.add(Json.obj("url", abs(base, Json.str(a, "pic")), "bigimgurl", abs(base, Json.str(a, "pic")),
                    "title", Json.str(a, "title"), "desc", Json.str(a, "desc"),
                    "videolink", abs(base, Json.str(video, "url")), "prevideolink", abs(base, Json.str(video, "preview")),
                    "videotime", Json.str(video, "length"), "prevideotime", Json.str(video, "preview_length")));
            o.addProperty("videolink", abs(base, Json.str(video, "url")));
            o.addProperty("getvideourl", abs(base, Json.str(video, "url")));
            o.addProperty("green_video_url", abs(base, Json.str(video, "url")));
            o.addProperty("banner_video_url", abs(base, Json.str(video, "url")));
        }
        o.add("picture", pictures);
        JsonObject audio = Json.object(a, "audio");
        if (audio != null) {
            JsonObject au = new JsonObject();
            au.addProperty("name", Json.str(audio, "name"));
            au.addProperty("Url", abs(base, Json.str(audio, "url")));
            au.addProperty("url", abs(base, Json.str(audio, "url")));
            au.addProperty("Unvipurl", abs(base, Json.str(audio, "preview")));
            au.addProperty("Length", Json.str(audio, "length"));
            au.addProperty("Unvip_length", Json.str(audio, "preview_length"));
            au.addProperty("Coverimage", abs(base, Json.str(audio, "cover")));
            o.add("article_audio", au);
        }
        // A magazine issue (专刊) gives its PDF as its page.
        if (!Json.str(a, "pdf").isEmpty()) {
            JsonArray pages = new JsonArray();
            pages.add(Json.obj("url", abs(base, Json.str(a, "pdf"))));
            o.add("pageUrlList", pages);
        }
        JsonObject course = Json.object(a, "course");
        if (course != null) {
            o.addProperty("pid", Json.str(course, "pid"));
            o.addProperty("normalPrice", Json.integer(course, "normalPrice", 0));
            o.addProperty("vipPrice", Json.integer(course, "vipPrice", 0));
            o.addProperty("saleinfo", Json.str(course, "saleinfo"));
            o.addProperty("lableName", Json.str(course, "lableName"));
        }
        return o;
    }

    /** The article as the follow list's Gson model (FollowArticlesEntryReal.ListBean) reads it. */
    JsonObject followArticle(String base, JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("articleid", Json.integer(a, "id", -1));
        o.addProperty("title", Json.str(a, "title"));
        o.addProperty("desc", Json.str(a, "desc"));
        o.addProperty("style", Json.integer(a, "style", 0));
        o.addProperty("level", Json.integer(a, "level", 0));
        o.addProperty("prefix", 0);
        o.addProperty("inputtime", Json.lng(a, "time", 0));
        o.addProperty("keyword", Json.str(a, "keyword"));
        o.addProperty("isAdv", 0);
        o.addProperty("productLink", "");
        o.addProperty("slateLink", webUrl(base, a));
        JsonArray pics = new JsonArray();
        pics.add(Json.obj("url", abs(base, Json.str(a, "pic"))));
        o.add("picList", pics);
        JsonObject video = Json.object(a, "video");
        if (video != null) {
            o.add("video", Json.obj("videolink", abs(base, Json.str(video, "url")),
                    "previewUrl", abs(base, Json.str(video, "preview"))));
        }
        JsonObject audio = Json.object(a, "audio");
        if (audio != null) {
            o.add("audioList", Json.obj("url", abs(base, Json.str(audio, "url")), "duration", Json.str(audio, "length"),
                    "size", "", "id", Json.str(a, "id"), "count", 1));
            o.add("articleAudio", Json.obj("url", abs(base, Json.str(audio, "url")),
                    "unvipurl", abs(base, Json.str(audio, "preview")), "unviplength", Json.str(audio, "preview_length"),
                    "coverimage", abs(base, Json.str(audio, "cover")), "name", Json.str(audio, "name"),
                    "length", Json.str(audio, "length")));
        }
        o.add("subArticleList", new JsonArray());
        return o;
    }

    /** A tag (column, the app or a back issue) in the shape of BaseTagTask's reply. */
    JsonObject tag(String base, String tagName, boolean withChildren) {
        JsonObject t = new JsonObject();
        String updatetime = Json.str(app, "updatetime");
        JsonObject src;
        String group;
        if (tagName.equals(appTag())) {
            src = app;
            group = "1";
        } else if (issues.containsKey(tagName)) {
            src = issues.get(tagName);
            group = "2";
        } else {
            src = columns.get(tagName);
            group = "3";
        }
        if (src == null) return null;
        t.addProperty("tagname", tagName);
        t.addProperty("tagid", Json.str(src, "tagid"));
        t.addProperty("name", Json.str(src, "name"));
        t.addProperty("ename", Json.str(src, "ename"));
        t.addProperty("cname", Json.str(src, "name"));
        t.add("column", Json.obj("name", Json.str(src, "name"), "ename", Json.str(src, "ename"), "cname", Json.str(src, "name")));
        t.addProperty("color", Json.str(src, "color"));
        t.addProperty("pic", abs(base, Json.str(src, "pic", Json.str(src, "cover"))));
        t.addProperty("group", group);
        String parent = tagName.equals(appTag()) ? "" : issues.containsKey(tagName) ? appTag()
                : parents.get(tagName).isEmpty() ? appTag() : parents.get(tagName);
        t.addProperty("parent", parent);
        List<String> children = childrenOf(tagName);
        t.addProperty("havechildren", children.isEmpty() ? 0 : 1);
        t.addProperty("hassubscribe", group.equals("3") ? 1 : 0);
        t.addProperty("enablesubscribe", group.equals("3") ? 1 : 0);
        t.addProperty("appid", Json.integer(app, "appid", 1));
        t.addProperty("coloumnupdatetime", newestTime(tagName, updatetime));
        JsonObject property = Json.obj("updatetime", updatetime, "tagname", tagName,
                "advupdatetime", Json.str(app, "advupdatetime"),
                "havesubscribe", Json.integer(app, "havesubscribe", 0), "starttag", Json.str(app, "starttag"));
        if (src.has("starttime")) {
            property.addProperty("starttime", Json.str(src, "starttime"));
            property.addProperty("endtime", Json.str(src, "endtime"));
            // A back issue's own block, as BaseTagTask reads it (IssueProperty).
            t.add("issue", Json.obj("starttime", Json.lng(src, "starttime", 0), "endtime", Json.lng(src, "endtime", 0),
                    "title", Json.str(src, "name"), "pictures", Json.arr(Collections.singletonList(new com.google.gson.JsonPrimitive(abs(base, Json.str(src, "cover")))))));
        }
        t.add("property", property);
        if (withChildren && !children.isEmpty()) {
            JsonArray child = new JsonArray();
            for (String c : children) {
                child.add(tag(base, c, true));
            }
            t.add("child", child);
        }
        return t;
    }

    /** Direct children: the app's are the top-level columns; a column's are its sub-columns. */
    List<String> childrenOf(String tagName) {
        List<String> out = new ArrayList<String>();
        if (tagName.equals(appTag())) {
            for (Map.Entry<String, String> e : parents.entrySet()) {
                if (e.getValue().isEmpty()) out.add(e.getKey());
            }
        } else {
            for (Map.Entry<String, String> e : parents.entrySet()) {
                if (e.getValue().equals(tagName)) out.add(e.getKey());
            }
        }
        return out;
    }

    private String newestTime(String tagName, String def) {
        List<JsonObject> list = articlesOf(tagName);
        return list.isEmpty() ? def : Json.str(list.get(0), "time");
    }
}
