/*
 * Signs in an account on the test server and gives it level 1 until thirty days from now, waits
 * for PayManager to fetch and store that membership, then opens VipUpActivity. It checks that the
 * card shows the member's own level, that the list holds one other level, and that the open button
 * starts VipInfoActivity.
 */
package cn.com.ralrinix.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.drararel.model.UserInfo;
import cn.com.obrafen.pay.manager.PayManager;
import cn.com.ralrinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The upgrade page (nothing in the app starts it; it reads no extras): the levels from the
 * server's vip/upgrade, the member's own level as the card, the others as the list.
 */
@RunWith(RobolectricTestRunner.class)
public class VipUpActivityTest extends VipTestSupport {

    @Test
    public void ownLevelIsTheCardAndTheOthersAreListed() throws Exception {
        UserInfo user = signIn();
        // The expiry is in seconds, not milliseconds: now plus 30 × 86400 = 2,592,000 s, so the
        // level is still current when the page reads it.
        server.setMember(user.getUid(), 1, System.currentTimeMillis() / 1000 + 30 * 86400L);
        // A one-element array, because the lambda can only change a variable through an
        // effectively final reference.
        boolean[] synced = new boolean[1];
        PayManager.getInstance(context).requestData((ok, body, fromHttp) -> {
            // saveData runs before the flag is set, so by the time the wait ends the membership is
            // stored where the page reads it.
            PayManager.saveData(body);
            synced[0] = true;
        });
        waitUntil("the membership arrives", () -> synced[0]);

        VipUpActivity page = Robolectric.buildActivity(VipUpActivity.class, new Intent()).setup().get();
        ListView list = page.findViewById(R.id.vipup_listView);
        // The levels load asynchronously after setup; the member's own level is left out of the
        // list, so one row is expected here.
        waitUntil("the levels arrive", () -> list.getAdapter().getCount() == 1);
        TextView card = page.findViewById(R.id.vipup_before).findViewById(R.id.vipup_title);
        assertEquals("资讯会员", card.getText().toString());
        assertEquals("绿金会员", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.vipup_title)).getText().toString());

        page.findViewById(R.id.vipup_open).performClick();
        // getNextStartedActivity removes the intent it returns, so a second call would not see
        // this start.
        assertEquals(VipInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
