/*
 * Runs a one-step WeChat purchase of one product: it fetches the product, builds an order request,
 * asks the server for a prepaid order, then sends a signed PayReq to the WeChat SDK. Control moves
 * through mHandler messages: the product callback posts PID, initData posts START_WEIXIN_PAY, and
 * startWeixinPay starts a worker thread that posts the order. The product, order id, user and
 * address flag are static, so the static payintent can read them, and each new presenter
 * overwrites them. setStartWeixinPay1 is the entry point, and onDestroy resets the static
 * isWeixinDirectlyPay flag. The handler also maps a payment status map to server notifications and
 * the result page.
 */
package cn.com.ralrinix.vip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.obrafen.BasicNameValuePair;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.pay.PayResult;
import cn.com.obrafen.pay.newlogic.PayHttpsOperate;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.weixin.MD5;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.ralrinix.request.ApiConfig;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeixinDirectlyPayPresenter {

	/**
	 * Handler message code posted once the product is loaded; case 4 in mHandler matches this
	 * value and calls initData.
	 */
	private static final int PID = 4;

	// 商户密钥
	public static final String APP_KEY = "YOUR_WEIXIN_PAY_KEY";

	private IWXAPI msgApi;
	private PayReq weixinReq;

	/**
	 * Order type passed to ApiConfig.getPayOrderUrl and compared in doUpload before the WeChat
	 * request is sent.
	 */
	private final static int WEIXIN_PAY = 1;

	/**
	 * Order id taken from the server's "oid"; it is static so payintent can put it in the result
	 * bundle.
	 */
	private static String outNo;

	protected static final int REQ_CODE = 102;

	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * 微信支付
	 */
	private static final int START_WEIXIN_PAY = 11;
	/**
	 * 购买对象id
	 */
	private String currentPid;
	private static final int SDK_PAY_FLAG = 1;
	private List<VipGoodList.VipPayType> payTypesData = new ArrayList<VipGoodList.VipPayType>();
	/**
	 * First good parsed in getProduct; it is read by initData, saveOrder and payintent.
	 */
	private static VipGoodList.VipGood product;
	private PayHttpsOperate controller;
	private static Boolean needCheckAdress = false;
	/**
	 * Starts equal to needCheckAdress (false); setStartWeixinPay1 sets it to true and onDestroy
	 * sets it back to false.
	 */
	public static Boolean isWeixinDirectlyPay = needCheckAdress;
	private static UserInfo user;
	/**
	 * Order request body built by initData; doUpload adds "issign" before posting it.
	 */
	private JSONObject object;
	private SlateBaseActivity slateBaseActivity;
	private boolean gotoPay = false;

	/**
	 * Also captures the logged-in user at construction, so a login made later is not seen by
	 * startWeixinPay.
	 */
	public WeixinDirectlyPayPresenter(SlateBaseActivity activity, String pid) {
		this.slateBaseActivity = activity;
		this.currentPid = pid;
		msgApi = WXAPIFactory.createWXAPI(activity, null);
		SlateApplication.getInstance().addActivity(activity);
		controller = PayHttpsOperate.getInstance(activity);
		user = UserUtils.getLoginUser(activity);
		weixinReq = new PayReq();

	}

	/**
	 * Entry point: raises the direct-pay flag, then starts the asynchronous chain that ends in
	 * startWeixinPay.
	 */
	public void setStartWeixinPay1() {
		isWeixinDirectlyPay = true;
		getProduct();
	}

	/**
	 * 获取商品信息
	 */
	private void getProduct() {
		PayHttpsOperate.getProduct(slateBaseActivity, currentPid, new ResponseCallback() {
			@Override
			public void onResult(boolean result, String data, boolean isLocal) {
				// On a failed request, a JSON error or an empty goods list, nothing is posted and
				// the purchase stops without a message.
				if(result){
					try {
						JSONArray goodsArray=new JSONObject(data).optJSONArray("good");
						ArrayList<VipGoodList.VipGood> goodsList=new ArrayList<VipGoodList.VipGood>();
						List<VipGoodList.VipGood> goods=PayManager.getInstance(slateBaseActivity).parseGoods(goodsArray,goodsList);
							if(ListUtils.isNotEmpty(goods)){
								// Only the first parsed good is bought, whatever the list holds.
								product=goods.get(0);
								mHandler.sendEmptyMessage(PID);
							}
					} catch (JSONException e) {
					}
				}
			}
		});

	}

	private void initData() {
		object = new JSONObject();
		try {
			object.put("uid", UserUtils.getUid(slateBaseActivity));
			object.put("usertoken", UserUtils.getUserToken(slateBaseActivity));
			// Needs product to be set, which getProduct does before posting PID.
			object.put("pid", product.getGoodId());
			object.put("appid", AppConfig.getAppId() + "");
			object.put("marketkey", CommonApplication.marketKey);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Goes back through mHandler instead of calling startWeixinPay directly, so the pay checks
		// run on the handler's thread.
		mHandler.sendEmptyMessage(START_WEIXIN_PAY);
	}

	private void startWeixinPay() {

		if (user == null) {
			slateBaseActivity.showToast("请先登录再购买");
			return;
		}
		// True only when WeChat is installed and reports a supported API level of at least
		// 0x22000001.
		boolean weixin = msgApi.isWXAppInstalled()
				&& msgApi.getWXAppSupportAPI() >= 0x22000001 ? true : false;// 微信客户端是否支持
		if (!weixin) {
			slateBaseActivity.showLoading(false);
			slateBaseActivity.showToast(R.string.no_weixin);
			return;
		}

		dopay(WEIXIN_PAY);

	}

	/**
	 * Runs on the worker thread started by dopay; the ResponseCallback reads the reply fields
	 * "error_no", "data.oid" and "data.paydata.prepayid".
	 */
	private void doUpload(final int type) {

		try {
			object.put("issign", 1);

			Log.e("11", object.toString());
			PayHttpsOperate.requestHttpPost(ApiConfig.getPayOrderUrl(type), object, new ResponseCallback() {
				@Override
				public void onResult(boolean isSuc, final String result, boolean isLocalData) {

					slateBaseActivity.showLoading(false);
					if (isSuc) {

						try {
							final JSONObject jsonObject = new JSONObject(result);
							Log.e("获取订单",result);
							// error_no 0 with paydata sends the WeChat request at once; without
							// paydata it shows the order-failed toast.
							if (jsonObject.optInt("error_no") == 0) {
								JSONObject data = jsonObject.optJSONObject("data");
								outNo = data.optString("oid");
								JSONObject paydata = data.optJSONObject("paydata");
								if (paydata != null) {
									gotoPay = true;
									if (type == WEIXIN_PAY) {
										weixinPay(paydata.optString("prepayid"));
										// Stores the order locally as PAYING under NEW_WEIXIN_KEY,
										// with city and address joined into one string.
										controller.saveOrder(
												slateBaseActivity,
												user,
												PayHttpsOperate.NEW_WEIXIN_KEY,
												outNo,
												"",
												PayHttpsOperate.PAYING,
												product,
												slateBaseActivity
														.getString(R.string.weixinpay),
												getTime(slateBaseActivity
														.getString(R.string.date_format_time)), user
														.getRealname(), user.getPhone(),
												user.getCity() + user.getAddress(),
												needCheckAdress);
									}

								} else {
									slateBaseActivity.showToast(R.string.order_make_faild);
								}
							}else if(jsonObject.optInt("error_no")==500002){
								AlertDialog.Builder builder = new AlertDialog.Builder(slateBaseActivity);
								builder.setIcon(R.drawable.icon_36);
								builder.setTitle(slateBaseActivity.getString(R.string.vip_pay_dialog));
								builder.setNegativeButton(slateBaseActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});

								builder.setPositiveButton(R.string.do_pay, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										JSONObject data = jsonObject.optJSONObject("data");
										outNo = data.optString("oid");
										JSONObject paydata = data.optJSONObject("paydata");
										if (paydata != null) {
											if (type == WEIXIN_PAY) {
												weixinPay(paydata.optString("prepayid"));
												controller.saveOrder(
														slateBaseActivity,
														user,
														PayHttpsOperate.NEW_WEIXIN_KEY,
														outNo,
														"",
														PayHttpsOperate.PAYING,
														product,
														slateBaseActivity
																.getString(R.string.weixinpay),
														getTime(slateBaseActivity
																.getString(R.string.date_format_time)), user
																.getRealname(), user.getPhone(),
														user.getCity() + user.getAddress(),
														needCheckAdress);
											}

										} else {
											slateBaseActivity.showToast(R.string.order_make_faild);
										}
									}
								});


								builder.show();
							} else {
								// Any other error_no shows the server's error_desc text.
								slateBaseActivity.showToast(jsonObject.optString("error_desc"));
							}
						} catch (JSONException e) {
							slateBaseActivity.showToast(R.string.order_make_faild);
						}
					} else {
						slateBaseActivity.showToast(R.string.order_make_faild);
					}
				}
			});
		} catch (Exception e) {
			slateBaseActivity.showToast(R.string.order_make_faild);
			Log.e("上传订单错误信息",e.getMessage());
		}
	}

	/**
	 * Shows loading, then runs doUpload on a new thread, so the callback, not this method, hides
	 * the loading.
	 */
	private void dopay(final int type) {
		slateBaseActivity.showLoading(true);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				doUpload(type);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 微信支付
	 *
	 * @param prepayid
	 */
	private void weixinPay(String prepayid) {
		// genPayReq fills weixinReq in place, so it must run before sendReq.
		genPayReq(prepayid);
		msgApi.registerApp(SlateApplication.settings.getWeixinAppId());
		msgApi.sendReq(weixinReq);
	}

	/**
	 * 生成随机数
	 */
	private String genNonceStr() {
		Random random = new Random();
		// Gives 0 to 9999 as an unpadded decimal, e.g. "42".
		return String.valueOf(random.nextInt(10000));
	}

	private void genPayReq(String prepareId) {
		// On an empty prepay id it shows the toast and returns, leaving weixinReq as it was.
		if (TextUtils.isEmpty(prepareId)) {
			slateBaseActivity.showToast(cn.com.obrafen.R.string.order_make_faild);
			return;

		}
		weixinReq.appId = SlateApplication.settings.getWeixinAppId();
		weixinReq.partnerId = SlateApplication.settings.getWeixinPartnerId();
		weixinReq.prepayId = prepareId;
		weixinReq.packageValue = "Sign=WXPay";
		weixinReq.nonceStr = genNonceStr();
		weixinReq.timeStamp = String.valueOf(genTimeStamp());

		// Pairs are added in name order (appid, noncestr, package, partnerid, prepayid,
		// timestamp), and genAppSign keeps the list order.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", weixinReq.appId));
		signParams.add(new BasicNameValuePair("noncestr", weixinReq.nonceStr));
		signParams.add(new BasicNameValuePair("package", weixinReq.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", weixinReq.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", weixinReq.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", weixinReq.timeStamp));

		weixinReq.sign = genAppSign(signParams);
	}

	/**
	 * Joins each pair as name=value&, adds key=APP_KEY, and returns the upper-case MD5 hex; e.g.
	 * "appid=A&noncestr=42&package=Sign=WXPay&partnerid=P&prepayid=X&timestamp=T&key=K".
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(APP_KEY);

		return MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
	}

	private long genTimeStamp() {
		// Seconds, not milliseconds: 1500 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Built with no Looper, so it runs on the thread that created the presenter, which must have a
	 * Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// msg.obj must be a Map<String, String> of status fields, or the cast fails.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					Log.e("*******支付宝resultInfo", resultInfo);
					String resultStatus = payResult.getResultStatus();
					Log.e("*******支付宝resultStatus", resultStatus);
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						slateBaseActivity.showLoading(true);
						// Only a successful reply hides loading, logs the payment, clears the
						// saved NEW_ALI_KEY order and opens the result page with point[1] from
						// saveLevel.
						controller.notifyServer(PayHttpsOperate.SUCCESS,
								PayHttpsOperate.NEW_ALI_KEY, new ResponseCallback() {

							@Override
							public void onResult(boolean isSuc, String result,
												  boolean isLocalData) {
								if (!isSuc) {
									return;
								}
								slateBaseActivity.showLoading(false);
								ActivityHelper.logPaySuccess(slateBaseActivity);
								Log.e("更新订单状态成功", "清除数据" + result);
								PayHttpsOperate.clearOrder(slateBaseActivity,
										PayHttpsOperate.NEW_ALI_KEY);
								Object[] point = controller.saveLevel(result);
								payintent(slateBaseActivity, slateBaseActivity.getString(R.string.zhifubaopay), resultStatus, (String) point[1]);
							}

						});

					} else if (TextUtils.equals(resultStatus, "6001")) {
						// 用户中途取消
						// 通知服务器更新支付状态
						controller.notifyServer(PayHttpsOperate.CANCEL,
								PayHttpsOperate.NEW_ALI_KEY);
						// A cancel notifies the server and opens the result page with an empty
						// point.
						payintent(slateBaseActivity, slateBaseActivity.getString(R.string.zhifubaopay), resultStatus, "");

					} else {
						// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							// 支付结果确认中
							slateBaseActivity.showToast("支付结果确认中");
							// For "8000" it only notifies PAYING and does not open the result
							// page.
							controller.notifyServer(PayHttpsOperate.PAYING,
									PayHttpsOperate.NEW_ALI_KEY);
						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							// 通知服务器更新支付状态
							controller.notifyServer(PayHttpsOperate.ERROR,
									PayHttpsOperate.NEW_ALI_KEY);
							payintent(slateBaseActivity, slateBaseActivity.getString(R.string.zhifubaopay), resultStatus, "");

						}
						slateBaseActivity.showLoading(false);

					}
					break;
				}
				case SDK_CHECK_FLAG: {
					break;

				}
				case START_WEIXIN_PAY: {
					startWeixinPay();
					break;
				}
				case 4:
					initData();
					break;

				case 10:
					// Shows msg.obj's text as a toast; obj must be non-null.
					slateBaseActivity.showToast(msg.obj.toString());
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Formats the current time with the given pattern in the default locale.
	 */
	public static String getTime(String formatString) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				formatString);
		long currentTime = System.currentTimeMillis();
		Date curDate = new Date(currentTime);
		String time = formatter.format(curDate);
		return time;
	}

	/**
	 * 跳转支付结果页
	 */
	public static void payintent(Context c, String style, String resultStatus,
								 String point) {
		Intent intent = new Intent(c, VipPayResultActivity.class);
		// Only the style "微信" adds the pay_end_from_weixinpay extra.
		if (style.equals("微信")) {
			intent.putExtra("pay_end_from_weixinpay", resultStatus);// 传递支付结果过去
		}
		Bundle bd = new Bundle();

		bd.putString("point", point);
		bd.putString("resultStatus", resultStatus);
		bd.putSerializable("product", product);
		bd.putString("oid", outNo);
		bd.putString("style", style);
		bd.putString("time", getTime(c.getResources().getString(R.string.date_format_time)));
		bd.putBoolean("postCard", needCheckAdress);
		bd.putBoolean("isdirectFinish", true);
		// Needs the static user to be set; address, name and phone are added only when not empty.
		if (!TextUtils.isEmpty(user.getAddress())) {
			bd.putString("address", user.getCity() + user.getAddress());
		}
		if (!TextUtils.isEmpty(user.getRealname())) {
			bd.putString("name", user.getRealname());
		}
		if (!TextUtils.isEmpty(user.getPhone())) {
			bd.putString("phone", user.getPhone());
		}
		intent.putExtras(bd);
		c.startActivity(intent);

	}

	public static void onDestroy() {
		isWeixinDirectlyPay = false;
	}

}
