/*
 * Requests one page of twenty sorted records for the type code of a given StockEntry and parses
 * data.sort into StockListEntry rows. The constructor copies the caller's sortType, sort and
 * pageIndex into the request body and takes isHKStock from the same entry. Unlike the fixed
 * five-row requests, rows are kept without a price or name check, and the change value is stored
 * exactly as split.
 */
package cn.com.obrafen.request;

import android.content.Context;

import cn.com.obrafen.model.StockListEntry;
import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class StockSortRequest extends BaseRequest {

    private StockListEntry stockListEntry = new StockListEntry();
    private String url;
    private boolean isHkStock = false;
    private String requestBody;

    public StockSortRequest(Context mContext,StockListEntry.StockEntry stockEntry,String sortType,String sort,String pageIndex){
        super();
        url = UrlBuilder.getStockSortUrl();
        // sort fills sort_type, pageIndex fills start_pos and sortType fills sort_field_name, each
        // inserted verbatim between quotes. stockEntry.enFinanceMic becomes en_hq_type_code.
        this.requestBody = "{ \"method\": \"sort\", \"param\": {  \"sort_type\":\""+sort+"\",  \"start_pos\":\""+pageIndex+"\",  \"data_count\":20,  \"sort_field_name\":\""+sortType+"\",\"en_hq_type_code\":\""+stockEntry.enFinanceMic+"\",  \"fields\":\"last_px,prod_name,px_change_rate,trade_status\" }}";
        isHkStock = stockEntry.isHKStock;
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

        // Cleared only when data is present, so a missing data object keeps the earlier rows.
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

                    // Brackets are stripped first, so [12.5,"X",0,3.2] splits into four parts:
                    // price 12.5, name X after quote removal, and change 3.2. Keys whose value
                    // splits into any other count are skipped.
                    String[] valueArray = value.split(",");
                    if(valueArray!=null && valueArray.length==5) {


                        // code
                        stockEntry.proCode = key;
                        stockEntry.allCode = key;

                        // currentPrice index
                        stockEntry.currentPrice = valueArray[0];

                        //stock name
                        stockEntry.name = valueArray[1];
                        stockEntry.name = stockEntry.name.replaceAll("\"", "");


                        //change
                        stockEntry.changePercentage = valueArray[4];

                        //设置是否港股
                        stockEntry.isHKStock = isHkStock;

                        stockEntryList.add(stockEntry);
                    }
                     // The four-part layout reads the change from index 3. The two counts exclude
                     // each other, so a row is added at most once.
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
                         stockEntry.changePercentage = valueArray[3];

                         //设置是否港股
                         stockEntry.isHKStock = isHkStock;

                         stockEntryList.add(stockEntry);
                     }

                }
            }
            // Appended in iterator key order after all keys are read.
            stockListEntry.stockList.addAll(stockEntryList);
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
