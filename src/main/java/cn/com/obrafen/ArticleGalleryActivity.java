/*
 * Shows a paged picture gallery. open turns a list of addresses and a matching list of
 * descriptions into an ArticleItem, finds the start index and starts the registered gallery class.
 * onCreate reads those extras back and gives them to an ImagePagerAdapter in a ViewPager. On each
 * page change, showPageInfo updates the counter and the caption.
 */
package cn.com.obrafen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.com.obrafen.adapter.ImagePagerAdapter;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ExtraKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * The article picture gallery that the application registers with
 * CommonApplication.galleryActivityClass: the pictures of an article (extra "pic_list", an
 * ArticleItem whose picture list holds them) one per page, each zoomable, starting at extra
 * "position". The top shows "n/total", the bottom the picture's description.
 */
public class ArticleGalleryActivity extends FragmentActivity {
    public static final String POSITION = "position";

    private ArticleItem article;
    private TextView indexText;
    private TextView descText;

    /**
     * Opens the gallery class registered in CommonApplication with the pictures urls (descs
     * holds a description per picture, may be null), starting at the picture current.
     */
    public static void open(Context context, List<String> urls, String current, List<String> descs) {
        // With no context or no pictures, nothing is started.
        if (context == null || urls == null || urls.isEmpty()) {
            return;
        }
        ArticleItem item = new ArticleItem();
        List<ArticleItem.Picture> pictures = new ArrayList<ArticleItem.Picture>();
        int position = 0;
        for (int i = 0; i < urls.size(); i++) {
            ArticleItem.Picture picture = new ArticleItem.Picture();
            picture.setUrl(urls.get(i));
            // descs may be shorter than urls; pictures past its end get no description.
            if (descs != null && i < descs.size()) {
                picture.setDesc(descs.get(i));
            }
            pictures.add(picture);
            // The last match wins, and with no match the gallery starts at 0; for urls [a, b, a]
            // and current a, position is 2.
            if (TextUtils.equals(urls.get(i), current)) {
                position = i;
            }
        }
        item.setPicList(pictures);
        // Falls back to this class when the application registered no gallery class.
        Class<?> cls = CommonApplication.galleryActivityClass != null
                ? CommonApplication.galleryActivityClass : ArticleGalleryActivity.class;
        Intent intent = new Intent(context, cls);
        intent.putExtra(ExtraKeys.PIC_LIST, item);
        intent.putExtra(POSITION, position);
        // Android requires a new task when an activity is started from a context that is not an
        // activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra(ExtraKeys.PIC_LIST);
        // Anything but an ArticleItem with at least one picture ends the screen before layout, so
        // showPageInfo never sees an empty list.
        article = extra instanceof ArticleItem ? (ArticleItem) extra : null;
        if (article == null || article.getPicList() == null || article.getPicList().isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_article_gallery);
        indexText = (TextView) findViewById(R.id.gallery_index);
        descText = (TextView) findViewById(R.id.gallery_desc);
        ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), article));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageInfo(position);
            }
        });
        // An out-of-range index falls back to 0; position 5 with 3 pictures shows "1/3".
        int position = getIntent().getIntExtra(POSITION, 0);
        if (position < 0 || position >= article.getPicList().size()) {
            position = 0;
        }
        pager.setCurrentItem(position, false);
        // Sets the labels directly, since the listener above may not fire when the pager is
        // already on this page, as with position 0.
        showPageInfo(position);
    }

    private void showPageInfo(int position) {
        int total = article.getPicList().size();
        // The counter is 1-based: position 0 of 4 pictures reads "1/4".
        indexText.setText((position + 1) + "/" + total);
        String desc = article.getPicList().get(position).getDesc();
        descText.setText(desc);
        // The caption is hidden when the picture's description is null or empty.
        descText.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
    }
}
