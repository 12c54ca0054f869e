/*
 * Checks that MainActivity's ACTION_SHOW_SLATE intent, through its from_slate extra, chooses which
 * child of main_content is visible. A value of 4 shows GreenTapView, 3 shows CityLabTapView, 5
 * shows PursuitsTabView, and 9 leaves the current tab. The first intent is handled at creation and
 * the others are delivered to the same running activity through newIntent.
 */
package cn.com.obrafen.businessweek.citylab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.green.GreenTapView;
import cn.com.obrafen.businessweek.pursuits.PursuitsTabView;
import cn.com.obrafen.request.ServerTestSupport;

/** The home feed's "more" action (from_slate 3, 4, 5) shows the CityLab, Green or Pursuits tab. */
@RunWith(RobolectricTestRunner.class)
public class SlateTabsTest extends ServerTestSupport {

    /**
     * Returns the only visible child of main_content; it fails the test if two are visible and
     * returns null if none is.
     */
    private static View shownTab(MainActivity main) {
        ViewGroup content = main.findViewById(R.id.main_content);
        View shown = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertTrue("two tabs shown", shown == null);
                shown = content.getChildAt(i);
            }
        }
        return shown;
    }

    private static Intent more(int slate) {
        return new Intent(MainActivity.ACTION_SHOW_SLATE).putExtra("from_slate", slate);
    }

    @Test
    public void moreActionShowsTheSlateTab() {
        UserUtils.setPrivacyAgreed(context);
        // The launch intent itself carries from_slate 4, so the first tab is chosen while the
        // activity is created.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, more(4)).setup();
        MainActivity main = controller.get();
        assertTrue(shownTab(main) instanceof GreenTapView);
        // newIntent hands the intent to the resumed activity through onNewIntent, without
        // recreating it.
        controller.newIntent(more(3));
        assertTrue(shownTab(main) instanceof CityLabTapView);
        controller.newIntent(more(5));
        assertTrue(shownTab(main) instanceof PursuitsTabView);
        // An unknown slate number leaves the shown tab as it is.
        View before = shownTab(main);
        controller.newIntent(more(9));
        // View does not override equals, so this assertion requires the very same tab instance to
        // stay shown.
        assertEquals(before, shownTab(main));
    }
}
