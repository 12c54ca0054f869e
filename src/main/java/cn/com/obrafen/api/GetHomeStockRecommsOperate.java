/*
 * Fetches a market snapshot and turns it into StockListEntry rows, which getDatas exposes. The
 * reply holds a fields array of column names and one value array per product code. handler zips
 * each code's values with those names, reads each resulting object into a StockEntry, builds
 * change text that differs between HK and US codes, and reformats the time. The URL carries a
 * DateUtil.currentMinuteMillis value fixed when the object is created, while getFormContent
 * computes a new one on every call.
 */
package cn.com.obrafen.api;

import android.content.Context;

import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetHomeStockRecommsOperate extends BaseOperate {
    /**
     * Built once per instance, so reusing an instance keeps the first timestamp in the URL even
     * though the form body gets a new one.
     */
    private String url = UrlBuilder.getSnapshotUrl()
            + "?timestamp=" + DateUtil.currentMinuteMillis();
    private String paramJson;
    public StockListEntry stockListEntry = new StockListEntry();

    /**
     * The context is neither used nor stored.
     */
    public GetHomeStockRecommsOperate(Context mContext) {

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
    protected String getFormContent() {

        // en_prod_code and fields are sent empty.
        return "timestamp=" + DateUtil.currentMinuteMillis() + "&en_prod_code=&fields=";
    }

    @Override
    protected void handler(JSONObject reLeader) throws JSONException, ParseException {
        if (reLeader == null) {
            return;
        }
        JSONObject data = reLeader.optJSONObject("data");
        if (data == null) {
            return;
        }

        // The list is cleared here and refilled only after the loop, so a missing snapshot or any
        // exception while reading leaves it empty. An early return above leaves the previous rows.
        stockListEntry.stockList.clear();
        JSONObject stockData = data.optJSONObject("snapshot");
        if (!isNull(stockData)) {
            JSONArray arr = new JSONArray();

            // 按fields中的字段名把每只股票的数值数组转成对象
            JSONArray fieldname = stockData.optJSONArray("fields");
            // Every key except fields is a product code; a key whose value is not an array is
            // skipped.
            Iterator<String> iterator = stockData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equals("fields")) {
                    continue;
                }
                JSONArray values = stockData.optJSONArray(key);
                if (values == null) {
                    continue;
                }
                JSONObject obj = new JSONObject();
                // Values are matched to names by index. For example, fields
                // ["prod_name","last_px"] and "X.N": ["ABC",12.5] give
                // {"prod_name":"ABC","last_px":12.5}. Null entries are skipped, and values past
                // the end of fields get a null name and are dropped.
                for (int i = 0; i < values.length(); i++) {
                    Object name = fieldname.opt(i);
                    Object value = values.opt(i);
                    if (name == null || value == null) {
                        continue;
                    }
                    obj.putOpt(name.toString(), value);
                }
                arr.put(obj);
            }


            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmssSSS");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm a");
            //数据
            List<StockListEntry.StockEntry> entryList = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {

                JSONObject jsonObject = arr.optJSONObject(i);

                StockListEntry.StockEntry stockEntry = new StockListEntry.StockEntry();
                // get, not opt, is used here, so a missing column throws JSONException out of
                // handler.
                String marketDate = jsonObject.get("market_date").toString();
                String timeStamp = jsonObject.get("data_timestamp").toString();

                stockEntry.time = marketDate + " " + timeStamp;
                stockEntry.name = jsonObject.get("prod_name").toString();
                stockEntry.index = jsonObject.get("last_px").toString();

                //涨跌
                stockEntry.changePercentage = jsonObject.get("px_change_rate").toString();
                //点
                stockEntry.changeInfo = jsonObject.get("px_change").toString();

                stockEntry.allCode = jsonObject.get("prod_code").toString();
                //当前指数
                stockEntry.currentPrice = jsonObject.get("last_px").toString();
                stockEntry.enFinanceMic = jsonObject.get("en_finance_mic").toString();
                stockEntry.trans = jsonObject.get("trans").toString();
                stockEntry.bourseName = jsonObject.get("bourse_name").toString();
                stockEntry.bourseCode = jsonObject.get("bourse_code").toString();

                // change is parsed before the percent sign is appended to the text. A non-numeric
                // rate throws NumberFormatException, which handler does not catch.
                stockEntry.change = Double.parseDouble(stockEntry.changePercentage);
                stockEntry.changePercentage += "%";
                stockEntry.isHKStock = true;
                stockEntry.proCode = jsonObject.get("prod_code").toString();
                // Codes ending in .A, .O or .N are treated as US stocks: "AAPL.O" becomes "AAPL"
                // with isHKStock false. Any other suffix keeps the part before the dot too. A code
                // with no dot keeps the full code and stays HK.
                String[] split = stockEntry.proCode.split("\\.");
                if (split != null && split.length > 1) {
                    if (split[1].equals("A") || split[1].equals("O") || split[1].equals("N")) {
                        stockEntry.proCode = split[0];
                        stockEntry.isHKStock = false;
                    } else {
                        stockEntry.proCode = split[0];
                    }
                }


                // For px_change 1.2 and rate 0.5, an HK row gets "+1.2 [+0.5%]" and a US row gets
                // "+1.2 +0.5%". For -1.2 and -0.5, the results are "-1.2 [-0.5%]" and "-1.2
                // -0.5%". A change of exactly 0 counts as non-negative and gets the plus sign.
                if (stockEntry.isHKStock) {

                    if (stockEntry.change >= 0) {
                        stockEntry.changeInfo = "+" + stockEntry.changeInfo + " [" + "+" + stockEntry.changePercentage + "]";
                    } else {
                        stockEntry.changeInfo = stockEntry.changeInfo + " [" + stockEntry.changePercentage + "]";
                    }

                } else {
                    if (stockEntry.change >= 0) {
                        stockEntry.changeInfo = "+" + stockEntry.changeInfo + " +" + stockEntry.changePercentage;
                    } else {
                        stockEntry.changeInfo = stockEntry.changeInfo + " " + stockEntry.changePercentage;
                    }

                }

                // time holds market_date and data_timestamp joined by a space, read with the
                // yyyyMMdd HHmmssSSS pattern. It is replaced by hour, minute and AM/PM text, and
                // date gets the full yyyy-MM-dd HH:mm:ss form. Text that does not match throws
                // ParseException out of handler.
                Date date = sdf.parse(stockEntry.time);
                stockEntry.time = originalFormat.format(date);

                //时间转换
                stockEntry.date = formatter.format(date);

                entryList.add(stockEntry);
            }
            stockListEntry.stockList.addAll(entryList);
        }


    }


    public Entry getDatas() {
        return stockListEntry;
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
