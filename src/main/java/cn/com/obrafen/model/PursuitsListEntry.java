/*
 * Holds a pursuits listing in public fields: article and recommended ArticleItem lists plus a
 * marquee list, each created empty so they start non-null.
 */
package cn.com.obrafen.model;

import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

public class PursuitsListEntry extends Entry {

	private static final long serialVersionUID = 1L;

	public List<ArticleItem> articleList = new ArrayList<ArticleItem>();
	
	public List<ArticleItem> recommendList = new ArrayList<ArticleItem>(); 

	public PursuitsMarqueeList pursuitsMarqueeList = new PursuitsMarqueeList();

}
