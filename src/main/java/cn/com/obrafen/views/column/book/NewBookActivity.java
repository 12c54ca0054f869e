/*
 * Shows two grids of columns: those the user has booked and those still available to book. Both
 * lists are rebuilt from AppValue.bookColumnList and AppValue.ensubscriptColumnList on every
 * resume, after first fetching the user's subscription orders from the server when book sync is
 * enabled. In edit mode, tapping an available column marks it checked and moves it into the booked
 * grid. Outside edit mode, the tap opens BookColumnActivity for that column.
 */
package cn.com.obrafen.views.column.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.ColumnRefresher;
import cn.com.obrafen.views.R;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *订阅的总栏目
 */
public class NewBookActivity extends BaseActivity implements View.OnClickListener {

    private DragGridView bookedGridView;
    private DragGridView bookingGridView;

    /**
     * The two lists back the adapters created in initViews. They are cleared and refilled in place
     * rather than reassigned, and each change is followed by notifyDataSetChanged on both
     * adapters.
     */
    private List<TagInfoList.TagInfo> bookingList = new ArrayList<>();
    private List<TagInfoList.TagInfo> bookedList = new ArrayList<>();
    private BookColumnAdapter bookedAdapter;
    private BookColumnAdapter bookingAdapter;
    public boolean editMode = false;
    private TextView orderOrDeleteView;
    private ScrollView bookScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        ActivityHelper.applyActivityStyle(this);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.book_back).setOnClickListener(this);
        orderOrDeleteView = (TextView) findViewById(R.id.orderordelete);
        orderOrDeleteView.setOnClickListener(this);
        bookScrollView = (ScrollView) findViewById(R.id.book_scrollview);
        bookedGridView = (DragGridView) findViewById(R.id.booked_gridview);
        bookingGridView = (DragGridView) findViewById(R.id.booking_gridview);
        bookedAdapter = new BookColumnAdapter(this, bookedList, BookColumnAdapter.BOOKED);
        bookedGridView.setAdapter(bookedAdapter);
        bookingAdapter = new BookColumnAdapter(this, bookingList, BookColumnAdapter.BOOKING);
        bookingGridView.setAdapter(bookingAdapter);

        bookingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    // The item is fetched and added to the booked list before being removed by
                    // position, because removal shifts every later index down by one.
                    TagInfoList.TagInfo tagInfo = bookingList.get(position);
                    tagInfo.setCheck(true);
                    bookedList.add(tagInfo);
                    bookingList.remove(position);
                    bookedAdapter.notifyDataSetChanged();
                    bookingAdapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(NewBookActivity.this, BookColumnActivity.class);
                    // BookColumnActivity reads the column from the extra key "book_deatail", so
                    // the key must stay spelled exactly this way. The Serializable cast succeeds
                    // only if TagInfo implements Serializable.
                    intent.putExtra("book_deatail", (Serializable) bookingList.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    private void loadColumnLists() {
        bookingList.clear();
        bookedList.clear();
        // The available list is filled first from ensubscriptColumnList, then the booked list from
        // bookColumnList.
        for (int i = 0; i < AppValue.ensubscriptColumnList.getList().size(); i++) {
            bookingList.add(AppValue.ensubscriptColumnList.getList().get(i));
        }
        for (int i = 0; i < AppValue.bookColumnList.getList().size(); i++) {
            bookedList.add(AppValue.bookColumnList.getList().get(i));
        }
        // Drops from the available list every entry that equals a booked one under TagInfo's
        // equals, so no column appears in both grids.
        bookingList.removeAll(bookedList);
        bookedAdapter.notifyDataSetChanged();
        bookingAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from BookColumnActivity reloads both grids.
        refreshData();
        super.onResume();
    }

    public void refreshData() {
        // With sync enabled, the grids reload only after the fetch callback, which uses HTTP-first
        // mode and the user's id and token. Without sync, the grids reload at once from the
        // in-memory lists.
        if (SlateApplication.bookSyncEnabled) {
            showLoading(true);
            DataRequester.getInstance(this).fetchSubscribeOrders(
                    UserUtils.getUid(this), UserUtils.getUserToken(this),
                    DataFetchMode.FetchMode.USE_HTTP_FIRST,
                    new DataCallback() {
                        @Override
                        public void setData(Entry entry) {
                            showLoading(false);
                            // The returned entry is not read. Instead, the column data is
                            // refreshed through ColumnRefresher and the grids are rebuilt from the
                            // updated AppValue lists.
                            ColumnRefresher.refresh(NewBookActivity.this);
                            loadColumnLists();
                        }
                    });
        } else {
            loadColumnLists();
        }
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onErrorClick() {

    }

    @Override
    public void onClick(View v) {
    }
}
