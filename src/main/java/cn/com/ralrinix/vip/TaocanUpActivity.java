/*
 * Lists the membership products the signed-in member does not yet hold, using two chained
 * requests. loadHeldGoods collects the ids of the member's own products into heldGoodIds, then
 * loadGoods fetches the offer list and keeps only products outside that set. A failure of the
 * first request stops with a toast; a failure or unreadable reply of the second leaves an empty
 * list with the empty text. Tapping a row opens VipProductPayActivity with that product under
 * "product".
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.ralrinix.R;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Package upgrade: the membership products that the signed-in member does not hold yet (the
 * server's products less the member's own, as the server reports them). Choosing one opens its
 * pay page.
 */
public class TaocanUpActivity extends SlateBaseActivity implements View.OnClickListener {
    private final List<VipGoodList.VipGood> goods = new ArrayList<VipGoodList.VipGood>();
    /**
     * Ids of the products the member holds, filled by loadHeldGoods before loadGoods reads them.
     */
    private final Set<String> heldGoodIds = new HashSet<String>();
    private ArrayAdapter<VipGoodList.VipGood> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taocan_up);
        findViewById(R.id.taocan_back).setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.taocan_empty);
        ListView listView = (ListView) findViewById(R.id.taocan_list);
        // In the two-line layout, text1 shows the title, or the name when the title is empty;
        // text2 shows the display price, or the description when there is no price.
        adapter = new ArrayAdapter<VipGoodList.VipGood>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, goods) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row and writes the item's toString into
                // text1, which the next lines overwrite.
                View view = super.getView(position, convertView, parent);
                VipGoodList.VipGood good = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(
                        TextUtils.isEmpty(good.getTitle()) ? good.getGoodName() : good.getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        TextUtils.isEmpty(good.getShowPayPrice()) ? good.getDesc() : good.getShowPayPrice());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TaocanUpActivity.this, VipProductPayActivity.class);
                // The position indexes goods, which is the adapter's own list, so the tapped row
                // and the product sent match.
                intent.putExtra("product", goods.get(position));
                startActivity(intent);
            }
        });
        loadHeldGoods();
    }

    /** First the member's own products, then the products on offer. */
    private void loadHeldGoods() {
        showLoading(true);
        PayManager.getUserVipInfo(new ResponseCallback() {
            @Override
            public void onResult(boolean ok, String body, boolean fromHttp) {
                // The callback can arrive after the page closes; then nothing is shown and the
                // second request is not made.
                if (isFinishing()) {
                    return;
                }
                if (!ok) {
                    showLoading(false);
                    showToast(R.string.taocan_load_failed);
                    return;
                }
                try {
                    // The held products come from the "good" array of the reply, parsed into a
                    // fresh list. A body that is not a JSON object ends the load like a failed
                    // request.
                    List<VipGoodList.VipGood> held = PayManager.getInstance(TaocanUpActivity.this)
                            .parseGoods(new JSONObject(body).optJSONArray("good"), new ArrayList<VipGoodList.VipGood>());
                    for (VipGoodList.VipGood good : held) {
                        heldGoodIds.add(good.getGoodId());
                    }
                } catch (JSONException e) {
                    showLoading(false);
                    showToast(R.string.taocan_load_failed);
                    return;
                }
                loadGoods();
            }
        }, this);
    }

    private void loadGoods() {
        PayManager.getInstance(this).requestGoodList(false, UrlBuilder.getVipGoodListUrl("4", this),
                new ResponseCallback() {
                    @Override
                    public void onResult(boolean ok, String body, boolean fromHttp) {
                        // The spinner is hidden before the isFinishing check, so it is turned off
                        // even when the page is closing.
                        showLoading(false);
                        if (isFinishing()) {
                            return;
                        }
                        // Cleared before parsing, so a failed request or a malformed body leaves
                        // an empty list and shows the empty text instead of stale rows.
                        goods.clear();
                        if (ok) {
                            try {
                                for (VipGoodList.VipGood good : new Gson().fromJson(body, VipGoodList.class).getList()) {
                                    // For example, with products A, B and C on offer and B held,
                                    // the list shows A and C.
                                    if (!heldGoodIds.contains(good.getGoodId())) {
                                        goods.add(good);
                                    }
                                }
                            } catch (RuntimeException e) {
                                // not a goods list: nothing to offer
                            }
                        }
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(goods.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.taocan_back) {
            finish();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return TaocanUpActivity.class.getName();
    }
}
