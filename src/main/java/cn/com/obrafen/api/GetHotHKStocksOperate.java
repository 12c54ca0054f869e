/*
 * Asks the stock sort service for the top rows of the HKG.ES and HKM.ES type codes, sorted on
 * business_balance, and lists them in the StockListEntry returned by getDatas. handler reads each
 * product code's values in data.sort as text, splits them, and fills in price, name and change
 * rate. It marks every row as HK through the isHKStock field set in the constructor.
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

class GetHotHKStocksOperate extends BaseOperate {
    private StockListEntry entry = new StockListEntry();
    private String url;
    private String paramJson;
    private boolean isHKStock = false;

    public GetHotHKStocksOperate(Context mContext) {
        this.url = UrlBuilder.getStockSortUrl();
        // Requests 5 rows from position 0, with last_px, prod_name, px_change_rate and
        // trade_status as fields.
        paramJson = "{ \"method\": \"sort\", \"param\": " +
                "{  \"sort_type\":\"1\",  \"start_pos\":\"0\",  \"data_count\":5," +
                "  \"sort_field_name\":\"business_balance\"," +
                "\"en_hq_type_code\":\"HKG.ES,HKM.ES\"," +
                "  \"fields\":\"last_px,prod_name,px_change_rate,trade_status\" }}";
        isHKStock = true;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    @Override
    protected void handler(JSONObject reLeader) {
        if (reLeader == null) {
            return;
        }
        JSONObject data = reLeader.optJSONObject("data");
        if (data == null) {
            return;
        }

        // Cleared only when data is present, so a reply without data keeps the previous rows.
        entry.stockList.clear();
        JSONObject stockData = data.optJSONObject("sort");
        if (!isNull(stockData)) {
            List<StockListEntry.StockEntry> entryList = new ArrayList<>();
            Iterator<String> iterator = stockData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equals("fields")) {
                    continue;
                }

                //数据
                StockListEntry.StockEntry stockEntry = new StockListEntry.StockEntry();
                // 去掉数组的方括号后按逗号拆分
                String temp = stockData.optString(key);
                // replace removes every bracket in the text, not just the outer ones. For example,
                // [12.5,"ABC",0.8,1] becomes four parts, and the name part "ABC" later loses its
                // quotes.
                if (temp.startsWith("[")) {
                    temp = temp.replace("[", "");
                }
                if (temp.endsWith("]")) {
                    temp = temp.replace("]", "");
                }
                String[] values = temp.split(",");
                // With 5 parts the rate comes from index 4, and with 4 parts from index 3. Any
                // other count adds no row for that code.
                if (values != null && values.length == 5) {
                    stockEntry.proCode = key;
                    stockEntry.allCode = key;
                    stockEntry.currentPrice = values[0];
                    stockEntry.name = values[1];
                    stockEntry.name = stockEntry.name.replaceAll("\"", "");
                    stockEntry.changePercentage = values[4];
                    stockEntry.isHKStock = isHKStock;
                    entryList.add(stockEntry);
                }
                if (values != null && values.length == 4) {
                    stockEntry.proCode = key;
                    stockEntry.allCode = key;
                    stockEntry.currentPrice = values[0];
                    stockEntry.name = values[1];
                    stockEntry.name = stockEntry.name.replaceAll("\"", "");
                    stockEntry.changePercentage = values[3];
                    stockEntry.isHKStock = isHKStock;
                    entryList.add(stockEntry);
                }
            }
            // Rows follow the order in which keys() returned the codes.
            entry.stockList.addAll(entryList);
        }
    }

    public Entry getDatas() {
        return entry;
    }

    /**
     * Nothing is cached: saveData does nothing and getDefaultFileName returns null.
     */
    @Override
    protected void saveData(String result) {
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

}
