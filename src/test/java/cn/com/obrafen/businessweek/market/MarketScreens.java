package cn.com.obrafen.businessweek.market;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import cn.com.obrafen.businessweek.MainActivity;

/** Helpers of the market and stock tests: run the main looper, find views, read texts. */
public final class MarketScreens {
    /** The Markets tab's index in MainActivity. */
    public static final int MARKET_TAB = 2;

    private MarketScreens() {
    }

    /** Runs the main looper for a bounded number of rounds while the server answers. */
    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Starts MainActivity, opens the Markets tab and waits for its server data. */
    public static MarketTapView openMarketTab(ActivityHolder holder) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        holder.activity = main;
        main.showTab(MARKET_TAB);
        idle(80);
        MarketTapView market = find(main.getWindow().getDecorView(), MarketTapView.class);
        assertNotNull("no Markets tab", market);
        return market;
    }

    /** The activity a test opened last. */
    public static final class ActivityHolder {
        public Activity activity;
    }

    /** Starts the activity of an intent the app sent (by component or by action) and waits for its data. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(60);
        return activity;
    }

    public static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The texts that a user sees under v, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The texts of the rows whose id is rowTextId, in order (e.g. the stock names of a list). */
    public static List<String> textsOf(View root, int rowTextId) {
        List<String> out = new ArrayList<>();
        collect(root, rowTextId, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
