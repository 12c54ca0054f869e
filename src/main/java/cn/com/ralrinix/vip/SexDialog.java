/*
 * Shows a dialog with a single wheel over three localized labels: the woman, man and unknown
 * strings. onCreate builds that list, attaches the adapter and adds listeners. The listeners store
 * the current label as selectedSex, and on settle they enlarge that label's text. Confirm passes
 * selectedSex, the label text itself, to the listener. Taps on the inner layout are ignored; other
 * registered views close the dialog.
 */
package cn.com.ralrinix.vip;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralrinix.R;
import cn.com.ralrinix.vip.adapters.AbstractWheelAdapter;
import cn.com.ralrinix.vip.views.OnWheelChangedListener;
import cn.com.ralrinix.vip.views.OnWheelScrollListener;
import cn.com.ralrinix.vip.views.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SexDialog extends Dialog implements View.OnClickListener {
	/**
	 * 性别滚轮
	 */
	private WheelView sexWheel;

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
	 * 性别类型集合
	 */
	private String[] sexs;
	/**
	 * Filled only by populateSexList, which appends without clearing.
	 */
	private List<String> sexList = new ArrayList<String>();

	private SexAdapter sexAdapter;

	private Context context;
	// 选中时的文字大小
	private int textSizeSelected = 24;
	// 未选中时的文字大小
	private int textSizeUnselected = 14;
	// 是否完成初始化
	private boolean isInit = false;

	private OnSexSelectedListener sexListener;
	/**
	 * 当前选中的性别名称
	 */
	private String selectedSex;

	public SexDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.context = context;
	}

	/**
	 * Needs sexs, which onCreate assigns just before calling this. Each call appends, so a second
	 * call would list the three labels twice.
	 */
	public void populateSexList() {
		for (int i = 0; i < sexs.length; i++) {
			sexList.add(sexs[i]);
		}
	}

	/**
	 * Sets only the value confirm reports if the wheel is never moved. The wheel itself still
	 * opens on index 0.
	 */
	public void setSelectedSex(String sex) {
		selectedSex = sex;
	}

	public void setOnSexListener(OnSexSelectedListener listener) {
		this.sexListener = listener;
	}

	/*
	 * 回滚至原位时改变被选中item的字体大小
	 */
	public void highlightSelectedItem(String selectedItem, SexAdapter adapter) {
		ArrayList<View> currentViews = adapter.getItemViews();
		int length = currentViews.size();
		for (int i = 0; i < length; i++) {
			TextView tv = (TextView) currentViews.get(i);
			if (selectedItem.equals(tv.getText().toString())) {
				tv.setTextSize(textSizeSelected);
			} else {
				tv.setTextSize(textSizeUnselected);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Confirm notifies and then reaches the final dismiss. The inner layout returns before any
		// dismiss.
		if (v == confirmButton) {
			if (sexListener != null) {
				sexListener.onSexSelected(selectedSex);
			}
		}else if(v == childContainer) {
			return;
		}else {
			dismiss();
		}
		dismiss();
	}

	/**
	 * 性别选择的回调接口
	 */
	public interface OnSexSelectedListener {
		void onSexSelected(String sex);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_myinfo_changesex);

		sexWheel = (WheelView) findViewById(R.id.wv_sex);
		container = findViewById(R.id.vip_myinfo_changesex);
		childContainer = findViewById(R.id.vip_myinfo_changesex_child);
		confirmButton = (TextView) findViewById(R.id.btn_myinfo_sure);
		cancelButton = (TextView) findViewById(R.id.btn_myinfo_cancel);

		container.setOnClickListener(this);
		childContainer.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// 性别选项
		sexs = new String[] {
				context.getResources().getString(R.string.vip_woman),
				context.getResources().getString(R.string.vip_man),
				context.getResources().getString(R.string.vip_unknow) };

		populateSexList();
		sexAdapter = new SexAdapter(context, sexList, 0, textSizeSelected,
				textSizeUnselected);
		// Two rows are visible at once.
		sexWheel.setVisibleItems(2);
		sexWheel.setViewAdapter(sexAdapter);
		// Always opens on the first label, whatever setSelectedSex stored.
		sexWheel.setCurrentItem(0);

		sexWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				selectedSex = sexAdapter.getItemText(wheel.getCurrentItem())
						.toString();
			}
		});
		sexWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				String selected = sexAdapter.getItemText(
						wheel.getCurrentItem()).toString();
				// Stored again on settle so the reported value matches the highlighted label.
				selectedSex = selected;
				highlightSelectedItem(selected, sexAdapter);
			}
		});
	}

	/**
	 * 选择性别Adapter
	 * 
	 */
	private class SexAdapter extends AbstractWheelAdapter {
		List<String> items;

		/**
		 * maxsize and minsize receive the selected and unselected text sizes, 24 and 14 as passed
		 * from onCreate.
		 */
		protected SexAdapter(Context context, List<String> items,
				int currentIndex, int maxsize, int minsize) {
			super(context, R.layout.item_birth_year, 0, currentIndex, maxsize,
					minsize);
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
			return items.get(index);
		}
	}

}
