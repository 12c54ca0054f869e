package cn.com.obrafen.request;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.request.UserApiManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubserver.SlateServer;

/**
 * Starts the stand-in server (stubs/server) on a free port before each test and points the app's
 * addresses at it; {@link #await} runs a request the way the app does and waits for its result
 * on the main looper.
 */
public abstract class ServerTestSupport {
    protected SlateServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = new SlateServer().start(0);
        UrlBuilder.setBaseUrl(server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws InterruptedException {
        awaitAppThreads();
        server.stop();
    }

    /**
     * Waits (at most 10 s) until no other thread runs the app's code (requests, template and image
     * loads, downloads), running on the main looper what they post, so that nothing a test started
     * runs in the next one.
     */
    public static void awaitAppThreads() throws InterruptedException {
        for (int i = 0, quiet = 0; i < 500 && quiet < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = appThreadRunning() ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) continue;
            if (e.getKey().getClass().getName().startsWith("cn.com.")) return true;
            for (StackTraceElement frame : e.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("cn.com.") || name.startsWith("com.nostra13.") && name.endsWith("DisplayImageTask")) return true;
            }
        }
        return false;
    }

    /** A request started with a callback; the callback must be handed on. */
    protected interface Call {
        void start(DataCallback callback);
    }

    /** Starts the call and waits (at most 10 s) for its callback; returns the entry (null = failed). */
    @SuppressWarnings("unchecked")
    protected static <T extends Entry> T await(Call call) throws InterruptedException {
        final Entry[] result = new Entry[1];
        final boolean[] done = new boolean[1];
        call.start(entry -> {
            result[0] = entry;
            done[0] = true;
        });
        waitFor(() -> done[0]);
        return (T) result[0];
    }

    /** Runs the main looper (at most 500 rounds, 20 ms apart) until condition holds; counted, not timed, as Robolectric may stand in for the clock. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("not reached within 10 s", condition.getAsBoolean());
    }

    /** As waitFor, but each round also moves the clock on 200 ms (for delayed posts and schedules). */
    protected static void waitForClock(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertTrue("not reached in time", condition.getAsBoolean());
    }

    /** Moves the main looper on, 20 ms a step (at most 500 steps), until done holds; fails with what otherwise. */
    protected static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** A finger's tap at the middle of v, through its window: a view lying over v takes it instead. */
    protected static void tap(View v) {
        assertNotNull("nothing to tap", v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the row of list that shows text (the last such row laid out); a second then passes, so the list's click follows its pressed state. */
    protected static void tapRow(ListView list, String text) {
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(text)) row = list.getChildAt(i);
        }
        tap(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts of the TextViews in root's tree that are on screen, depth first. */
    protected static List<String> shownTexts(View root) {
        List<String> out = new ArrayList<String>();
        collectShown(root, out);
        return out;
    }

    private static void collectShown(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectShown(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The first view of type in v's tree (depth first), or null. */
    protected static <T extends View> T find(View v, Class<T> type) {
        return find(v, type, false);
    }

    /** The first visible view of type in v's tree (depth first), or null. */
    protected static <T extends View> T findShown(View v, Class<T> type) {
        return find(v, type, true);
    }

    private static <T extends View> T find(View v, Class<T> type, boolean visibleOnly) {
        if (type.isInstance(v) && (!visibleOnly || v.getVisibility() == View.VISIBLE)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, visibleOnly);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user uid as the app keeps it once signed in on the server (uid, token, logged in); not yet stored. */
    protected UserInfo signedInUser(String uid) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setToken(server.signIn(uid));
        user.setLogined(true);
        return user;
    }

    /** A new user of phone (+86), signed in on the server and stored as the app keeps it; returns the uid. */
    protected String signInNewUser(String phone) {
        String uid = server.addUser("0086", phone, "pass1234");
        UserUtils.saveLoginUser(context, signedInUser(uid));
        return uid;
    }

    /** A new user of phone (+86) who is a member of level for 30 days, signed in through the app's login and stored. */
    protected UserInfo signedInMember(String phone, int level) throws InterruptedException {
        String uid = server.addUser("0086", phone, "pass1234");
        server.setMember(uid, level, System.currentTimeMillis() / 1000 + 30 * 86400L);
        UserInfo login = await(cb -> UserApiManager.getInstance(context).login(context, "0086", phone, "pass1234", cb));
        UserUtils.saveLoginUser(context, login);
        return login;
    }

    protected DataRequester requester() {
        return DataRequester.getInstance(context);
    }
}
