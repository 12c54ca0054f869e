/*
 * Builds an AdvList of ads from a JSON response. parseResponse walks the "adver" array and fills
 * one AdvItem per non-empty object, then hands sources, tracker, position and platform monitoring
 * to helper methods. It groups each item by advType in advList's map. Device values prepared in
 * the constructor, plus SlateApplication.oaid, are substituted into URL placeholders by
 * replaceMacros for tracker URLs, postback links and "api" monitoring entries. onResult writes the
 * raw response to the file that getCacheKey also names.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AdvList.AdvItem;
import cn.com.obrafen.model.AdvList.AdvSource;
import cn.com.obrafen.model.AdvList.PlatformItem;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.HashUtil;
import cn.com.drararel.util.LogUtils;
import cn.com.drararel.util.SystemUtils;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.CacheFileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告解析
 */
public class AdvParser extends BaseRequest {
    public String ip;
    public String imei;
    public String androidId;
    public String mac;
    /**
     * Created once in the constructor, and parseResponse only appends to it, so parsing twice on
     * the same instance accumulates items in the same map.
     */
    private AdvList advList;
    /**
     * True by default, so getUrl returns the ad URL until setNeedUpdate(false) is called.
     */
    private boolean needUpdate = true;
    private Context context;

    public AdvParser(Context context) {
        this.context = context;
        advList = new AdvList();
        // 转化imei,androidId,mac
        ip = TextUtils.isEmpty(CommonApplication.ipAddress) ? ""
                : CommonApplication.ipAddress;
        // Left empty, so replaceMacros never substitutes __IMEI__.
        imei = "";
        String androidId2 = SystemUtils.getSerialNumber(context);
        // The serial number is hashed before use; when it is empty, androidId stays "" and the
        // __ANDROIDID__ and __IDFAANDROID__ placeholders are left unreplaced.
        androidId = TextUtils.isEmpty(androidId2) ? "" : HashUtil.hash(androidId2);
        mac = !TextUtils.isEmpty("") ? HashUtil.hash("".replaceAll(":", "")
                .toUpperCase()) : "";
    }

    /**
     * 解析link
     */
    private String resolveLink(String link, JSONArray links) {
        // Only the first entry of links decides the link. If its landingPagePostback is 1, macros
        // are substituted, e.g. link "x?os=__OS__" with links [{"landingPagePostback":1}] becomes
        // "x?os=0"; in every other case the link is returned as given.
        if (isEmptyArray(links)) {
            return link;
        }
        JSONObject json = links.optJSONObject(0);
        if (isEmptyObject(json)) {
            return link;
        }
        int postback = json.optInt("landingPagePostback");
        if (postback == 1) {
            return replaceMacros(link);
        }
        return link;
    }

    /**
     * 解析links
     */
    private List<String> collectLinks(JSONArray links) {
        // Returns an empty list, never null, for a null or empty array. Empty entries are skipped,
        // so the list can be shorter than the array, and each entry's own landingPagePostback
        // decides whether its url is macro-substituted.
        List<String> ls = new ArrayList<String>();
        if (isEmptyArray(links)) {
            return ls;
        }
        int len = links.length();
        for (int i = 0; i < len; i++) {
            JSONObject json = links.optJSONObject(i);
            if (isEmptyObject(json)) {
                continue;
            }
            int postback = json.optInt("landingPagePostback");
            if (postback == 1) {
                ls.add(replaceMacros(json.optString("url")));
            } else {
                ls.add(json.optString("url"));
            }
        }
        return ls;
    }

