/*
 * Parses the pursuits home response into one PursuitsListEntry, which callers read through
 * getDatas after the base request has run. The URL is built from the context plus the top and
 * limited values, and the request parameter JSON (uid, user token, app id) is fixed once in the
 * constructor. handler sends the optional marquee object, recommend array and list array to their
 * own parsers. Each array parser builds a fresh list and then replaces the contents of the entry's
 * list, so a repeat response overwrites rather than appends. Article items share helpers for
 * properties, links, pictures and audio, and list items may nest sub-articles and sub-categories
 * parsed the same way.
 */
package cn.com.obrafen.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.ArticleItem.ArticleAudio;
import cn.com.obrafen.model.ArticleItem.PhonePageList;
import cn.com.obrafen.model.ArticleItem.Picture;
import cn.com.obrafen.model.PursuitsListEntry;
import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DesCipher;
import cn.com.drararel.util.HashUtil;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 追刊列表
 * 
 */
class GetPursuitsListOperate extends BaseOperate {
	/**
	 * Passed unchanged to the URL builder in getUrl.
	 */
	private String top, limited;
	private TagArticleList articleList = new TagArticleList();
	/**
	 * Output of handler; this one instance lives for the whole operation, and its marquee,
	 * recommend and article lists are changed in place.
	 */
	private PursuitsListEntry pursuitsListEntry = new PursuitsListEntry();
	private String paramJson;


	public GetPursuitsListOperate(Context context, String top, String limited) {
		super();
		mContext = context;
		this.top = top;
		this.limited = limited;
		// uid and token are read once here, so a login change after construction is not picked up
		// by this instance.
		paramJson = "{\"uid\":\"" + UserUtils.getUid(mContext) + "\","
				+ "\"usertoken\":\"" + UserUtils.getUserToken(mContext)
				+ "\"," + "\"appid\":\"" + AppConfig.getAppId()
				+ "\"}";
	}

	/**
	 * Nothing is cached: the response text is not stored, and getDefaultFileName returns null.
	 */
	@Override
	protected void saveData(String str) {

	}

	@Override
	protected String getDefaultFileName() {

		return null;
	}

	/**
	 * Returns the shared entry, which holds parsed data only after handler has run.
	 */
	public Entry getDatas() {
		return pursuitsListEntry;
	}

	@Override
	protected String getUrl() {

		return UrlBuilder.pursuitsHomeUrl(mContext, top, limited);
	}

	@Override
	protected void handler(JSONObject json) {
		// A null response leaves the entry untouched.
		if (json == null) {
			return;
		}
		JSONObject marquee = json.optJSONObject("marquee");
		JSONArray recommend = json.optJSONArray("recommend");
		JSONArray article = json.optJSONArray("list");

		// Each section is optional and parsed on its own; a missing section keeps whatever the
		// entry already held for it.
		if (!isNull(marquee)) {
			parseMarquee(marquee);
		}
		if (!isNull(recommend)) {
			parseRecommendArr(recommend);
		}
		if (!isNull(article)) {
			parseArtcleArr(article);
		}

	}

	/**
	 * Color and size are always overwritten, with "" when absent, but texts are replaced only when
	 * the text array is present.
	 */
	protected void parseMarquee(JSONObject article) {
		String color = article.optString("color");
		pursuitsListEntry.pursuitsMarqueeList.setColor(color);
		String size = article.optString("size");
		pursuitsListEntry.pursuitsMarqueeList.setSize(size);
		JSONArray texts = article.optJSONArray("text");
		if (!isNull(texts)) {
			pursuitsListEntry.pursuitsMarqueeList
					.setTexts(parseMarqueeTexts(texts));
		}
	}

	/**
	 * Prefixes every element with two spaces, so ["a","b"] gives "  a  b" and an empty array gives
	 * "".
	 */
	private String parseMarqueeTexts(JSONArray text) {
		String texts = "";
		int len = text.length();
		for (int i = 0; i < len; i++) {
			texts += "  " + text.opt(i).toString();
		}
		return texts;

	}

