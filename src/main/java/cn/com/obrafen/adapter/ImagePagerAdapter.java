/*
 * Supplies the pager with one ImageDetailFragment per picture of one article. The page count
 * follows the article's picture list, and each page is built from the article and its index.
 */
package cn.com.obrafen.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.com.obrafen.fragment.ImageDetailFragment;
import cn.com.obrafen.model.ArticleItem;

public class ImagePagerAdapter extends FragmentPagerAdapter {
	private ArticleItem article = new ArticleItem();
	
	public ImagePagerAdapter(FragmentManager fm, ArticleItem article) {
		super(fm);
		this.article = article;
	}

	@Override
	public int getCount() {
		return article.getPicList().size();
	}

	@Override
	public Fragment getItem(int position) {
		return ImageDetailFragment.newInstance(article, position);
	}

}
