/*
 * Searches for products matching a typed term within one market and turns the reply's data array
 * into StockEntry rows. The constructor builds a wizard request that quotes the term as a JSON
 * string and adds the entry's enFinanceMic. Each array element gives a code, a name and a market
 * type code, and the code's suffix decides the short code and the Hong Kong flag.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 股票搜索接口
 * 
 */
class GetStockSearchResultListOperate extends BaseOperate {

    private StockListEntry entry = new StockListEntry();
    private String paramJson;
    private String url;
    private boolean isHKStock = false;

    public GetStockSearchResultListOperate(Context mContext, StockListEntry.StockEntry stockEntry, String msg) {
        // enFinanceMic is inserted into the body as it is, without the escaping the term gets.
        url = UrlBuilder.getStockListUrl();
        // 搜索词按 JSON 字符串转义后写入
        paramJson =
                "{ \"method\": \"wizard\"," + " \"param\": {  \"prod_code\":" + JSONObject.quote(msg) + ","
                        + "  \"en_finance_mic\":\"" + stockEntry.enFinanceMic + "" + "\" }" + "}";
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
        // data must be an array here; an object or an absent value returns before clearing, so
        // earlier results stay.
        JSONArray data = json_result.optJSONArray("data");
        if (data == null) {
            return;
        }
        entry.stockList.clear();
        if (!isNull(data)) {
            List<StockListEntry.StockEntry> subjectItems = new ArrayList<StockListEntry.StockEntry>();
            int length = data.length();
            for (int i = 0; i < length; i++) {
                StockListEntry.StockEntry mStockEntry = new StockListEntry.StockEntry();
                try {
                    // getJSONObject throws for an element that is not an object; the catch skips
                    // just that element and the loop goes on.
                    JSONObject jsonObject = data.getJSONObject(i);
                    // optString yields an empty string for a missing key, so such an element still
                    // becomes a row, with an empty code and the Hong Kong flag left on.
                    String prod_code = jsonObject.optString("prod_code");// 股票代码
                    String prod_name = jsonObject.optString("prod_name");// 股票名
                    String hq_type_code = jsonObject.optString("hq_type_code");// 交易市场代码

                    mStockEntry.proCode = prod_code;
                    mStockEntry.allCode = prod_code;//保留原始全的股票代码
                    mStockEntry.name = prod_name;
                    mStockEntry.hqTypeCode = hq_type_code;
                    // Defaults to Hong Kong, and only an A, O or N suffix switches it off. BA.N
                    // becomes BA and is not Hong Kong, while 02828.HKM becomes 02828. A code with no
                    // dot stays whole.
                    mStockEntry.isHKStock = true;

                    String[] proCode = mStockEntry.proCode.split("\\.");
                    if (proCode != null && proCode.length > 1) {
                        if (proCode[1].equals("A") || proCode[1].equals("O") || proCode[1].equals("N")) {
                            mStockEntry.proCode = proCode[0];
                            mStockEntry.isHKStock = false;

                        } else {
                            mStockEntry.proCode = proCode[0];
                        }
                    }
                    subjectItems.add(mStockEntry);
                } catch (JSONException e) {
                }
            }
            // Rows are added together after the loop, in array order.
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
