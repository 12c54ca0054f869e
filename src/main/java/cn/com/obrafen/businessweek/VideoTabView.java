/*
 * Shows one category feed inside an inflated container, using a tag named "cat_14". The
 * constructor sets that tag before initView runs, because initView hands it to the IndexPagerItem
 * it creates.
 */
package cn.com.obrafen.businessweek;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.views.index.IndexPagerItem;
import cn.com.obrafen.widget.BaseView;

public class VideoTabView extends BaseView {

    private View contentView;
    private Context context;
    private TagInfo category;
    public VideoTabView(Context context) {
        super(context);
        this.context = context;
        this.category = new TagInfo();
        this.category.setTagName("cat_14");
        initView();
    }

    private void initView() {

        // The layout is inflated without a parent. It is attached to this view only as the
        // method's last step, after the category view has been placed in its container.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_videotabview, null);
        IndexPagerItem categoryView = new IndexPagerItem(context,category,null);
        categoryView.loadData("",false,false,null,null);
        LinearLayout container = (LinearLayout) contentView.findViewById(R.id.videotabview_container);
        container.addView(categoryView.getView());
        addView(contentView);
    }

    @Override
    protected void onRetry() {
    }


}
