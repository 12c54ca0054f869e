/*
 * Builds DigitalCardActivity twice for one signed-in user: once before the server marks them a
 * member, and once after setMember and a saved end time. The first page is read only at the very
 * end, after its request has had time to finish. The second page must fill three benefit rows and
 * show the expiry formatted by DateUtil.
 */
package cn.com.ralrinix.vip;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The digital card: its benefits come DES-sealed with the user's token, and only for a member. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DigitalCardActivityTest extends VipTestSupport {

    @Test
    public void aMemberReadsTheSealedBenefitsAndOthersGetNone() throws Exception {
        UserInfo user = signIn();
        DigitalCardActivity refused = Robolectric.buildActivity(DigitalCardActivity.class, new Intent()).setup().get();
        RecyclerView refusedList = refused.findViewById(R.id.rv);
        // Letting the app's threads finish here makes the refused page complete its request before
        // membership is granted, so the final empty check is not a race.
        awaitAppThreads();

        // The end is in seconds: now plus 30 days of 86400 seconds each.
        long end = System.currentTimeMillis() / 1000 + 30 * 86400L;
        server.setMember(user.getUid(), 1, end);
        user.setEndTime(end);
        // The end time is stored on the device too, so the local user matches the server's record
        // when the second page opens.
        UserUtils.saveLoginUser(context, user);
        DigitalCardActivity card = Robolectric.buildActivity(DigitalCardActivity.class, new Intent()).setup().get();
        RecyclerView list = card.findViewById(R.id.rv);
        waitUntil("the benefits arrive", () -> list.getChildCount() == 3);
        assertEquals("资讯会员权益：付费文章畅读", ((TextView) card.findViewById(R.id.permission_title)).getText().toString());
        assertEquals(DateUtil.formatChineseDate(end) + "到期", ((TextView) card.findViewById(R.id.end_time)).getText().toString());
        assertEquals("a non-member's page stays empty", 0, refusedList.getChildCount());
    }
}
