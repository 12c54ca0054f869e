/*
 * Turns a raw quote feed of name="value"; statements into index rows. handlerRawData clears the
 * shared StockListEntry and splits the body on semicolons. It strips quotes and one trailing comma
 * from each value, then passes the value to a parser chosen by substrings of the variable name.
 * Each parser reads fields by position and appends one StockEntry, so rows follow statement order.
 * The JSON handler is empty, so rows come only from this raw text.
 */
package cn.com.obrafen.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.StockListEntry;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DeviceInfo;

import org.json.JSONObject;

/**
 * 大盘指数
 * 
 */
class GetStockIndexOperate extends BaseOperate {

    /**
     * Public and reused across requests; handlerRawData clears it first, so a second response
     * replaces the rows rather than adding to them.
     */
    public StockListEntry stockListEntry = new StockListEntry();

    public GetStockIndexOperate(Context mContext) {
        this.mContext = mContext;
    }

    public Entry getDatas() {
        return stockListEntry;
    }

    @Override
    protected String getUrl() {
        return UrlBuilder.getStockUrl();
    }

    // 上证指数
    private void parseHQStrSh(String str) {
        // Also used for sz399001. Fields are read by position: 0 is the name, 2 is the previous
        // close used as the base, 3 is the current price shown as the index and compared against
        // the base, and the second-to-last is the time. At least four fields are needed, and
        // fields 2 and 3 must parse as numbers. With the sample record, 2464.95 - 2527.21 = -62.26
        // and -62.26 / 2527.21 * 100 ≈ -2.46%. A base of 0 gives an infinite or NaN percentage
        // rather than an exception.
        StockListEntry.StockEntry entity = new StockListEntry.StockEntry();
        String[] s = str.split(",");
        if (s != null && s.length > 0) {
            int length = s.length;
            entity.name = s[0];// 股票名字
            entity.index = DeviceInfo.formatNumber(Double.valueOf(Double.parseDouble(s[3])));// 大盘指数
            String ss1 = s[2];
            String ss2 = s[3];
            double last = Double.parseDouble(ss1);
            double current = Double.parseDouble(ss2);
            Double m = Double.valueOf(current - last);
            Double percent = 100 * m / last;
            entity.change = m;// 涨跌数
            entity.changeInfo = DeviceInfo.formatNumber(m) + "[" + DeviceInfo.formatNumber(percent) + "%]";// 涨跌率
            entity.time = s[length - 2];
            stockListEntry.stockList.add(entity);
        }
    }

    // 美国纳斯达克,美国道琼斯
    private void parseHQStrB(String str, String proCode) {
        // Uses the source's own change and percent rather than computing them. Field 1 is the
        // index, 2 the change, 3 the percent and 7 the time, so a record needs at least eight
        // fields. The entry is tagged with the given proCode.
        StockListEntry.StockEntry entity = new StockListEntry.StockEntry();
        entity.proCode = proCode;
        String[] s = str.split(",");
        if (s != null && s.length > 0) {
            entity.name = s[0];// 股票名字
            entity.index = DeviceInfo.formatNumber(Double.valueOf(Double.parseDouble(s[1])));// 大盘指数
            entity.change = Double.parseDouble(s[2]);// 涨跌数
            entity.changeInfo = DeviceInfo.formatNumber(entity.change) + "["
                    + DeviceInfo.formatNumber(Double.parseDouble(s[3])) + "%]";// 涨跌率
            entity.time = s[7];
            stockListEntry.stockList.add(entity);
        }
    }

    // 中证回退
    private void parseHQ56(String str) {
        // Reads the s_sh000056 layout: name, index, change and percent in fields 0 to 3, taken as
        // sent, so four fields are enough, and no time or proCode is set. With that sample the
        // index is 1303.45, the change -1.22 and the percent -0.09, joined as change[percent%]
        // after formatting.
        StockListEntry.StockEntry entity = new StockListEntry.StockEntry();
        String[] s = str.split(",");
        if (s != null && s.length > 0) {
            entity.name = s[0];// 股票名字
            entity.index = DeviceInfo.formatNumber(Double.valueOf(Double.parseDouble(s[1])));// 大盘指数
            entity.change = Double.parseDouble(s[2]);// 涨跌数
            entity.changeInfo = DeviceInfo.formatNumber(entity.change) + "["
                    + DeviceInfo.formatNumber(Double.parseDouble(s[3])) + "%]";// 涨跌率
            stockListEntry.stockList.add(entity);
        }
    }

