/*
 * Decides whether an ad item may show for a category and fires third-party monitoring requests.
 * containThisCat goes through parseStarPosition, which first rejects items outside their time
 * window via advIsExpired. It then checks the item's tag name either as a star rule against a list
 * position or as a category id rule. getCatPosition supplies that position from the app's
 * top-level column list. For impressions and clicks, each platform monitoring entry of an
 * article's URL is sent through HttpRequestController.
 */
package cn.com.obrafen.util;

import android.text.TextUtils;

import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagInfoList;
import cn.com.drararel.http.HttpRequestController;
import cn.com.drararel.util.ListUtils;

import java.util.List;

/**
 * 广告是否过期判断
 * 
 */
public class AdvTools {

	/**
	 * 判断广告是否过期
	 * 
	 */
	public static boolean advIsExpired(String startDate, String endTime) {
		// Current time is in seconds, so the start and end values are compared as seconds. For
		// example, with start 100, end 200 and now 250, the method returns true; it also returns
		// true before the start.
		long curTime = System.currentTimeMillis() / 1000;
		if (curTime < ListUtils.parseLong(startDate)
				|| curTime > ListUtils.parseLong(endTime)) {
			// 已过期
			return true;
		}
		return false;
	}

	/**
	 * 广告key(classicArea)是否包含当前分类index
	 * 
	 */
	public static boolean containThisCat(int catPosition, AdvList.AdvItem item,
			String catId) {
		// The item's tag name serves as the rule string that is matched against the category.
		return parseStarPosition(item, item.getTagname(), catPosition, catId);
	}

	private static boolean parseStarPosition(AdvList.AdvItem item, String star,
			int position, String catId) {
		// 文章间隔暂时广告 position为 -1
		if (item.getAdvType() == AdvList.BETWEEN_CAT && position == -1)
			return false;

		// 为空 或者无展示
		if (TextUtils.isEmpty(star)
				|| advIsExpired(item.getStartTime(), item.getEndTime()))
			return false;
		if (TextUtils.isEmpty(star))
			return false;
		// Rules containing a star match by list position; all other rules match by category id.
		if (star.contains("*")) {
			return containPositionByStar(star, position);
		}
		return containMoreId(star, catId);
	}

	/**
	 * 根据星号分割比较
	 * 
	 */
	public static boolean containPositionByStar(String star, int position) {
		// 表示全部显示
		if (star.equals("*"))
			return true;
		String[] streams = star.split("/");
		// 正常应该只有两个
		if (streams.length == 2) {
			int value = ListUtils.parseInt(streams[1], -1);
			if (value != -1) {
				return position % value == 0 ? true : false;
			}
		}
		return false;
	}

	/**
	 * 解析分类ID是否包含在内
	 * 
	 */
	public static boolean containMoreId(String star, String catId) {
		// A leading "-" makes the rule an exclusion list, and otherwise a comma list is an
		// inclusion list. For example, "-5,7" with catId "7" gives false and with "3" gives true.
		// A rule with neither sign needs an exact match.
		if (star.contains("-") || star.contains(",")) {
			// 排除情况
			if (star.startsWith("-")) {
				String[] values = star.substring(1).split(",");
				boolean isFound = false;
				for (String str : values) {
					if (catId.equals(str)) {
						isFound = true;
						break;
					}
				}
				return !isFound;
			} else {
				// 包含情况
				String[] ss = star.split(",");
				for (String str : ss) {
					if (catId.equals(str))
						return true;
				}
				return false;
			}
		} else {
			return catId.equals(star);
		}
	}

	/**
	 * 获取栏目在顶层栏目列表中的position
	 */
	public static int getCatPosition(String value) {
		// The result is the index of the first top-level column whose tag name equals the value,
		// or -1 when the list is empty or nothing matches.
		List<TagInfoList.TagInfo> topLevelList = AppValue.defaultColumnList.getTopLevelList();
		if (!ListUtils.isNotEmpty(topLevelList))
			return -1;
		// 默认顶层栏目做判断
		for (int i = 0; i < topLevelList.size(); i++) {
			String str = topLevelList.get(i).getTagName();
			if (TextUtils.equals(value, str)) {
				return i;
			}
		}
		return -1;
	}

	/***
	 * 请求曝光第三方
	 * 
	 * @param item
	 */
	public static void requestImpression(ArticleItem item) {
		parseAdPlatform(item, false);
	}
	public static void requestImpression(String movieUrl) {
		HttpRequestController.getInstance().requestUrl(movieUrl);
	}
	public static void requestImpression(String movieUrl, String ua) {
		HttpRequestController.getInstance().requestUrlWithUserAgent(movieUrl, ua);
	}
	/***
	 * 请求点击第三方
	 * 
	 * @param item
	 */
	public static void requestClick(ArticleItem item) {
		parseAdPlatform(item, true);
	}

	/**
	 * 发送广告请求
	 * 
	 * @param clickUrl
	 */
	private static void requestClick(String clickUrl) {
		if (TextUtils.isEmpty(clickUrl)) {
			return;
		}
		HttpRequestController.getInstance().requestUrl(clickUrl);
	}
	public static void requestClick(String movieUrl, String ua) {
		HttpRequestController.getInstance().requestUrlWithUserAgent(movieUrl, ua);
	}
	/**
	 * 解析第三方广告
	 * 
	 * @param item
	 * @param isClick
	 *            false表示曝光，true表示点击
	 */
	private static void parseAdPlatform(ArticleItem item, boolean isClick) {
		// A null item or an empty monitoring list sends nothing.
		if (item == null || !ListUtils.isNotEmpty(item.getPlatformMonitoring())) {
			return;
		}
		for (int i = 0; i < item.getPlatformMonitoring().size(); i++) {
			AdvList.PlatformItem temp = (AdvList.PlatformItem) item
					.getPlatformMonitoring().get(i);
			if (temp != null) {
				// isClick chooses the click URL over the impression URL, and the private
				// requestClick skips empty URLs.
				requestClick(isClick ? temp.getClickUrl() : temp
						.getImpressionUrl());
			}
		}
	}

}
