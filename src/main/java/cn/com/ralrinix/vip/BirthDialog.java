/*
 * A modal year/month/day picker built from three wheels, each backed by a list of number strings
 * that is refilled in place. `setDate` may run before the dialog is first shown; otherwise
 * `onCreate` starts from the current year with month and day 1. Changing the year rebounds and
 * refills the month list. Changing the month refills the day list, with the current month capped
 * at today. The bounds travel through the shared fields `maxMonth` and `maxDay`, which
 * `getYearPosition`, `getMonthPosition` and `updateDaysInMonth` set as side effects, so their call
 * order matters. The confirm button reports the selected strings to the listener.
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

import java.util.ArrayList;
import java.util.Calendar;

public class BirthDialog extends Dialog implements View.OnClickListener {
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private View container;
	private View childContainer;
	private TextView sureButton;
	private TextView cancelButton;
	private OnBirthListener birthListener;
	private BirthWheelAdapter yearAdapter;
	private BirthWheelAdapter monthAdapter;
	private BirthWheelAdapter dayAdapter;
	private Context context;
	/**
	 * These lists are the very objects the adapters hold, so they are refilled with clear and add
	 * rather than replaced.
	 */
	private ArrayList<String> years = new ArrayList<String>();
	private ArrayList<String> months = new ArrayList<String>();
	private ArrayList<String> days = new ArrayList<String>();
	/**
	 * Month and day are 1-based; `setDate` or `initToday` overwrites all three before `onCreate`
	 * uses them.
	 */
	private int currentYear = this.getCurrentYear();
	private int currentMonth = 1;
	private int currentDay = 1;
	private int selectedTextSize = 24;
	private int normalTextSize = 14;
	/**
	 * These are the strings passed to the listener on confirm; the wheel change listeners keep
	 * them up to date.
	 */
	private String selectedYear;
	private String selectedMonth;
	private String selectedDay;
	/**
	 * Upper bounds for the month and day lists, written as side effects by `setDate`,
	 * `getYearPosition` and `updateDaysInMonth`.
	 */
	private int maxMonth;
	private int maxDay;
	// 标记的时间是否已设置
	private boolean dateSet = false;

	public BirthDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
	}

	/**
	 * Years run downward from the current one, so index 0 is this year; in year Y the list holds
	 * Y-1950 entries ending at 1951. It appends without clearing.
	 */
	public void fillYears() {
		int year = this.getCurrentYear();
		while (year > 1950) {

			this.years.add("" + year);
			year--;
		}
	}

	public void setOnBirthListener(OnBirthListener listener) {
		this.birthListener = listener;
	}

	/**
	 * Takes effect only if called before the first show, because `onCreate` reads `dateSet` and
	 * the current fields once. `maxMonth` is capped at today's month when the year is the current
	 * year.
	 */
	public void setDate(int year, int month, int day) {
		this.selectedYear = "" + year;
		this.selectedMonth = "" + month;
		this.selectedDay = "" + day;
		this.dateSet = true;
		this.currentYear = year;
		this.currentMonth = month;
		this.currentDay = day;
		if (year == this.getCurrentYear()) {
			this.maxMonth = this.getCurrentMonth();
		} else {
			this.maxMonth = 12;
		}
		this.updateDaysInMonth(year, month);
	}

	/**
	 * Returns month-1 for months 1 to maxMonth, e.g. 3 gives 2; any value outside that range gives
	 * maxMonth-1. It also runs `updateDaysInMonth` for `currentYear`, and the month listener
	 * relies on that to get `maxDay` before `fillDays`.
	 */
	public int getMonthPosition(int month) {

		this.updateDaysInMonth(this.currentYear, month);
		int index = 0;
		for (int i = 1; i < this.maxMonth; i++) {
			if (month == i) {
				return index;
			}
			index++;
		}
		return index;

	}

	/**
	 * Matches by text against the item views the adapter currently holds, so items not yet built
	 * are not resized.
	 */
	public void highlightSelected(String current, BirthWheelAdapter adapter) {
		ArrayList<View> views = adapter.getItemViews();
		int size = views.size();
		for (int i = 0; i < size; i++) {
			TextView view = (TextView) views.get(i);
			if (current.equals(view.getText().toString())) {
				view.setTextSize(selectedTextSize);
			} else {
				view.setTextSize(normalTextSize);
			}
		}
	}

	/**
	 * Returns the year's offset from the current year, e.g. Y-5 gives 5, and 0 when not found. It
	 * also sets `maxMonth`: 12 for past years, or today's month for the current year, which is why
	 * callers invoke it even when they ignore the index.
	 */
	public int getYearPosition(int currentYear) {
		if (currentYear != this.getCurrentYear()) {
			this.maxMonth = 12;
		} else {
			this.maxMonth = this.getCurrentMonth();
		}
		int index = 0;
		int next = 0;
		int year = this.getCurrentYear();
		while (year > 1930) {
			if (year == currentYear) {
				index = next;
				return index;
			}
			next++;
			year--;
		}
		return index;
	}

	@Override
	public void onClick(View view) {
		// Confirm notifies and then dismisses, while cancel and the outer container only dismiss.
		// The inner panel returns early so taps on it keep the dialog open.
		if (view == this.sureButton) {
			if (this.birthListener != null) {
				this.birthListener.onBirthSelected(selectedYear, selectedMonth,
						selectedDay);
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
		this.setContentView(R.layout.dialog_myinfo_changebirth);
		this.yearWheel = (WheelView) this.findViewById(R.id.wv_birth_year);
		this.monthWheel = (WheelView) findViewById(R.id.wv_birth_month);
		this.dayWheel = (WheelView) findViewById(R.id.wv_birth_day);
		this.container = findViewById(R.id.vip_myinfo_changebirth);
		this.childContainer = findViewById(R.id.ly_myinfo_changebirth_child);
		this.sureButton = (TextView) findViewById(R.id.btn_myinfo_sure);
		this.cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);
		this.container.setOnClickListener(this);
		this.childContainer.setOnClickListener(this);
		this.sureButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		// 如果时间未设置，初始化为当天
		if (!this.dateSet) {
			this.initToday();
		}
		this.fillYears();
		// Order matters: this call sets `maxMonth`, `getMonthPosition` then sets `maxDay`, and
		// only after that are the month and day lists filled; reordering would build the lists
		// with stale bounds.
		int index = this.getYearPosition(this.currentYear);
		this.yearAdapter = new BirthWheelAdapter(this.context, this.years,
				index, this.selectedTextSize, this.normalTextSize);
		this.yearWheel.setVisibleItems(5);
		this.yearWheel.setViewAdapter(this.yearAdapter);
		this.yearWheel.setCurrentItem(index);
		int monthindex = this.getMonthPosition(this.currentMonth);

		this.fillMonths(this.maxMonth);

		this.monthAdapter = new BirthWheelAdapter(this.context, this.months,
				monthindex, this.selectedTextSize, this.normalTextSize);

		this.monthWheel.setVisibleItems(5);
		this.monthWheel.setViewAdapter(this.monthAdapter);
		this.monthWheel.setCurrentItem(this.getMonthPosition(this.currentMonth));

		// The day list starts at "1", so day d sits at index d-1, e.g. day 15 is index 14.
		int dayindex = this.currentDay - 1;

		this.fillDays(this.maxDay);
		this.dayAdapter = new BirthWheelAdapter(this.context, this.days,
				dayindex, this.selectedTextSize, this.normalTextSize);
		this.dayWheel.setVisibleItems(5);
		this.dayWheel.setViewAdapter(this.dayAdapter);
		this.dayWheel.setCurrentItem(dayindex);
		this.yearWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel,
					int oldvalue, int newValue) {
				// Parses the chosen year and recomputes `maxMonth`. It then refills the shared
				// month list and swaps in a new adapter positioned at the first month.
				String current = (String) yearAdapter.getItemText(wheel.getCurrentItem());
				selectedYear = current;
				highlightSelected(current, yearAdapter);
				currentYear = Integer.parseInt(current);
				getYearPosition(currentYear);
				fillMonths(maxMonth);
				monthAdapter = new BirthWheelAdapter(context, months, 0,
						selectedTextSize, normalTextSize);
				monthWheel.setVisibleItems(5);
				monthWheel.setViewAdapter(monthAdapter);
				monthWheel.setCurrentItem(0);
			}
		});
		// Re-applies the highlight once scrolling stops, so the item that settles in the middle is
		// enlarged.
		this.yearWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String current = (String) yearAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(current, yearAdapter);
			}

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

		});

		this.monthWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel,
					int oldvalue, int newValue) {
				String current = (String) monthAdapter.getItemText(wheel.getCurrentItem());
				selectedMonth = current;
				highlightSelected(current, monthAdapter);
				// The returned index is ignored; the call is made for its `maxDay` side effect,
				// after which the day list is rebuilt and the wheel reset to day 1.
				getMonthPosition(Integer.parseInt(current));
				fillDays(maxDay);
				dayAdapter = new BirthWheelAdapter(context, days, 0,
						selectedTextSize, normalTextSize);
				dayWheel.setVisibleItems(5);
				dayWheel.setViewAdapter(dayAdapter);
				dayWheel.setCurrentItem(0);
			}
		});

		this.monthWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String current = (String) monthAdapter.getItemText(wheel.getCurrentItem());

				highlightSelected(current, monthAdapter);
			}

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

		});

		this.dayWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel,
					int oldvalue, int newValue) {
				String current = (String) dayAdapter.getItemText(wheel.getCurrentItem());

				highlightSelected(current, dayAdapter);
				selectedDay = current;
			}
		});

		this.dayWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String current = (String) dayAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(current, dayAdapter);
			}

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

		});
	}

	/**
	 * Uses the Gregorian leap rule, e.g. 2000 is a leap year and 1900 is not, so February 2000
	 * gives 29. A month outside 1 to 12 leaves `maxDay` unchanged. For today's year and month,
	 * `maxDay` becomes today's date, so on the 10th only days 1 to 10 are offered.
	 */
	public void updateDaysInMonth(int year, int month) {

		boolean isleap = false;
		if (year % 4 == 0) {
			if (year % 100 != 0 || year % 400 == 0) {
				isleap = true;
			}
		}
		for (int i = 1; i <= 12; i++) {
			switch (month) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					this.maxDay = 31;
					break;
				case 4:
				case 6:
				case 9:
				case 11:
					this.maxDay = 30;
					break;
				case 2:
					if (isleap) {
						this.maxDay = 29;
					} else {
						this.maxDay = 28;
					}
			}
		}
		if (year == this.getCurrentYear() && month == this.getCurrentMonth()) {
			this.maxDay = this.getCurrentDay();
		}
	}

	public int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DATE);
	}

	public int getCurrentMonth() {
		// `Calendar.MONTH` counts from 0, so 1 is added to match the 1-based month lists.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public void initToday() {
		int year = getCurrentYear();
		int month = getCurrentMonth();
		int day = getCurrentDay();
		// setDate fills the selected strings and maxMonth/maxDay. The resets below start the month
		// and day wheels at their first entry, and selectedMonth and selectedDay follow them
		// until a wheel moves.
		this.setDate(year, month, day);
		this.currentDay = 1;
		this.currentMonth = 1;
		this.selectedMonth = "" + this.currentMonth;
		this.selectedDay = "" + this.currentDay;
	}

	/**
	 * Clears first, so the adapter holding this same list sees exactly 1 to days.
	 */
	public void fillDays(int days) {
		this.days.clear();
		for (int i = 1; i <= days; i++) {
			this.days.add("" + i);
		}
	}

	public void fillMonths(int months) {
		this.months.clear();
		for (int i = 1; i <= months; i++) {
			this.months.add("" + i);
		}
	}

	/**
	 * Keeps a reference to the shared list, so the item count and texts follow later refills. The
	 * two sizes passed to the base class are the selected and normal text sizes.
	 */
	private class BirthWheelAdapter extends AbstractWheelAdapter {

		ArrayList<String> items;

		protected BirthWheelAdapter(Context context, ArrayList<String> items,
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

	public interface OnBirthListener {
		public void onBirthSelected(String year, String month, String day);
	}
}
