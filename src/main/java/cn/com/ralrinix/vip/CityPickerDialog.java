/*
 * A province/city picker whose data comes from `city.json` in the app assets. `onCreate` loads the
 * file, parses it into province names plus a province-to-cities map, then positions both wheels at
 * `selectedProvince` and `selectedCity`. Those start from built-in defaults unless
 * `setDefaultAddress` ran before the first show. Changing the province refills the shared city
 * list and resets the city wheel to its first entry. The confirm button reports the chosen names
 * to the listener.
 */
package cn.com.ralrinix.vip;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralrinix.R;
import cn.com.ralrinix.vip.views.OnWheelChangedListener;
import cn.com.ralrinix.vip.views.OnWheelScrollListener;
import cn.com.ralrinix.vip.views.WheelView;
import cn.com.ralrinix.vip.adapters.AbstractWheelAdapter;
import cn.com.drararel.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityPickerDialog extends Dialog implements View.OnClickListener {
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private View container;
	private View childContainer;
	private TextView sureButton;
	private TextView cancelButton;
	private OnCitySelectListener addressListener;
	private Context context;
	// 城市地址
	private Map<String, String[]> cityMap = new HashMap<String, String[]>();
	// 省
	private ArrayList<String> provinces = new ArrayList<String>();
	// 市
	private ArrayList<String> cities = new ArrayList<String>();
	private CityWheelAdapter provinceAdapter;
	private CityWheelAdapter cityAdapter;
	/**
	 * Province names in JSON order, later copied into `provinces` for the wheel.
	 */
	private String[] provinceNames;
	private String selectedProvince = "四川";
	private String selectedCity = "自贡";
	private int selectedTextSize = 24;
	private int normalTextSize = 14;
	/**
	 * Holds the parsed root only between `loadCityJson` and `parseCityJson`; it is cleared after
	 * parsing.
	 */
	private JSONObject cityData;

	public CityPickerDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
	}

	/**
	 * Expects "citylist" as an array of objects, each with "p" for the name and "c" for an array
	 * of city objects carrying "n" and an optional "a" array. A missing "c" skips the map entry,
	 * and a missing "a" keeps the city name already stored. A JSONException ends the whole parse,
	 * keeping the provinces done so far and leaving later `provinceNames` slots null.
	 */
	private void parseCityJson() {
		try {
			JSONArray citylist = cityData.getJSONArray("citylist");
			this.provinceNames = new String[citylist.length()];
			int length = citylist.length();
			for (int i = 0; i < length; i++) {

				JSONObject provincejson = citylist.getJSONObject(i);

				String province = provincejson.getString("p");
				this.provinceNames[i] = province;
				JSONArray carray = null;
				try {
					carray = provincejson.getJSONArray("c");
				} catch (Exception e) {
					continue;
				}
				String[] cityNames = new String[carray.length()];
				// 如果这个json文件格式出错，直接退出
				for (int j = 0; j < carray.length(); j++) {
					JSONObject cityJson = carray.getJSONObject(j);
					cityNames[j] = cityJson.getString("n");
					JSONArray aarray = null;
					try {
						aarray = cityJson.getJSONArray("a");
					} catch (Exception e) {
						continue;
					}

					String[] districts = new String[aarray.length()];
					for (int k = 0; k < aarray.length(); k++) {
						JSONObject districtJson = aarray.getJSONObject(k);
						districts[k] = districtJson.getString("s");
					}
				}
				this.cityMap.put(province, cityNames);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Drops the parsed tree once its data has been copied out, so parsing again needs a fresh
		// load.
		this.cityData = null;
	}

	/**
	 * Reads the whole asset into memory in 1024-byte chunks and decodes it as UTF-8. On a read or
	 * JSON error it prints the trace and leaves `cityData` unset.
	 */
	private void loadCityJson() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream stream = this.context.getAssets().open("city.json");
			byte[] buffer = new byte[1024];
			int size = 0;
			while ((size = stream.read(buffer)) != -1) {
				bytes.write(buffer, 0, size);
			}
			stream.close();
			cityData = new JSONObject(bytes.toString("utf-8"));

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Searches linearly, logging each city, and returns the match's index. If no city matches it
	 * returns 0 and replaces `selectedCity` with a fixed name. Because `updateCities` has already
	 * made `selectedCity` a member of a non-empty list, that fallback only happens when the list
	 * is empty.
	 */
	public int getCityPosition(String city) {
		int index = 0;
		int result = 0;
		int size = cities.size();
		for (int i = 0; i < size; i++) {
			LogUtils.log("CityPickerDialog", cities.get(i));
			if (city.equals(cities.get(i))) {
				result = index;
				return result;
			}
			index++;
		}
		this.selectedCity = "成都";
		return result;
	}

	/**
	 * When the name is absent it restores the default province and returns the fixed index 22,
	 * whatever the list holds.
	 */
	public int getProvincePosition(String province) {

		int index = 0;
		int result = 0;
		int size = provinces.size();
		for (int i = 0; i < size; i++) {
			if (province.equals(provinces.get(i))) {
				result = index;
				return result;
			}
			index++;
		}
		// 未找到时使用默认省份
		this.selectedProvince = "四川";
		return 22;
	}

	/**
	 * A null array falls back to the default province's cities, and the list stays empty if that
	 * key is absent. Then `selectedCity` moves to the first city unless it is already in the list,
	 * so switching province normally selects the new province's first city.
	 */
	public void updateCities(String[] cityNames) {
		if (cityNames != null) {
			this.cities.clear();
			int length = cityNames.length;
			for (int i = 0; i < length; i++) {
				this.cities.add(cityNames[i]);
			}
		} else {
			String[] cities = this.cityMap.get("四川");
			this.cities.clear();
			int length = 0;
			if (cities != null) {
				length = cities.length;
			}
			for (int i = 0; i < length; i++) {
				this.cities.add(cities[i]);
			}
		}
		if (this.cities != null && this.cities.size() > 0 && !this.cities.contains(this.selectedCity)) {
			this.selectedCity = this.cities.get(0);
		}
	}

	@Override
	public void onClick(View view) {
		// Confirm notifies and then dismisses, and the other buttons and the outer area dismiss;
		// taps on the inner panel return early and keep the dialog open.
		if (view == this.sureButton) {
			if (this.addressListener != null) {
				this.addressListener.onAddressSelected(this.selectedProvince,
						this.selectedCity);
			}
		} else if (view == this.cancelButton) {

		} else if (view == this.childContainer) {
			return;
		}
		this.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_myinfo_changeaddress);
		this.provinceWheel = (WheelView) this.findViewById(R.id.wv_address_province);
		this.cityWheel = (WheelView) this.findViewById(R.id.wv_address_city);
		this.container = this.findViewById(R.id.ly_myinfo_changeaddress);
		this.childContainer = this.findViewById(R.id.ly_myinfo_changeaddress_child);
		this.sureButton = (TextView) this.findViewById(R.id.btn_myinfo_sure);
		this.cancelButton = (TextView) this.findViewById(R.id.btn_myinfo_cancel);
		this.container.setOnClickListener(this);
		this.childContainer.setOnClickListener(this);
		this.sureButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		// Must run in this order: the loaded JSON feeds the parse, the parse fills
		// `provinceNames`, and only then can the wheels be positioned. `selectedProvince` and
		// `selectedCity` are read here once.
		this.loadCityJson();
		this.parseCityJson();
		this.fillProvinces();
		int provinceindex = this.getProvincePosition(this.selectedProvince);

		this.provinceAdapter = new CityWheelAdapter(this.context,
				provinces, provinceindex, this.selectedTextSize,
				this.normalTextSize);

		this.provinceWheel.setVisibleItems(5);
		this.provinceWheel.setViewAdapter(this.provinceAdapter);
		this.provinceWheel.setCurrentItem(this.getProvincePosition(this.selectedProvince));
		// May be null for a province without cities, which `updateCities` handles.
		String[] cities = this.cityMap.get(this.selectedProvince);
		this.updateCities(cities);
		this.cityAdapter = new CityWheelAdapter(this.context, this.cities,
				this.getCityPosition(this.selectedCity), this.selectedTextSize,
				this.normalTextSize);
		this.cityWheel.setVisibleItems(5);
		this.cityWheel.setViewAdapter(this.cityAdapter);
		this.cityWheel.setCurrentItem(this.getCityPosition(this.selectedCity));
		this.provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel,
					int oldValue, int newValue) {
				// Records the province, rebuilds the city list in place through `updateCities`
				// (which also fixes `selectedCity`), and installs a new adapter positioned at
				// index 0.
				String currentProvince = (String) provinceAdapter
						.getItemText(wheel.getCurrentItem());
				selectedProvince = currentProvince;
				highlightSelected(currentProvince, provinceAdapter);
				String[] cities = cityMap.get(currentProvince);

				updateCities(cities);
				cityAdapter = new CityWheelAdapter(context, CityPickerDialog.this.cities,
						0, selectedTextSize, normalTextSize);
				cityWheel.setVisibleItems(5);
				cityWheel.setViewAdapter(cityAdapter);
				cityWheel.setCurrentItem(0);
			}
		});
		this.provinceWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentVaule = (String) provinceAdapter
						.getItemText(wheel.getCurrentItem());

				highlightSelected(currentVaule, provinceAdapter);
			}

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

		});

		this.cityWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel,
					int oldValue, int newValue) {
				String currentVaule = (String) cityAdapter
						.getItemText(wheel.getCurrentItem());
				selectedCity = currentVaule;
				highlightSelected(currentVaule, cityAdapter);
			}
		});

		this.cityWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentVaule = (String) cityAdapter
						.getItemText(wheel.getCurrentItem());

				highlightSelected(currentVaule, cityAdapter);
			}

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

		});
	}

	/**
	 * Appends in JSON order without clearing, so province positions match the file order.
	 */
	public void fillProvinces() {
		int length = this.provinceNames.length;
		for (int i = 0; i < length; i++) {
			this.provinces.add(this.provinceNames[i]);
		}
	}

	/**
	 * Null or empty arguments keep the current defaults; call before the first show for this to
	 * take effect.
	 */
	public void setDefaultAddress(String province, String city) {
		if (province != null && province.length() > 0) {
			this.selectedProvince = province;
		}
		if (city != null && city.length() > 0) {
			this.selectedCity = city;
		}
	}

	public void setOnAddressSelectListener(OnCitySelectListener listener) {
		this.addressListener = listener;
	}

	/**
	 * The literal sizes equal the selected and normal sizes given to the adapters.
	 */
	public void highlightSelected(String current, CityWheelAdapter adapter) {
		ArrayList<View> views = adapter.getItemViews();
		int size = views.size();
		for (int i = 0; i < size; i++) {
			TextView view = (TextView) views.get(i);
			if (current.equals(view.getText().toString())) {
				view.setTextSize(24);
			} else {
				view.setTextSize(14);
			}
		}
	}

	public interface OnCitySelectListener {
		public void onAddressSelected(String province, String city);
	}

	/**
	 * Reads from the shared list it was given, so its count and texts follow in-place refills.
	 */
	private class CityWheelAdapter extends AbstractWheelAdapter {

		ArrayList<String> items;

		protected CityWheelAdapter(Context context, ArrayList<String> items,
				int currentItem, int maxsize, int minsize) {
			super(context, R.layout.item_birth_year, 0, currentItem, maxsize,
					minsize);
			this.items = items;
			this.setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View convertView,
				ViewGroup parent) {
			return super.getItem(index, convertView, parent);
		}

		@Override
		public int getItemsCount() {
			return this.items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "" + this.items.get(index);
		}

	}
}
