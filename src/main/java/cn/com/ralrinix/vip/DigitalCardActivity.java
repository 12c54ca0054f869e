/*
 * Shows a digital membership card page: the user's avatar, name and expiry date, a horizontal list
 * of perks with one selected and its description shown, and an entry to the magazine. onCreate
 * binds the views and list, then requests the purchase history and the display config. onResume
 * refreshes the user details and requests the perk list again every time the page returns. The
 * perk reply is decrypted and rebuilt into funList, which the adapter shares, and then message 0
 * refreshes the adapter. isPurchased, set by the history callback, decides which magazine page a
 * tap opens.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obrafen.model.VipGoodList;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.obrafen.request.UrlBuilder;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.DesCipher;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.ralrinix.adapter2.BaseRecyclerAdapter;
import cn.com.ralrinix.adapter2.CommonViewHolder;
import cn.com.ralrinix.adapter2.ItemClickListener;
import cn.com.ralrinix.model.MagazinePurchaseHistoryBean;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.util.Navigator;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [数字卡]的详情页面
 */
public class DigitalCardActivity extends SlateBaseActivity implements View.OnClickListener {

    private TextView nameView;

    private ImageView avatarView;

    private ImageView backView;

    private TextView endTimeView;

    private ImageView magazineView;

    /**
     * Starts false and is only ever set to true, when the history reply has error_no 0 and a
     * non-empty data list. A tap on the magazine before that reply arrives opens the buy page.
     */
    private boolean isPurchased;

    private Context context;

    private UserInfo user;

    private PayManager payManager;

    private RecyclerView recyclerView;

    private BaseRecyclerAdapter<VipGoodList.Fun> adapter;

    /**
     * The same list instance is given to the adapter. It is cleared and refilled in place so the
     * adapter sees new items on refresh.
     */
    private List<VipGoodList.Fun> funList = new ArrayList<>();

    private LinearLayout coverLayout;

    private TextView permissionTitleView;

    private void initViews() {
        backView = (ImageView) findViewById(R.id.back);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        magazineView = (ImageView) findViewById(R.id.magzine);
        endTimeView = (TextView) findViewById(R.id.end_time);
        permissionTitleView = (TextView) findViewById(R.id.permission_title);
        coverLayout = (LinearLayout) findViewById(R.id.cover_ll);
        backView.setOnClickListener(this);
        magazineView.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        findViewById(R.id.vip_open_btn).setOnClickListener(this);
        initPermissionList();
    }

    private void loadPurchaseHistory() {
        PayManager.getInstance(this).requestUrl(UrlBuilder.getMagazinePurchaseHistoryUrl(), new ResponseCallback() {
            @Override
            public void onResult(boolean success, String obj, boolean fromHttp) {
                if (success) {
                    MagazinePurchaseHistoryBean bean = new Gson().fromJson(obj, MagazinePurchaseHistoryBean.class);
                    if (bean.error_no == 0 && ListUtils.isNotEmpty(bean.data)) {
                        isPurchased = true;
                    }
                }
            }
        });
    }

