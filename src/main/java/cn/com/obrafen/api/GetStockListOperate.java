/*
 * Requests one sorted page of twenty quotes for a market and turns the sort object of the reply
 * into StockEntry rows. The constructor builds the whole JSON body up front from the sort field,
 * direction, start position and the entry's enFinanceMic. It also copies the entry's Hong Kong
 * flag, which is set on every parsed row. handler replaces the rows in the entry that getDatas
 * returns, but only when the reply has a data object.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 股票列表接口
 * 
 */
class GetStockListOperate extends BaseOperate {

    private StockListEntry entry = new StockListEntry();
    private String paramJson;
    private String url;
    private boolean isHKStock = false;

    public GetStockListOperate(Context mContext, StockListEntry.StockEntry stockEntry, String sort_filed_name, String sort_type,
            String begin) {
        url = UrlBuilder.getStockSortUrl();
        // Values are concatenated without escaping, so sort_type, begin and the sort field must
        // not contain quotes; data_count is a bare number while start_pos is sent as a string.
        paramJson = "{ \"method\": \"sort\", \"param\": {  \"sort_type\":\"" + sort_type + "\",  \"start_pos\":\""
                + begin + "\",  \"data_count\":" + 20 + ",  \"sort_field_name\":\"" + sort_filed_name + "\","
                + "\"en_hq_type_code\":\"" + stockEntry.enFinanceMic + "\",  "
                + "\"fields\":\"last_px,prod_name,px_change_rate,trade_status\" }}";
        isHKStock = stockEntry.isHKStock;
    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void handler(JSONObject json_result) {
        if (json_result == null) {
            return;
        }
        JSONObject data = json_result.optJSONObject("data");
        if (data == null) {
            return;
        }
        // Cleared only after data is found, so a reply without it keeps the previous page.
        entry.stockList.clear();
        JSONObject list = data.optJSONObject("sort");
        if (!isNull(list)) {
            List<StockListEntry.StockEntry> subjectItems = new ArrayList<StockListEntry.StockEntry>();
            Iterator iterator = list.keys();
            while (iterator.hasNext()) {
                String result = (String) iterator.next();
                // The fields key names the columns; every other key is a product code whose value
                // is one row.
                if(!result.equals("fields")){
                    StockListEntry.StockEntry mStockEntry = new StockListEntry.StockEntry();
                    String jsonString = list.optString(result);
                    // replace removes every bracket, not just the outer pair, and the row is then
                    // split on commas, so a name containing a comma changes the field count.
                    if (jsonString.startsWith("[")) {
                        jsonString = jsonString.replace("[", "");
                    }
                    if (jsonString.endsWith("]")) {
                        jsonString = jsonString.replace("]", "");
                    }
                    String[] entries = jsonString.split(",");
                    // Only rows of five or four fields are kept, and the percentage comes from the
                    // last field in either case, field 4 or field 3. Rows with any other count are
                    // dropped silently.
                    if (entries != null && entries.length == 5) {
                        mStockEntry.proCode = result;
                        mStockEntry.allCode = result;
                        mStockEntry.currentPrice = entries[0];
                        mStockEntry.name = entries[1];
                        mStockEntry.name = mStockEntry.name.replaceAll("\"", "");
                        mStockEntry.changePercentage = entries[4];
                        mStockEntry.isHKStock = isHKStock;
                        subjectItems.add(mStockEntry);
                    }
                    if (entries != null && entries.length == 4) {
                        mStockEntry.proCode = result;
                        mStockEntry.allCode = result;
                        mStockEntry.currentPrice = entries[0];
                        mStockEntry.name = entries[1];
                        mStockEntry.name = mStockEntry.name.replaceAll("\"", "");
                        mStockEntry.changePercentage = entries[3];
                        mStockEntry.isHKStock = isHKStock;
                        subjectItems.add(mStockEntry);
                    }
                }
            }
            entry.stockList.addAll(subjectItems);
        }
    }

    public Entry getDatas() {
        return entry;
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    @Override
    protected void saveData(String data) {

    }
}
