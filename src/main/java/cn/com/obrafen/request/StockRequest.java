/*
 * Fetches index quotes as plain text and turns them into StockEntry items in stockList.
 * parseRawData clears the list and splits the text on ";" into statements. Each statement is split
 * on "=" into a variable name and comma-separated data with quotes removed, and a parser is chosen
 * by the index code the name contains. Each parser appends one entry with its numbers formatted by
 * DeviceInfo.formatNumber. parseResponse is empty, so only the raw-text path fills the list.
 */
package cn.com.obrafen.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.model.StockListEntry;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.DeviceInfo;

import org.json.JSONObject;

class StockRequest extends BaseRequest {

	public StockListEntry stockList;

	public StockRequest(Context context) {
		this.context = context;
		stockList = new StockListEntry();
	}

	@Override
	protected void parseRawData(String response) {
		// Clearing comes first, so an empty response, or one without ";", leaves the list empty.
		stockList.stockList.clear();
		if (!TextUtils.isEmpty(response) && response.contains(";")) {
			String[] stock = response.split(";");
			if (stock != null && stock.length > 0) {
				for (String pro : stock) {
					// A statement with no "=", or with more than one, does not split into exactly
					// two parts and is skipped.
					String[] data = pro.split("=");
					if (data != null && data.length == 2) {
						String proCode = data[0].replace("var ", "");
						String codeData = data[1].replace("\"", "");
						if (codeData.endsWith(",")) {
							codeData = codeData.substring(0,
									codeData.length() - 1);
						}
						// These are separate ifs, so a name that contains more than one code adds
						// one entry per match.
						if (proCode.contains("hq_str_sh000001")
								|| proCode.contains("hq_str_sz399001"))
							parseCnIndex(codeData);
						if (proCode.contains("hq_str_s_sh000056"))
							parseShortIndex(codeData);
						if (proCode.contains("hq_str_gb_ixic"))
							parseUsIndex(codeData, "IXIC.USI");
						if (proCode.contains("hq_str_gb_$dji"))
							parseUsIndex(codeData, "DJI.USI");
						if (proCode.contains("rt_hkHSI")) {
							parseHkIndex(codeData, "HSI.HKI");
						}
					}
				}
			}
		}
	}

	// 解析大盘指数
	private void parseCnIndex(String response) {
		// Takes field 2 (the previous close) as the base and field 3 as current. For example,
		// 3000 and 3030 give a change of 30 and 1%. A base of 0 makes the percent infinite or NaN.
		// A short or non-numeric field throws out of parseRawData, and entries already added stay.
		StockListEntry.StockEntry entry = new StockListEntry.StockEntry();
		String[] cnIndex = response.split(",");
		if (cnIndex != null && cnIndex.length > 0) {
			int length = cnIndex.length;
			entry.name = cnIndex[0];
			entry.index = DeviceInfo.formatNumber(Double.valueOf(Double
					.parseDouble(cnIndex[3])));
			// 变化
			Double yestoday = Double.parseDouble(cnIndex[2]);
			Double now = Double.parseDouble(cnIndex[3]);
			Double nowChange = now - yestoday;
			Double nowPercent = nowChange * 100 / yestoday;
			entry.change = nowChange;
			entry.changeInfo = DeviceInfo.formatNumber(nowChange) + "["
					+ DeviceInfo.formatNumber(nowPercent) + "%]";
			// The time is taken from the second-to-last field, wherever that falls.
			entry.time = cnIndex[length - 2];
			stockList.stockList.add(entry);
		}
	}

