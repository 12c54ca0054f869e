/*
 * Fetches the home feed and turns its JSON into model objects collected in one GreenListEntry. The
 * constructor stores topId and limitedId for getUrl and builds the body that getRequestBody
 * returns, holding uid, user token and app id. parseResponse sends each non-empty section to its
 * own parser: "recommend" to parseRecommendList, "list" to parseArticleList, "green_data" to
 * parseGreenData and "pdf" to parsePdfData. The article parsers share the same per-item mapping
 * and the helpers parseProperty, parseLinks and parseAudio, and parseArticleList uses parseArticle
 * for nested items. getGreenList returns the filled entry.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.ArticleItem.ArticleAudio;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 描述：新首页
 */
class HomeRequest extends BaseRequest {

	private TagArticleList tagArticleList;
	/**
	 * Holds every parsed section. Each parser replaces only its own part, so sections missing from
	 * a later response keep their earlier values.
	 */
	private GreenListEntry greenListEntry;

	private String limitedId;
	private String topId;
	private String authParams;
	//请求授权的固定参数
	public HomeRequest(Context context, String topId, String limitedId) {
		tagArticleList = new TagArticleList();
		greenListEntry = new GreenListEntry();
		this.context = context;
		this.topId = topId;
		this.limitedId = limitedId;
		// The body is built once, here, so a uid or token changed after construction is not seen
		// by this request.
		authParams = "{\"uid\":\"" + UserUtils.getUid(context) + "\",\"usertoken\":\""
                + UserUtils.getUserToken(context) + "\",\"appid\":\"" + AppConfig.getAppId()+ "\"}";
	}

    /**
     * When isEmptyObject reports the object empty, the returned audio has no fields set. Both
     * "Url" and "url" are read, and when both are non-empty the lowercase one wins because it is
     * set last.
     */
    private ArticleAudio parseAudio(JSONObject obj, boolean med, int articleId) {
        ArticleAudio audio = new ArticleItem.ArticleAudio();
        if (!isEmptyObject(obj)) {
            audio.setCoverimage(obj.optString("Coverimage"));
            audio.setLength(obj.optString("Length"));
            audio.setName(obj.optString("name"));
            audio.setUnvipurl(obj.optString("Unvipurl"));
			String Url = obj.optString("Url");
			String url = obj.optString("url");
			if (!TextUtils.isEmpty(Url)) {
				audio.setUrl(Url);
			}
			if (!TextUtils.isEmpty(url)) {
				audio.setUrl(url);
			}
            // tempUrl is the URL chosen above, which for encrypted audio is still the ciphertext.
            String tempUrl = audio.getUrl();
            // For med audio the URL is DES-decrypted with a key of the first 8 characters of the
            // hash of the article id as text, for example the hash of "42" for article 42.
            if (med) {
                audio.setUrl(DesCipher.decrypt(
                        HashUtil.hash(articleId + "")
                                .substring(0, 8), tempUrl));
            }
            audio.setUnviplength(obj.optString("Unvip_length"));
        }
        return audio;
    }

	// 解析链接
	private List<String> parseLinks(JSONArray links) {
		// Keeps the "url" of each non-empty link object in array order; empty entries are skipped,
		// so list positions need not match array positions.
		List<String> list = new ArrayList<>();
		for (int j = 0; j < links.length(); j++) {
			JSONObject link = links.optJSONObject(j);
			if (!isEmptyObject(link)) {
				list.add(link.optString("url"));
			}
		}
        return list;
	}

	private IndexProperty parseProperty(JSONObject property) {
		// A missing or empty property object returns an IndexProperty with nothing set. A present
		// object with absent keys gives level 0, type 1, havecard 1, scrollHidden 0 and hasvideo
		// 0.
		IndexProperty indexProperty = new IndexProperty();
		if (!isEmptyObject(property)) {
			indexProperty.setLevel(property.optInt("level", 0));
			indexProperty.setType(property.optInt("type", 1));
			indexProperty.setHavecard(property.optInt("havecard", 1));
			indexProperty.setScrollHidden(property.optInt("scrollHidden", 0));
			indexProperty.setHasvideo(property.optInt("hasvideo", 0));
		}
		return indexProperty;
	}

