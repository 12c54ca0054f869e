/*
 * Fills the list page header with one tag's data. setData builds an ArticleItem that carries only
 * the title, passes it to the inherited title method, then sets the icon and calls ninePatch. All
 * of these steps use the view map passed to the base class.
 */
package cn.com.obrafen.views.xmlparse;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.util.ConstData;
import cn.com.obrafen.views.util.V;
import cn.com.drararel.unit.ParseUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 列表页，列表头的数据填充
 * 
 */
public class XMLDataSetForListHead extends BaseXMLDataSet {

	public XMLDataSetForListHead(Context context,
			HashMap<String, View> viewMap, List<View> cllickView,
			List<View> ninePatchList) {
		super(context, viewMap, cllickView, ninePatchList);
	}

	public void setData(TagInfoList.TagInfo tag) {
		if (tag == null)
			return;
		ArticleItem articleItem = new ArticleItem();
		String title = "";
		if (tag.getTagLevel() == 1) {
			title = tag.getColumnProperty().getCname();
		} else {
			title = tag.getColumnProperty().getCname();
		}
		// For app id 37, the title becomes the ename, a space, and then the cname.
		if (ConstData.getAppId() == 37) {
			title = tag.getColumnProperty().getEname() + " "
					+ tag.getColumnProperty().getCname();
		}
		articleItem.setTitle(title);
		title(articleItem, null);
		icon(tag);
		ninePatch();
	}

	/**
	 * 设置图标
	 * 
	 * @param tag
	 */
	private void icon(TagInfoList.TagInfo tag) {
		// Returns without change when the layout has no IMAGE view or that view is not an
		// ImageView, so headers without an icon still fill.
		if (!ParseUtil.mapContainsKey(map, FunctionXML.IMAGE))
			return;
		View image = map.get(FunctionXML.IMAGE);
		if (!(image instanceof ImageView))
			return;
		ImageView iv = (ImageView) image;
		V.setImageForWeeklyCat(mContext, tag, iv);
	}
}
