package cn.com.obrafen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.obrafen.Fragment.ImageDetailFragment;
import cn.com.obrafen.model.Article;

/**
 * One page per picture of the article; each page gets its own fragment, built from the article and
 * its index in the picture list.
 */
public class ImagePagerAdapter extends FragmentPagerAdapter {
	private Article article = new Article();
	
	public ImagePagerAdapter(FragmentManager fm, Article article) {
		super(fm);
		this.article = article;
	}

	@Override
	public int getCount() {
		return article.getPictureList().size();
	}

	@Override
	public Fragment getItem(int position) {
		return ImageDetailFragment.newInstance(article, position);
	}

}
