package cn.com.ralrinix.vip;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralrinix.R;
import cn.com.ralrinix.vip.CategoryList.CategoryItem;
import cn.com.ralrinix.vip.CategoryList.ParentCategory;
import cn.com.ralrinix.vip.adapters.AbstractWheelAdapter;
import cn.com.ralrinix.vip.views.OnWheelChangedListener;
import cn.com.ralrinix.vip.views.OnWheelScrollListener;
import cn.com.ralrinix.vip.views.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a dialog with a single wheel for picking one item from a ParentCategory; its own comments
 * describe it as monthly income. onCreate inflates the layout and wires the click handlers. It
 * then calls initSelectedCategory, which finds the row to preselect and builds the adapter and
 * wheel listeners through setupWheels. While the wheel moves, selectedChild follows the current
 * row. When scrolling settles, the matching row's text is enlarged. Confirm hands selectedChild to
 * the registered listener; a click on the confirm button, the cancel button or the outer layout
 * closes the dialog.
 */
public class IncomeDialog extends Dialog implements View.OnClickListener {

	/**
	 * 月收入滚轮
	 */
	private WheelView incomeWheel;

	/**
	 * 外层布局
	 */
	private View container;

	/**
	 * 确认按钮
	 */
	private TextView confirmButton;

	/**
	 * 取消按钮
	 */
	private TextView cancelButton;

	/**
	 * 月收入类型集合
	 */
	private ParentCategory category;

	/**
	 * Created in setupWheels, so it is null if onCreate returned early on a null category.
	 */
	private IncomeAdapter adapter;

	private Context context;

	private static final int SELECTED_TEXT_SIZE = 24;

	private static final int UNSELECTED_TEXT_SIZE = 14;
	private OnIncomeSelectedListener listener;
	/**
	 * 当前选中的分类
	 */
	private CategoryItem selectedChild;
	/**
	 * Id of the previously chosen item; when empty, the first item is preselected instead.
	 */
	private String childCatId;

	public IncomeDialog(Context context, ParentCategory category,
			String childCatId) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.category = category;
		this.childCatId = childCatId;
		
	}

	/**
	 * 查找之前选择的分类对应的内容
	 */
	private void initSelectedCategory() {
		int parent = 0; // 显示父列表中的第几个
		if (TextUtils.isEmpty(childCatId)) {
			// The first item is preselected only when category.items is non-empty.
			if (!category.items.isEmpty()) {
				selectedChild = category.items.get(0);
			}
			setupWheels(parent);
			return;
		}
		// Scans for the item whose id equals childCatId. Example: with ids ["1","2","3"] and
		// childCatId "2", parent becomes 1 and selectedChild the second item. When nothing
		// matches, the wheel opens on index 0 while selectedChild stays null until a change event
		// sets it.
		for (int i = 0; i < category.items.size(); i++) {
			CategoryItem item = category.items.get(i);
			if (TextUtils.equals(item.id, childCatId)) {
				parent = i;
				selectedChild = item;
				break;
			} else if (selectedChild != null) {
				break;
			}
		}
		setupWheels(parent);
	}

	private void setupWheels(int parent) {
		// parent is passed both to the adapter and to setCurrentItem, so the wheel opens on that
		// row.
		adapter = new IncomeAdapter(context, category.items, parent);
		incomeWheel.setViewAdapter(adapter);
		incomeWheel.setCurrentItem(parent);

		incomeWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Keeps selectedChild in step with every position change, so confirm reports the
				// row under the wheel even before scrolling settles.
				selectedChild = adapter.getItem(wheel.getCurrentItem());
			}
		});
		
		incomeWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				CategoryItem i = adapter.getItem(wheel.getCurrentItem());
				highlightSelectedItem(i.name, adapter);
			}
		});
	}

	public void setOnIncomeListener(OnIncomeSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 改变选中的item的字体大小
	 * 
	 * @param selectedItem
	 *            当前选中item的文字
	 * @param adapter
	 *            当前的adapter
	 */
	public void highlightSelectedItem(String selectedItem,
			IncomeAdapter adapter) {
		// Walks the row views the adapter currently holds and sizes each by its displayed text.
		// Two items with the same name would both get the selected size.
		ArrayList<View> currentViews = adapter.getItemViews();
		int length = currentViews.size();
		for (int i = 0; i < length; i++) {
			TextView tv = (TextView) currentViews.get(i);
			if (selectedItem.equals(tv.getText().toString())) {
				tv.setTextSize(SELECTED_TEXT_SIZE);
			} else {
				tv.setTextSize(UNSELECTED_TEXT_SIZE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button reports a choice. A click on the outer layout or the cancel
		// button falls through to dismiss without notifying the listener.
		if (v == confirmButton) {
			if (listener != null) {
				listener.onIncomeSelected(selectedChild);
			}
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeincome);

		incomeWheel = (WheelView) findViewById(R.id.wv_income);
		// Three rows are visible at once.
		incomeWheel.setVisibleItems(3);
		container = findViewById(R.id.vip_myinfo_changeincome);
		confirmButton = (TextView) findViewById(R.id.btn_myinfo_sure);
		cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);

		container.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Without a category the wheel gets no adapter and selectedChild stays null, so confirm
		// would report null.
		if (category == null) {
			return;
		}
		initSelectedCategory();
	}

	/**
	 * 月收入wheelView的adapter
	 * 
	 */
	private class IncomeAdapter extends AbstractWheelAdapter {
		/**
		 * Holds the same list object as category.items; it is not copied.
		 */
		List<CategoryItem> items;

		protected IncomeAdapter(Context context, List<CategoryItem> items,
				int currentIndex) {
			super(context, R.layout.item_birth_year, 0, currentIndex,
					SELECTED_TEXT_SIZE, UNSELECTED_TEXT_SIZE);
			this.items = items;
			// Each row uses the item_birth_year layout, and the item text is written into its
			// tempValue view.
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index).name;
		}

		/**
		 * Returns the model item rather than a view. An index outside the list makes List.get
		 * throw IndexOutOfBoundsException.
		 */
		public CategoryItem getItem(int index) {
			return items.get(index);
		}
	}

	/**
	 * 选择月收入的监听器
	 */
	public interface OnIncomeSelectedListener {
		/**
		 * 选择月收入后的回调方法
		 * 
		 * @param selectedChild
		 *            选择的月收入
		 */
		public void onIncomeSelected(CategoryItem selectedChild);
	}

}
