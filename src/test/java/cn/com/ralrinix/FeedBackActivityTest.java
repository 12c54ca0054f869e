package cn.com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.obrafen.request.ServerTestSupport;

/** Feedback: a bad contact is refused on the phone; a good one reaches the server and closes the form. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends ServerTestSupport {

    @Test
    public void feedbackReachesServer() throws Exception {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_name)).setText("小明");
        ((EditText) screen.findViewById(R.id.feedback_subject)).setText("文章打不开");
        ((EditText) screen.findViewById(R.id.feedback_contect)).setText("not-a-contact");
        screen.findViewById(R.id.feedback_send).performClick();
        assertEquals(screen.getString(R.string.get_account_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getState().feedback().size());

        ((EditText) screen.findViewById(R.id.feedback_contect)).setText("xm@example.com");
        screen.findViewById(R.id.feedback_send).performClick();
        AccountScreensTest.waitFor(screen::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getState().feedback().size());
        assertTrue(server.getState().feedback().get(0).toString().contains("文章打不开"));
    }
}
