package cn.com.obrafen.businessweek.pursuits;

import static cn.com.obrafen.businessweek.green.GreenTapViewTest.openSlate;
import static cn.com.obrafen.businessweek.green.GreenTapViewTest.texts;
import static cn.com.obrafen.businessweek.green.GreenTapViewTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obrafen.request.ServerTestSupport;

/** The Pursuits tab (from_slate 5): the server's marquee runs over its header. */
@RunWith(RobolectricTestRunner.class)
public class PursuitsTabViewTest extends ServerTestSupport {

    private static String shown(View view) {
        List<String> out = new ArrayList<String>();
        texts(view, out);
        return String.join("|", out);
    }

    @Test
    public void showsTheMarquee() throws Exception {
        View tab = openSlate(context, 5);
        assertTrue(tab instanceof PursuitsTabView);
        waitFor(() -> shown(tab).contains("本周生活方式精选"));
        assertTrue(shown(tab), shown(tab).contains("智能家居新品速览"));
    }
}