    /**
     * The display config acts only when code is 0 and show is 1. Showtype 1 opens an info dialog
     * and showtype 2 reveals the cover layer. Any other value does nothing.
     */
    private void loadShowConfig() {
        payManager.requestShowConfig(new ResponseCallback() {
            @Override
            public void onResult(boolean success, String obj, boolean fromHttp) {
                try {
                    JSONObject object = new JSONObject(obj);
                    if (object.optInt("code") == 0) {
                        JSONObject data = object.optJSONObject("data");
                        if (data.optInt("show") == 1) {
                            // showtype 1: 弹窗提示；2: 显示遮罩层
                            if (data.optInt("showtype") == 1) {
                                showInfoDialog(data.optString("info"));
                            } else if (data.optInt("showtype") == 2) {
                                // The cover's visibility is changed through runOnUiThread because
                                // this runs inside the request callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        coverLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the avatar, nickname and expiry line from the logged-in user when there is one. It
     * then requests the perk list regardless of login.
     */
    private void refreshUserInfo() {
        user = UserUtils.getLoginUser(this);
        if (user != null) {
            AvatarLoader.loadAvatar(this, user.getAvatar(), avatarView);
            nameView.setText(user.getNickName());
            // The formatted expiry date is inserted before "到期", for example "<date>到期".
            endTimeView.setText(String.format("%1$s到期", DateUtil.formatChineseDate(user.getEndTime())));
        }

        payManager.requestUrl(UrlBuilder.getDigitalCardFunUrl(), new ResponseCallback() {
            @Override
            public void onResult(boolean success, String obj, boolean fromHttp) {
                if (success) {
                    try {
                        // 返回数据已加密，以用户标识的后8位作为密钥解密
                        String key = UserUtils.getUserToken(context);
                        // Takes the last 8 characters of the token as the key. A 20-character
                        // token gives substring(12, 20).
                        key = key.substring(key.length() - 8, key.length());
                        String decode = DesCipher.decrypt(key, obj);
                        JSONArray array = new JSONObject(decode).optJSONArray("item");

                        // A reply without an "item" array leaves funList and the adapter as they
                        // were.
                        if (array != null) {
                            funList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                VipGoodList.Fun fun = new VipGoodList.Fun();
                                fun.setFunName(((JSONObject) array.get(i)).optString("funName"));
                                fun.setGoodSmallIcon(((JSONObject) array.get(i)).optString("goodSmallIcon"));
                                fun.setGoodBigIcon(((JSONObject) array.get(i)).optString("goodBigIcon"));
                                fun.setDesc(((JSONObject) array.get(i)).optString("desc"));
                                // The first perk starts selected, so its description fills the
                                // title when the list is bound.
                                if (i == 0) {
                                    fun.setSelected(true);
                                }
                                funList.add(fun);
                            }
                            messageHandler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The list scrolls horizontally. Each bound row shows the perk name and its big icon, or
     * clears the image when there is no icon URL. The flag is visible only for the selected item.
     * After binding, convert scans funList for the first selected perk and writes its description
     * to the title, so the title follows the selection whichever row is being bound.
     */
    private void initPermissionList() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new BaseRecyclerAdapter<VipGoodList.Fun>(this, R.layout
                .item_permission_layout, funList) {
            @Override
            public void convert(CommonViewHolder holder, VipGoodList.Fun item, int pos) {
                holder.setText2(R.id.tv, item.getFunName());
                if (!TextUtils.isEmpty(item.getGoodBigIcon())) {
                    ImageLoader.getInstance().displayImage(item.getGoodBigIcon(),
                            (ImageView) holder.getView(R.id.iv));
                } else {
                    holder.setImageBitmap2(R.id.iv, null);
                }
                holder.setVisibility2(R.id.flag, item.isSelected());
                for (VipGoodList.Fun fun : funList) {
                    if (fun.isSelected()) {
                        permissionTitleView.setText(fun.getDesc());
                        break;
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener<VipGoodList.Fun>() {
            private int lastPosition;

            @Override
            public boolean onItemLongClick(ViewGroup viewGroup, View view, VipGoodList.Fun item, int i) {
                return false;
            }

            @Override
            public void onItemClick(ViewGroup viewGroup, View view, VipGoodList.Fun item, int i) {
                // Marks only the clicked position as selected. The refresh then rebinds the rows,
                // which moves the flag and updates the title through convert.
                for (int k = 0; k < funList.size(); k++) {
                    if (k == i) {
                        funList.get(k).setSelected(true);
                    } else {
                        funList.get(k).setSelected(false);
                    }
                }
                adapter.refresh();
            }
        });
    }

    /**
     * Posts to the UI thread because it is called from the config callback. The confirm button has
     * a null listener, so tapping it just closes the dialog.
     */
    private void showInfoDialog(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context, 5);
                dialog.setMessage(info);
                dialog.setTitle("提示");
                dialog.setPositiveButton("确认", null);
                dialog.create().show();
            }
        });
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Rebinds every row from the refilled funList on the main thread.
                adapter.refresh();
            }
        }
    };

    @Override
    public String getPageName() {
        return this.getClass().getName();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.magzine) {
            if (isPurchased) {
                startActivity(new Intent(this, MyMagzineActivity.class));
            } else {
                startActivity(new Intent(this, BuyMagzineActivity.class));
            }
        } else if (v.getId() == R.id.cover_ll) {
            // A tap anywhere on the cover layer hides it again.
            coverLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.vip_open_btn) {
            Navigator.openVipIntro(this, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_card);
        context = this;
        payManager = PayManager.getInstance(this);
        initViews();
        // These two requests run once per creation. The perk list instead reloads on each
        // onResume.
        loadPurchaseHistory();
        loadShowConfig();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on each return to the page, so an expiry or profile change made
        // elsewhere appears here.
        refreshUserInfo();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
