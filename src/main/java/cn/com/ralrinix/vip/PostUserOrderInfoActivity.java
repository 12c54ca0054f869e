/*
 * Collects a delivery contact (name, phone, province and city, street address) and saves it to the
 * server through PayManager. onCreate binds the form and calls loadUserAddress. Its fetch copies
 * the first stored address into userInfo and, on code 200, posts message 3 so handleMessage fills
 * the fields. Tapping post checks the form, then updates the record when an "address_id"
 * preference exists or adds a new one otherwise. handleOrderResponse stores the returned data, and
 * a second later finishWithResult either returns RESULT_OK with the user or shows a failure toast.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.obrafen.pay.manager.PayManager;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.listener.ResponseCallback;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货人信息页面
 *
 */
public class PostUserOrderInfoActivity extends SlateBaseActivity implements View.OnClickListener {
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView cityText;
    private EditText addressEdit;
    private UserInfo userInfo;
    /**
     * Set once the server answers a save with code 200 and never reset, so after one success
     * finishWithResult returns RESULT_OK on every later call during this activity's life.
     */
    private boolean hasSavedAddress = false;
    public static final int REQUEST_CODE = 0x2BC;
    /**
     * Created while the activity is constructed, so it runs on that thread. Network callbacks post
     * here to touch views, and onDestroy drops whatever is still queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 3 carries the same UserInfo object as the field (see loadUserAddress),
                // so both branches read the values just copied from the fetched record. With an
                // empty address, only name and phone are filled, and each only when non-empty;
                // otherwise all four fields are set.
                case 3:
                    UserInfo userInfo = (UserInfo) msg.obj;
                    if (userInfo.getAddress() == null || TextUtils.isEmpty(userInfo.getAddress())) {
                        if (!PostUserOrderInfoActivity.this.userInfo.getRealname().isEmpty())
                            nameEdit.setText(PostUserOrderInfoActivity.this.userInfo.getRealname());
                        if (!PostUserOrderInfoActivity.this.userInfo.getPhone().isEmpty())
                            phoneEdit.setText(PostUserOrderInfoActivity.this.userInfo.getPhone());
                    } else {
                        addressEdit.setText(userInfo.getAddress());
                        nameEdit.setText(userInfo.getRealname());
                        phoneEdit.setText(userInfo.getPhone());
                        if (!TextUtils.isEmpty(userInfo.getProvince())) {
                            // Uses the same "province city" form the picker writes: province 北京
                            // and city 朝阳 give "北京 朝阳". Without a province, only the city is
                            // shown.
                            cityText.setText(userInfo.getProvince() + " " + userInfo.getCity());
                        } else {
                            cityText.setText(PostUserOrderInfoActivity.this.userInfo.getCity());
                        }
                    }
                    break;
            }
        }

    };

    @Override
    public String getPageName() {
        return PostUserOrderInfoActivity.class.getName();
    }

    private PayManager payManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_one_year);
        userInfo = UserUtils.getLoginUser(this);
        // With no logged-in user, every view field stays null and no listener is bound; onResume
        // checks the same condition before touching addressEdit.
        if (userInfo == null)
            return;
        payManager = PayManager.getInstance(this);
        nameEdit = (EditText) findViewById(R.id.order_name_edit);
        // Lets long names, cities and addresses wrap onto a second line instead of scrolling
        // sideways.
        nameEdit.setHorizontallyScrolling(false);
        nameEdit.setMaxLines(2);
        phoneEdit = (EditText) findViewById(R.id.order_phone_edit);
        cityText = (TextView) findViewById(R.id.order_city_edit);
        cityText.setHorizontallyScrolling(false);
        cityText.setMaxLines(2);
        addressEdit = (EditText) findViewById(R.id.order_address_edit);
        addressEdit.setHorizontallyScrolling(false);
        addressEdit.setMaxLines(2);
        findViewById(R.id.order_post).setOnClickListener(this);
        findViewById(R.id.order_back).setOnClickListener(this);
        cityText.setOnClickListener(this);
        // Must come after the views are bound, because its result is written into them.
        loadUserAddress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending fill messages and the delayed loading and finish runnables, so none of
        // them runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void showCityPicker(Context context, final TextView text) {
        CityPickerDialog d = new CityPickerDialog(context);
        // Preselects a default province and city. The listener writes "province city" into the
        // given view, and onClick later sends that text as city.
        d.setDefaultAddress("北京", "朝阳");
        d.show();
        d.setOnAddressSelectListener(new CityPickerDialog.OnCitySelectListener() {

            @Override
            public void onAddressSelected(String province, String city) {
                text.setText(province + " " + city);
            }
        });
    }

    /**
     * Accepts exactly eleven ASCII digits, so "138 0013 8000" fails on its spaces. A null phone
     * throws from the matcher.
     */
    public static boolean isValidPhone(String phone) {
        String pattern = "^\\d{11}$";
        return Pattern.compile(pattern).matcher(phone).matches();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_post) {
            String name = nameEdit.getText().toString();
            String phone = phoneEdit.getText().toString();
            String city = cityText.getText().toString();
            String address = addressEdit.getText().toString();
            // Only the name has spaces stripped, and only for the emptiness check; the untrimmed
            // name is what gets sent.
            String trimName = name.replaceAll(" ", "");
            if (TextUtils.isEmpty(trimName) || trimName.length() <= 0 || TextUtils.isEmpty(phone) || phone.length() <= 0
                    || TextUtils.isEmpty(city) || city.length() <= 0 || TextUtils.isEmpty(address) || address.length() <= 0) {
                showToast(R.string.order_error_null);
                return;
            }
            // For example, "1380013800" has ten digits and gets the phone error toast without any
            // request being made.
            if (phone.length() != 11 || !isValidPhone(phone)) {
                showToast(R.string.order_error_phone_number);
                return;
            }
            showLoading(true);
            // The loading indicator is hidden by a 900 ms timer, not when the request returns.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showLoading(false);
                }
            }, 900);
            // A saved "address_id" (written by loadUserAddress or by a previous save) means the
            // server already holds a record, so that record is updated; otherwise a new one is
            // added.
            if (!TextUtils.isEmpty(UserUtils.getStringPref(this, "address_id"))) {
                PayManager.getInstance(this);
                PayManager.updateAddress(name, phone, city, address, "", UserUtils.getStringPref(this, "address_id"), new ResponseCallback() {

                    @Override
                    public void onResult(boolean isSuccess, String content, boolean isHttp) {
                        if (isSuccess)
                            handleOrderResponse(content);
                        else
                            showSaveFail();
                    }
                });
            } else {
                PayManager.getInstance(this);
                PayManager.addAddress(name, phone, city, address, "", new ResponseCallback() {

                    @Override
                    public void onResult(boolean isSuccess, String content, boolean isHttp) {
                        if (isSuccess)
                            handleOrderResponse(content);
                        else
                            showSaveFail();
                    }
                });
            }

        } else if (v.getId() == R.id.order_back) {
            finish();
        } else if (v.getId() == R.id.order_city_edit) {
            showCityPicker(this, cityText);
        }
    }

    private void finishWithResult() {
        if (hasSavedAddress) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The updated user travels under the extras key "error".
            bundle.putSerializable("error", userInfo);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            showToast(R.string.save_fail);
        }
    }

    private void handleOrderResponse(String content) {
        try {
            JSONObject json = new JSONObject(content);
            JSONObject jsons = json.optJSONObject("error");
            // Only code 200 counts as success. A missing "no" throws JSONException and ends in
            // showSaveFail.
            if (jsons.getInt("no") == 200) {
                hasSavedAddress = true;
                JSONArray jsArray = json.optJSONArray("useraddress");
                JSONObject jsonObject = jsArray.optJSONObject(0);
                // The id is read from the top-level response object, while the other fields come
                // from the first "useraddress" entry.
                int id = json.optInt("id");
                // 保存地址ID到本地
                UserUtils.saveStringPref(this, "address_id", id + "");
                userInfo.setRealname(jsonObject.optString("name"));
                userInfo.setProvince(jsonObject.optString("province"));
                userInfo.setPhone(jsonObject.optString("phone"));
                userInfo.setCity(jsonObject.optString("city"));
                userInfo.setAddress(jsonObject.optString("address"));
            }

            // Runs after any response that parses, whether it succeeded or not; finishWithResult
            // then chooses between returning a result and showing a failure toast.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    finishWithResult();
                }
            }, 1000);
        } catch (JSONException e) {
            e.printStackTrace();
            showSaveFail();
        }
    }

    private void showSaveFail() {
        // The toast is posted through the handler so it runs on the handler's thread, whichever
        // thread delivers the callback.
        handler.post(new Runnable() {

            @Override
            public void run() {
                showToast(R.string.save_fail);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (userInfo == null)
            return;
        // 自动弹出输入法
        Handler handler = new Handler();
        // This is a local Handler, separate from the field, so onDestroy does not remove this
        // runnable.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                addressEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) addressEdit.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(addressEdit, 0);
            }
        }, 700);
    }

    private void loadUserAddress() {
        showLoading(true);
        PayManager.fetchAddress(new ResponseCallback() {

            @Override
            public void onResult(boolean isSuccess, String content, boolean isHttp) {
                showLoading(false);
                if (isSuccess) {
                    try {
                        JSONObject json = new JSONObject(content);
                        JSONObject error = json.optJSONObject("error");

                        // Only the first stored address is used.
                        JSONArray jsArray = json.optJSONArray("useraddress");
                        JSONObject jsonObject = jsArray.optJSONObject(0);
                        if (jsonObject == null) return; // no saved address yet: the form stays as the user left it
                        int id = jsonObject.optInt("id");
                        // Saving the id here makes a later post update this record instead of
                        // adding another one.
                        UserUtils.saveStringPref(PostUserOrderInfoActivity.this, "address_id", id + "");
                        // These copies into userInfo happen before the error code is checked, so
                        // they apply even when "no" is not 200; only the form fill waits for code
                        // 200.
                        userInfo.setRealname(jsonObject.optString("name"));
                        userInfo.setProvince(jsonObject.optString("province"));
                        userInfo.setPhone(jsonObject.optString("phone"));
                        userInfo.setCity(jsonObject.optString("city"));
                        userInfo.setAddress(jsonObject.optString("address"));

                        if (error.optInt("no") == 200) {
                            // Same object and code that handleMessage case 3 expects.
                            Message m = new Message();
                            m.what = 3;
                            m.obj = userInfo;
                            handler.sendMessage(m);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
