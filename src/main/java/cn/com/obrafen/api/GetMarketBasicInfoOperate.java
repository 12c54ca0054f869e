/*
 * Loads the market overview, where each key of the reply's data object is either the "list" array
 * of highlighted company articles or an index block with a price snapshot and an optional article.
 * handler clears and refills both lists of a MarketBasicInfosEntry, building one
 * MarketBasicInfoEntry per index key in the order data.keys() returns them. Snapshot timestamps
 * are rebuilt from two numeric fields and reformatted with this instance's date formats. Article
 * audio is parsed with the zh_cn URL decrypted by a key derived from the article id.
 * getMarketBasicInfosEntry returns the entry, which is filled only after handler has run.
 */
package cn.com.obrafen.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.MarketBasicInfosEntry;
import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DesCipher;
import cn.com.drararel.util.HashUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 股市精确指数
 */
public class GetMarketBasicInfoOperate extends BaseOperate {

	private MarketBasicInfosEntry marketBasicInfosEntry = new MarketBasicInfosEntry();
	/**
	 * Parses the combined snapshot stamp: date digits, a space, then nine digits of time of day
	 * with milliseconds.
	 */
	private SimpleDateFormat defaultformat = new SimpleDateFormat(
			"yyyyMMdd HHmmssSSS");
	private SimpleDateFormat dateformat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * No locale is given, so the AM/PM marker follows the device's default locale.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
	private String url = UrlBuilder.marketBasicInfoUrl();
	private String paramJson;

