/*
 * Fetches a real-time snapshot for a fixed set of product codes from the quote URL and converts
 * each row into a StockEntry. The request body is built once in the constructor and does not vary
 * with input. handler reads data.snapshot, whose keys are product codes plus a fields key, and
 * flattens each row's array text into seven values. The suffix of each code decides the short code
 * and the Hong Kong flag.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 股票搜索接口
 * 
 */
class GetStockSearchOperate extends BaseOperate {

    public StockListEntry stockListEntry = new StockListEntry();
    private String paramJson;
    private String url;

    public GetStockSearchOperate(Context mContext) {
        url = UrlBuilder.getQuoteUrl();
        // The code list and requested fields are fixed, and rows are read by position below, so
        // changing the fields shifts what each index means.
        paramJson =
                "{ \"method\": \"real\",\n" + " \"param\": {  \"en_prod_code\": \"HSI.HKI,02828.HKM,HZ5015.HKI,PG.N,BA.N,TSLA.O,DXF.A\","
                        + "  \"fields\": \"prod_code,prod_name,last_px,px_change,px_change_rate\" }" + "}";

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
        // Cleared only after data is found, so a reply without it keeps the previous rows.
        stockListEntry.stockList.clear();
        JSONObject list = data.optJSONObject("snapshot");
        if (!isNull(list)) {
            List<StockListEntry.StockEntry> subjectItems = new ArrayList<StockListEntry.StockEntry>();
            Iterator iterator = list.keys();
            while (iterator.hasNext()) {
                String result = (String) iterator.next();
                if (!result.equals("fields")) {
                    StockListEntry.StockEntry mStockEntry = new StockListEntry.StockEntry();
                    String jsonString = list.optString(result);

                    if (jsonString.startsWith("[")) {
                        jsonString = jsonString.replace("[", "");
                    }
                    if (jsonString.endsWith("]")) {
                        jsonString = jsonString.replace("]", "");
                    }
                    // Quotes are removed from every value after the brackets, so names come out
                    // bare; a comma inside any value changes the count and drops the row.
                    jsonString = jsonString.replaceAll("\"", "");
                    String[] entries = jsonString.split(",");
                    // Only seven-value rows are kept; a key without a dot leaves allCode, proCode
                    // and the flag at their defaults.
                    if (entries != null && entries.length == 7) {

                        if (result.contains(".")) {
                            mStockEntry.allCode = result;//保留原始全的股票代码

                            // split takes a regex, so the dot is escaped. A, O and N suffixes mark
                            // US listings and keep the part before the dot, so TSLA.O gives TSLA.
                            // Any other suffix is treated as Hong Kong and keeps the part before
                            // the dot, so HSI.HKI gives HSI.
                            String[] proCode = result.split("\\.");
                            if (proCode != null && proCode.length >= 0) {
                                if (proCode[1].equals("A") || proCode[1].equals("O") || proCode[1].equals("N")) {
                                    mStockEntry.proCode = proCode[0];
                                    mStockEntry.isHKStock = false;

                                } else {
                                    mStockEntry.proCode = proCode[0];
                                    mStockEntry.isHKStock = true;
                                }
                            }

                        }

                        // Field 0 must parse as a long, which DateUtil.formatDuration turns into
                        // the time text.
                        mStockEntry.time = DateUtil.formatDuration(Long.parseLong(entries[0]));
                        mStockEntry.name = entries[3];
                        mStockEntry.index = entries[4];
                        // Field 5 is the change and field 6 the rate. Values 1.5 and 0.8 give
                        // changeInfo 1.5[0.8%] and changePercentage 0.8%, and change holds the
                        // rate 0.8 as a number.
                        mStockEntry.changeInfo = entries[5] + "[" + entries[6] + "%]";
                        mStockEntry.changePercentage = entries[6] + "%";
                        mStockEntry.change=Double.parseDouble(entries[6]);
                        subjectItems.add(mStockEntry);
                    }
                }
            }
            stockListEntry.stockList.addAll(subjectItems);
        }

    }

    public Entry getDatas() {
        return stockListEntry;
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    @Override
    protected void saveData(String data) {

    }

    @Override
    protected String getParmJson() {
        return paramJson;
    }

    @Override
    protected String getUrl() {
        return url;
    }
}
