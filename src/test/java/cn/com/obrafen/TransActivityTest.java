/*
 * Signs in a new user and opens the points screen until it shows zero points and has stored the
 * reading rule. It then records an article read and checks the server credit and the TransActivity
 * that is started. A second read of the same article must earn nothing. The requester's
 * pointsEnabled flag is switched for the test and set back in finally.
 */
package cn.com.obrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.ralrinix.CoinActivity;

/**
 * Points for reading: once the point rules are known (the points screen keeps them), a read
 * article earns the rule's points on the server and TransActivity shows them, once per article.
 */
@RunWith(RobolectricTestRunner.class)
public class TransActivityTest extends ServerTestSupport {

    @Test
    public void readingEarnsPointsOnceAndShowsThem() throws Exception {
        String uid = signInNewUser("13912345678");
        CoinActivity coins = Robolectric.buildActivity(CoinActivity.class).setup().get();
        TextView points = coins.findViewById(cn.com.ralrinix.R.id.my_coin_available_number);
        // The second wait is on the r_read preference, where the points screen keeps the reading
        // rule before any read is recorded.
        waitFor(() -> "0".equals(points.getText().toString()));
        waitFor(() -> !UserUtils.getStringPref(context, "r_read").isEmpty());

        // The app ships with point grants switched off (pointsEnabled = true returns at once).
        DataRequester requester = DataRequester.getInstance(context);
        // The field is reached through reflection; setAccessible allows writing it even if it is
        // not public.
        Field off = DataRequester.class.getDeclaredField("pointsEnabled");
        off.setAccessible(true);
        off.set(requester, false);
        try {
            requester.recordArticleRead("EVENT_ARTILCE_READ", "1001");
            // The start is queued on the application, so the test waits until one is there rather
            // than for a fixed time.
            waitFor(() -> shadowOf((android.app.Application) context).peekNextStartedActivity() != null);
            assertEquals(2, server.user(uid).points);
            Intent shown = shadowOf((android.app.Application) context).getNextStartedActivity();
            assertEquals(TransActivity.class.getName(), shown.getComponent().getClassName());
            assertEquals("+2", shown.getStringExtra("point_num"));
            TransActivity trans = Robolectric.buildActivity(TransActivity.class, shown).setup().get();
            assertEquals("+2", ((TextView) trans.findViewById(R.id.add_point_num_tv)).getText().toString());
            // Advancing the main looper by 800 ms gives TransActivity time to finish itself after
            // showing the points.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            assertEquals(true, trans.isFinishing());

            // The same article earns nothing a second time.
            requester.recordArticleRead("EVENT_ARTILCE_READ", "1001");
            // A repeated read starts nothing to wait for, so the main looper is run 25 times with
            // 20 ms pauses, about half a second, before checking that the total is still 2.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(2, server.user(uid).points);
            assertNull(shadowOf((android.app.Application) context).getNextStartedActivity());
        } finally {
            // The flag is put back so later tests using the same requester see the value it had
            // before.
            off.set(requester, true);
        }
    }
}
