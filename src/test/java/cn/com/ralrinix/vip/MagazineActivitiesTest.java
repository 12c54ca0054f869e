/*
 * Covers two screens against the server held by VipTestSupport. The buy page loads the magazine
 * product and shows sale and list price on its button. Clicking digital_price switches it to the
 * bundle with the digital edition, and the agreement checkbox gates the pay intent. My magazines
 * is opened before and after setPurchased, so its list is shown to follow the server's purchase
 * record.
 */
package cn.com.ralrinix.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.drararel.model.UserInfo;
import cn.com.obrafen.model.VipGoodList;
import cn.com.ralrinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Buying the magazine (with or without its digital edition) and the list of my magazines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineActivitiesTest extends VipTestSupport {

    @Test
    public void theMagazineWithItsDigitalEditionGoesToThePayPage() throws Exception {
        UserInfo user = signIn();
        BuyMagzineActivity buy = Robolectric.buildActivity(BuyMagzineActivity.class, new Intent()).setup().get();
        Button button = buy.findViewById(R.id.buy_magzine);
        waitUntil("the product arrives", () -> button.getText().toString().startsWith("¥"));
        assertEquals("¥398.00  ¥480.00", button.getText().toString());
        // The saving is list price minus sale price: 480.00 - 398.00 = 82.
        assertEquals("立省¥82", ((TextView) buy.findViewById(R.id.dicount)).getText().toString());
        buy.findViewById(R.id.digital_price).performClick();
        // Adding the digital edition raises both prices by 30: 398 becomes 428 and 480 becomes
        // 510.
        assertEquals("¥428.00  ¥510.00", button.getText().toString());

        button.performClick();
        assertEquals("购买需要同意用户协议和隐私声明", ShadowToast.getTextOfLatestToast());
        ((CheckBox) buy.findViewById(R.id.login_checkbox)).setChecked(true);
        button.performClick();
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals(VipProductPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("magazine_year_digital", ((VipGoodList.VipGood) pay.getSerializableExtra("product")).getGoodId());
        // The purchased set stays empty, because reaching the pay page records no purchase.
        assertTrue(server.user(user.getUid()).purchased.isEmpty());
    }

    @Test
    public void myMagazinesListsOnlyWhatTheServerSaysWasBought() throws Exception {
        UserInfo user = signIn();
        MyMagzineActivity none = Robolectric.buildActivity(MyMagzineActivity.class, new Intent()).setup().get();
        RecyclerView noneList = none.findViewById(R.id.rv);
        // A null adapter means the list is not yet set up; only after that is a zero item count
        // meaningful.
        waitUntil("the page is drawn", () -> noneList.getAdapter() != null);
        assertEquals(0, noneList.getAdapter().getItemCount());

        // Marking magazine_year bought on the server and then building a new activity shows the
        // list is read when the page opens.
        server.setPurchased(user.getUid(), "magazine_year");
        MyMagzineActivity mine = Robolectric.buildActivity(MyMagzineActivity.class, new Intent()).setup().get();
        RecyclerView list = mine.findViewById(R.id.rv);
        waitUntil("the subscription arrives", () -> list.getChildCount() == 1);
        // The single row's text view is read through the first child of the RecyclerView.
        assertEquals("您已订阅《示例杂志》年订，杂志将寄送到您的订单地址。",
                ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }
}
