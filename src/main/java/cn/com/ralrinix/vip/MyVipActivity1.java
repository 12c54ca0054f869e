/*
 * Shows the signed-in user's membership page: a card with number, dates and an expiry badge, a
 * grid of membership features, an advert banner, and buttons that lead to renewal, upgrade and
 * detail screens. initViews binds the views, builds the feature adapter and starts both the goods
 * request and the notice check, and onCreate then loads the cached advert. The callbacks fill list
 * or adList and send message 0 or 1 to the handler, which updates the views on the handler's
 * thread. The first good in list sets the card label and button visibility, and it is the good
 * passed to every page opened from here. needsRenewal, worked out from login state, level and end
 * time, decides the badge, each feature's icon style and which pay path is taken.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AdvList.AdvItem;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.VipGoodList.Fun;
import cn.com.obrafen.model.VipGoodList.VipGood;
import cn.com.obrafen.util.LinkRouter;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.widget.GifView;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.http.SlateRequest;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.ralrinix.R;
import cn.com.ralrinix.UserNewInfoActivity;
import cn.com.ralrinix.request.ApiConfig;
import cn.com.ralrinix.util.Navigator;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;
import lib.common.core.ImageHelper;
import lib.common.core.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVipActivity1 extends SlateBaseActivity implements View.OnClickListener {

    /**
     * User profile read once in initViews. It stays null when nobody is signed in, and refreshCard
     * then returns without drawing.
     */
    private UserInfo userInfo;

    private ImageView cardImg;
    private TextView cardNum, tvStartTime, tvEndTime;
    private LinearLayout cardTime;
    private TextView cardLevelTv;

    /**
     * Advert items for the member page slot, replaced in loadAdvert. Only the first item and its
     * first source are ever used.
     */
    private List<AdvItem> adList = new ArrayList<>();
    private ImageView cardInfo, adImg;

    private LinearLayout rightLinear;

    private GifView gifView;
    private LayoutInflater inflater;

    private Button pay, up;
    private ImageView overdueImage;
    private WebView webView;

    RecyclerView goodsRecyclerView;

    private PayManager payManager;

    /**
     * Adapter whose items are whole rows of features. refresh() is called after funRows is rebuilt
     * or after a feature's tip flag changes.
     */
    private BaseRecyclerAdapter<List<Fun>> funAdapter;

    /**
     * Goods parsed from the "good" array. Index 0 is the current plan, used by the card label, the
     * buttons and openGoodPage.
     */
    private List<VipGood> list = new ArrayList<>();
    private List<Fun> funList = new ArrayList<>();
    /**
     * Reference size of the card artwork. refreshCard scales the card and places its overlays by
     * the ratio of the real card width to 690.
     */
    private final int designWidth = 690;
    private final int designHeight = 411;
    /**
     * Name of the first good, set in handler case 0 and shown on the card as "<name>会员" once it is
     * non-empty.
     */
    private String goodName = "";

    /**
     * Each inner list is one displayed row. createFunView uses a feature's index within its row
     * for margins, and its click handler uses it to find the feature.
     */
    private List<List<Fun>> funRows = new ArrayList<>();
    private final int columnCount = 4; // 每行显示的列数

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity, and the callbacks post here so view updates run on that thread. Message 0 means
     * goods arrived and message 1 means adverts arrived.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Runs only when goods were parsed. Otherwise the message is ignored and the
                    // buttons keep the visibility set in the layout.
                    if (ListUtils.isNotEmpty(list)) {
                        rightLinear.setVisibility(View.VISIBLE);
                        funList.clear();
                        pay.setVisibility(View.VISIBLE);
                        if (list.size() > 0) {
                            // goodName must be set before refreshCard, because the runnable it
                            // posts reads goodName to show the level label.
                            goodName = list.get(0).getGoodName();
                        }
                        // The upgrade button appears only when the plan reports isExchange as 1.
                        if (list.get(0).getIsExchange() == 1) {
                            up.setVisibility(View.VISIBLE);
                        } else {
                            up.setVisibility(View.GONE);
                        }
                        refreshCard();

                        // Groups the first good's features into rows. Features of style 1 or 2
                        // share a row until it holds columnCount items or the list ends, and a
                        // feature of any other style flushes the open row and then sits alone.
                        // Example with styles 1,1,3,1,2: the rows become [f0,f1], [f2], [f3,f4].
                        List<Fun> row = new ArrayList<>();
                        List<Fun> all = list.get(0).getFunList();
                        int n = all.size();

                        for (int i = 0; i < n; i++) {

                            int style = all.get(i).getStyle();

                            // A feature that is not style 1 or 2 flushes the row already open
                            // before it is added, so it starts a row of its own.
                            if(ListUtils.isNotEmpty(row)){
                                if(style != 1 && style != 2) {
                                    funRows.add(row);
                                    row = new ArrayList<>();
                                }
                            }
                            row.add(all.get(i));

                            //检测换行
                            if (row.size() == columnCount || i == n - 1 || ListUtils.isNotEmpty(all) && style != 1 && style != 2) {
                                funRows.add(row);
                                row = new ArrayList<>();
                            }
                        }

                        funAdapter.refresh();
                        break;
                    }
                    break;
                case 1:
                    // Only the first advert and the first of its sources are shown.
                    if (ListUtils.isNotEmpty(adList)) {
                        AdvItem advItem = adList.get(0);
                        if (ListUtils.isNotEmpty(advItem.getSourceList())) {
                            int width = advItem.getSourceList().get(0).getWidth();
                            int height = advItem.getSourceList().get(0).getHeight();
                            // A zero width or height skips the resizing, so the image keeps its
                            // layout size, but it is still loaded below.
                            if (width != 0 && height != 0) {
                                adImg.setVisibility(View.VISIBLE);
                                //根据图片比例适应宽高
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SlateApplication.width, height * SlateApplication.width / width);
                                // The height keeps the source's aspect ratio at full screen width.
                                // A 750×200 source on a 1080-wide screen gets 1080*200/750 = 288.
                                adImg.setLayoutParams(params);
                            }
                            SlateApplication.imageLoader.loadImage(adImg, advItem.getSourceList().get(0).getUrl());
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Asks the pay manager for a notice. When the JSON reply has code 0 and data.show equal to 1,
     * the data.info text is shown in a dialog, and replies that cannot be parsed are only logged.
     */
    private void checkNotice() {
        payManager.fetchNotice(new ResponseCallback() {
            @Override
            public void onResult(boolean success, String data, boolean fromCache) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.optInt("code") == 0) {
                        JSONObject dataObject = object.optJSONObject("data");
                        if (dataObject.optInt("show") == 1) {
                            new AlertDialog.Builder(MyVipActivity1.this);
                            showMessageDialog(dataObject.optString("info"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows the loading indicator until the reply arrives. On success the "good" array is parsed
     * into list and message 0 is sent, and on failure the reply's "desc" field is shown as a
     * toast. Parse errors are logged and leave the views unchanged.
     */
    private void loadVipGoods() {
        showLoading(true);
        PayManager.fetchVipGoods(new ResponseCallback() {
            @Override
            public void onResult(boolean success, String data, boolean fromCache) {
                showLoading(false);
                if (success) {
                    try {
                        JSONObject object = new JSONObject(data);
                        JSONArray array = object.optJSONArray("good");
                        PayManager.parseGoods(array, list);
                        handler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject object = new JSONObject(data);
                        showToast(object.optString("desc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);
    }

    /**
     * Binds funRows to the vertical list. Each row rebuilds its horizontal container, then shows
     * the tip bubble for the first feature in that row whose show flag is set. The bubble's arrow
     * is moved to that feature's stored arrow position, and a row with no shown feature keeps the
     * bubble hidden.
     */
    private void initGoodsList() {

        funAdapter = new BaseRecyclerAdapter<List<Fun>>(this, R.layout.item_vip_layout, funRows) {

            @Override
            public void convert(CommonViewHolder viewHolder, List<Fun> products, final int position) {

                LinearLayout contentLinear = (LinearLayout) viewHolder.getView(R.id.content_ll);
                // Row views are recycled, so the old feature cells must be removed before this
                // row's cells are added.
                contentLinear.removeAllViews();
                for (int i = 0; i < products.size(); i++) {
                    contentLinear.addView(createFunView(products.get(i), i, position, contentLinear));
                }

                // The bubble is hidden first so a recycled row does not keep the bubble from the
                // row it showed before.
                viewHolder.setVisible(R.id.property_tips_view, false);
                for (int j = 0; j < products.size(); j++) {

                    if (products.get(j).isShow()) {
                        products.get(j).getArrowPos();

                        viewHolder.setVisible(R.id.property_tips_view, true);
                        viewHolder.setText(R.id.property_tips_tv, products.get(j).getDesc());
                        ImageView img = (ImageView) viewHolder.getView(R.id.property_arrow_im);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        layoutParams.leftMargin = products.get(j).getArrowPos();
                        img.setLayoutParams(layoutParams);
                        break;
                    }

                }

            }
        };
        LinearLayoutManager mLayoutManager6 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        goodsRecyclerView.setLayoutManager(mLayoutManager6);
        // Nested scrolling is turned off, so this list does not handle scroll gestures apart from
        // its parent.
        goodsRecyclerView.setNestedScrollingEnabled(false);
        goodsRecyclerView.setAdapter(funAdapter);
    }

    /**
     * True when the user is not logged in, or when the stored level is 0 or less and the profile
     * level is neither 4 nor 2, or when the VIP end time in seconds is not later than now. Because
     * && binds tighter than ||, the level test forms one combined clause.
     */
    private boolean needsRenewal() {
        return !Navigator.isLogin(this) || UserUtils.getUserLevel(this) <= 0 && userInfo.getLevel() != 4 && userInfo.getLevel() != 2 || userInfo.getVipEndTime() <= System.currentTimeMillis() / 1000;
    }

    /**
     * A plain dialog titled "提示" with one confirm button that only closes it.
     */
    private void showMessageDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", null);
        builder.show();
    }

    /**
     * Fills the card from userInfo. The card number and start date are set only when present, and
     * the end date is always set. The expiry badge follows needsRenewal. Sizing is posted to
     * cardImg so it runs after layout, when the parent's layout params exist.
     */
    private void refreshCard() {
        if (userInfo == null) {
            return;
        }

        if (!TextUtils.isEmpty(userInfo.getVipCardNo())) {
            cardNum.setText(String.format(getString(R.string.vip_card_no), userInfo.getVipCardNo()));
        }

        if (userInfo.getVipStartTime() > 0) {
            tvStartTime.setText(String.format(getString(R.string.vip_start_time), DateFormatter.formatDate(userInfo.getVipStartTime())));
        }

        long endTime = userInfo.getVipEndTime();
        String result = DateFormatter.formatDate(endTime);
        tvEndTime.setText(String.format(getString(R.string.vip_show_endtime), result));

        if (needsRenewal()) {
            overdueImage.setVisibility(View.VISIBLE);
        } else {
            overdueImage.setVisibility(View.GONE);
        }

        cardImg.post(new Runnable() {
            @Override
            public void run() {
                // The card width is the screen width minus 10 units on each side, and the height
                // keeps the 690:411 design ratio. Example: a 1080-wide screen where dip2px(10)
                // returns 30 gives l = 1020, ratio ≈ 1.478 and t = 607.
                int l = SlateApplication.width - DateFormatter.dip2px(MyVipActivity1.this, 10) * 2;
                double ratio = (double) (l) / designWidth;
                int t = (int) (designHeight * ratio);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardImg.getLayoutParams();
                layoutParams.width = l;
                layoutParams.height = t;
                cardImg.setLayoutParams(layoutParams);

                // Overlay positions are fractions of the scaled card. The dates sit 80 design
                // units from the left and 80% down (118, 485 in the example), and the badge sits
                // 70% across and 15% down (714, 91).
                layoutParams = (RelativeLayout.LayoutParams) cardTime.getLayoutParams();
                layoutParams.leftMargin = (int) (80 * ratio);
                layoutParams.topMargin = (int) (t * 0.8);
                cardTime.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) overdueImage.getLayoutParams();
                layoutParams.leftMargin = (int) (l * 0.7f);
                layoutParams.topMargin = (int) (t * 0.15f);
                overdueImage.setLayoutParams(layoutParams);

                // The level label is placed at design point 246,226 scaled by ratio. It stays as
                // the layout left it until handler case 0 has set goodName.
                if (!TextUtils.isEmpty(goodName)) {
                    cardLevelTv.setText(goodName + "会员");
                    cardLevelTv.setVisibility(View.VISIBLE);

                    layoutParams = (RelativeLayout.LayoutParams) cardLevelTv.getLayoutParams();
                    layoutParams.leftMargin = (int) (246 * ratio);
                    layoutParams.topMargin = (int) (226 * ratio);
                    cardLevelTv.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Builds the QR popup from the profile. The QR image URL comes from the uid and token, and the
     * city line falls back to a default string when province or city is empty. The local named
     * userInfo is the inflated view, so profile values are read through this.userInfo. The popup
     * is 75% of the display width and 60% of its height, centred over contentView.
     */
    private void showQrCodePopup(View contentView) {
        View userInfo = View.inflate(this, R.layout.vip_qrcode, null);
        ImageView iv = (ImageView) userInfo.findViewById(R.id.vip_qr_avatar);

        ImageView ivQr = (ImageView) userInfo.findViewById(R.id.vip_qrcode);
        TextView name = (TextView) userInfo.findViewById(R.id.vip_qr_nickname);
        TextView city = (TextView) userInfo.findViewById(R.id.vip_qr_city);
        ImageHelper.getInstance(this).loadImage(ivQr, ApiConfig.getQrCodeUrl(this.userInfo.getUid(), this.userInfo.getToken()));
        name.setText(this.userInfo.getNickName());
        if (TextUtils.isEmpty(this.userInfo.getProvince()) || TextUtils.isEmpty(this.userInfo.getCity())) {
            city.setText(getString(R.string.vip_city_null));
        } else {
            city.setText(this.userInfo.getProvince() + " " + this.userInfo.getCity());
        }
        AvatarLoader.setAvatar(this, this.userInfo.getAvatar(), iv);

        PopupWindow mPopWindow = new PopupWindow(userInfo);
        int height = getWindowManager().getDefaultDisplay().getHeight();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        mPopWindow.setHeight(height * 6 / 10);
        mPopWindow.setWidth(width * 3 / 4);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.white_corner_bg);
        mPopWindow.setBackgroundDrawable(drawable);
        mPopWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        // Restores full window opacity when the popup closes, undoing the 0.3 dimming that onClick
        // applies right after showing it.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

    }

    /**
     * Setup order matters here. initGoodsList must create funAdapter before loadVipGoods can lead
     * to handler case 0 calling refresh(). pay and up are assigned later in this method, yet still
     * before any handler message runs, because queued messages run on this thread only after
     * onCreate returns.
     */
    private void initViews() {
        inflater = LayoutInflater.from(this);

        SlateApplication.getActivityStack().addActivity(this);
        payManager = PayManager.getInstance(this);
        userInfo = UserUtils.getUserInfo(this);
        // A missing profile opens the login page, but setup continues and refreshCard returns
        // early.
        if (userInfo == null) {
            Navigator.gotoLogin(this, 0);
        }
        cardImg = (ImageView) findViewById(R.id.vip_card_img);
        overdueImage = (ImageView) findViewById(R.id.vip_overdue_im);
        cardNum = (TextView) findViewById(R.id.vip_card_number);
        cardTime = (LinearLayout) findViewById(R.id.vip_card_time);
        tvStartTime = (TextView) findViewById(R.id.vip_card_first);
        tvEndTime = (TextView) findViewById(R.id.vip_card_endtime);
        cardLevelTv = (TextView) findViewById(R.id.vip_card_level_tv);
        TextView phone = (TextView) findViewById(R.id.myvip_phone);

        cardInfo = (ImageView) findViewById(R.id.vip_card_info_img);

        rightLinear = (LinearLayout) findViewById(R.id.vip_right_linear);
        goodsRecyclerView = findViewById(R.id.myvip_gridview);
        initGoodsList();

        adImg = (ImageView) findViewById(R.id.myvip_ad_img);
        findViewById(R.id.myvip_ad_layout).setOnClickListener(this);

        loadVipGoods();
        checkNotice();

        // Draws whatever card data is already known. The goods reply draws the card again, this
        // time with the level label.
        refreshCard();

        findViewById(R.id.vip_myvip_back).setOnClickListener(this);
        findViewById(R.id.vip_mine_info).setOnClickListener(this);
        findViewById(R.id.vip_myvip_notice).setOnClickListener(this);
        findViewById(R.id.myvip_more).setOnClickListener(this);
        pay = (Button) findViewById(R.id.vip_mine_pay);
        pay.setOnClickListener(this);
        up = (Button) findViewById(R.id.vip_mine_up);
        up.setOnClickListener(this);
        cardInfo.setOnClickListener(this);
        phone.setText(new SpannableStringBuilder(getString(R.string.vip_open_phone_numb)));
        phone.setOnClickListener(this);

    }

    /**
     * 打开商品相关页面
     *
     * @param byPid true: 只传商品 id
     *              false：传整个商品
     */
    private void openGoodPage(Class mClass, boolean byPid, String selectedGoodId, String hideGoodId) {
        // Does nothing until goods are loaded. Every page opened here gets "right" = 10 and
        // request code 306, so onActivityResult can close this page when that page returns a code
        // from 401 to 404.
        if (list == null || list.size() == 0) {
            return;
        }
        Intent intent = new Intent(this, mClass);
        Bundle bundle = new Bundle();

        if (byPid) {
            bundle.putString("pid", list.get(0).getGoodId());
        } else {
            bundle.putSerializable("product", list.get(0));
        }

        // Empty ids are left out of the bundle rather than sent as empty strings.
        if (!TextUtils.isEmpty(selectedGoodId)) {
            bundle.putString("selectedGoodId", selectedGoodId);
        }
        if (!TextUtils.isEmpty(hideGoodId)) {
            bundle.putString("hideGoodId", hideGoodId);
        }
        bundle.putInt("right", 10);
        intent.putExtras(bundle);
        startActivityForResult(intent, 306);
    }

    /**
     * Builds one feature cell. position is the index within its row and row is the adapter
     * position, and both are used later to find the feature in funRows. Four square cells share
     * the screen width once three 15-unit gaps and 20 more units are subtracted, and a style-2
     * cell spans two cells plus the gap between them. Example: a 1080 width with dip2px(65) = 195
     * gives w = 885, a = 221 and a style-2 cell of 221*2+45 = 487.
     */
    private View createFunView(Fun bean, final int position, final int row, ViewGroup viewGroup) {
        View v = inflater.inflate(R.layout.vip_product_item, viewGroup, false);
        ImageView selectImg = (ImageView) v.findViewById(R.id.vip_product_select_icon);
        ImageView iconImg = (ImageView) v.findViewById(R.id.vip_product_icon);
        TextView titleTxt = (TextView) v.findViewById(R.id.vip_product_txt);

        int horizontalPadding = DateFormatter.dip2px(MyVipActivity1.this, 15);
        int w = SlateApplication.width - DateFormatter.dip2px(MyVipActivity1.this, 3 * 15 + 20);

        int a = w / 4;

        int itemW = a;

        if (bean.getStyle() == 2) {
            itemW = a * 2 + DateFormatter.dip2px(MyVipActivity1.this, 15);
        }

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(itemW, a);
        // The fourth column drops its right margin so the four cells and three gaps fit the row.
        if (position % 4 == 3) {
            ll.rightMargin = 0;
        } else {
            ll.rightMargin = DateFormatter.dip2px(MyVipActivity1.this, 15);
        }
        v.setLayoutParams(ll);

        // A feature gets the highlighted icon, check mark and darker text only when it is selected
        // and the membership does not need renewal. Otherwise it gets the normal icon and light
        // text.
        boolean overdue = needsRenewal();
        boolean selected = bean.isSelected();
        selectImg.setVisibility(selected && !overdue ? View.VISIBLE : View.GONE);
        if (selected && !overdue) {
            SlateApplication.imageLoader.loadImage(iconImg, bean.getGoodBigIcon_act());
            titleTxt.setTextColor(Color.parseColor("#7f7f7f"));
        } else {
            SlateApplication.imageLoader.loadImage(iconImg, bean.getGoodBigIcon_nor());
            titleTxt.setTextColor(Color.parseColor("#e1e1e1"));
        }
        v.setTag("unselected");
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping a feature whose tip is open closes it. Otherwise every feature's tip is
                // cleared first, so at most one bubble is open across all rows, and then this one
                // is marked as shown.
                if (funRows.get(row).get(position).isShow()) {
                    funRows.get(row).get(position).setShow(false);
                } else {
                    for (int i = 0; i < funRows.size(); i++) {
                        for (int j = 0; j < funRows.get(i).size(); j++) {
                            funRows.get(i).get(j).setShow(false);
                        }
                    }

                    funRows.get(row).get(position).setShow(true);

                    // The arrow offset is the cell's horizontal centre in window coordinates minus
                    // the 15-unit padding. convert later uses it as the arrow's left margin.
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    funRows.get(row).get(position).setArrowPos((location[0] + (v.getMeasuredWidth() / 2)) - horizontalPadding);
                }

                // All rows are bound again so the bubble moves to the tapped feature's row.
                funAdapter.refresh();
            }

        });
        titleTxt.setText(bean.getFunName());
        return v;
    }

    /**
     * 加载广告位
     */
    private void loadAdvert() {
        // Reads adverts in cache-only mode. Only an AdvList that contains the member-page slot
        // replaces adList, and message 1 then shows the banner. Any other entry leaves the banner
        // untouched.
        DataRequester.getInstance(this).getAdvList(SlateRequest.DataFetchMode.USE_CACHE_ONLY, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                if (entry != null && entry instanceof AdvList) {
                    Map<Integer, List<AdvItem>> map = ((AdvList) entry).getAdvMap();
                    if (ListUtils.containsKey(map, AdvList.MYVIP_ADV)) {
                        adList.clear();
                        adList.addAll(map.get(AdvList.MYVIP_ADV));
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });

    }

    @Override
    public String getPageName() {
        return MyVipActivity1.class.getName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any of 401 to 404 returned for request 306 closes this page too. Other results keep it
        // open.
        if (requestCode == 306 && resultCode == 403) {
            finish();
            return;
        } else if (requestCode == 306 && resultCode == 404) {
            finish();
            return;
        } else if (requestCode == 306 && resultCode == 401) {
            finish();
            return;
        } else if (requestCode == 306 && resultCode == 402) {
            finish();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // Back clears the activity stack before finishing this page.
        if (v.getId() == R.id.vip_myvip_back) {
            SlateApplication.getActivityStack().clearActivities();
            finish();
        } else if (v.getId() == R.id.myvip_more) {
            openGoodPage(VipPlanDetailActivity.class, true, "", "");
        } else if (v.getId() == R.id.vip_mine_pay) {
            ActivityHelper.logPayClick(this);
            // Members who do not need renewal get a renew event. They then go straight to payment
            // with the whole product when isDirectRenewal is 1, and otherwise to the open page
            // with that good preselected. Members who need renewal go to the open page with it
            // preselected.
            if (!needsRenewal()) {
                if (ListUtils.isNotEmpty(list)) {
                    ActivityHelper.logGoodEvent(this, "renew", list.get(0).getGoodId());
                }
                if (list.get(0).getIsDirectRenewal() == 1) {
                    openGoodPage(VipProductPayActivity.class, false, "", "");
                } else {
                    openGoodPage(VipOpenActivity.class, false, list.get(0).getGoodId(), "");
                }
            } else {
                ActivityHelper.logEvent(MyVipActivity1.this, "me-renew");
                openGoodPage(VipOpenActivity.class, false, list.get(0).getGoodId(), "");
            }
        } else if (v.getId() == R.id.vip_mine_up) {
            ActivityHelper.logUpgradeClick(this);

            // Upgrade goes to the plan upgrade screen when direct renewal is allowed. Otherwise it
            // goes to the open page with the current good hidden from the choices.
            if (list.get(0).getIsDirectRenewal() == 1) {
                startActivity(new Intent(this, TaocanUpActivity.class));
            } else {
                openGoodPage(VipOpenActivity.class, false, "", list.get(0).getGoodId());
            }
        } else if (v.getId() == R.id.vip_mine_info) {
            startActivity(new Intent(this, UserNewInfoActivity.class));
        } else if (v.getId() == R.id.vip_myvip_notice) {
            LinkRouter.openUrl(this, UrlBuilder.getVipNoticeUrl(), true, "");
        } else if (v.getId() == R.id.myvip_phone) {
            VipOpenActivity.showCallPhoneDialog(this);
        } else if (v.getId() == R.id.vip_card_info_img) {
            // Dims the window to 30% after showing the popup, and the popup's dismiss listener
            // restores it.
            showQrCodePopup(cardInfo);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.3f;
            getWindow().setAttributes(params);
        } else if (v.getId() == R.id.myvip_ad_layout) {

            // A banner click follows the link of the first advert source, but only when such a
            // source exists.
            if (ListUtils.isNotEmpty(adList) && ListUtils.isNotEmpty(adList.get(0).getSourceList())) {
                LinkRouter.handleLink(this, adList.get(0).getSourceList().get(0).getLink(), new Entry[]{new ArticleItem()}, null);
            }


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up any views.
        setContentView(R.layout.activity_myvip);

        initViews();
        loadAdvert();
        ActivityHelper.logVipPageShow(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the card each time the page comes back to the front, using the profile loaded in
        // initViews.
        refreshCard();
    }

    private void resetTextStyle(TextView textView) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
