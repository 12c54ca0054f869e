/*
 * Pairs an ArticleItem with an integer play state, which starts at 0, on top of Entry.
 */
package cn.com.obrafen.views.listening.playdata;

import cn.com.obrafen.model.ArticleItem;
import cn.com.drararel.model.Entry;

public class PlayItem extends Entry {

	private ArticleItem article;
	private int playState = 0;

	public ArticleItem getArticle() {
		return article;
	}

	public int getPlayState() {
		return playState;
	}

	public void setArticle(ArticleItem article) {
		this.article = article;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}
}
