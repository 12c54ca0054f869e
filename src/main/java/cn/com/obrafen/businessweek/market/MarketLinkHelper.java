package cn.com.obrafen.businessweek.market;

import android.content.Context;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.LinkRouter;
import cn.com.drararel.model.Entry;

public class MarketLinkHelper {

	public static void openLink(Context context, String articleLink) {
		// A null link throws here.
		if (articleLink.startsWith("slate:")) {
			
			LinkRouter.openLink(context, articleLink, new Entry[] { new ArticleItem() },null);
			
		} else {
			LinkRouter.openLink(context, "slate://web/" + articleLink, true, "", true);
		}
	}
}
