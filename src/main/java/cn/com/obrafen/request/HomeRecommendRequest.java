/*
 * Requests the home recommendation feed and parses two top-level arrays: "recommend" goes into
 * GreenListEntry.recommendList and "list" into GreenListEntry.articleList. Each element becomes an
 * ArticleItem with thumbnail, page picture, display property, links and, where present, audio.
 * Nested "article_list" entries of list items go through parseArticle. The body is fixed at
 * construction from the stored uid and token, while getUrl rebuilds the URL from context, top and
 * limited on every call. getTagArticleList returns the TagArticleList instance created with the
 * request.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.ArticleItem.IndexProperty;
import cn.com.obrafen.model.ArticleItem.PhonePageList;
import cn.com.obrafen.model.ArticleItem.Picture;
import cn.com.obrafen.model.GreenListEntry;
import cn.com.obrafen.model.TagArticleList;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DesCipher;
import cn.com.drararel.util.HashUtil;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页推荐
 */
class HomeRecommendRequest extends BaseRequest {
	private String top;
	private GreenListEntry greenListEntry = new GreenListEntry();
	private TagArticleList tagArticleList = new TagArticleList();
	private String limited;
	private String body;

	public HomeRecommendRequest(Context context, String top, String limited) {
		// The context is stored in the inherited field because getUrl needs it each time the URL
		// is built.
		this.context = context;
		this.top = top;
		this.limited = limited;
		// The uid and token are read once here, so the body keeps the values stored when the
		// request was created.
		this.body = "{\"uid\":\"" + UserUtils.getUid(context)
				+ "\",\"usertoken\":\"" + UserUtils.getUserToken(context)
				+ "\",\"appid\":\"" + AppConfig.getAppId() + "\"}";
	}

	/**
	 * Parses one audio object; a null or empty object yields a bare ArticleAudio. Both "Url" and
	 * "url" are read, and when both are non-empty the lowercase one wins because it is set second.
	 * When isDESCoder is true the kept URL is decrypted in place.
	 */
	private ArticleItem.ArticleAudio parseArticleAudio(JSONObject json, boolean isDESCoder, int articleId) {
		ArticleItem.ArticleAudio articleAudio = new ArticleItem.ArticleAudio();
		if (!isEmptyObject(json)) {
			articleAudio.setCoverimage(json.optString("Coverimage"));
			articleAudio.setLength(json.optString("Length"));
			articleAudio.setName(json.optString("name"));
			articleAudio.setUnvipurl(json.optString("Unvipurl"));
			String url1 = json.optString("Url");
			String url = json.optString("url");
			if (!TextUtils.isEmpty(url1)) {
				articleAudio.setUrl(url1);
			}
			if (!TextUtils.isEmpty(url)) {
				articleAudio.setUrl(url);
			}
			String urlString = articleAudio.getUrl();
			if (isDESCoder) {
				// The key comes from the article id as decimal text (id 1024 becomes "1024"): its
				// MD5 digest string is hashed and the first 8 characters are used as the DES key.
				String md5 = HashUtil.md5(articleId + "");
				String key = md5.substring(0, 8);
				urlString = DesCipher.decrypt(key, urlString);
				articleAudio.setUrl(urlString);
			}
			articleAudio.setUnviplength(json.optString("Unvip_length"));

		}
		return articleAudio;
	}

	/**
	 * Called only after the caller's isEmptyArray check. Empty or non-object elements are skipped,
	 * and an element without "url" adds "".
	 */
	private List<String> parseLinks(JSONArray ja) {
		List<String> links = new ArrayList<>();
		for (int j = 0; j < ja.length(); j++) {
			JSONObject link = ja.optJSONObject(j);
			if (isEmptyObject(link))
				continue;
			links.add(link.optString("url"));
		}
		return links;
	}

	/**
	 * type and havecard default to 1 and the other fields to 0. A null or empty object leaves
	 * IndexProperty's own defaults.
	 */
	private IndexProperty parseIndexProperty(JSONObject json) {
		IndexProperty indexProperty = new IndexProperty();
		if (!isEmptyObject(json)) {
			indexProperty.setLevel(json.optInt("level", 0));
			indexProperty.setType(json.optInt("type", 1));
			indexProperty.setHavecard(json.optInt("havecard", 1));
			indexProperty.setScrollHidden(json.optInt("scrollHidden", 0));
			indexProperty.setHasvideo(json.optInt("hasvideo", 0));
		}
		return indexProperty;
	}

	@Override
	protected void parseResponse(JSONObject json) {
		if (json == null)
			return;
		// Either array may be absent, and each one replaces only its own list. A response with
		// only "list" therefore keeps the previous recommendList.
		JSONArray recommend = json.optJSONArray("recommend");
		JSONArray list = json.optJSONArray("list");
		if (!isEmptyArray(recommend)) {
			parseRecommendList(recommend);
		}
		if (!isEmptyArray(list)) {
			parseArticleList(list);
		}
	}

	@Override
	protected void onResult(String result) {

	}

