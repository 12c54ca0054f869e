package cn.com.obrafen.businessweek.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.request.ServerTestSupport;

/** The Markets tab of MainActivity, its sub-tabs from the server and what they show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketTapViewTest extends ServerTestSupport {

    @Test
    public void explore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showTab(2);
        idle(60);
        MarketTapView market = find(main.getWindow().getDecorView(), MarketTapView.class);
        List<String> texts = new ArrayList<>();
        texts(market, texts);
        System.out.println("TEXTS " + texts);
        save(main.getWindow().getDecorView(), "/tmp/png-t7/market.png");
        cn.com.ralrinix.widget.MarketShareTabBtn bar = find(market, cn.com.ralrinix.widget.MarketShareTabBtn.class);
        for (int t = 1; t < 5; t++) {
            bar.getRadioGroup().getChildAt(t).performClick();
            idle(40);
            ViewGroup content = market.findViewById(cn.com.obrafen.businessweek.R.id.tab_content_view);
            for (int c = 0; c < content.getChildCount(); c++) {
                View ch = content.getChildAt(c);
                if (ch.getVisibility() != View.VISIBLE) continue;
                List<String> tt = new ArrayList<>();
                texts(ch, tt);
                android.widget.AdapterView<?> lv = find(ch, android.widget.AdapterView.class);
                System.out.println("TAB " + t + " " + ch.getClass().getSimpleName() + " list=" + (lv == null ? -1 : lv.getAdapter().getCount()) + " " + tt);
                android.webkit.WebView wv = find(ch, android.webkit.WebView.class);
                if (wv != null) System.out.println("WEB " + shadowOf(wv).getLastLoadedUrl());
            }
            save(main.getWindow().getDecorView(), "/tmp/png-t7/market" + t + ".png");
        }
    }

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static void save(View root, String path) throws Exception {
        new java.io.File(path).getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
