/*
 * Fills the whole window with a NewFavView, created in onCreate with this activity as its context.
 * onResume asks the view to refresh its data each time the screen comes to the front, the first
 * show included.
 */
package cn.com.obrafen.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout.LayoutParams;

import cn.com.obrafen.views.fav.NewFavView;
import cn.com.drararel.SlateBaseActivity;

public class FavoritesActivity extends SlateBaseActivity {

    protected NewFavView favView;
    private Context context;

    private void initView() {
        favView = new NewFavView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setContentView(favView, layoutParams);
    }

    @Override
    public String getPageName() {
        return FavoritesActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context must be set before initView, since the view is built with it.
        context = FavoritesActivity.this;
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the refresh if the view has not been created yet.
        if (favView != null) favView.refreshData();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