    /**
     * 解析素材
     */
    private void parseSources(JSONObject json, AdvItem l) {
        // Horizontal "sourceH" entries go to getSourceList and vertical "sourceV" entries to
        // getSourceListV, with identical field handling; empty entries are skipped.
        JSONArray sources = json.optJSONArray("sourceH");
        // 水平方向
        if (!isEmptyArray(sources)) {
            int n = sources.length();
            for (int i = 0; i < n; i++) {
                JSONObject item = sources.optJSONObject(i);
                if (isEmptyObject(item)) {
                    continue;
                }
                AdvSource s = new AdvSource();
                s.setUrl(item.optString("url", ""));
                s.setDesc(item.optString("desc", ""));
                s.setTitle(item.optString("title", ""));
                // Both link and links read the same "links" array: link follows only the first
                // entry's flag, links follows each entry's own flag.
                s.setLink(resolveLink(
                        item.optString("link", ""),
                        item.optJSONArray("links")));
                // Missing width or height become 0 through optInt.
                s.setWidth(item.optInt("width"));
                s.setHeight(item.optInt("height"));
                s.setLinks(collectLinks(item.optJSONArray("links")));
                s.setVideolink(item.optString("videolink"));
                l.getSourceList().add(s);
            }
        }
        // 垂直方向
        JSONArray sourcea = json.optJSONArray("sourceV");
        if (!isEmptyArray(sourcea)) {
            int n = sourcea.length();
            for (int i = 0; i < n; i++) {
                JSONObject item = sourcea.optJSONObject(i);
                if (isEmptyObject(item)) {
                    continue;
                }
                AdvSource s = new AdvSource();
                s.setUrl(item.optString("url", ""));
                s.setDesc(item.optString("desc", ""));
                s.setTitle(item.optString("title", ""));
                s.setLink(resolveLink(
                        item.optString("link", ""),
                        item.optJSONArray("links")));
                s.setWidth(item.optInt("width"));
                s.setHeight(item.optInt("height"));
                s.setLinks(collectLinks(item.optJSONArray("links")));
                s.setVideolink(item.optString("videolink"));
                l.getSourceListV().add(s);
            }
        }

    }

    /**
     * 解析广告具体位置信息
     */
    private void parsePosInfo(JSONObject json, AdvItem l) {
        if (isEmptyObject(json)) {
            return;
        }
        // -1 marks an absent coordinate, so it stays distinguishable from a real 0.
        l.getPosInfo().setLeft(json.optInt("left", -1));
        l.getPosInfo().setTop(json.optInt("top", -1));
    }

    /**
     * Every entry becomes a PlatformItem in the item's list. "default" keeps clickUrl and
     * impressionUrl verbatim, "api" runs them through replaceMacros, and "sdk" or any other
     * postback value stores only name and postback.
     */
    private void parsePlatformMonitoring(JSONArray postbacks, AdvItem item) {
        if (!isEmptyArray(postbacks)) {
            for (int i = 0; i < postbacks.length(); i++) {
                JSONObject jsonObject = postbacks.optJSONObject(i);
                PlatformItem platformItem = new PlatformItem();
                platformItem.setName(jsonObject.optString("name"));
                platformItem.setPostback(jsonObject.optString("postback"));
                switch (platformItem.getPostback()) {
                    case "default": {
                        platformItem.setClickUrl(jsonObject.optString("clickUrl"));
                        platformItem.setImpressionUrl(jsonObject.optString("impressionUrl"));
                        break;
                    }
                    case "api": {  // 需要替换地址里的 macro
                        platformItem.setClickUrl(replaceMacros(jsonObject.optString("clickUrl")));
                        platformItem.setImpressionUrl(replaceMacros(jsonObject.optString("impressionUrl")));
                        break;
                    }
                    case "sdk":
                    default:
                        break;
                }
                item.getPlatformMonitoring().add(platformItem);
            }

        }
    }

    /**
     * 解析trackerUrl
     */
    private void parseTracker(JSONObject json, AdvItem l) {
        if (isEmptyObject(json)) {
            return;
        }
        // Missing keys become "" before substitution, so tracker URLs are empty strings rather
        // than null.
        String imp = json.optString("impressionUrl", "");
        String cl = json.optString("clickUrl", "");
        l.getTracker().setImpressionUrl(replaceMacros(imp));
        l.getTracker().setClickUrl(replaceMacros(cl));
    }


