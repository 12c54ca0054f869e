/*
 * Shows one stock's summary in a single full-size panel, with no tabs. onCreate sets the layout,
 * then readIntent pulls the StockEntry from the "stockEntry" extra, and initViews builds the
 * screen from it, so the entry has to be read before any view is filled. initViews places a
 * StockSummaryView in the content frame, marks it as single-stock and starts its load at once. The
 * back image finishes the activity.
 */
package cn.com.obrafen.businessweek.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.StockListEntry.StockEntry;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.drararel.SlateBaseActivity;

public class SingleStockDetailActivity extends SlateBaseActivity implements
        View.OnClickListener {

    private ImageView backImage;
    private TextView titleView;

    private FrameLayout contentView;

    /**
     * Filled by readIntent from the launching intent and passed into StockSummaryView; initViews
     * reads its name, so it must be set first.
     */
    StockEntry stockEntry;

    private StockSummaryView summaryView;
    private Context context;
    protected LayoutInflater layoutInflater;
    private Intent intent;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }

        }
    };

    /**
     * The entry arrives as a Serializable extra under "stockEntry", the same key the search screen
     * puts when a result row is tapped.
     */
    private void readIntent() {
        intent = getIntent();
        if (intent != null) {
            stockEntry = (StockEntry) intent
                    .getSerializableExtra("stockEntry");
            // Hong Kong stocks fall back to the full code when no trans code is given
            if (stockEntry.isHKStock && TextUtils.isEmpty(stockEntry.trans)) {
                stockEntry.trans = stockEntry.allCode;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initViews() {

        backImage = (ImageView) findViewById(R.id.back_im);
        backImage.setOnClickListener(this);

        contentView = (FrameLayout) findViewById(R.id.tab_content_view);

        titleView = (TextView) findViewById(R.id.stock_detail_title);
        // An empty or null name leaves whatever title the layout already holds.
        if (!TextUtils.isEmpty(stockEntry.name)) {
            titleView.setText(stockEntry.name);
        }

        summaryView = new StockSummaryView(SingleStockDetailActivity.this,
                stockEntry);
        // Puts the view in single-stock mode before loadData runs; StockDetailActivity never makes
        // this call on its summary view.
        summaryView.setSingleStockType(true);
        contentView.addView(summaryView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        summaryView.loadData();

        ActivityHelper.onSingleStockDetailShown(this);
    }

    @Override
    public String getPageName() {
        return this.getClass().getName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {

        int i = view.getId();
        // Only the back image registers this listener, so any other id falls through with no
        // effect.
        if (i == R.id.back_im) {
            finish();
            return;
        }


    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.single_stock_detail_view_layout);
        context = this;
        layoutInflater = LayoutInflater.from(SingleStockDetailActivity.this);
        // readIntent has to run before initViews, which dereferences stockEntry.
        readIntent();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