	@Override
	protected String getUrl() {
		// The URL is recomputed on each call rather than cached in a field.
		return UrlBuilder.getHomeRecommendUrl(context, top, limited);
	}

	@Override
	protected String getRequestBody() {
		return body;
	}

	public Entry getEntry() {
		return greenListEntry;
	}

	public TagArticleList getTagArticleList() {
		return tagArticleList;
	}

	/**
	 * Builds every item first and only then clears and refills articleList, so the entry changes
	 * in one step at the end. Unlike recommend items, these get no audio or banner video.
	 */
	protected void parseArticleList(JSONArray articlesJson) {
		int size = articlesJson.length();
		List<ArticleItem> list = new ArrayList<ArticleItem>();
		for (int i = 0; i < size; i++) {
			JSONObject articleJson = articlesJson.optJSONObject(i);
			ArticleItem item = new ArticleItem();
			// -1 stands for a missing id.
			item.setArticleId(articleJson.optInt("id", -1));
			item.setTitle(articleJson.optString("title", ""));
			item.setWeburl(articleJson.optString("weburl", ""));
			item.setCatName(articleJson.optString("cat_name", ""));
			item.setCatPic(articleJson.optString("cat_pic", ""));
			// "pic" fills both the preview URL and, below, the single-element page list.
			item.setPreviewUrl(articleJson.optString("pic"));
			item.setCat_id(articleJson.optString("cat_id"));
			item.setReadtime(articleJson.optInt("readtime", 0));
			item.setStrlen(articleJson.optInt("strlen", 0));
			item.setCat_pic(articleJson.optString("cat_pic", ""));
			item.setTop_pic(articleJson.optString("top_pic", ""));
			item.setProperty(parseIndexProperty(articleJson
					.optJSONObject("property")));
			// The first link becomes the slate link. When there are no links, neither slate field
			// is set.
			JSONArray lineks = articleJson.optJSONArray("links");
			if (!isEmptyArray(lineks)) {
				item.setSlateLinkList(parseLinks(lineks));
				if (ListUtils.isNotEmpty(item.getSlateLinkList())) {
					item.setSlateLink(item.getSlateLinkList().get(0));
				}
			}

			// Only null is checked here, so an empty array still sets an empty sub-article list.
			JSONArray articles = articleJson.optJSONArray("article_list");
			if (articles != null) {
				int count = articles.length();
				List<ArticleItem> articleItems = new ArrayList<ArticleItem>();
				for (int j = 0; j < count; j++) {
					JSONObject obj = articles.optJSONObject(j);
					articleItems.add(parseArticle(obj));
				}
				item.setSubArticleList(articleItems);
			}
			item.setDesc(articleJson.optString("desc", ""));
			// A thumbnail list is set only for a non-empty "thumb", and it then holds exactly one
			// Picture.
			String originThumb = articleJson.optString("thumb", "");
			if (!TextUtils.isEmpty(originThumb)) {
				List<Picture> thumbs = new ArrayList<Picture>();
				Picture picture = new Picture();
				picture.setUrl(originThumb);
				thumbs.add(picture);
				item.setThumbList(thumbs);
			}
			String originPage = articleJson.optString("pic", "");
			if (!TextUtils.isEmpty(originPage)) {
				List<PhonePageList> pages = new ArrayList<PhonePageList>();
				PhonePageList p = new PhonePageList();
				p.setUrl(originPage);
				pages.add(p);
				item.setPageUrlList(pages);
			}
			list.add(item);
		}
		greenListEntry.articleList.clear();
		greenListEntry.articleList.addAll(list);
	}

