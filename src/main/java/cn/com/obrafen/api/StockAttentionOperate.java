/*
 * Builds the stock-attention article URL from an issue value and turns the JSON reply into a list
 * of ArticleItem objects. The list is held in one StockAttentionsEntry that getDatas hands out, so
 * callers see whatever handler parsed last.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.StockAttentionsEntry;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 股票关注文章列表
 * 
 */
class StockAttentionOperate extends BaseOperate {
    /**
     * The same entry object is reused for every reply, and handler refills its articleList in
     * place.
     */
    private StockAttentionsEntry entry = new StockAttentionsEntry();
    private String url;
    private String paramJson;

    public StockAttentionOperate(Context mContext,String issue) {
        // The issue is joined straight onto the base URL with no separator, so issue "5" yields
        // the base string followed by "5".
        url = UrlBuilder.getStockAttentionsUrl() + issue;
    }

    @Override
    protected String getUrl() {
        return url;
    }
    

    @Override
    protected String getDefaultFileName() {
        return null;
    }


    @Override
    protected void saveData(String result) {

    }


    @Override
    protected void handler(JSONObject json) {
        if (json == null)
            return;
        JSONObject _json = json.optJSONObject("data");
        if (_json == null)
            return;
        // The clear happens only once a "data" object exists, so a null reply keeps the previous
        // articles. A reply missing "list" leaves the list empty.
        entry.articleList.clear();
        JSONArray topArray = _json.optJSONArray("list");
        if (!isNull(topArray)) {
            int length = topArray.length();
            List<ArticleItem> list = new ArrayList<ArticleItem>();
            for (int i = 0; i < length; i++) {
                JSONObject obj = topArray.optJSONObject(i);
                ArticleItem item=new ArticleItem();
                // Numeric fields that are missing read as 0. Missing text fields read as the empty
                // string.
                item.setLevel(obj.optInt("level"));
                item.setArticleId(obj.optInt("id"));
                item.setCat_id(obj.optString("catid",""));
                item.setStyle(obj.optInt("style"));
                item.setTitle(obj.optString("title",""));
                item.setWeburl(obj.optString("url",""));
                item.setPreviewUrl(obj.optString("thumb"));
                item.setSubtitle(obj.optString("keywordTag"));
                item.setPrefix(obj.optInt("prefix"));
                list.add(item);
            }
            // Items keep the order of the reply's array.
            entry.articleList.addAll(list);
        }

    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    public Entry getDatas() {
        return entry;
    }

}
