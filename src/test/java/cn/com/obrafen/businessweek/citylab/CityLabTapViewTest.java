package cn.com.obrafen.businessweek.citylab;

import static cn.com.obrafen.businessweek.green.GreenTapViewTest.findInRows;
import static cn.com.obrafen.businessweek.green.GreenTapViewTest.openSlate;
import static cn.com.obrafen.businessweek.green.GreenTapViewTest.shownText;
import static cn.com.obrafen.businessweek.green.GreenTapViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.request.ServerTestSupport;

/** The CityLab tab (from_slate 3): its columns from the server; a column's "more" opens its list. */
@RunWith(RobolectricTestRunner.class)
public class CityLabTapViewTest extends ServerTestSupport {

    @Test
    public void listsColumnsAndMoreOpensTheColumnList() throws Exception {
        View tab = openSlate(context, 3);
        assertTrue(tab instanceof CityLabTapView);
        ListView list = tab.findViewById(R.id.green_listview);
        waitFor(() -> list.getAdapter() != null && shownText(list).contains("全球供应链进入重塑期"));
        String shown = shownText(list);
        assertTrue(shown, shown.contains("一家百年药企的数字化转型"));
        findInRows(list, "更多").performClick();
        Intent next = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        assertEquals(CityLabColumnListActivity.class.getName(), next.getComponent().getClassName());
    }
}