	/**
	 * Items are collected in a local list and swapped into the entry only at the end, so an
	 * exception mid-loop leaves the entry's recommend list as it was.
	 */
	protected void parseRecommendArr(JSONArray recommend) {
		int recommendLen = recommend.length();
		List<ArticleItem> recommendList = new ArrayList<ArticleItem>();
		for (int i = 0; i < recommendLen; i++) {
			JSONObject recommendJsonItem = recommend.optJSONObject(i);
			ArticleItem item = new ArticleItem();
			// A missing id becomes -1, and that id later feeds the key used to decrypt audio URLs.
			item.setArticleId(recommendJsonItem.optInt("id", -1));
			item.setTitle(recommendJsonItem.optString("title", ""));
			item.setWeburl(recommendJsonItem.optString("weburl", ""));
			item.setPreviewUrl(recommendJsonItem.optString("pic"));
			item.setCat_id(recommendJsonItem.optString("cat_id"));
			item.setReadtime(recommendJsonItem.optInt("readtime", 0));
			item.setStrlen(recommendJsonItem.optInt("strlen", 0));
			item.setCat_id(recommendJsonItem.optString("cat_id", ""));
			item.setCat_pic(recommendJsonItem.optString("cat_pic", ""));
			item.setCatName(recommendJsonItem.optString("cat_name", ""));
			// When "property" is absent, parseProperty receives null and still returns a new
			// object.
			item.setProperty(parseProperty(recommendJsonItem
					.optJSONObject("property")));
			item.setBannerVideoUrl(recommendJsonItem.optString(
					"green_video_url", ""));
			// The first link also becomes the single slate link, so links [{url:a},{url:b}] give
			// the list [a,b] and the link a.
			JSONArray slateLinks = recommendJsonItem.optJSONArray("links");
			if (!isNull(slateLinks)) {
				item.setSlateLinkList(parseLinks(slateLinks));
				if (ListUtils.isNotEmpty(item.getSlateLinkList())) {
					item.setSlateLink(item.getSlateLinkList().get(0));
				}
			}
			item.setDesc(recommendJsonItem.optString("desc", ""));
			// A non-empty thumb becomes a one-element thumbnail list; an empty or absent thumb
			// leaves the list unset.
			String thumb = recommendJsonItem.optString("thumb", "");
			if (!TextUtils.isEmpty(thumb)) {
				List<Picture> list = new ArrayList<ArticleItem.Picture>();
				Picture p = new Picture();
				p.setUrl(thumb);
				list.add(p);
				item.setThumbList(list);
			}

			// pic is used twice: as the preview URL above and, here, as the single page entry.
			String pic = recommendJsonItem.optString("pic", "");
			if (!TextUtils.isEmpty(pic)) {
				List<PhonePageList> list = new ArrayList<ArticleItem.PhonePageList>();
				PhonePageList phonePageItem = new PhonePageList();
				phonePageItem.setUrl(pic);
				list.add(phonePageItem);
				item.setPageUrlList(list);
			}

			// When article_audio_list is an object, only its zh_cn entry is used and its URL is
			// decrypted; without zh_cn no audio is set. Otherwise the plain article_audio object
			// is parsed with no decryption, which gives an empty ArticleAudio if that key is
			// missing too.
			if (recommendJsonItem.has("article_audio_list")
					&& !isNull(recommendJsonItem
							.optJSONObject("article_audio_list"))) {
				JSONObject articleAudioJson = recommendJsonItem
						.optJSONObject("article_audio_list");
				if (articleAudioJson.optJSONObject("zh_cn") != null) {
					item.setArticleAudio(parseArticleAudio(
							articleAudioJson.optJSONObject("zh_cn"), true,
							item.getArticleId()));
				}
			} else {
				item.setArticleAudio(parseArticleAudio(
						recommendJsonItem.optJSONObject("article_audio"), false,
						item.getArticleId()));
			}
			recommendList.add(item);
		}
		// Replaces the contents rather than the list reference, so anyone holding the list sees
		// the new items.
		pursuitsListEntry.recommendList.clear();
		pursuitsListEntry.recommendList.addAll(recommendList);

	}

