/*
 * Exercises the purchase-test screen without a server. The purchase click must report a failure
 * toast carrying returnCode=-1, and the order buttons pressed afterwards must start no activity
 * and leave the screen open.
 */
package cn.com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Huawei purchase test screen: the billing stand-in answers unpaid, so no cashier opens. */
@RunWith(RobolectricTestRunner.class)
public class HwOrderTestActivityTest {

    @Test
    public void purchaseFailsWithTheReturnCodeAndNothingOpens() {
        HwOrderTestActivity screen = Robolectric.buildActivity(HwOrderTestActivity.class).setup().get();
        screen.findViewById(R.id.hw_pay_order_test_btn).performClick();
        assertEquals("发生错误：returnCode=-1", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.hw_pay_my_order_btn).performClick();
        screen.findViewById(R.id.hw_pay_edit_order_btn).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(false, screen.isFinishing());
    }
}
