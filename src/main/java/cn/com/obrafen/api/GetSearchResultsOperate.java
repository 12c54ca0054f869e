/*
 * Runs a tag article search whose URL is built from the message, start and end range, top, level
 * and offset. The response's articletag array is handed to parseArr, inherited from
 * GetTagArticlesOperate.
 */
package cn.com.obrafen.api;

import org.json.JSONArray;
import cn.com.obrafen.request.UrlBuilder;
import org.json.JSONObject;

/**
 * 读取搜索列表
 * 
 * 
 */
public class GetSearchResultsOperate extends GetTagArticlesOperate {
	private String top;
    private String level;
    private String msg;
    private long start;
    private long end;
    String offset;

	public GetSearchResultsOperate(String msg, long start, long end,
			String top, String level, String offset) {
		super();
		this.msg = msg;
		this.top = top;
		this.start = start;
		this.end = end;
        this.level = level;
        this.offset = offset;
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

	@Override
	protected String getUrl() {
        return UrlBuilder.articleTagUrl(msg, start, end, top, level, offset);
	}

	@Override
	protected void handler(JSONObject json) {
		JSONArray tag = json.optJSONArray("articletag");
		// Returns before parsing when the articletag array is missing.
		if (isNull(tag)) {
			return;
		}
		parseArr(tag);
	}

}
