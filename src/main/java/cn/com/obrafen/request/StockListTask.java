/*
 * Searches stocks by posting a JSON body with method "wizard", the query text and the market code
 * of a given StockEntry, then turns the reply's "data" array into StockEntry objects inside the
 * StockListEntry returned by getStockList. Each entry's product code is split at the dot to get a
 * short code and to decide whether it counts as a US listing. No cache key is given and onResult
 * does nothing.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.model.StockListEntry.StockEntry;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 股票信息request
 * 
 */
class StockListTask extends BaseRequest {

    private StockListEntry stockListEntry = new StockListEntry();

    private boolean isHKStock = false;
    private String url = UrlBuilder.getStockListUrl();
    private String requestBody;

    public StockListTask(Context context, StockEntry entry, String msg) {
        requestBody = "{ \"method\": \"wizard\", \"param\": { "
                + " \"prod_code\":\"" + msg + "\", "
                + " \"en_finance_mic\":\"" + entry.enFinanceMic + "\" }}";
        isHKStock = entry.isHKStock;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null)
            return;
        JSONArray dataList = json.optJSONArray("data");
        // A missing "data" array returns before clearing, so the previous list is kept; an empty
        // array clears it and adds nothing.
        if (dataList == null) {
            return;
        }
        stockListEntry.stockList.clear();
        if (!isEmptyArray(dataList)) {
            List<StockEntry> stockEntries = new ArrayList<StockEntry>();
            int size = dataList.length();
            for (int i = 0; i < size; i++) {
                StockEntry entry = new StockEntry();
                try {
                    // getJSONObject throws for an element that is not an object, and the catch
                    // below drops that entry and moves on to the next.
                    JSONObject _json = dataList.getJSONObject(i);
                    String prod_code = _json.optString("prod_code");
                    String prod_name = _json.optString("prod_name");

                    String hq_type_code = _json.optString("hq_type_code");

                    entry.proCode = prod_code;
                    entry.allCode = prod_code;
                    entry.name = prod_name;
                    entry.hqTypeCode = hq_type_code;
                    // Starts as true and is cleared only for the US suffixes checked below.
                    entry.isHKStock = true;

                    // 取点号前的代码，后缀为A、O、N时为美股
                    String[] split = prod_code.split("\\.");
                    // Example: "AAPL.O" gives proCode "AAPL" with isHKStock false; "00700.HK"
                    // gives proCode "00700" and stays true; a code with no dot keeps its full text
                    // as proCode, and allCode keeps the full code in every case.
                    if (split != null && split.length > 1) {
                        String split2 = split[1];
                        if (split2.equals("A") || split2.equals("O")
                                || split2.equals("N")) {
                            entry.proCode = split[0];
                            entry.isHKStock = false;
                        } else {
                            entry.proCode = split[0];
                        }
                    }

                    stockEntries.add(entry);

                } catch (JSONException e) {
                }
            }
            stockListEntry.stockList.addAll(stockEntries);
        }
    }

    @Override
    protected void onResult(String result) {

    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    public Entry getStockList() {
        return stockListEntry;
    }

    @Override
    protected String getRequestBody() {
        return requestBody;
    }

    @Override
    protected String getUrl() {
        return this.url;
    }
}
