/*
 * Shows a membership upgrade page: a header for the user's current level item and a list of other
 * goods. onCreate skips the goods request when the logged-in user's level is 2. Otherwise it
 * attaches the adapter and calls loadVipGoods, which parses the reply into vipGroups and sends
 * message 0 to the handler. The handler moves the item that matches the user type into the header
 * and gives the rest to the adapter. The open button goes to MyVipActivity, VipInfoActivity or
 * login, and a 422 result for request 322 finishes this page with 4033.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obrafen.model.vip.VipGoods;
import cn.com.obrafen.model.vip.VipGroup;
import cn.com.obrafen.pay.newlogic.PayLogic;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.util.LinkRouter;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.LoginActivity;
import cn.com.ralrinix.R;

import com.umeng.analytics.MobclickAgent;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VipUpActivity extends SlateBaseActivity implements View.OnClickListener {
	/**
	 * parseVipGoods fills this list; the handler reads only its first group.
	 */
	private List<VipGroup> vipGroups = new ArrayList<VipGroup>();
	private List<VipGoods> vipItems = new ArrayList<VipGoods>();
	/**
	 * Stays null for a level 2 user. The handler only runs after loadVipGoods, which is called
	 * only when the adapter is set.
	 */
	private VipGoodsAdapter vipAdapter;

	private UserInfo currentUser;
	private ImageView vipImageView;
	private TextView titleView;
	private TextView contentView;
	private LinearLayout vipBeforeLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipup);
		vipBeforeLinear = (LinearLayout) findViewById(R.id.vipup_before_linear);
		vipImageView = (ImageView) findViewById(R.id.vipup_before).findViewById(
				R.id.vipup_image);
		findViewById(R.id.vipup_before).setBackgroundColor(
				getResources().getColor(R.color.white_bg));
		titleView = (TextView) findViewById(R.id.vipup_before).findViewById(
				R.id.vipup_title);
		contentView = (TextView) findViewById(R.id.vipup_before).findViewById(
				R.id.vipup_content);
		findViewById(R.id.vipup_back).setOnClickListener(this);
		findViewById(R.id.vipup_open).setOnClickListener(this);
		findViewById(R.id.vipup_notice_web).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.vipup_listView);
		currentUser = UserUtils.getLoginUser(this);
		// For level 2 only loginStatusChanged is set; no goods are loaded and the list has no
		// adapter.
		if (currentUser != null && currentUser.getLevel() == 2) {
			SlateApplication.loginStatusChanged = true;
		} else {
			vipAdapter = new VipGoodsAdapter(this);
			listView.setAdapter(vipAdapter);
			// 请求点睛商品
			loadVipGoods();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 322 is the request code of both startActivityForResult calls below.
		if (requestCode == 322 && resultCode == 422) {
			setResult(4033);
			finish();
		}
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.vipup_back) {
			finish();
		} else if (arg0.getId() == R.id.vipup_open) {
			if (currentUser != null) {
				// Status 1 with level 2 opens MyVipActivity; any other logged-in user gets
				// VipInfoActivity. Without a user, login opens without asking for a result.
				if (currentUser.getUserStatus() == 1 && currentUser.getLevel() == 2) {
					startActivityForResult(new Intent(this, MyVipActivity.class),
							322);
				} else {
					// 打开点睛服务选择页
					startActivityForResult(new Intent(this, VipInfoActivity.class),
							322);
				}
			} else {
				this.startActivity(new Intent(this, LoginActivity.class));
			}

		} else if (arg0.getId() == R.id.vipup_notice_web) {
			LinkRouter.openLink(this, UrlBuilder.getVipNoticeUrl(), false, "");
		}
	}

	/**
	 * Created on the thread that builds the activity, so message 0 is handled on the UI thread
	 * even though it is sent from the fetch callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (vipGroups != null && !vipGroups.isEmpty()) {
					vipItems.clear();
					// When the user type is empty, the header is hidden and no item can match
					// below.
					if (UserUtils.getUserType(VipUpActivity.this).isEmpty()) {
						vipBeforeLinear.setVisibility(View.GONE);
					}
					// A matching item fills the header and is removed from the group's own list,
					// and i-- stops the next item being skipped. For example, in [A,B,C] with B
					// matching at 1, C moves to index 1, i goes back to 0, then to 1 and checks C.
					// If several items match, the last one sets the header.
					for (int i = 0; i < vipGroups.get(0).getGoodsList().size(); i++) {
						if (vipGroups.get(0).getGoodsList().get(i).getLevelId()
								.equals(UserUtils
										.getUserType(VipUpActivity.this))) {
							vipImageView.setBackgroundResource(R.drawable.vip_circle);
							titleView.setText(vipGroups.get(0).getGoodsList().get(i).getTitle());
							contentView.setText(vipGroups.get(0).getGoodsList().get(i).getContent());
							// The icon URL is loaded only when both the url and background are
							// non-empty; otherwise VipIconHelper picks an icon by level id.
							if (!TextUtils.isEmpty(vipGroups.get(0).getGoodsList().get(i).getIcon()
									.getUrl())
									&& !TextUtils.isEmpty(vipGroups.get(0)
											.getGoodsList().get(i).getIcon().getBackground())) {
								ImageLoader.getInstance()
										.displayImage(
												vipGroups.get(0).getGoodsList().get(i)
														.getIcon().getUrl(), vipImageView);
							} else {
								VipIconHelper
										.setIcon(vipImageView, vipGroups
												.get(0).getGoodsList().get(i).getLevelId());
							}
							vipGroups.get(0).getGoodsList().remove(i);
							i--;
						}
					}
					// The adapter gets the same list object, now without the header item.
					vipAdapter.setData(vipGroups.get(0).getGoodsList());
				}
				break;
			}
		};
	};

	/**
	 * 获取点睛商品列表
	 */
	private void loadVipGoods() {
		// Loading is hidden on every callback. On success, the "good" array is parsed into
		// vipGroups and message 0 is sent. On failure, the message is read as JSON for a "desc"
		// toast. JSON errors on either path are only printed.
		showLoading(true);
		final PayLogic payLogic = PayLogic.getInstance(this);
		PayLogic.fetchVipGoods(new ResponseCallback() {
			@Override
			public void onResult(boolean state, String message, boolean forChange) {
				showLoading(false);
				if (state) {
					JSONObject object = null;
					try {
						object = new JSONObject(message);
						payLogic.parseVipGoods(object.optJSONArray("good"),
								vipGroups);
						handler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					JSONObject object;
					try {
						object = new JSONObject(message);
						showToast(object.optString("desc"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public String getPageName() {
		return VipUpActivity.class.getName();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent's pause and resume calls are paired with the activity's own.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
