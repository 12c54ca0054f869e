/*
 * Searches stocks and lists the matches. Typing toggles between a cancel and a done button.
 * Pressing the keyboard action or done sends the text, with the StockEntry from the launching
 * screen, to DataRequester.fetchStockSearch. The callback refills the shared stocks list, hands it
 * to StockSearchResultAdapter, and switches between the result list and a no-match tip. Tapping a
 * result launches a detail screen through an intent action that carries that row's entry.
 */
package cn.com.obrafen.businessweek.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.model.StockListEntry.StockEntry;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class StockSearchActivity extends SlateBaseActivity implements
        View.OnClickListener {
    private TextView cancelView;
    private TextView doneView;
    /**
     * Entry from the launching screen, sent with every search request; it is null when no such
     * extra was given.
     */
    private StockEntry stockEntry;
    private Context context;
    private EditText searchEdit;
    private ListView resultListView;
    private StockSearchResultAdapter resultAdapter;
    private LinearLayout noTipView;
    protected LayoutInflater layoutInflater;
    private Intent intent;
    private DataRequester dataManager;
    /**
     * Shared with resultAdapter by reference and refilled in place, so the item click position
     * indexes the same entries the list shows.
     */
    List<StockEntry> stocks = new ArrayList<>();

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }

        }
    };

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.search_edit);
        // This listener fires on any editor action, and it searches the raw text, spaces included,
        // unlike the done button.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                resetSearchButtons();
                hideKeyboard(searchEdit);
                String searchString = v.getText().toString();
                search(searchString);
                // Returning false lets the default handling of the action run as well.
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty field shows cancel and a non-empty one shows done. The views are
                // assigned later in initViews, which works because this only runs on text changes
                // after setup.
                if (TextUtils.isEmpty(s)) {
                    cancelView.setVisibility(View.VISIBLE);
                    doneView.setVisibility(View.GONE);
                    handler.sendEmptyMessage(3);
                } else {
                    cancelView.setVisibility(View.GONE);
                    doneView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancelView = (TextView) findViewById(R.id.search_cancel);
        doneView = (TextView) findViewById(R.id.search_done);

        cancelView.setOnClickListener(this);
        doneView.setOnClickListener(this);

        noTipView = (LinearLayout) findViewById(R.id.search_no_tip);

        resultListView = (ListView) findViewById(R.id.search_result_listview);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                StockEntry stockEntry = stocks.get(position);
                Intent intent = new Intent();
                // The target screen is resolved by this action string; the "stockEntry" key
                // matches what SingleStockDetailActivity reads.
                intent.setAction("cn.com.obrafen.businessweek.singlestock.launch.action");
                Bundle bundle = new Bundle();
                bundle.putSerializable("stockEntry", stockEntry);
                intent.putExtras(bundle);
                startActivity(intent);
                ActivityHelper.onStockSearchResultClicked(StockSearchActivity.this);
            }
        });

        resultAdapter = new StockSearchResultAdapter(StockSearchActivity.this);
        resultListView.setAdapter(resultAdapter);
    }

    private void hideKeyboard(View view) {
        // getSystemService may return null, in which case the hide is skipped.
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputmanger != null) {
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void readIntent() {
        // The requester is fetched here, so readIntent must run before any search.
        dataManager = DataRequester.getInstance(this);
        intent = getIntent();
        if (intent != null) {
            stockEntry = (StockEntry) intent
                    .getSerializableExtra("stockEntry");
        }
    }

    /**
     * Restores the empty-field button state after a search is sent, even though the text is still
     * in the field.
     */
    private void resetSearchButtons() {
        cancelView.setVisibility(View.VISIBLE);
        doneView.setVisibility(View.GONE);
    }

    @Override
    public String getPageName() {
        return this.getClass().getName();
    }

    public void search(String searchString) {
        // The loading indicator is turned off at the start of the callback, before the type check,
        // so it clears for any result.
        showLoading(true);
        dataManager.fetchStockSearch(searchString, stockEntry, new DataCallback() {
            @Override
            public void setData(Entry result) {
                showLoading(false);
                // Any other result type leaves the previous results and the visibility untouched.
                if (result instanceof StockListEntry) {
                    stocks.clear();
                    stocks.addAll(((StockListEntry) result).stockList);
                    if (ListUtils.isNotEmpty(stocks)) {
                        noTipView.setVisibility(View.GONE);
                        resultListView.setVisibility(View.VISIBLE);
                        // The adapter is updated only when there are matches; with none, it keeps
                        // its old rows behind the hidden list.
                        resultAdapter.setResults(stocks);
                    } else {
                        noTipView.setVisibility(View.VISIBLE);
                        resultListView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.search_done) {
            String searchString = searchEdit.getText().toString();
            // All spaces are stripped, so " ab c " searches "abc". Input made only of spaces
            // clears the field instead, which fires the text watcher's empty branch.
            searchString = searchString.replaceAll(" ", "");
            if (!TextUtils.isEmpty(searchString)) {
                search(searchString);
            } else {
                searchEdit.setText("");
            }
            // Runs in both branches, so the keyboard closes and cancel comes back even when no
            // search is sent.
            hideKeyboard(searchEdit);
            resetSearchButtons();
            return;
        }
        if (i == R.id.search_cancel) {
            finish();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.stock_search_view_layout);
        context = this;
        layoutInflater = LayoutInflater.from(StockSearchActivity.this);
        // readIntent comes first because it sets dataManager and stockEntry, which searches
        // started from initViews' listeners use.
        readIntent();
        initViews();
        ActivityHelper.onStockSearchOpened(this);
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
