/*
 * Shows the magazine popup over a splash screen that has been set up. While the popup is showing,
 * the splash starts nothing; dismissing the popup starts the main screen and finishes the splash.
 */
package cn.com.obrafen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.businessweek.SplashScreenActivity;
import cn.com.obrafen.request.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The magazine page over the splash screen: closing it goes on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WebViewMagzinePopTest extends ServerTestSupport {

    @Test
    public void closingThePopupOverTheSplashOpensTheMainScreen() {
        // Marks the privacy agreement as accepted before the splash screen is set up.
        UserUtils.setPrivacyAgreed(context);
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // The constructor shows the popup by itself, so the test reaches it as the application's
        // latest popup window.
        new WebViewMagzinePop(splash, server.getBaseUrl() + "/page/ad/1.html", false);
        PopupWindow popup = shadowOf(splash.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // peek leaves any started intent queued; the get after the dismissal is what takes it.
        assertNull("not yet on the main screen", shadowOf(splash).peekNextStartedActivity());

        popup.dismiss();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
