/*
 * Shows a dialog with two linked wheels, a parent job list and the children of the selected
 * parent. onCreate wires the views and, when the category has items, calls initSelectedJob to
 * locate childCatId among the parents or their children. setupWheels then builds both adapters and
 * the listeners. Settling the parent wheel rebuilds the child wheel from that parent's children.
 * Confirm reports the parent and child selections together. Taps on the inner layout are
 * swallowed, and any other registered view closes the dialog.
 */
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

public class JobDialog extends Dialog implements View.OnClickListener {

	/**
	 * 父工作滚轮
	 */
	private WheelView jobWheel;

	/**
	 * 子工作滚轮
	 */
	private WheelView childWheel;

	/**
	 * 外层布局
	 */
	private View container;
	
	/**
	 * 内部嵌套的布局，用于取消容器的响应事件
	 */
	private View childContainer;

	/**
	 * 确认按钮
	 */
	private TextView confirmButton;

	/**
	 * 取消按钮
	 */
	private TextView cancelButton;

	/**
	 * 工作类型集合
	 */
	private ParentCategory jobCategory;

	private JobAdapter parentAdapter;
	/**
	 * Replaced with a new adapter each time the parent wheel settles. It stays null when no parent
	 * was selected at setup.
	 */
	private JobAdapter childAdapter;

	private Context context;

	private static final int SELECTED_TEXT_SIZE = 24;

	private static final int UNSELECTED_TEXT_SIZE = 14;
	private OnJobSelectedListener jobListener;
	/**
	 * 当前选中的父工作
	 */
	private CategoryItem selectedParent;
	/**
	 * 当前选中的子工作
	 */
	private CategoryItem selectedChild;
	/**
	 * May hold the id of either a parent or a child item; the search in initSelectedJob checks
	 * both.
	 */
	private String childCatId;

