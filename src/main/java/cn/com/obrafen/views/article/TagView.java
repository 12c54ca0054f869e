/*
 * Binds a tag entry to the inherited title, image and nine-patch views. bindTag puts the tag's
 * column name into a temporary ArticleItem so the base bindTitle can render it. loadTagImage then
 * passes the tag to ImageHelper for the keyed image view.
 */
package cn.com.obrafen.views.article;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.drararel.util.ListUtils;

import java.util.HashMap;
import java.util.List;

public class TagView extends BaseArticleView {

	public TagView(Context context, HashMap<String, View> viewMap,
			List<View> clickViewList, List<View> ninePatchViewList) {
		super(context, viewMap, clickViewList, ninePatchViewList);
	}

	public void bindTag(TagInfoList.TagInfo tagInfo) {
		if (tagInfo == null)
			return;
		// A fresh item is built on each call and carries only the title, so bindTitle sees no
		// other fields.
		ArticleItem item = new ArticleItem();
		String title = "";
		if (tagInfo.getTagLevel() == 1) {
			title = tagInfo.getColumnProperty().getCname();
		} else {
			title = tagInfo.getColumnProperty().getCname();
		}
		// For app id 37 the title becomes the Ename value, a space, then the Cname value,
		// replacing the title chosen by level.
		if (AppConfig.getAppId() == 37) {
			title = tagInfo.getColumnProperty().getEname() + " "
					+ tagInfo.getColumnProperty().getCname();
		}
		item.setTitle(title);
		// 标题
		bindTitle(item, null);
		loadTagImage(tagInfo);
		// 尾巴
		applyNinePatch();
	}

	private void loadTagImage(TagInfoList.TagInfo tagInfo) {
		if (!ListUtils.containsKey(viewMap, "image")) {
			return;
		}
		final View image = viewMap.get("image");
		// An image view that is not an ImageView is left untouched.
		if (!(image instanceof ImageView)) {
			return;
		}
		ImageView imgView = (ImageView) image;
		ImageHelper.loadTagImage(context, tagInfo, imgView);
	}

}