	/**
	 * Never returns null; keys missing from a present object fall back to level 0, type 1,
	 * havecard 1, scrollHidden 0 and hasvideo 0.
	 */
	private ArticleItem.IndexProperty parseProperty(JSONObject json) {
		ArticleItem.IndexProperty property = new ArticleItem.IndexProperty();
		if (!isNull(json)) {
			property.setLevel(json.optInt("level", 0));
			property.setType(json.optInt("type", 1));
			property.setHavecard(json.optInt("havecard", 1));
			property.setScrollHidden(json.optInt("scrollHidden", 0));
			property.setHasvideo(json.optInt("hasvideo", 0));
		}
		return property;
	}

	/**
	 * Entries that are not objects are skipped; an object without url adds "".
	 */
	private List<String> parseLinks(JSONArray sl) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < sl.length(); i++) {
			JSONObject obj = sl.optJSONObject(i);
			if (!isNull(obj)) {
				list.add(obj.optString("url"));
			}
		}
		return list;
	}

	/**
	 * Same field mapping as parseRecommendArr, minus the banner video, plus style and the nested
	 * articleList and subcat arrays; the result replaces the entry's article list.
	 */
	protected void parseArtcleArr(JSONArray article) {
		int articleLen = article.length();
		List<ArticleItem> articleList = new ArrayList<ArticleItem>();
		for (int i = 0; i < articleLen; i++) {
			JSONObject articleJsonItem = article.optJSONObject(i);
			ArticleItem item = new ArticleItem();
			item.setArticleId(articleJsonItem.optInt("id", -1));
			item.setTitle(articleJsonItem.optString("title", ""));
			item.setWeburl(articleJsonItem.optString("weburl", ""));
			item.setCatName(articleJsonItem.optString("cat_name", ""));
			item.setCatPic(articleJsonItem.optString("cat_pic", ""));
			item.setPreviewUrl(articleJsonItem.optString("pic"));
			item.setCat_id(articleJsonItem.optString("cat_id"));
			item.setReadtime(articleJsonItem.optInt("readtime", 0));
			item.setStrlen(articleJsonItem.optInt("strlen", 0));
			item.setCat_pic(articleJsonItem.optString("cat_pic", ""));
			item.setStyle(articleJsonItem.optInt("style", 0));
			item.setDesc(articleJsonItem.optString("desc", ""));
			String thumb = articleJsonItem.optString("thumb", "");
			if (!TextUtils.isEmpty(thumb)) {
				List<Picture> list = new ArrayList<ArticleItem.Picture>();
				Picture p = new Picture();
				p.setUrl(thumb);
				list.add(p);
				item.setThumbList(list);
			}

			String pic = articleJsonItem.optString("pic", "");
			if (!TextUtils.isEmpty(pic)) {
				List<PhonePageList> list = new ArrayList<ArticleItem.PhonePageList>();
				PhonePageList phonePageItem = new PhonePageList();
				phonePageItem.setUrl(pic);
				list.add(phonePageItem);
				item.setPageUrlList(list);
			}
			item.setProperty(parseProperty(articleJsonItem
					.optJSONObject("property")));
			JSONArray slateLinks = articleJsonItem.optJSONArray("links");
			if (!isNull(slateLinks)) {
				item.setSlateLinkList(parseLinks(slateLinks));
				if (ListUtils.isNotEmpty(item.getSlateLinkList())) {
					item.setSlateLink(item.getSlateLinkList().get(0));
				}
			}
			// Nested articles go through parseSubArticle; an empty array gives an empty list,
			// while an absent key leaves sub-articles unset.
			JSONArray articleArr = articleJsonItem.optJSONArray("articleList");
			if (articleArr != null) {
				int len = articleArr.length();
				List<ArticleItem> sub = new ArrayList<ArticleItem>();
				for (int j = 0; j < len; j++) {
					JSONObject j_article = articleArr.optJSONObject(j);
					sub.add(parseSubArticle(j_article));
				}
				item.setSubArticleList(sub);
			}
			// Each subcat element carries category fields and its own nested articleList.
			JSONArray subCatArr = articleJsonItem.optJSONArray("subcat");
			if (subCatArr != null) {
				int len = subCatArr.length();
				List<ArticleItem> subcat = new ArrayList<ArticleItem>();
				for (int j = 0; j < len; j++) {
					JSONObject j_art = subCatArr.optJSONObject(j);
					subcat.add(parseSubCat(j_art));
				}
				item.setSubCats(subcat);
			}
			if (articleJsonItem.has("article_audio_list")
					&& !isNull(articleJsonItem
							.optJSONObject("article_audio_list"))) {
				JSONObject articleAudioJson = articleJsonItem
						.optJSONObject("article_audio_list");
				if (articleAudioJson.optJSONObject("zh_cn") != null) {
					item.setArticleAudio(parseArticleAudio(
							articleAudioJson.optJSONObject("zh_cn"), true,
							item.getArticleId()));
				}
			} else {
				item.setArticleAudio(parseArticleAudio(
						articleJsonItem.optJSONObject("article_audio"), false,
						item.getArticleId()));
			}
			articleList.add(item);

		}
		pursuitsListEntry.articleList.clear();
		pursuitsListEntry.articleList.addAll(articleList);

	}

	/**
	 * Returns a new ArticleAudio that stays empty when json is null.
	 */
	private ArticleAudio parseArticleAudio(JSONObject json, boolean isDes,
			int articleId) {
		ArticleAudio audio = new ArticleAudio();
		if (!isNull(json)) {
			audio.setCoverimage(json.optString("Coverimage"));
			audio.setLength(json.optString("Length"));
			audio.setName(json.optString("name"));
			audio.setUnvipurl(json.optString("Unvipurl"));
			// Both key spellings are read; when both hold values the lowercase one wins because it
			// is set second, e.g. Url="x", url="y" gives "y".
			String Url = json.optString("Url");
			String url = json.optString("url");

			if (!TextUtils.isEmpty(Url)) {
				audio.setUrl(Url);
			}
			if (!TextUtils.isEmpty(url)) {
				audio.setUrl(url);
			}

			String backUrl = audio.getUrl();
			// The key is the first 8 characters of HashUtil.hash applied to the article id as
			// decimal text, e.g. "42" for id 42 or "-1" when the id was missing.
			if (isDes) {
				audio.setUrl(DesCipher.decrypt(
						HashUtil.hash(articleId + "").substring(0, 8), backUrl));
			}

			audio.setUnviplength(json.optString("Unvip_length"));
		}
		return audio;
	}

	/**
	 * Builds a category-only item, with no article id, whose sub-articles come from its own
	 * articleList.
	 */
	public ArticleItem parseSubCat(JSONObject json) {
		ArticleItem item = new ArticleItem();
		item.setCat_id(json.optString("cat_id", ""));
		item.setCat_pic(json.optString("cat_pic", ""));
		item.setCatName(json.optString("cat_name", ""));
		JSONArray article = json.optJSONArray("articleList");
		if (article != null) {
			int len = article.length();
			List<ArticleItem> sub = new ArrayList<ArticleItem>();
			for (int j = 0; j < len; j++) {
				JSONObject j_article = article.optJSONObject(j);
				sub.add(parseSubArticle(j_article));
			}
			item.setSubArticleList(sub);
		}
		return item;
	}

	/**
	 * Used for nested articles under list items and subcats; unlike the top-level parsers it also
	 * reads the picture array.
	 */
	public ArticleItem parseSubArticle(JSONObject articleJsonItem) {
		ArticleItem item = new ArticleItem();
		item.setArticleId(articleJsonItem.optInt("id", -1));
		item.setTitle(articleJsonItem.optString("title", ""));
		item.setWeburl(articleJsonItem.optString("weburl", ""));
		item.setPreviewUrl(articleJsonItem.optString("pic"));
		item.setCat_id(articleJsonItem.optString("cat_id"));
		item.setReadtime(articleJsonItem.optInt("readtime", 0));
		item.setStrlen(articleJsonItem.optInt("strlen", 0));
		item.setCat_id(articleJsonItem.optString("cat_id", ""));
		item.setCat_pic(articleJsonItem.optString("cat_pic", ""));
		item.setStyle(articleJsonItem.optInt("style", 0));
		item.setProperty(parseProperty(articleJsonItem
				.optJSONObject("property")));
		item.setDesc(articleJsonItem.optString("desc", ""));
		String thumb = articleJsonItem.optString("thumb", "");
		if (!TextUtils.isEmpty(thumb)) {
			List<Picture> list = new ArrayList<ArticleItem.Picture>();
			Picture p = new Picture();
			p.setUrl(thumb);
			list.add(p);
			item.setThumbList(list);
		}
		// Each picture object keeps its url, video link, big image URL, description and title.
		JSONArray picture = articleJsonItem.optJSONArray("picture");
		if (!isNull(picture)) {
			item.setPicList(parsePicture(picture));
		}

		String pic = articleJsonItem.optString("pic", "");
		if (!TextUtils.isEmpty(pic)) {
			List<PhonePageList> list = new ArrayList<ArticleItem.PhonePageList>();
			PhonePageList phonePageItem = new PhonePageList();
			phonePageItem.setUrl(pic);
			list.add(phonePageItem);
			item.setPageUrlList(list);
		}

		JSONArray slateLinks = articleJsonItem.optJSONArray("links");
		if (!isNull(slateLinks)) {
			item.setSlateLinkList(parseLinks(slateLinks));
			if (ListUtils.isNotEmpty(item.getSlateLinkList())) {
				item.setSlateLink(item.getSlateLinkList().get(0));
			}
		}
		if (articleJsonItem.has("article_audio_list")
				&& !isNull(articleJsonItem.optJSONObject("article_audio_list"))) {
			JSONObject articleAudioJson = articleJsonItem
					.optJSONObject("article_audio_list");
			if (articleAudioJson.optJSONObject("zh_cn") != null) {
				item.setArticleAudio(parseArticleAudio(
						articleAudioJson.optJSONObject("zh_cn"), true,
						item.getArticleId()));
			}
		} else {
			item.setArticleAudio(parseArticleAudio(
					articleJsonItem.optJSONObject("article_audio"), false,
					item.getArticleId()));
		}
		return item;
	}

	/**
	 * Entries that are not objects are skipped.
	 */
	private List<Picture> parsePicture(JSONArray picture) {
		List<Picture> list = new ArrayList<Picture>();
		for (int j = 0; j < picture.length(); j++) {
			JSONObject obj = picture.optJSONObject(j);
			if (!isNull(obj)) {
				Picture p = new Picture();
				p.setUrl(obj.optString("url"));
				p.setVideolink(obj.optString("videolink"));
				p.setBigimgurl(obj.optString("bigimgurl"));
				p.setDesc(obj.optString("desc"));
				p.setTitle(obj.optString("title"));
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * Hands the constructor-built parameter JSON to the base class.
	 */
	@Override
	protected String getParmJson() {
		return paramJson;
	}

	public TagArticleList getEntry() {
		return articleList;
	}

}