	public JobDialog(Context context, ParentCategory jobCategory,
			String childCatId) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.jobCategory = jobCategory;
		this.childCatId = childCatId;
		
	}

	/**
	 * 查找之前选择的分类对应的内容
	 */
	private void initSelectedJob() {
		int parent = 0; // 显示父列表中的第几个
		int child = 0; // 显示子列表中的第几个
		if (TextUtils.isEmpty(childCatId)) {
			// Safe only because onCreate skips this method when jobCategory.items is empty.
			selectedParent = jobCategory.items.get(0);
			if (selectedParent.children.size() > 0) {
				selectedChild = selectedParent.children.get(0);
			}
			setupWheels(parent, child);
			return;
		}
		boolean isFind = false;
		for (int i = 0; i < jobCategory.items.size(); i++) {
			CategoryItem j = jobCategory.items.get(i);
			// A parent id match selects that parent with child index 0 and leaves selectedChild
			// null. Example: for items [A{a1,a2}, B{b1}], childCatId "b1" gives parent 1, child 0
			// and selectedChild b1, while B's own id gives parent 1 and a null selectedChild.
			if (TextUtils.equals(j.id, childCatId)) {
				parent = i;
				selectedParent = j;
				isFind = true;
				break;
			} else {
				for (int k = 0; k < j.children.size(); k++) {
					CategoryItem m = j.children.get(k);
					if (TextUtils.equals(m.id, childCatId)) {
						parent = i;
						selectedParent = j;
						selectedChild = m;
						child = k;
						isFind = true;
						break;
					}
				}
				// Carries the inner loop's break out to the outer loop once a child matched.
				if (isFind) {
					break;
				}
			}
		}
		// When nothing matched, selectedParent is still null here, so setupWheels leaves the child
		// wheel without an adapter.
		setupWheels(parent, child);
	}


	private void setupWheels(int parent, int child) {
		parentAdapter = new JobAdapter(context, jobCategory.items, parent);
		jobWheel.setViewAdapter(parentAdapter);
		jobWheel.setCurrentItem(parent);
		// With no parent selected, the child wheel gets no adapter, which is why the child scroll
		// listener checks childAdapter for null.
		if(selectedParent != null){
			childAdapter = new JobAdapter(context, selectedParent.children, child);
			childWheel.setViewAdapter(childAdapter);
			childWheel.setCurrentItem(child);
		}

		jobWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Updates only the parent while the wheel moves. selectedChild still belongs to
				// the old parent until scrolling finishes and the child wheel is rebuilt.
				selectedParent = parentAdapter.getItem(wheel.getCurrentItem());
			}
		});
		jobWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				CategoryItem j = parentAdapter.getItem(wheel.getCurrentItem());
				highlightSelectedItem(j.name, parentAdapter);
				// Each settled parent scroll rebuilds the child wheel at index 0. If the new
				// parent has no children, selectedChild is cleared.
				childAdapter = new JobAdapter(context, j.children, 0);
				childWheel.setViewAdapter(childAdapter);
				childWheel.setCurrentItem(0);
				if(j.children.size() > 0){
					selectedChild = j.children.get(0);
				} else {
					selectedChild = null;
				}
			}
		});

		childWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Reads the childAdapter field at call time, so it uses whichever adapter the last
				// settled parent scroll installed.
				selectedChild = childAdapter.getItem(wheel.getCurrentItem());
			}
		});
		childWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				if(childAdapter == null)
					return;
				CategoryItem m = childAdapter.getItem(wheel.getCurrentItem());
				highlightSelectedItem(m.name, childAdapter);
			}
		});
	}

	public void setOnJobListener(OnJobSelectedListener listener) {
		this.jobListener = listener;
	}

	/**
	 * 改变选中的item的字体大小
	 * 
	 * @param selectedItem
	 *            当前选中item的文字
	 * @param adapter
	 *            当前的adapter，这里分为parent和child
	 */
	public void highlightSelectedItem(String selectedItem, JobAdapter adapter) {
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
		if (v == confirmButton) {
			if (jobListener != null) {
				jobListener.onJobSelected(selectedParent, selectedChild);
			}
		}else if(v == childContainer) {
			return;
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_myinfo_changejob);

		jobWheel = (WheelView) findViewById(R.id.wv_job);
		jobWheel.setVisibleItems(3);
		childWheel = (WheelView) findViewById(R.id.child_wv_job);
		childWheel.setVisibleItems(3);
		container = findViewById(R.id.vip_myinfo_changejob);
		childContainer = findViewById(R.id.vip_myinfo_changejob_child);
		confirmButton = (TextView) findViewById(R.id.btn_myinfo_sure);
		cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);

		container.setOnClickListener(this);
		childContainer.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// With a null or empty category, no adapters are built and confirm reports two nulls.
		if (jobCategory == null || jobCategory.items.size() == 0) {
			return;
		}
		initSelectedJob();
	}

	/**
	 * 父、子工作wheelView共用的adapter
	 * 
	 */
	private class JobAdapter extends AbstractWheelAdapter {
		/**
		 * Holds the list it was given (the parent items or one parent's children) without copying
		 * it.
		 */
		List<CategoryItem> items;

		protected JobAdapter(Context context, List<CategoryItem> items,
				int currentIndex) {
			super(context, R.layout.item_birth_year, 0, currentIndex,
					SELECTED_TEXT_SIZE, UNSELECTED_TEXT_SIZE);
			this.items = items;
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

		public CategoryItem getItem(int index) {
			return items.get(index);
		}
	}

	/**
	 * 选择工作的监听器
	 */
	public interface OnJobSelectedListener {
		/**
		 * 选择工作后的回调方法
		 * 
		 * @param selectedParent
		 *            选择的父工作
		 * @param selectedChild
		 *            选择的子工作
		 */
		public void onJobSelected(CategoryItem selectedParent,
				CategoryItem selectedChild);
	}

}
