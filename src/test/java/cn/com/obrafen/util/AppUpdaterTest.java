package cn.com.obrafen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.obrafen.R;
import cn.com.obrafen.request.ServerTestSupport;

/** The version check against the server's version route: newer shows the dialog, "later" is kept; same version shows nothing. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest extends ServerTestSupport {

    private boolean[] check(Activity activity) throws InterruptedException {
        final boolean[] finished = new boolean[1];
        new AppUpdater(activity, () -> finished[0] = true).checkUpdate();
        for (int i = 0; i < 500 && !finished[0] && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return finished;
    }

    @Test
    public void newerVersionShowsDialogAndLaterIsKept() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] finished = check(activity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("update dialog shown", dialog);
        assertTrue(dialog.isShowing());
        ListView log = dialog.getWindow().findViewById(R.id.update_log_lv);
        assertEquals(1, log.getAdapter().getCount());
        assertEquals("修复已知问题，提升稳定性。", log.getAdapter().getItem(0));

        savePng(dialog.getWindow().getDecorView(), "update_dialog");
        TextView later = dialog.getWindow().findViewById(R.id.update_zanbu);
        later.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(finished[0]);
        assertTrue(AdStat.isUpdateIgnored(activity));
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        info.versionCode = 17;
        info.setLongVersionCode(17);
        boolean[] finished = check(activity);

        assertTrue(finished[0]);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AdStat.isUpdateIgnored(activity));
    }

    /** Draws the view into /tmp/png-t12/NAME.png (a look at the screen, not an assertion). */
    static void savePng(android.view.View v, String name) {
        try {
            if (v.getWidth() == 0) {
                v.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.AT_MOST));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            }
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                    android.graphics.Bitmap.Config.ARGB_8888);
            b.eraseColor(android.graphics.Color.WHITE);
            v.draw(new android.graphics.Canvas(b));
            new java.io.File("/tmp/png-t12").mkdirs();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/png-t12/" + name + ".png")) {
                b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
