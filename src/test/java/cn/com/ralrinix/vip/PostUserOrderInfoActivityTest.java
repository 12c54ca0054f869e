/*
 * Drives the address form of PostUserOrderInfoActivity through its checks in order: first an empty
 * form, then a five-digit phone number, then a valid one. The city comes from a dialog of wheel
 * views filled from the city.json asset. A good post saves the address on the server, sets
 * RESULT_OK and finishes the page, and a new form loads it back. The second test finds a province
 * and city by name in the asset itself and selects them by index, checking that the picked text
 * reads exactly.
 */
package cn.com.ralrinix.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import cn.com.drararel.model.UserInfo;
import cn.com.ralrinix.R;
import cn.com.ralrinix.vip.views.WheelView;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The delivery address of an order: checked on the device, the city from city.json, saved on the server and shown again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostUserOrderInfoActivityTest extends VipTestSupport {

    @Test
    public void theAddressIsCheckedSavedOnTheServerAndShownAgain() throws Exception {
        UserInfo user = signIn();
        PostUserOrderInfoActivity form = Robolectric.buildActivity(PostUserOrderInfoActivity.class, new Intent()).setup().get();
        form.findViewById(R.id.order_post).performClick();
        // With every field empty, the first error shown is the null-field message.
        assertEquals(form.getString(R.string.order_error_null), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.order_name_edit)).setText("小明");
        ((EditText) form.findViewById(R.id.order_phone_edit)).setText("12345");
        ((EditText) form.findViewById(R.id.order_address_edit)).setText("某路1号");
        TextView city = form.findViewById(R.id.order_city_edit);
        city.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btn_myinfo_sure).performClick();
        // Confirming without turning the wheels takes the first province; the text is province, a
        // space, then the city, so only the prefix is fixed and the message argument prints the
        // actual text on failure.
        assertTrue(city.getText().toString(), city.getText().toString().startsWith("北京 "));
        form.findViewById(R.id.order_post).performClick();
        // With the other fields filled, the five-digit number is what fails, shown by the
        // phone-number toast.
        assertEquals(form.getString(R.string.order_error_phone_number), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.order_phone_edit)).setText(PHONE);
        form.findViewById(R.id.order_post).performClick();
        // Saving is asynchronous, so the page's finishing is polled instead of checked once.
        waitUntil("the page closes after saving", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The first address stored for the user on the server; province and street address are
        // kept as separate fields.
        JsonObject saved = server.user(user.getUid()).addresses.get(0);
        assertEquals("小明", saved.get("name").getAsString());
        assertEquals("北京", saved.get("province").getAsString());
        assertEquals("某路1号", saved.get("address").getAsString());

        PostUserOrderInfoActivity again = Robolectric.buildActivity(PostUserOrderInfoActivity.class, new Intent()).setup().get();
        EditText address = again.findViewById(R.id.order_address_edit);
        waitUntil("the saved address comes back", () -> address.getText().length() > 0);
        assertEquals("某路1号", address.getText().toString());
        // The reloaded city field must equal the text picked on the first form, so the province
        // and city string is rebuilt the same way.
        assertEquals(city.getText().toString(), ((TextView) again.findViewById(R.id.order_city_edit)).getText().toString());
    }

    @Test
    public void aCityWhoseNameCrossesAReadChunkOfCityJsonKeepsItsName() throws Exception {
        signIn();
        PostUserOrderInfoActivity form = Robolectric.buildActivity(PostUserOrderInfoActivity.class, new Intent()).setup().get();
        // Indices are taken from the asset the picker is filled from, so they follow the file's
        // order rather than fixed numbers.
        JSONArray provinces = new JSONObject(asset("city.json")).getJSONArray("citylist");
        int p = 0;
        while (!"内蒙古".equals(provinces.getJSONObject(p).getString("p"))) p++;
        JSONArray cities = provinces.getJSONObject(p).getJSONArray("c");
        int c = 0;
        while (!"通辽".equals(cities.getJSONObject(c).getString("n"))) c++;

        TextView city = form.findViewById(R.id.order_city_edit);
        city.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wv_address_province)).setCurrentItem(p);
        ((WheelView) picker.findViewById(R.id.wv_address_city)).setCurrentItem(c);
        // The test name ties this city to a name that spans a read chunk of city.json; exact
        // equality catches a split or garbled character.
        picker.findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals("内蒙古 通辽", city.getText().toString());
    }

    /**
     * Reads a whole asset into memory and decodes it as UTF-8 only once all bytes are in, so no
     * multibyte character is split between reads.
     */
    private String asset(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(name)) {
            // transferTo copies until the end of the stream, and try-with-resources closes the
            // asset even if copying throws.
            in.transferTo(bytes);
        }
        return bytes.toString("UTF-8");
    }
}
