package cn.com.obrafen.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.SplashScreenActivity;
import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Push starts only once the user agrees to the privacy terms on the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class PushRegisterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The JPush stand-in keeps its state in a static: every test starts with push not running. */
    @Before
    public void pushNotStarted() throws Exception {
        java.lang.reflect.Field running = JPushInterface.class.getDeclaredField("running");
        running.setAccessible(true);
        running.set(null, false);
    }

    @Test
    public void refusingLeavesPushOffAgreeingRegistersIt() {
        Robolectric.setupActivity(SplashScreenActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.left_tv).performClick();
        assertTrue("no push without consent", JPushInterface.isPushStopped(context));

        ShadowDialog.reset();
        Robolectric.setupActivity(SplashScreenActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
        assertFalse("registered after consent", JPushInterface.isPushStopped(context));
    }
}
