/*
 * Coin exchange screen that shows the user's coin balance in a list header, lists goods along with
 * the user's orders, and exchanges an item for coins. onCreate stops before binding views when no
 * user is logged in. Otherwise loadCoinBalance reads the balance from fetchActionRules, and
 * loadGoods fills the adapter and then calls loadOrders from its callback. coinBalance is shared
 * state: it is set from the action-rules reply and lowered locally by the item price after a
 * successful exchange. showExchangeDialog checks subscription days and the VIP flag, compares the
 * price with coinBalance, and asks for confirmation before exchangeGoods creates the order.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.LogUtils;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.adapter.GoodsAdapter;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.model.ActionRuleList;
import cn.com.ralrinix.model.Goods;
import cn.com.ralrinix.model.Order;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.vip.VipInfoActivity;

public class NewCoinActivity extends SlateBaseActivity implements View.OnClickListener {

	private ListView goodsListView;
	private TextView coinNumberView;
	private GoodsAdapter goodsAdapter;
	private UserInfo currentUser;
	private UserApiManager userApi;
	/**
	 * Starts as an empty Order so loadOrders can always hand a list to the adapter; a reply that
	 * is not an Order keeps the previously held list.
	 */
	private Order order = new Order();
	private ActionRuleList ruleList;
	private Goods goods;
	/**
	 * Local copy of the balance, 0 until the action-rules callback arrives, so a dialog opened
	 * earlier compares prices against 0.
	 */
	private int coinBalance = 0;

	private ImageView helpImage, backButton;

	private String exchangeRemark = "";

	/**
	 * Sent as the code extra when VipInfoActivity is opened from showExchangeDialog.
	 */
	public static final int VIP_INFO_CODE = 20;

	private void exchangeGoods(final Goods.GoodsItem item) {
		UserInfo userInfo = UserUtils.getLoginUser(NewCoinActivity.this);
		if (userInfo == null) {
			return;
		}
		showLoading(true);
		UserApiManager.getInstance(NewCoinActivity.this).createOrder(userInfo.getUid(), userInfo.getToken(), item.getId(), new DataCallback() {

			@Override
			public void setData(Entry entry) {
				LogUtils.log("NewCoinActivity", "订单返回" + entry);
				// Here the reply is an ErrorInfo and error number 1 means success, unlike the user
				// requests in the other screens, which treat 0 as success.
				if (null != entry && entry instanceof ErrorInfo) {
					ErrorInfo errorInfo = (ErrorInfo) entry;
					showLoading(false);
					if (errorInfo.getNo() == 1) {// 兑换成功
						loadOrders();// 加载订单
						showToast(errorInfo.getDesc());

						// 更新金币
						coinBalance = coinBalance - item.getPrice();
						// For a balance of 120 and a price of 50 the header now shows 70; the
						// balance is not fetched from the server again.
						coinNumberView.setText("" + coinBalance);

					} else {
						// Failure is reported through the title bar text rather than a toast.
						SystemUtils.setTitleText(NewCoinActivity.this, errorInfo.getDesc());
					}
				} else {
					showLoading(false);
					SystemUtils.setTitleText(NewCoinActivity.this, getString(cn.com.ralrinix.R.string.exchange_failed));
				}
			}
		});
	}

	/**
	 * 加载金币
	 */
	private void loadCoinBalance() {
		// Shows the title bar; the loadGoods callback and loadOrders set it hidden again.
		SystemUtils.setTitleBarVisible(this, true);
		userApi.fetchActionRules(currentUser.getUid(), currentUser.getToken(), new DataCallback() {

			@Override
			public void setData(Entry entry) {
				if (null != entry && entry instanceof ActionRuleList) {
					ruleList = (ActionRuleList) entry;
				} else {
					// A missing or wrongly typed reply becomes an empty ActionRuleList, and its
					// getCent supplies both the text shown and coinBalance.
					ruleList = new ActionRuleList();
				}

				coinNumberView.setText("" + ruleList.getCent());
				coinBalance = ruleList.getCent();
			}
		});
	}

	private void loadOrders() {

		SystemUtils.setTitleBarVisible(this, false);
		userApi.getUserOrders(currentUser.getUid(), currentUser.getToken(), new DataCallback() {

			@Override
			public void setData(Entry entry) {

				if (null != entry && entry instanceof Order) {
					order = (Order) entry;
				}
				// Runs on every reply, so when the reply is not an Order the previously held order
				// list is set again.
				goodsAdapter.setOrderList(order.getList());
			}
		});
	}

	/**
	 * 加载商品列表
	 */
	private void loadGoods() {
		SystemUtils.setTitleBarVisible(this, true);
		userApi.fetchGoods(new DataCallback() {

			@Override
			public void setData(Entry entry) {
				SystemUtils.setTitleBarVisible(NewCoinActivity.this, false);
				if (null != entry && entry instanceof Goods) {
					goods = (Goods) entry;
				} else {
					goods = new Goods();
				}

				// Orders are requested only after goods arrive, so the adapter already holds the
				// goods list when setOrderList is called.
				goodsAdapter.setGoodsList(goods.getList());
				loadOrders();
			}
		});
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.my_coin_button_back);
		goodsListView = (ListView) findViewById(R.id.my_coin_listview);
		// The header is inflated on its own and added before setAdapter; the coin count view lives
		// inside it.
		View headerView = LayoutInflater.from(this).inflate(R.layout.my_coin_head, null);
		coinNumberView = (TextView) headerView.findViewById(R.id.my_coin_number);
		goodsListView.addHeaderView(headerView);
		goodsAdapter = new GoodsAdapter(this);
		goodsListView.setAdapter(goodsAdapter);
	}

	private void bindListeners() {
		backButton.setOnClickListener(NewCoinActivity.this);
	}

	@Override
	public String getPageName() {
		return NewCoinActivity.class.getName();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes only for request code 3033 paired with result code 4033; any other pair is
		// ignored.
		if (requestCode == 3033 && resultCode == 4033) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();

		if (viewId == R.id.my_coin_button_back) {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coin_new_view);
		userApi = UserApiManager.getInstance(NewCoinActivity.this);
		currentUser = UserUtils.getLoginUser(NewCoinActivity.this);
		// Without a login user the layout stays in place, but no views are bound and nothing is
		// loaded.
		if (currentUser == null) {
			return;
		}
		initViews();
		bindListeners();
		SystemUtils.setTitleBarVisible(this, true);
		// Balance and goods are requested one after the other, without waiting for the first
		// reply.
		loadCoinBalance();
		loadGoods();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void showExchangeDialog(final Goods.GoodsItem item) {

		UserInfo userInfo = UserUtils.getLoginUser(this);
		if (userInfo == null) {
			return;
		}

		// Any positive day count stops the exchange with a toast before the VIP flag is looked at.
		int subscriptionDays = UserUtils.getVipDays(this);
		if (subscriptionDays > 0) {
			showToast(R.string.msg_subscription_not_due);
			return;
		}

		// Reads currentUser from onCreate, not the freshly read userInfo; any value other than 1
		// opens VipInfoActivity instead of the dialog.
		int integrity = currentUser.getCompleteVip();

		if (integrity == 1) {
			int valuation = item.getPrice();
			boolean valuationOk = false;

			// Equal amounts pass: with coinBalance 100, a price of 100 is allowed and a price of
			// 101 is not.
			if (valuation <= coinBalance) {
				valuationOk = true;
			}

			int titleResId = valuationOk ? R.string.sure : R.string.msg_has_error;
			String exchangeMessage = getString(R.string.msg_your_coin_is_not_enough);
			if (valuationOk) {
				exchangeMessage = getString(R.string.msg_if_exchange, valuation + "", item.getName());
			}

			final boolean canExchange = valuationOk;

			AlertDialog.Builder builder = new AlertDialog.Builder(NewCoinActivity.this).setTitle(titleResId).setMessage(exchangeMessage)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// When coins are short, the single button only dismisses the dialog.
							if (canExchange)
								exchangeGoods(item);
							dialog.dismiss();
						}
					});
			AlertDialog alertDialog = builder.create();

			// Only an affordable item gets a cancel button next to the confirm button.
			if (valuationOk) {
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null)
							dialog.dismiss();
					}
				});
			}
			// Any exception thrown by show is printed and not rethrown.
			try {
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(this, VipInfoActivity.class);
			intent.putExtra("code", VIP_INFO_CODE);
			startActivity(intent);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
