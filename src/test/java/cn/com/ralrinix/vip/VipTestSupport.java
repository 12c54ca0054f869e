package cn.com.ralrinix.vip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.request.ServerTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;

/** Membership tests: a signed-in account on the stand-in server, and a bounded wait for the screens. */
abstract class VipTestSupport extends ServerTestSupport {
    static final String PHONE = "13912345678";

    /**
     * The pay layer keeps one instance per process, made with the first test's application and
     * main looper; each test gets its own, as each app start would.
     */
    @Before
    public void forgetPayInstances() throws Exception {
        for (Class<?> c : new Class<?>[]{cn.com.obrafen.pay.manager.PayManager.class,
                cn.com.obrafen.pay.newlogic.PayHttpsOperate.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Creates an account on the server, signs it in there and keeps it as the app's signed-in user; returns it. */
    UserInfo signIn() {
        String uid = server.addUser("0086", PHONE, "pass1234");
        UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setToken(server.signIn(uid));
        user.setPhone(PHONE);
        user.setNickName("小明");
        UserUtils.saveLoginUser(context, user);
        return user;
    }

    /** Runs the main looper until the condition holds (at most 10 s, real and looper time). */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Counted, not timed: Robolectric may stand in for the clock.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // The app's delayed steps (e.g. closing a page after a second) need the looper's clock to move.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Draws the screen into /tmp/png-t11/NAME.png (outside the repository) when graphics are native. */
    static void savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("/tmp/png-t11").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/png-t11/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
