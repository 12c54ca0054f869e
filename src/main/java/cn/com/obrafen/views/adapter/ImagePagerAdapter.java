/*
 * Supplies the pages of a horizontally paged image strip built from ArticleItem entries. Each page
 * is a LoadingImage with the width and height given to the constructor, carrying the constructor's
 * tag as its view tag and loading the first picture of its item.
 */
package cn.com.obrafen.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.com.obrafen.adapter.BasePagerAdapter;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ConfigHelper;
import cn.com.obrafen.widget.LoadingImage;
import cn.com.drararel.util.ListUtils;

import java.util.List;

/**
 *图片横向滚动Adapter
 */
public class ImagePagerAdapter extends BasePagerAdapter<ArticleItem> {

    private String tag = "";
    private int width = 0;
    private int height = 0;
    private Context context;

    public ImagePagerAdapter(Context context, List<ArticleItem> t, String tag,
                             int width, int height) {
        super(context, t);
        this.context = context;
        this.tag = tag;
        this.width = width;
        this.height = height;
    }

    @Override
    public View createView(ArticleItem t) {
        LoadingImage image = new LoadingImage(context, width, height);
        image.setTag(tag);
        // A null item, or one with an empty picture list, still gets a page, but no URL is set on
        // it. Only the first picture is ever shown.
        if (t != null && ListUtils.isNotEmpty(t.getPicList())) {
            image.setUrl(t.getPicList().get(0).getUrl());
        }
        return image;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page instantiation first initialises ConfigHelper with the adapter's context, then
        // leaves the actual page creation to the superclass.
        ConfigHelper.init(context);
        return super.instantiateItem(container, position);
    }

}
