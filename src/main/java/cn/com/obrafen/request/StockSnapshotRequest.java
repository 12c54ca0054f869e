/*
 * Pulls a market snapshot and turns its column-oriented data.snapshot into display-ready
 * StockEntry rows. Parsing runs in two passes. First, each product key's value array is zipped
 * with the shared fields array into a JSON object. Then each object is read by field name into a
 * StockEntry with a formatted price, change text, isHKStock flag and time. The URL carries a
 * timestamp taken once at construction, and getRawBody builds a form-style string with a fresh
 * timestamp. Results land in the public stockListEntry, which getStockListEntry returns.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import cn.com.obrafen.model.StockListEntry;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.ListUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StockSnapshotRequest extends BaseRequest {
    private String url;
    private String requestBody;
    public StockListEntry stockListEntry = new StockListEntry();

    @RequiresApi(api = Build.VERSION_CODES.O)
    public StockSnapshotRequest(Context mContext) {
        super();
        // The timestamp is computed once here, so a reused instance keeps requesting the same URL.
        url = UrlBuilder.getSnapshotUrl() +"?timestamp="
                +DateUtil.currentMinuteMillis();
    }

    @Override
    protected void onResult(String data) {
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) throws JSONException, ParseException {
        if (jsonObject == null) {
            return;
        }

        // 获取json
        JSONObject jsonSnapshotObject = jsonObject.optJSONObject("data");
        if(jsonSnapshotObject==null){
            return;
        }

        // The list is emptied before rows are built and refilled only at the end, so a
        // JSONException from a missing required key leaves it empty.
        stockListEntry.stockList.clear();
        // 获取到snapshot 数据
        JSONObject snapshotObject = jsonSnapshotObject.optJSONObject("snapshot");

        if (!isEmptyObject(snapshotObject)) {
            JSONArray allStockJa = new JSONArray();
            // 字段名数组
            JSONArray fieldJson = snapshotObject.optJSONArray("fields");
            Iterator<String> iterator = snapshotObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if(key.equals("fields")){
                    continue;
                }
                JSONArray jsonArray = snapshotObject.optJSONArray(key);
                if(jsonArray!=null) {
                    JSONObject newJsonObject = new JSONObject();
                    // Zips names with values by position. opt returns null past the end of fields,
                    // so extra values are dropped, and null pairs are skipped. For fields
                    // [prod_name,last_px] and values [X,12.5], the object becomes
                    // {prod_name:X,last_px:12.5}.
                    for (int i = 0; i < jsonArray.length(); i++) {  // 每个字段对应的数组
                        // 将field 的每一个值 分别设置到 fields里面去
                        Object fieldObj = fieldJson.opt(i);
                        Object valueObj = jsonArray.opt(i);
                        if (fieldObj == null || valueObj == null) {
                            continue;
                        }

                        newJsonObject.putOpt(fieldObj.toString(), valueObj);

                    }
                    allStockJa.put(newJsonObject);
                }
            }

            SimpleDateFormat simpleDateFormat_filter = new SimpleDateFormat("yyyyMMdd HHmmssSSS");
            SimpleDateFormat simpleDateFormat_tostring = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat simpleDateFormat_tostring2 = new SimpleDateFormat("HH:mm a");
            List<StockListEntry.StockEntry> stockEntryList = new ArrayList<>();
            for (int i = 0; i < allStockJa.length(); i++) {
                JSONObject stockJo = allStockJa.optJSONObject(i);
                StockListEntry.StockEntry stockEntry = new StockListEntry.StockEntry();
                //time
                String time = stockJo.get("market_date").toString() + " " + stockJo.get("data_timestamp").toString();
                stockEntry.time = time;
                // stock name
                stockEntry.name = stockJo.get("prod_name").toString();
                // index
                String lastPx = stockJo.optString("last_px", "");
                // A non-numeric price becomes an empty string, and the same value is reused as
                // currentPrice below.
                if (!ListUtils.isNumeric(lastPx.trim())) {
                    lastPx = "";
                }
                stockEntry.index = lastPx.trim();

                //change 根据数据源，设置正负值
                String changePercentage = stockJo.optString("px_change_rate", "").trim();
                String change = stockJo.optString("px_change", "").trim();
                stockEntry.changePercentage = changePercentage;
                stockEntry.changeInfo = change;

                //all code
                stockEntry.allCode = stockJo.get("prod_code").toString();

                //现价
                stockEntry.currentPrice = stockEntry.index;
                //  市场
                stockEntry.enFinanceMic = stockJo.get("en_finance_mic").toString();
                //  是否交易
                stockEntry.trans = stockJo.get("trans").toString();

                //bourse
                stockEntry.bourseName = stockJo.get("bourse_name").toString();
                stockEntry.bourseCode = stockJo.get("bourse_code").toString();


                // isHKStock defaults to true, and only an A, O or N suffix sets it to false. A
                // code without a dot keeps its full text as proCode.
                stockEntry.isHKStock = true;
                stockEntry.proCode = stockJo.get("prod_code").toString();
                //  stock code
                String[] splitStr = stockEntry.proCode.split("\\.");
                if (splitStr != null && splitStr.length > 1) {
                    if (splitStr[1].equals("A") || splitStr[1].equals("O") || splitStr[1].equals("N")) {
                        stockEntry.proCode = splitStr[0];
                        stockEntry.isHKStock = false;
                    } else {
                        stockEntry.proCode = splitStr[0];
                    }
                }

                //设置change 的正负值
                if(!TextUtils.isEmpty(changePercentage) && ListUtils.isNumeric(changePercentage)){
                    if(!ListUtils.isNumeric(change)){
                        change = "";
                    }
                    stockEntry.change = ListUtils.toDouble(changePercentage);

                    stockEntry.changePercentage = changePercentage+"%";

                    if(stockEntry.isHKStock){
                        if(stockEntry.change>=0){
                            stockEntry.changeInfo ="+"+ change+" [+"+stockEntry.changePercentage+"]";
                        }else{
                            stockEntry.changeInfo =change+" ["+stockEntry.changePercentage+"]";
                        }
                    }else {
                        if(stockEntry.change>=0){
                            stockEntry.changeInfo ="+"+ change+" +"+stockEntry.changePercentage;
                        }else{
                            stockEntry.changeInfo =change+" "+stockEntry.changePercentage;
                        }
                    }
                }else{
                    // Without a usable rate, all change fields are blanked and change is zero.
                    stockEntry.changePercentage = "";
                    stockEntry.changeInfo = "";
                    stockEntry.change = 0;
                }

                // date
                try{
                    // time must match yyyyMMdd HHmmssSSS. On success it becomes an HH:mm a string,
                    // with the AM/PM marker taken from the default locale, and date gets
                    // yyyy-MM-dd HH:mm:ss. On failure the exception is swallowed, time keeps the
                    // raw concatenation and date stays unset.
                    if(stockEntry.time != null && !stockEntry.time.trim().isEmpty()){
                        Date dt = simpleDateFormat_filter.parse(stockEntry.time);
                        stockEntry.time = simpleDateFormat_tostring2.format(dt);
                        stockEntry.date = simpleDateFormat_tostring.format(dt);
                    }
                }catch (Exception e){

                }


                stockEntryList.add(stockEntry);
            }
            stockListEntry.stockList.addAll(stockEntryList);
        }
    }


    public Entry getStockListEntry() {
        return stockListEntry;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected String getRawBody() {
        // Sends a fresh timestamp with empty en_prod_code and fields values, as in
        // timestamp=<millis>&en_prod_code=&fields=.
        String params = "timestamp="+DateUtil.currentMinuteMillis()+"&"
                +"en_prod_code=&"
                +"fields=";
        return params;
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