	@Override
	protected void parseResponse(JSONObject response) {
		if (response == null)
			return;


		// A null response returns above without touching greenListEntry, so any earlier results
		// stay.
		JSONArray recommendArray = response.optJSONArray("recommend");
		JSONArray articleArray = response.optJSONArray("list");

        JSONObject greenJSONObject=response.optJSONObject("green_data");
        JSONObject pdfJSONObject=response.optJSONObject("pdf");

		if(!isEmptyArray(recommendArray)){
			parseRecommendList(recommendArray);
		}
        if(!isEmptyArray(articleArray)){
			parseArticleList(articleArray);
		}
        if(!isEmptyObject(greenJSONObject)){//绿版数据
			parseGreenData(greenJSONObject);
	    }
		if(!isEmptyObject(pdfJSONObject)){//PDF数据
			// A JSONException from the PDF section is printed and dropped. The sections parsed
			// above are kept, and pDFData stays as before because it is assigned only at the end
			// of parsePdfData.
			try {
				parsePdfData(pdfJSONObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public Entry getGreenList(){
        return greenListEntry;
    }

	public TagArticleList getTagArticleList() {
		return tagArticleList;
	}

    /**
     * Each "list" element becomes an ArticleItem. The item list is built fully first and swapped
     * into articleList only at the end.
     */
    protected void parseArticleList(JSONArray articleArray){
        int size = articleArray.length();
        List<ArticleItem> articleItems = new ArrayList<>();
        for (int j = 0; j < size; j++) {
            JSONObject item = articleArray.optJSONObject(j);
            ArticleItem articleItem = new ArticleItem();
            articleItem.setArticleId(item.optInt("id", -1));
            articleItem.setTitle(item.optString("title", ""));
            articleItem.setWeburl(item.optString("weburl", ""));
            articleItem.setCatName(item.optString("cat_name", ""));
            articleItem.setCatPic(item.optString("cat_pic", ""));
            // "pic" is stored twice: as the preview URL and, when non-empty, as the single page
            // URL below.
            articleItem.setPreviewUrl(item.optString("pic"));
            articleItem.setCat_id(item.optString("cat_id"));
            articleItem.setReadtime(item.optInt("readtime", 0));
            articleItem.setStrlen(item.optInt("strlen", 0));
            // cat_pic goes to both setCatPic and setCat_pic, so either getter sees the same value.
            articleItem.setCat_pic(item.optString("cat_pic", ""));
            articleItem.setDesc(item.optString("desc", ""));
            // A non-empty thumb becomes a one-element picture list. An empty or missing thumb
            // leaves the thumb list unset.
            String thumb = item.optString("thumb", "");
            if (!TextUtils.isEmpty(thumb)) {
                List<Picture> pictureList = new ArrayList<>();
                Picture picture = new Picture();
                picture.setUrl(thumb);
                pictureList.add(picture);
                articleItem.setThumbList(pictureList);
            }
            String pic = item.optString("pic", "");
            if (!TextUtils.isEmpty(pic)) {
                List<PhonePageList> phonePageLists = new ArrayList<>();
                PhonePageList phonePageList = new PhonePageList();
                phonePageList.setUrl(pic);
                phonePageLists.add(phonePageList);
                articleItem.setPageUrlList(phonePageLists);
            }
            JSONObject property = item.optJSONObject("property");
            IndexProperty indexProperty = parseProperty(property);
            articleItem.setProperty(indexProperty);
            JSONArray linksArray = item.optJSONArray("links");
            // The first link, when there is one, also becomes slateLink.
            if (!isEmptyArray(linksArray)) {
                List<String> stringList = parseLinks(linksArray);
                articleItem.setSlateLinkList(stringList);
                if (ListUtils.isNotEmpty(articleItem.getSlateLinkList())) {
                    articleItem.setSlateLink(articleItem.getSlateLinkList().get
                            (0));
                }
            }
            JSONArray article_list = item.optJSONArray("article_list");
            // A present but empty nested article_list still sets an empty sub-list. Only an absent
            // one leaves it unset.
            if (article_list != null) {
                int count = article_list.length();
                List<ArticleItem> itemList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    itemList.add(parseArticle(article_list.optJSONObject(i)));
                }
                articleItem.setSubArticleList(itemList);
            }
            // A non-empty article_audio_list takes precedence, and only its zh_cn entry is read,
            // with decryption; without zh_cn no audio is set at all. Otherwise plain article_audio
            // is read, and if that is missing an empty ArticleAudio is still set.
            if (item.has("article_audio_list") &&
                    !isEmptyObject(item.optJSONObject("article_audio_list"))) {
                JSONObject article_audio_list = item
                        .optJSONObject("article_audio_list");
                if (article_audio_list.optJSONObject("zh_cn") != null) {
                    articleItem.setArticleAudio(parseAudio
                            (article_audio_list.optJSONObject("zh_cn"), true,
                                    articleItem.getArticleId()));
                }
            } else {
                articleItem.setArticleAudio(parseAudio(item.optJSONObject
                        ("article_audio"), false, articleItem.getArticleId()));
            }
            articleItems.add(articleItem);
        }
        // The list's contents are replaced in place rather than the list object, so code that
        // already holds articleList sees the new items.
        greenListEntry.articleList.clear();
        greenListEntry.articleList.addAll(articleItems);
	}

	protected void parseGreenData(JSONObject greenJSONObject){
		if (greenJSONObject != null) {
			GreenListEntry.GreenData greenData =new GreenListEntry.GreenData();
			// Missing keys become empty strings, and a new GreenData always replaces the previous
			// one.
			String link = greenJSONObject.optString("link", "");
			String pic_link = greenJSONObject.optString("pic_link", "");
			greenData.setLink(link);
			greenData.setPic_link(pic_link);
			greenListEntry.greenData=greenData;
		}
	}


	protected void parsePdfData(JSONObject pdfDataJson) throws JSONException {
		if (pdfDataJson != null) {
			GreenListEntry.PDFData pdfData=new GreenListEntry.PDFData();
			String cat_id = pdfDataJson.optString("cat_id", "");
			String cat_name = pdfDataJson.optString("cat_name", "");
			String cat_pic = pdfDataJson.optString("cat_pic", "");
			pdfData.setCat_id(cat_id);
			pdfData.setCat_name(cat_name);
			pdfData.setCat_pic(cat_pic);
			JSONArray article_list = pdfDataJson.optJSONArray("article_list");
			// An absent or empty article_list leaves the new PDF data with no item list set.
			if(article_list!=null&&article_list.length()>0){
				List<GreenListEntry.PDFItem> pdfItems =new ArrayList<>();
				// The list is attached before it is filled; items added in the loop still appear
				// because it is the same list object.
				pdfData.setArticle_list(pdfItems);
				for (int j = 0; j < article_list.length(); j++) {
					// Unlike the opt calls, get and the cast fail on bad elements. A non-object
					// element raises ClassCastException, which the JSONException catch in
					// parseResponse does not cover.
					JSONObject item=(JSONObject) article_list.get(j);
					String pdf_link = item.optString("pdf_link");
					String pic_link = item.optString("pic_link");
					String title = item.optString("title");
					GreenListEntry.PDFItem pdfItem = new GreenListEntry
                            .PDFItem();
					pdfItem.setLink(pdf_link);
					pdfItem.setPic_link(pic_link);
					pdfItem.setTitle(title);
					pdfItems.add(pdfItem);
				}
			}
			greenListEntry.pDFData =pdfData;
		}
	}


	/**
	 * Maps the "recommend" array the same way as parseArticleList, but also reads green_video_url
	 * and skips any nested article_list.
	 */
	protected void parseRecommendList(JSONArray recommendArray) {
		int size = recommendArray.length();
		List<ArticleItem> articleItems = new ArrayList<>();
		for (int j = 0; j < size; j++) {
			JSONObject item = recommendArray.optJSONObject(j);
			ArticleItem articleItem = new ArticleItem();
			articleItem.setArticleId(item.optInt("id", -1));
			articleItem.setTitle(item.optString("title", ""));
			articleItem.setWeburl(item.optString("weburl", ""));
			articleItem.setPreviewUrl(item.optString("pic"));
			articleItem.setCat_id(item.optString("cat_id"));
			articleItem.setReadtime(item.optInt("readtime", 0));
			articleItem.setStrlen(item.optInt("strlen", 0));
			// cat_id is set a second time here, and this later value is the one that remains.
			articleItem.setCat_id(item.optString("cat_id", ""));
			articleItem.setCat_pic(item.optString("cat_pic", ""));
			articleItem.setCatName(item.optString("cat_name",""));
			JSONObject property = item.optJSONObject("property");
			IndexProperty indexProperty = parseProperty(property);
			articleItem.setProperty(indexProperty);
			// green_video_url becomes the banner video URL, a value only recommend items get in
			// this class.
			articleItem.setBannerVideoUrl(item.optString("green_video_url", ""));
			JSONArray linksArray = item.optJSONArray("links");
			if (!isEmptyArray(linksArray)) {
				List<String> stringList = parseLinks(linksArray);
				articleItem.setSlateLinkList(stringList);
				if (ListUtils.isNotEmpty(articleItem.getSlateLinkList())) {
					articleItem.setSlateLink(articleItem.getSlateLinkList().get
							(0));
				}
			}
			articleItem.setDesc(item.optString("desc", ""));
			String thumb = item.optString("thumb", "");
			if (!TextUtils.isEmpty(thumb)) {
				List<Picture> pictureList = new ArrayList<Picture>();
				Picture picture = new Picture();
				picture.setUrl(thumb);
				pictureList.add(picture);
				articleItem.setThumbList(pictureList);
			}
			String pic = item.optString("pic", "");
			if (!TextUtils.isEmpty(pic)) {
				List<PhonePageList> phonePageLists = new ArrayList<>();
				PhonePageList phonePageList = new PhonePageList();
				phonePageList.setUrl(pic);
				phonePageLists.add(phonePageList);
				articleItem.setPageUrlList(phonePageLists);
			}

			if (item.has("article_audio_list") && !isEmptyObject(item.optJSONObject("article_audio_list"))) {
				JSONObject article_audio_list = item.optJSONObject("article_audio_list");
				if (article_audio_list.optJSONObject("zh_cn") != null) {
					articleItem.setArticleAudio(parseAudio(article_audio_list.optJSONObject("zh_cn"),true, articleItem.getArticleId()));
				}
			} else {
                articleItem.setArticleAudio(parseAudio(item.optJSONObject
                        ("article_audio"), false, articleItem.getArticleId()));
            }
			articleItems.add(articleItem);
		}
		// Like articleList, recommendList keeps its identity and only its contents are swapped.
		greenListEntry.recommendList.clear();
		greenListEntry.recommendList.addAll(articleItems);
	}

    /**
     * Maps one nested article. It follows the list-item mapping but also reads style, defaulting
     * to 0, and does not read cat_name. A null argument, as optJSONObject gives for a non-object
     * element, throws at the first optInt.
     */
    public ArticleItem parseArticle(JSONObject article) {
        ArticleItem item = new ArticleItem();
        item.setArticleId(article.optInt("id", -1));
        item.setTitle(article.optString("title", ""));
        item.setWeburl(article.optString("weburl", ""));
        item.setPreviewUrl(article.optString("pic"));
        item.setCat_id(article.optString("cat_id"));
        item.setReadtime(article.optInt("readtime", 0));
        item.setStrlen(article.optInt("strlen", 0));
        item.setCat_id(article.optString("cat_id", ""));
        item.setCat_pic(article.optString("cat_pic", ""));
        item.setStyle(article.optInt("style", 0));
        item.setProperty(parseProperty(article.optJSONObject("property")));
        item.setDesc(article.optString("desc", ""));
        String thumb = article.optString("thumb", "");
        if (!TextUtils.isEmpty(thumb)) {
            List<Picture> pictureList = new ArrayList<>();
            Picture picture = new Picture();
            picture.setUrl(thumb);
            pictureList.add(picture);
            item.setThumbList(pictureList);
        }
        String pic = article.optString("pic", "");
        if (!TextUtils.isEmpty(pic)) {
            List<PhonePageList> phonePageLists = new ArrayList<>();
            PhonePageList phonePageList = new PhonePageList();
            phonePageList.setUrl(pic);
            phonePageLists.add(phonePageList);
            item.setPageUrlList(phonePageLists);
        }
        JSONArray linksArray = article.optJSONArray("links");
        if (!isEmptyArray(linksArray)) {
            List<String> stringList = parseLinks(linksArray);
            item.setSlateLinkList(stringList);
            if (ListUtils.isNotEmpty(item.getSlateLinkList())) {
                item.setSlateLink(item.getSlateLinkList().get(0));
            }
        }
        // The audio rule matches the other parsers: a non-empty article_audio_list with zh_cn
        // gives decrypted audio, and otherwise plain article_audio is read.
        if (article.has("article_audio_list") && !isEmptyObject(article
                .optJSONObject("article_audio_list"))) {
            JSONObject article_audio_list = article
                    .optJSONObject("article_audio_list");
            if (article_audio_list.optJSONObject("zh_cn") != null) {
                item.setArticleAudio(parseAudio(article_audio_list
                        .optJSONObject("zh_cn"), true, item.getArticleId()));
            }
        } else {
            item.setArticleAudio(parseAudio(article.optJSONObject
                    ("article_audio"), false, item.getArticleId()));
        }
        return item;
    }

	/**
	 * Returns the uid, user token and app id JSON fixed in the constructor.
	 */
	@Override
	protected String getRequestBody() {
		//BODY认证头
		return authParams;
	}

	@Override
	protected String getUrl() {
		// The URL is rebuilt on each call from the context and the two ids given at construction.
		return UrlBuilder.getHomeUrl(context, topId, limitedId);
	}

	@Override
	protected String getCacheKey() {
		return null;
	}

	@Override
	protected void onResult(String result) {

	}
}
