/*
 * Requests a fixed ranking of five records for the HKG.ES and HKM.ES type codes, sorted on
 * business_balance, and turns the reply into StockListEntry rows with isHKStock set to true.
 * getUrl and getRequestBody supply the endpoint and the constant body. parseResponse rebuilds
 * stockListEntry from data.sort, and getStockListEntry returns that same object, so callers read
 * it after parsing. Each row passes through addIfValid, which drops rows without a name or a
 * numeric price.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.StockListEntry;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class HkStockSortRequest extends BaseRequest {

    /**
     * One instance is reused across responses: parseResponse clears its list and refills it, so a
     * reference from getStockListEntry sees the newest rows.
     */
    private StockListEntry stockListEntry = new StockListEntry();
    private String url;
    /**
     * Copied onto every parsed row; the constructor sets it to true.
     */
    private boolean isHkStock = false;
    private String requestBody;

    public HkStockSortRequest(Context mContext){
        super();
        url = UrlBuilder.getStockSortUrl();
        this.requestBody= "{ \"method\": \"sort\", \"param\": {  \"sort_type\":\"1\",  \"start_pos\":\"0\",  \"data_count\":5,  \"sort_field_name\":\"business_balance\",\"en_hq_type_code\":\"HKG.ES,HKM.ES\",  \"fields\":\"last_px,prod_name,px_change_rate,trade_status\" }}";

        isHkStock = true;
    }

    @Override
    protected void onResult(String data) {

    }

    @Override
    protected String getUrl() {
        return this.url;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        if(jsonObject == null){
            return;
        }
        // 获取data 数据
        JSONObject jsonDataObject = jsonObject.optJSONObject("data");
        if(jsonDataObject==null){
            return;
        }

        // The list is cleared only once data is present, so a reply without data keeps the
        // previous rows, while a reply with an empty sort object leaves the list empty.
        stockListEntry.stockList.clear();
        // 获取到sort 数据
        JSONObject sortObject =  jsonDataObject.optJSONObject("sort");
        if(!isEmptyObject(sortObject)){
            List<StockListEntry.StockEntry> stockEntryList = new ArrayList<>();
            Iterator<String> iterator = sortObject.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                if(!key.equals("fields")){// sort 中的数组值 是每一条记录，将这条记录中的所有栏位 对应赋值上
                    StockListEntry.StockEntry stockEntry = new StockListEntry.StockEntry();
                    String value = sortObject.optString(key);
                    // 如果json 为数组对象，先将包裹数组的 括号 去掉[]
                    if(value.startsWith("[")){
                        value = value.replace("[","");
                    }
                    if(value.endsWith("]")){
                        value = value.replace("]","");
                    }

                    // Splitting on commas: [12.5,"X",0,3.2] becomes four parts after the brackets
                    // are stripped, giving price 12.5, name X and change 3.2. A comma inside a
                    // name changes the count, and then the row matches neither branch.
                    String[] valueArray = value.split(",");

                    // Five parts take the change rate from index 4, and the four-part branch below
                    // takes it from index 3. Because the counts exclude each other, a key adds at
                    // most one row, and any other count skips the key.
                    if(valueArray!=null && valueArray.length==5) {
                        // code
                        stockEntry.proCode = key;
                        stockEntry.allCode = key;

                        // currentPrice index
                        stockEntry.currentPrice = valueArray[0];

                        //stock name
                        stockEntry.name = valueArray[1];
                        // String values keep their JSON quotes in the array text, so the quotes
                        // are removed here.
                        stockEntry.name = stockEntry.name.replaceAll("\"", "");


                        //change
                        stockEntry.changePercentage = valueArray[4].replaceAll("\"", "").trim();;

                        //设置是否港股
                        stockEntry.isHKStock = isHkStock;

                        addIfValid(stockEntryList, stockEntry);
                    }

                    if(valueArray!=null && valueArray.length==4) {
                        // code
                        stockEntry.proCode = key;
                        stockEntry.allCode = key;

                        // currentPrice index
                        stockEntry.currentPrice = valueArray[0];

                        //stock name
                        stockEntry.name = valueArray[1];
                        stockEntry.name = stockEntry.name.replaceAll("\"", "");


                        //change
                        stockEntry.changePercentage = valueArray[3].replaceAll("\"", "").trim();;

                        //设置是否港股
                        stockEntry.isHKStock = isHkStock;

                        addIfValid(stockEntryList, stockEntry);
                    }
                }
            }
            // Rows are collected locally and appended in one step, in the key order the JSONObject
            // iterator yields.
            stockListEntry.stockList.addAll(stockEntryList);
        }

    }

    // 去掉现价首尾空白，名称非空且现价为数字时才加入列表
    private static void addIfValid(List<StockListEntry.StockEntry> stocks, StockListEntry.StockEntry stock) {
        // Null becomes empty so that trim cannot throw. The price is stored trimmed, so " 8.1 "
        // becomes 8.1, even for rows that are then rejected.
        if (stock.currentPrice == null) {
            stock.currentPrice = "";
        }
        stock.currentPrice = stock.currentPrice.trim();
        if (!TextUtils.isEmpty(stock.name) && ListUtils.isNumeric(stock.currentPrice)) {
            stocks.add(stock);
        }
    }

    public Entry getStockListEntry() {
        return this.stockListEntry;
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
