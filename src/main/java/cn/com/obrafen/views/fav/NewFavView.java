/*
 * Builds the signed-in user's favorites screen: a title row as tall as the article bar, an
 * empty-message text and a list drawn by ArticleAdapter with the favorite-item template. The
 * constructor fills the list at once through refreshData, which asks ArticleStore for the
 * favorites of the current uid and hands them to the adapter. A long press on a row opens a
 * confirm dialog. Its confirm button deletes the favorite from the store, passes the removal to
 * FavoriteHandler and then reads the list again.
 */
package cn.com.obrafen.views.fav;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.adapter.ArticleAdapter;
import cn.com.obrafen.views.helper.TemplateLoader;
import cn.com.drararel.util.UserUtils;

import java.util.List;

/**
 * 收藏列表：当前用户的收藏，最新的在前。点一行打开文章(在收藏间翻页)，长按一行可取消收藏；
 * 登录用户的收藏变化会同步到服务器(FavoriteHandler)。
 */
public class NewFavView extends LinearLayout {
    private final ArticleAdapter adapter;
    private final TextView emptyView;

    public NewFavView(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText("我的收藏");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        int barHeight = context.getResources().getDimensionPixelSize(R.dimen.article_bar_height);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        emptyView = new TextView(context);
        emptyView.setText("暂无收藏");
        emptyView.setTextColor(Color.parseColor("#FF999999"));
        emptyView.setGravity(Gravity.CENTER);
        // The empty text and the list both fill the parent, but setEmptyView on the list shows
        // only one of them at a time, depending on whether the adapter has rows.
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ListView listView = new ListView(context);
        listView.setDivider(null);
        // If the raw template cannot be read, readTemplate returns an empty string instead of
        // throwing, so the adapter is still built.
        adapter = new ArticleAdapter(context, TemplateLoader.readTemplate(context, R.raw.template_fav_item));
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        adapter.setOnArticleLongClickListener(new ArticleAdapter.OnArticleLongClickListener() {
            @Override
            public void onArticleLongClick(ArticleItem item) {
                confirmRemove(item);
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The list is filled during construction, so the screen already has data the first time it
        // is shown.
        refreshData();
    }

    /** 重新读取当前用户的收藏 */
    public void refreshData() {
        // The uid is looked up on every call, so calling refreshData after the user changes shows
        // that user's favorites.
        List<ArticleItem> favorites = ArticleStore.getInstance(getContext())
                .getFavorites(UserUtils.getUid(getContext()));
        adapter.setData(favorites);
    }

    private void confirmRemove(final ArticleItem item) {
        new AlertDialog.Builder(getContext())
                .setMessage("取消收藏这篇文章？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String uid = UserUtils.getUid(getContext());
                        // The row is deleted from the local store before refreshData runs, so the
                        // reread list no longer contains it.
                        ArticleStore.getInstance(getContext()).deleteFavorite(item, uid, false);
                        new FavoriteHandler(getContext()).removeFavorite(item, uid);
                        refreshData();
                    }
                }).show();
    }
}