	/**
	 * 解析推荐列表
	 */
	protected void parseRecommendList(JSONArray categoriesJson) {

		// Fills recommendList the same way articleList is filled. In addition it reads
		// banner_video_url and the article audio, which may be encrypted.
		int size = categoriesJson.length();
		List<ArticleItem> list = new ArrayList<ArticleItem>();
		for (int i = 0; i < size; i++) {
			JSONObject articleJson = categoriesJson.optJSONObject(i);
			ArticleItem item = new ArticleItem();
			item.setArticleId(articleJson.optInt("id", -1));
			item.setTitle(articleJson.optString("title", ""));
			item.setDesc(articleJson.optString("desc", ""));
			String originThumb = articleJson.optString("thumb", "");
			if (!TextUtils.isEmpty(originThumb)) {
				List<Picture> thumbs = new ArrayList<Picture>();
				Picture picture = new Picture();
				picture.setUrl(originThumb);
				thumbs.add(picture);
				item.setThumbList(thumbs);
			}
			String originPage = articleJson.optString("pic", "");
			if (!TextUtils.isEmpty(originPage)) {
				List<PhonePageList> pages = new ArrayList<PhonePageList>();
				PhonePageList p = new PhonePageList();
				p.setUrl(originPage);
				pages.add(p);
				item.setPageUrlList(pages);
			}
			item.setWeburl(articleJson.optString("weburl", ""));
			item.setPreviewUrl(articleJson.optString("pic"));
			item.setCat_id(articleJson.optString("cat_id"));
			item.setReadtime(articleJson.optInt("readtime", 0));
			item.setStrlen(articleJson.optInt("strlen", 0));
			item.setCat_id(articleJson.optString("cat_id", ""));
			item.setCat_pic(articleJson.optString("cat_pic", ""));
			item.setCatName(articleJson.optString("cat_name", ""));
			item.setProperty(parseIndexProperty(articleJson
					.optJSONObject("property")));
			item.setBannerVideoUrl(articleJson.optString("banner_video_url", ""));
			JSONArray lineks = articleJson.optJSONArray("links");
			// As in parseArticleList, the first parsed link is copied into the single slate link.
			if (!isEmptyArray(lineks)) {
				item.setSlateLinkList(parseLinks(lineks));
				if (ListUtils.isNotEmpty(item.getSlateLinkList())) {
					item.setSlateLink(item.getSlateLinkList().get(0));
				}
			}
			//是否加密 代表是否为新 新的jsonobject的key写死为zh_cn
			if (articleJson.has("article_audio_list") && !isEmptyObject(articleJson.optJSONObject("article_audio_list"))) {
				JSONObject objectAudioList = articleJson.optJSONObject("article_audio_list");
				if (objectAudioList.optJSONObject("zh_cn") != null){
					// A non-empty article_audio_list is read only through its zh_cn object, which
					// is decrypted with the article id. If zh_cn is missing, no audio is set at
					// all.
					item.setArticleAudio(parseArticleAudio(objectAudioList.optJSONObject("zh_cn"), true, item.getArticleId()));
				}
			}else {
				// With no usable article_audio_list, the plain article_audio object is passed to
				// parseArticleAudio unencrypted, null included.
				item.setArticleAudio(parseArticleAudio(articleJson.optJSONObject("article_audio"), false, item.getArticleId()));
			}
			list.add(item);
		}
		// The list is cleared only after the loop, so recommendList is replaced in one step.
		greenListEntry.recommendList.clear();
		greenListEntry.recommendList.addAll(list);
	}

	/**
	 * Parses one nested entry of a list item's article_list. It reads style but no cat_name or
	 * banner video, and it applies the same zh_cn audio rule as recommend items.
	 */
	public ArticleItem parseArticle(JSONObject articleJson) {
		ArticleItem item = new ArticleItem();
		item.setArticleId(articleJson.optInt("id", -1));
		item.setTitle(articleJson.optString("title", ""));
		item.setWeburl(articleJson.optString("weburl", ""));
		item.setPreviewUrl(articleJson.optString("pic"));
		item.setCat_id(articleJson.optString("cat_id"));
		item.setReadtime(articleJson.optInt("readtime", 0));
		item.setStrlen(articleJson.optInt("strlen", 0));
		item.setCat_id(articleJson.optString("cat_id", ""));
		item.setCat_pic(articleJson.optString("cat_pic", ""));
		item.setStyle(articleJson.optInt("style", 0));
		item.setDesc(articleJson.optString("desc", ""));
		String originThumb = articleJson.optString("thumb", "");
		if (!TextUtils.isEmpty(originThumb)) {
			List<Picture> thumbs = new ArrayList<Picture>();
			Picture picture = new Picture();
			picture.setUrl(originThumb);
			thumbs.add(picture);
			item.setThumbList(thumbs);
		}
		String originPage = articleJson.optString("pic", "");
		if (!TextUtils.isEmpty(originPage)) {
			List<PhonePageList> pages = new ArrayList<PhonePageList>();
			PhonePageList p = new PhonePageList();
			p.setUrl(originPage);
			pages.add(p);
			item.setPageUrlList(pages);
		}
		item.setProperty(parseIndexProperty(articleJson
				.optJSONObject("property")));
		JSONArray lineks = articleJson.optJSONArray("links");
		if (!isEmptyArray(lineks)) {
			item.setSlateLinkList(parseLinks(lineks));
			if (ListUtils.isNotEmpty(item.getSlateLinkList())) {
				item.setSlateLink(item.getSlateLinkList().get(0));
			}
		}
		//是否加密 代表是否为新 新的jsonobject的key写死为zh_cn
		if (articleJson.has("article_audio_list") && !isEmptyObject(articleJson.optJSONObject("article_audio_list"))) {
			JSONObject objectAudioList = articleJson.optJSONObject("article_audio_list");
			if (objectAudioList.optJSONObject("zh_cn") != null) {
				item.setArticleAudio(parseArticleAudio(objectAudioList.optJSONObject("zh_cn"), true, item.getArticleId()));
			}
		} else {
			item.setArticleAudio(parseArticleAudio(articleJson.optJSONObject("article_audio"), false, item.getArticleId()));
		}
		// The item is returned to the caller, which adds it to the parent item's sub-article list.
		return item;
	}

	@Override
	protected String getCacheKey() {
		return null;
	}
    
}
