/*
 * Tests SplashScreenActivity's first-run privacy dialog under Robolectric. Agreeing leads to
 * MainActivity after a delay, and refusing finishes the splash without starting anything. Once
 * consent is recorded, a later start shows no dialog and still moves on to MainActivity. The
 * agreeAndWait helper clicks the dialog's right button, advances the main looper's clock by three
 * seconds so the delayed launch runs, and returns the intent the splash started.
 */
package cn.com.obrafen.businessweek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.com.obrafen.request.ServerTestSupport;

/** The program's start: privacy dialog, agree or refuse, and a later start. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /** Lets the loads that MainActivity started end within this test. */
    @After
    public void awaitAppThreads() throws InterruptedException {
        ServerTestSupport.awaitAppThreads();
    }

    /**
     * Returns null when the splash started nothing within those three seconds.
     */
    private static Intent agreeAndWait(SplashScreenActivity splash) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.right_tv).performClick();
        // This is virtual clock time: the splash's wait before starting MainActivity must fit
        // inside it, or getNextStartedActivity finds nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartAgreeReachesMainActivity() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        Intent next = agreeAndWait(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Builds MainActivity from the exact intent the splash sent, so any extras it carries take
        // effect.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(android.view.View.GONE, main.floatLayout.getVisibility());
    }

    @Test
    public void refuseFinishes() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // The left button refuses; no clock is advanced, so finishing happens within the click
        // itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_tv).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void secondStartShowsNoDialog() {
        // The consent recorded by this first start is what lets the second splash skip the dialog.
        agreeAndWait(Robolectric.setupActivity(SplashScreenActivity.class));
        // Clears the dialog recorded by the first start, so getLatestDialog reports only what the
        // second start shows.
        ShadowDialog.reset();
        ActivityController<SplashScreenActivity> again = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        // One second is enough here, a shorter wait than after agreeing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