	public GetMarketBasicInfoOperate(Context mContext) {
		// The timestamp is taken when the instance is built, not when the request is sent, so each
		// instance carries its own.
		url += "?timestamp=" + System.currentTimeMillis();
		url += "&editor=0";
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
		// Any exception inside this block stops the whole parse and is dropped. Entries added
		// before it stay and later keys are skipped. A "list" value that is not an array, a
		// non-object list element, or a non-object index value all end parsing this way.
		try {
			JSONObject data = rootObject.optJSONObject("data");
			if (data == null) {
				return;
			}
			marketBasicInfosEntry.marketBasicInfos.clear();
			marketBasicInfosEntry.commpanyHighlight.clear();
			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				// One is created for every key but only added in the index branch; the "list"
				// branch fills commpanyHighlight instead.
				MarketBasicInfosEntry.MarketBasicInfoEntry entry = new MarketBasicInfosEntry.MarketBasicInfoEntry();
				String key = keys.next();
				if (key.equals("list")) {
					JSONArray array = data.optJSONArray(key);
					int lenght = array.length();
					for (int i = 0; i < lenght; i++) {

						JSONObject jobj = array.getJSONObject(i);
						ArticleItem article = new ArticleItem();
						article.setLevel(jobj.optInt("level"));
						article.setArticleId(jobj.optInt("id"));
						article.setProperty(parseProperty(jobj.optInt("level")));
						article.setTitle(jobj.optString("title", ""));
						article.setOutline(jobj.optString("outline", ""));
						article.setPrefix(jobj.optInt("prefix"));
						article.setStyle(jobj.optInt("style"));
						article.setCat_id(jobj.optString("catid", ""));
						article.setWeburl(jobj.optString("url", ""));

						article.setPreviewUrl(jobj
								.optString("thumb"));
						// 阅读时间
						article.setReadtimeStr(jobj.optString("readtime"));
						article.setInputtimeStr(jobj.optString("inputtime"));
						List<ArticleItem.Picture> pictures = new ArrayList<ArticleItem.Picture>();
						ArticleItem.Picture picture = new ArticleItem.Picture();
						picture.setUrl(jobj
								.optString("thumb"));
						pictures.add(picture);
						article.setThumbList(pictures);
						article.setKeywordTag(jobj.optString("keywordTag"));
						JSONObject keyword = jobj.optJSONObject("keyword");
						if (keyword != null) {
							article.setKeywords(jobj.optJSONObject("keyword")
									.optString("name"));
						}
						article.setVideoLink(jobj.optString("getvideourl"));
						if (jobj.has("article_audio_list")
								&& !isNull(jobj
										.optJSONObject("article_audio_list"))) {
							JSONObject jthree = jobj
									.optJSONObject("article_audio_list");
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
						marketBasicInfosEntry.commpanyHighlight.add(article);
					}
				} else {
					JSONObject indexsJsonObject = data.optJSONObject(key);
					JSONArray indexs = indexsJsonObject.optJSONArray("snapshot");

					StockListEntry.StockEntry stockEntry = new StockListEntry.StockEntry();
					// At least 14 elements are required because indexes up to 13 are read. A
					// shorter or missing snapshot leaves the entry without a stockEntry.
					if (indexs != null && indexs.length() >= 14) {
						stockEntry.proCode = indexs.optString(2);
						stockEntry.allCode = stockEntry.proCode;
						stockEntry.isHKStock = true;
						// The code is split at the dot. "ABC.O" gives proCode "ABC" with isHKStock
						// false, and "1234.X" gives "1234" with isHKStock still true. A code
						// without a dot is kept whole and marked true, and allCode keeps the
						// unsplit code in every case.
						String[] array = stockEntry.proCode.split("\\.");
						if (array != null && array.length > 1) {
							if (array[1].equals("A") || array[1].equals("O")
									|| array[1].equals("N")) {
								stockEntry.proCode = array[0];
								stockEntry.isHKStock = false;
							} else {
								stockEntry.proCode = array[0];
							}
						}
						stockEntry.name = indexs.optString(3);
						stockEntry.bourseName = stockEntry.name;
						// optDouble returns NaN for a missing or non-numeric value, which becomes
						// the text "NaN".
						stockEntry.currentPrice = indexs.optDouble(4) + "";
						stockEntry.changeInfo = indexs.optDouble(5) + "";
						stockEntry.change = indexs.optDouble(6);
						// The value at index 6 is shown with a percent sign appended, so 1.5
						// becomes "1.5%".
						stockEntry.changePercentage = stockEntry.change + "%";
						stockEntry.indexCNName = indexs.optString(10);
						stockEntry.indexENName = indexs.optString(11);
						stockEntry.trans = indexs.optString(12);
						stockEntry.enFinanceMic = indexs.optString(13);

						try {
							// Printing as an int drops leading zeros, so the time is padded back
							// to nine digits. For example, 93005120 becomes "093005120", which is
							// read as 09:30:05.120 and shown as "09:30 AM" in an English locale.
							stockEntry.time = indexs.optInt(9) + " "
									+ String.format(Locale.US, "%09d", indexs.optInt(0));
							Date date = defaultformat.parse(stockEntry.time);
							stockEntry.time = timeFormat.format(date);
							stockEntry.date = dateformat.format(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						entry.stockEntry = stockEntry;
					}

					// Parsed with the same fields as the list articles and stored as the entry's
					// single articleItem.
					JSONObject jobj = indexsJsonObject.optJSONObject("article");
					if (jobj != null) {
						ArticleItem article = new ArticleItem();
						article.setLevel(jobj.optInt("level"));
						article.setArticleId(jobj.optInt("id"));
						article.setTitle(jobj.optString("title", ""));
						article.setOutline(jobj.optString("outline", ""));
						article.setPrefix(jobj.optInt("prefix"));
						article.setStyle(jobj.optInt("style"));
						article.setCat_id(jobj.optString("catid", ""));
						article.setWeburl(jobj.optString("url", ""));
						article.setPreviewUrl(jobj.optString("thumb"));
						// 阅读时间
						article.setReadtimeStr(jobj.optString("readtime"));
						article.setInputtimeStr(jobj.optString("inputtime"));
						article.setProperty(parseProperty(jobj.optInt("level")));
						List<ArticleItem.Picture> pictures = new ArrayList<ArticleItem.Picture>();
						ArticleItem.Picture picture = new ArticleItem.Picture();
						picture.setUrl(jobj.optString("thumb"));
						pictures.add(picture);
						article.setThumbList(pictures);
						article.setKeywordTag(jobj.optString("keywordTag"));
						JSONObject keyword = jobj.optJSONObject("keyword");
						if (keyword != null) {
							article.setKeywords(jobj.optJSONObject("keyword")
									.optString("name"));
						}
						article.setVideoLink(jobj.optString("getvideourl"));
						if (jobj.has("article_audio_list")
								&& !isNull(jobj
										.optJSONObject("article_audio_list"))) {
							JSONObject jthree = jobj
									.optJSONObject("article_audio_list");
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
						entry.articleItem = article;
					}

					// The entry is added even when neither a snapshot nor an article was usable,
					// so every non-list key yields one entry.
					marketBasicInfosEntry.marketBasicInfos.add(entry);

				}

			}

		} catch (Exception e) {
		}

	}

	private ArticleItem.IndexProperty parseProperty(int level) {
		ArticleItem.IndexProperty propery = new ArticleItem.IndexProperty();
		propery.setLevel(level);
		return propery;
	}

	@Override
	protected void saveData(String json) {
	}

	@Override
	protected String getDefaultFileName() {
		return null;
	}

	public Entry getMarketBasicInfosEntry() {
		return marketBasicInfosEntry;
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
		String big = object.optString("Url");
		String small = object.optString("url");
		String ruselt = "";
		// A non-empty lowercase url, set afterwards, overrides a non-empty Url.
		if (!TextUtils.isEmpty(big)) {
			ary.setUrl(big);
		}
		if (!TextUtils.isEmpty(small)) {
			ary.setUrl(small);
		}
		ruselt = ary.getUrl();
		if (isNeedDecode) {
			// The key is the first eight characters of HashUtil.hash applied to the article id as
			// decimal text.
			String key = HashUtil.hash(articleId + "").substring(0, 8);
			ruselt = DesCipher.decrypt(key, ruselt);
			ary.setUrl(ruselt);
		}
		ary.setUnviplength(object.optString("Unvip_length"));
		return ary;
	}

}
