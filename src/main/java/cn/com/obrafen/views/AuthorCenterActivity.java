/*
 * Shows an author's page built from the ArticleItem passed in the launching Intent under
 * "author_info": the avatar, name and description come from that item's author, and an
 * IndexPagerItem fills the detail list below them. onCreate sets the layout and reads the item
 * before initViews, which reads the author and creates pagerItem. Only then can loadDetailList
 * run, because it needs pagerItem and detailListLayout. The back button just finishes the
 * activity.
 */
package cn.com.obrafen.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.views.index.IndexPagerItem;
import cn.com.ralrinix.util.AvatarLoader;

public class AuthorCenterActivity extends BaseActivity implements
        OnClickListener{

    private ArticleItem articleItem;

    private LinearLayout detailListLayout;

    private IndexPagerItem pagerItem;

    private ImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private TextView weixinView;

    private DataRequester dataRequester;

    /**
     * Needs articleItem already read from the Intent; if the "author_info" extra is absent,
     * articleItem is null and the first getZhuanlanAuthor call throws a NullPointerException.
     */
    private void initViews() {
        findViewById(R.id.author_center_back).setOnClickListener(this);
        avatarView = findViewById(R.id.author_center_avatar);
        nameView = findViewById(R.id.author_center_name);
        descView = findViewById(R.id.author_center_desc);
        weixinView = findViewById(R.id.author_center_weixin);
        // The header background takes the author's own color, so every author centre page can look
        // different; it is always opaque, so the white texts stay readable (no color: black).
        findViewById(R.id.author_center_info).setBackgroundColor(0xff000000 | articleItem.getZhuanlanAuthor().getColor());

        AvatarLoader.loadAvatar(this, articleItem.getZhuanlanAuthor().getPicture(), avatarView);
        nameView.setText(articleItem.getZhuanlanAuthor().getName());
        descView.setText(articleItem.getZhuanlanAuthor().getDesc());
        // The author's id goes into the tag-name slot of a fresh TagInfo, so the list item is
        // handed the author id where a tag name would normally be.
        TagInfo info = new TagInfo();
        info.setTagName(articleItem.getZhuanlanAuthor().getId());
        pagerItem = new IndexPagerItem(this,info,null);
        detailListLayout = findViewById(R.id.detail_list);
    }

    private void loadDetailList() {
        // pagerItem is only created by initViews, so this guard skips loading if that has not run.
        if(pagerItem != null) {
            pagerItem.loadData("",false,false,null,null);
            // Clearing the container first means calling this again replaces the list view instead
            // of adding a second copy.
            detailListLayout.removeAllViews();
            detailListLayout.addView(pagerItem.getView());
        }
    }

    @Override
    public String getPageName() {
        // The fully qualified class name serves as this page's name.
        return AuthorCenterActivity.class.getName();
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.author_center_back) {
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_center);
        dataRequester = DataRequester.getInstance(this);
        // The extra key must match the one the sender used; a missing extra leaves articleItem
        // null.
        articleItem = (ArticleItem) getIntent().getSerializableExtra("author_info");
        initViews();
        loadDetailList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onErrorClick() {

    }
}