    @Override
    protected void parseResponse(JSONObject parmJson) {
        // Logs the whole response, including every ad URL.
        LogUtils.log(getClass().toString(), "parmJson:" + parmJson.toString());
        JSONArray array = parmJson.optJSONArray("adver");
        if (isEmptyArray(array)) {
            return;
        }
        int n = array.length();
        for (int i = 0; i < n; i++) {
            JSONObject json = array.optJSONObject(i);
            if (isEmptyObject(json)) {
                continue;
            }
            AdvItem item = new AdvItem();
            item.setStartTime(json.optString("startTime", ""));
            item.setEndTime(json.optString("endTime", ""));
            item.setAdvId(json.optInt("advId", -1));
            item.setAppId(json.optInt("appId", -1));
            item.setAutoClose(json.optInt("autoClose", 0));
            item.setDeviceType(json.optInt("deviceType", -1));
            item.setAdvType(json.optInt("advType", -1));
            item.setTagname(json.optString("tagname", ""));
            // Between-article ads with no tagname are given "all".
            if (item.getAdvType() == AdvList.BETWEEN_ARTICLE.intValue()
                    && TextUtils.isEmpty(item.getTagname())) {
                item.setTagname("all");
            }
            item.setPosId(json.optString("posId", ""));
            item.setSort(json.optString("sort", ""));
            item.setSection(json.optInt("section", -1));
            item.setName(json.optString("name"));
            item.setTargetTag(json.optString("targetTag"));
            item.setArticleId(json.optString("articleId", ""));
            item.setPage(json.optString("page", ""));
            item.setEffects(json.optString("effects", ""));
            item.setShowType(json.optInt("showType"));
            item.setIsShowJump(json.optInt("is_show_jump", 0));
            parseSources(json, item);
            parseTracker(json.optJSONObject("trackerUrl"), item);
            parsePosInfo(json.optJSONObject("posInfoV"), item);
            parsePlatformMonitoring(json.optJSONArray("platformMonitoring"), item);
            item.setAdhub_appId(json.optString("adhub_appId", ""));
            item.setAdhub_spaceId(json.optString("adhub_spaceId", ""));
            item.setAdhub_position(json.optInt("adhub_position"));
            // The first item of an advType creates its list, and items keep response order within
            // a type. For example, types 3, 5, 3 for items a, b, c give {3:[a,c], 5:[b]}.
            if (!advList.getAdvMap().containsKey(item.getAdvType())) {
                List<AdvItem> l = new ArrayList<AdvList.AdvItem>();
                advList.getAdvMap().put(item.getAdvType(), l);
            }
            advList.getAdvMap().get(item.getAdvType()).add(item);
        }
    }

    @Override
    protected void onResult(String response) {
        // Stores the raw response text under the same file name that getCacheKey returns.
        CacheFileUtils
                .writeCachedText(
                        AppConfig.getAdvFileName(), response);
    }

    public AdvList getAdvList() {
        return advList;
    }

    /** Off: the ads are only read from the cache, the server is not asked. */
    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    @Override
    protected String getCacheKey() {
        return AppConfig.getAdvFileName();
    }

    @Override
    protected String getUrl() {
        // Null instead of a URL when updating is switched off.
        return needUpdate ? UrlBuilder.getAdvUrl(context) : null;
    }

    /**
     * 将字段替换为数值
     */
    public String replaceMacros(String url) {
        String result = url.replace("__OS__", "0");
        if (!TextUtils.isEmpty(mac)) {
            result = result.replace("__MAC__", mac);
        }
        if (!TextUtils.isEmpty(ip)) {
            result = result.replace("__IP__", ip);
        }
        if (!TextUtils.isEmpty(imei)) {
            result = result.replace("__IMEI__", imei);
        }
        if (!TextUtils.isEmpty(androidId)) {
            // The same hashed value fills both __ANDROIDID__ and __IDFAANDROID__.
            result = result.replace("__ANDROIDID__", androidId).replace("__IDFAANDROID__", androidId);
        }
        // oaid is read at call time rather than in the constructor, so a value set after
        // construction is still used.
        if (!TextUtils.isEmpty(SlateApplication.oaid)) {
            result = result.replace("__OAID__", SlateApplication.oaid);
        }
        return result;
    }
}