    // 道琼斯回退
    private void parseHQGB(String str, String proCode) {
        // Reads the gb_ixic and gb_$dji layout: field 1 is the index, 2 the percent, 3 the time
        // and 4 the change, so at least five fields are needed. The percent goes in as raw text,
        // not reformatted; with the Nasdaq sample the change is -68.6961 and the bracket holds
        // -0.91%.
        StockListEntry.StockEntry entity = new StockListEntry.StockEntry();
        entity.proCode = proCode;
        String[] s = str.split(",");
        if (s != null && s.length > 0) {
            int length = s.length;
            entity.name = s[0];// 股票名字
            entity.index = DeviceInfo.formatNumber(Double.valueOf(Double.parseDouble(s[1])));// 大盘指数
            entity.change = Double.parseDouble(s[4]);// 涨跌数
            entity.changeInfo = DeviceInfo.formatNumber(entity.change) + "[" + s[2] + "%]";// 涨跌率
            entity.time = s[3];
            stockListEntry.stockList.add(entity);
        }
    }

    /**
     * Once the HSI, prefix is dropped, field 0 is the name and field 1 is both the shown index and
     * the base. The change is field 3 minus field 1, and the percent is taken against field 1.
     * Fields 1 and 3 must parse as numbers; a base of 0 gives an infinite or NaN percentage, and
     * the time is the second-to-last field.
     */
    private void parseHKHSI(String str, String proCode) {

        StockListEntry.StockEntry entity = new StockListEntry.StockEntry();
        entity.proCode = proCode;
        // replaceFirst takes a regex, but HSI, has no special characters, so only the leading
        // prefix is removed.
        if (str.startsWith("HSI,")) {
            str = str.replaceFirst("HSI,", "");
        }
        String[] s = str.split(",");
        if (s != null && s.length > 0) {
            int length = s.length;
            entity.name = s[0];// 股票名字
            entity.index = DeviceInfo.formatNumber(Double.valueOf(Double.parseDouble(s[1])));// 大盘指数
            String ss1 = s[1];
            String ss2 = s[3];
            double last = Double.parseDouble(ss1);
            double current = Double.parseDouble(ss2);
            Double m = Double.valueOf(current - last);
            Double percent = 100 * m / last;
            entity.change = m;// 涨跌数
            entity.changeInfo = DeviceInfo.formatNumber(m) + "[" + DeviceInfo.formatNumber(percent) + "%]";// 涨跌率
            entity.time = s[length - 2];
            stockListEntry.stockList.add(entity);
        }
    }

    @Override
    protected void handlerRawData(String s) {
        // Cleared before the emptiness check, so an empty body or one without a semicolon leaves
        // no rows at all.
        stockListEntry.stockList.clear();
        // gb_ixic="纳斯达克综合指数,7640.4600,-0.91,2019-01-11
        // 04:00:04,-68.6961,7625.6000,7615.5600,7687.9600,7447.1500,0,0,4372803486,63100000000,5";
        // gb_$dji="道琼斯,24527.3900,0.16,2019-01-11
        // 04:20:08,39.3830,24496.9900,24489.3100,24728.9700,24328.7200,0,0";
        // s_sh000056="上证回退,1303.45,-1.22,-0.09,14722186,2007663";
        // var
        // hq_str_sh000001="上证指数,2456.36,2527.21,2464.95,2483.60,2436.29,0,0,8662235496,4270864102,229,0.748,476,3.484,229,0";
        // rt_hkHSI="HSI,26484.109,-25.011,-0.09,16:00,26,0,0,18104.028,27658.096,142062.256,0.000,30767.129,15434.261,2018/12/27";
        if (TextUtils.isEmpty(s) || !s.contains(";")) {
            return;
        }
        String[] arr = s.split(";");
        if (arr != null && arr.length > 0) {
            for (String arrStr : arr) {
                // Statements without exactly one = are skipped, which also drops blank text after
                // the last semicolon and any value that itself contains =.
                String[] str_arr = arrStr.split("=");
                if (str_arr == null || str_arr.length != 2) {
                    continue;
                }
                String name = str_arr[0].replace("var ", "");
                String value = str_arr[1].replace("\"", "");
                if (value.endsWith(",")) {
                    value = value.substring(0, value.length() - 1);
                }
                // These are separate ifs, not else-if, so a name matching several keys is parsed
                // once per match; sz399001 shares the sh000001 field layout.
                if (name.contains("hq_str_sh000001") || name.contains("hq_str_sz399001")) // 上证指数
                {
                    parseHQStrSh(value);
                }
                if (name.contains("hq_str_s_sh000056")) // 中证回退
                {
                    parseHQ56(value);
                }
                if (name.contains("hq_str_gb_ixic")) // 纳斯达克回退
                {
                    parseHQGB(value, "IXIC.USI");
                }
                if (name.contains("hq_str_gb_$dji")) // 道琼斯回退
                {
                    parseHQGB(value, "DJI.USI");
                }
                if (name.contains("rt_hkHSI")) // 恒生指数
                {
                    parseHKHSI(value, "HSI.HKI");
                }
            }
        }
    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    @Override
    protected void saveData(String data) {

    }

    @Override
    protected void handler(JSONObject json_result) {}
}