	// 解析大盘指数
	private void parseShortIndex(String response) {
		// Unlike parseCnIndex, this reads the change and the percent directly from fields 2 and 3
		// instead of computing them.
		StockListEntry.StockEntry entry = new StockListEntry.StockEntry();
		String[] cnIndex = response.split(",");
		if (cnIndex != null && cnIndex.length > 0) {
			entry.name = cnIndex[0];
			entry.index = DeviceInfo.formatNumber(Double.valueOf(Double
					.parseDouble(cnIndex[1])));
			// 变化
			entry.change = Double.parseDouble(cnIndex[2]);
			entry.changeInfo = DeviceInfo.formatNumber(entry.change) + "["
					+ DeviceInfo.formatNumber(Double.parseDouble(cnIndex[3]))
					+ "%]";
			stockList.stockList.add(entry);
		}
	}

	// 解析美股指数
	private void parseUsIndex(String response, String code) {
		// Field 1 is the index and field 3 the time. Field 4 is formatted in front of the
		// brackets, while field 2 is stored as change and printed unformatted inside them,
		// followed by "%".
		StockListEntry.StockEntry entry = new StockListEntry.StockEntry();
		entry.proCode = code;
		String[] usIndex = response.split(",");
		if (usIndex != null && usIndex.length > 0) {
			entry.name = usIndex[0];
			entry.index = DeviceInfo.formatNumber(Double.valueOf(Double
					.parseDouble(usIndex[1])));
			// 变化
			entry.change = Double.parseDouble(usIndex[2]);
			entry.changeInfo = DeviceInfo.formatNumber(Double.parseDouble(usIndex[4]))
					+ "["
					+ entry.change + "%]";
			entry.time = usIndex[3];
			stockList.stockList.add(entry);
		}
	}

	// 解析美股指数
	private void parseUsQuote(String response, String code) {
		StockListEntry.StockEntry entry = new StockListEntry.StockEntry();
		entry.proCode = code;
		String[] usIndex = response.split(",");
		if (usIndex != null && usIndex.length > 0) {
			entry.name = usIndex[0];
			entry.index = DeviceInfo.formatNumber(Double.valueOf(Double
					.parseDouble(usIndex[1])));
			// 变化
			entry.change = Double.parseDouble(usIndex[2]);
			entry.changeInfo = DeviceInfo.formatNumber(entry.change) + "["
					+ DeviceInfo.formatNumber(Double.parseDouble(usIndex[3]))
					+ "%]";
			entry.time = usIndex[7];
			stockList.stockList.add(entry);
		}
	}

	// 解析香港指数
	private void parseHkIndex(String response, String code) {
		// A leading "HSI," is removed first, so field 0 is then the name, field 1 the base and
		// field 3 the current value. For example, 20000 and 20200 give a change of 200 and 1%.
		StockListEntry.StockEntry entry = new StockListEntry.StockEntry();
		entry.proCode = code;
		if (response.startsWith("HSI,")) {
			response = response.replaceFirst("HSI,", "");
		}
		String[] usIndex = response.split(",");
		if (usIndex != null && usIndex.length > 0) {
			int length = usIndex.length;
			entry.name = usIndex[0];
			entry.index = DeviceInfo.formatNumber(Double.valueOf(Double
					.parseDouble(usIndex[3])));
			// 变化
			Double yestoday = Double.parseDouble(usIndex[1]);
			Double now = Double.parseDouble(usIndex[3]);
			Double nowChange = now - yestoday;
			Double nowPercent = nowChange * 100 / yestoday;
			entry.change = nowChange;
			entry.changeInfo = DeviceInfo.formatNumber(nowChange) + "["
					+ DeviceInfo.formatNumber(nowPercent) + "%]";
			entry.time = usIndex[length - 2];
			stockList.stockList.add(entry);
		}
	}

	@Override
	protected void onResult(String result) {

	}

	@Override
	protected String getUrl() {
		return UrlBuilder.getStockUrl();
	}

	@Override
	protected void parseResponse(JSONObject response) {

	}

	@Override
	protected String getCacheKey() {
		return null;
	}

	/**
	 * Returns the same stockList object that parseRawData fills.
	 */
	public Entry getStockList() {
		return stockList;
	}
}
