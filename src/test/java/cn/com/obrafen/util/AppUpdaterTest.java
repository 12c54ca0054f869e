/*
 * Checks AppUpdater's version check against the server's version route. Where a newer version must
 * be offered, the installed version code is lowered to 16 through Robolectric's package manager.
 * check starts a check on an activity and runs the main looper until the finish callback fires or
 * a dialog appears. One test lets MainActivity start the check by itself and taps the later
 * button. Another taps download and waits for the server's APK counter. The last keeps the
 * manifest's version.
 */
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

import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.R;
import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.request.ServerTestSupport;

/** The version check against the server's version route: a newer one shows the dialog at the main screen's start, "later" is kept, download fetches the APK; the same version (the manifest's 17) shows nothing. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest extends ServerTestSupport {

    /**
     * Returns the flag array so the caller can tell whether the check finished without a dialog.
     * The loop stops at whichever comes first, or after 500 rounds of 20 ms, without failing.
     */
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
    public void mainScreenOffersANewerVersionAndLaterIsKept() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).get();
        // Changes the version Robolectric reports for the app's package. Both the int and the long
        // version code are set to 16, so either read sees a version below the server's 17.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 16;
        info.setLongVersionCode(16);
        // Stored before MainActivity is built, so the consent is already in place when the main
        // screen starts and shows the dialog.
        UserUtils.setPrivacyAgreed(app);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("update dialog shown", dialog);
        assertTrue(dialog.isShowing());
        ListView log = dialog.getWindow().findViewById(R.id.update_log_lv);
        assertEquals(1, log.getAdapter().getCount());
        // The update log has one entry, which the dialog's list shows as its only row.
        assertEquals("修复已知问题，提升稳定性。", log.getAdapter().getItem(0));

        TextView later = dialog.getWindow().findViewById(R.id.update_zanbu);
        later.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The later tap must both close the dialog and record the ignore flag that AdStat reads
        // back for the activity.
        assertTrue(AdStat.isUpdateIgnored(main));
    }

    @Test
    public void downloadFetchesTheApkFromTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        info.versionCode = 16;
        info.setLongVersionCode(16);
        check(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.update_download).performClick();
        // The download is expected under the cache file name that carries the new version 17. Its
        // content is checked only after the wait.
        java.io.File apk = CacheFileUtils.getCacheFile("update_17.apk");
        // Waits until the server has served the APK once and the dialog has closed. Both are
        // asserted afterwards, so a timeout fails there.
        for (int i = 0; i < 500 && !(server.getState().counter("apk") == 1 && !dialog.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, server.getState().counter("apk"));
        assertFalse("the progress dialog closes once the file is in", dialog.isShowing());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        // No version code is changed here, so the installed version equals the server's. The check
        // must finish with no dialog and without setting the ignore flag.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] finished = check(activity);

        assertTrue(finished[0]);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AdStat.isUpdateIgnored(activity));
    }
}
