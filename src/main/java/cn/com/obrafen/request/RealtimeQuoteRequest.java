/*
 * Fetches real-time quotes for a fixed set of seven codes and turns data.snapshot into StockEntry
 * rows holding time, name, index and change text. Each snapshot key is a product code. Its value
 * is flattened to text, stripped of brackets and quotes, and split on commas; only rows with
 * exactly seven parts are used. The public stockListEntry is cleared and refilled on each parse
 * and is the object getStockListEntry returns.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.StockListEntry;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class RealtimeQuoteRequest extends BaseRequest {

    private String url;
    private String requestBody;
    public StockListEntry stockListEntry = new StockListEntry();

    public RealtimeQuoteRequest(Context mContext) {
        super();
        url = UrlBuilder.getQuoteUrl();
        this.requestBody = "{ \"method\": \"real\",\n" +
                " \"param\": {  \"en_prod_code\": \"HSI.HKI,02828.HKM,HZ5015.HKI,PG.N,BA.N,TSLA.O,DXF.A\",  \"fields\": \"prod_code,prod_name,last_px,px_change,px_change_rate\" }}";
    }

    @Override
    protected void onResult(String data) {
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        if(jsonObject == null){
            return;
        }
        // 获取json
        JSONObject jsonSnapshotObject = jsonObject.optJSONObject("data");
        if(jsonSnapshotObject==null){
            return;
        }

        stockListEntry.stockList.clear();
        // 获取到snapshot 数据
        JSONObject snapshotObject = jsonSnapshotObject.optJSONObject("snapshot");

        if (!isEmptyObject(snapshotObject)) {
            List<StockListEntry.StockEntry> entryList = new ArrayList<>();
            Iterator<String> iterator = snapshotObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if(key.equals("fields")){
                    continue;
                }

                StockListEntry.StockEntry stockHqEntry = new StockListEntry.StockEntry();

                String value = snapshotObject.optString(key);
                // 如果json 为数组对象，先将包裹数组的 括号 去掉[]
                if(value.startsWith("[")){
                    value = value.replace("[","");
                }
                if(value.endsWith("]")){
                    value = value.replace("]","");
                }
                // Quotes are removed before splitting, so names come out bare. A name containing a
                // comma produces more than seven parts, and the row is skipped.
                value = value.replaceAll("\"","");

                String[] valueArray = value.split(",");
                if(valueArray !=null && valueArray.length==7) {
                    // Keys without a dot leave allCode and proCode unset. For dotted keys the
                    // suffix decides the flag: TSLA.O gives proCode TSLA with isHKStock false,
                    // while 02828.HKM gives proCode 02828 with isHKStock true.
                    if(key.contains(".")){
                        //完整格式 code
                        stockHqEntry.allCode = key;

                        //去掉市场，剩下代码 code
                        String[] array = key.split("\\.");
                        if (array != null && array.length>=0) {
                            if(array[1].equals("A")|| array[1].equals("O")|| array[1].equals("N")){
                                stockHqEntry.isHKStock = false;
                                stockHqEntry.proCode = array[0];
                            }else{
                                stockHqEntry.proCode = array[0];
                                stockHqEntry.isHKStock = true;
                            }
                        }
                    }
                    // All fields are set before the add, so a bad number in part 0 or part 6 drops
                    // the whole row instead of adding a half-filled one. For example, parts 5 and
                    // 6 of -12.5 and -0.8 give changeInfo -12.5[-0.8%], changePercentage -0.8% and
                    // change -0.8.
                    try {
                        //time
                        stockHqEntry.time = DateUtil.formatDuration(Long.parseLong(valueArray[0]));

                        //stock name
                        stockHqEntry.name = valueArray[3];
                        //index
                        stockHqEntry.index = valueArray[4];
                        //change
                        stockHqEntry.changeInfo = valueArray[5]+"["+valueArray[6]+"%]";
                        //change percent
                        stockHqEntry.changePercentage = valueArray[6]+"%";

                        //设置change 的正负值
                        stockHqEntry.change = Double.parseDouble(valueArray[6]);

                        entryList.add(stockHqEntry);
                    } catch (NumberFormatException e) {
                        // Skips quotes whose numeric fields cannot be parsed
                    }
                }
            }
            // Rows are appended after the loop, in iterator key order. If data is missing, the
            // earlier list is left untouched.
            stockListEntry.stockList.addAll(entryList);
        }
    }

    public Entry getStockListEntry() {
        return stockListEntry;
    }

    @Override
    protected String getRequestBody() {
        return this.requestBody;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }


}
