/*
 * Screen showing the article list of one column passed in the intent. The title is the column's
 * cname, or the tag name when that is empty. The list is an IndexPagerItem whose view is placed in
 * the content frame and loaded at once, and it is destroyed together with the activity.
 */
package cn.com.obrafen.views.column.book;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.index.IndexPagerItem;

/**
 * The articles of one ordered column (extra "book_deatail": its TagInfo), shown as a column page.
 */
public class BookColumnActivity extends BaseActivity {
    private IndexPagerItem pagerItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_column);
        TagInfo tagInfo = (TagInfo) getIntent().getSerializableExtra("book_deatail");
        findViewById(R.id.book_column_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a column there is nothing to show, so the screen closes before any list is
        // created.
        if (tagInfo == null) {
            finish();
            return;
        }
        String title = tagInfo.getColumnProperty().getCname();
        ((TextView) findViewById(R.id.book_column_title)).setText(
                TextUtils.isEmpty(title) ? tagInfo.getTagName() : title);
        pagerItem = new IndexPagerItem(this, tagInfo, null);
        ((FrameLayout) findViewById(R.id.book_column_content)).addView(pagerItem.getView());
        pagerItem.loadData("", false, false, null, null);
    }

    @Override
    protected void onDestroy() {
        // pagerItem stays null when onCreate returned early because the column was missing.
        if (pagerItem != null) {
            pagerItem.destroy();
        }
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return BookColumnActivity.class.getName();
    }

    @Override
    public void onErrorClick() {
    }
}
