/*
 * Loads one page of company highlight articles for a page index and page size, and parses the
 * reply's data.list into ArticleItem objects kept in a StockNewsEntry. handler clears and refills
 * that list. parseArticleAudio builds each article's audio and decrypts the URL only for the zh_cn
 * entry of article_audio_list. No IndexProperty is set on these items. getDatas returns the entry,
 * which is filled only after handler runs.
 */
package cn.com.obrafen.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.StockNewsEntry;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DesCipher;
import cn.com.drararel.util.HashUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GetMarketCommanyHighLightOperate extends BaseOperate {

	private StockNewsEntry entry = new StockNewsEntry();
	private String url;
	private String paramJson;

	public GetMarketCommanyHighLightOperate(Context mContext, int pageIndex,
			int page_size) {
		// Page index and page size are fixed into the URL at construction.
		url = UrlBuilder.stockNewsUrl(pageIndex, page_size);
	}

	@Override
	protected String getParmJson() {
		return paramJson;
	}

	@Override
	protected String getUrl() {
		return url;
	}

	@Override
	protected void handler(JSONObject rootObject) {
		if (rootObject == null) {
			return;
		}

		// 文章Item
		JSONObject data = rootObject.optJSONObject("data");
		if (data == null) {
			return;
		}

		// A reply without data keeps the previous articles, while one with data but without list
		// leaves the list empty.
		entry.articleList.clear();
		JSONArray jsonArray = data.optJSONArray("list");
		if (isNull(jsonArray)) {
			return;
		}
		int length = jsonArray.length();
		List<ArticleItem> articles = new ArrayList<ArticleItem>();
		for (int i = 0; i < length; i++) {
			// A non-object element gives a null jobj, and the next call on it throws.
			JSONObject jobj = jsonArray.optJSONObject(i);
			ArticleItem article = new ArticleItem();
			article.setLevel(jobj.optInt("level"));
			article.setArticleId(jobj.optInt("id"));
			article.setCat_id(jobj.optString("catid", ""));
			article.setStyle(jobj.optInt("style"));
			article.setTitle(jobj.optString("title", ""));
			article.setWeburl(jobj.optString("url", ""));
			article.setPreviewUrl(jobj.optString("thumb"));
			List<ArticleItem.Picture> pictures = new ArrayList<ArticleItem.Picture>();
			ArticleItem.Picture picture = new ArticleItem.Picture();
			picture.setUrl(jobj.optString("thumb"));
			pictures.add(picture);
			article.setThumbList(pictures);
			article.setKeywordTag(jobj.optString("keywordTag"));
			JSONObject keyword = jobj.optJSONObject("keyword");
			if (keyword != null) {
				article.setKeywords(jobj.optJSONObject("keyword").optString(
						"name"));
			}
			// 前缀
			article.setPrefix(jobj.optInt("prefix"));

			// If article_audio_list passes the isNull check but has no zh_cn object, the article's
			// audio is never set. Only the fallback article_audio path skips decryption.
			if (jobj.has("article_audio_list")
					&& !isNull(jobj.optJSONObject("article_audio_list"))) {
				JSONObject jthree = jobj.optJSONObject("article_audio_list");
				if (jthree.optJSONObject("zh_cn") != null) {
					article.setArticleAudio(parseArticleAudio(
							jthree.optJSONObject("zh_cn"), true,
							article.getArticleId()));
				}
			} else {
				article.setArticleAudio(parseArticleAudio(
						jobj.optJSONObject("article_audio"), false,
						article.getArticleId()));
			}
			articles.add(article);
		}
		entry.articleList.addAll(articles);
	}

	@Override
	protected void saveData(String json) {
	}

	@Override
	protected String getDefaultFileName() {
		return null;
	}

	public Entry getDatas() {
		return entry;
	}

	// 文章音频内容
	private ArticleItem.ArticleAudio parseArticleAudio(JSONObject object,
			boolean isNeedDecode, int articleId) {
		ArticleItem.ArticleAudio ary = new ArticleItem.ArticleAudio();
		if (isNull(object)) {
			return ary;
		}
		ary.setCoverimage(object.optString("Coverimage"));
		ary.setLength(object.optString("Length"));
		ary.setName(object.optString("name"));
		ary.setUnvipurl(object.optString("Unvipurl"));
		// When both URL spellings are non-empty, the lowercase url is kept because it is set last.
		String big = object.optString("Url");
		String small = object.optString("url");
		String ruselt = "";
		if (!TextUtils.isEmpty(big)) {
			ary.setUrl(big);
		}
		if (!TextUtils.isEmpty(small)) {
			ary.setUrl(small);
		}
		ruselt = ary.getUrl();
		if (isNeedDecode) {
			// The decryption key is the first eight characters of HashUtil.hash applied to the
			// article id as text, for example the string "42" for id 42.
			String key = HashUtil.hash(articleId + "").substring(0, 8);
			ruselt = DesCipher.decrypt(key, ruselt);
			ary.setUrl(ruselt);
		}
		ary.setUnviplength(object.optString("Unvip_length"));
		return ary;
	}

}
