package cn.com.obrafen.views.index;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.request.ServerTestSupport;

/** The home tab of MainActivity: the column bar from the server's tag tree and the first column's articles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexViewTest extends ServerTestSupport {

    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Texts of the rows of the shown column's list. */
    private static List<String> listTexts(View index) {
        List<String> out = new ArrayList<String>();
        ListView list = find(index, ListView.class);
        if (list == null || list.getAdapter() == null) return out;
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), out);
        return out;
    }

    @Test
    public void homeTabShowsColumnBarAndFirstColumnArticles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View[] index = new View[1];
        waitUntil("home index shown", () -> (index[0] = find(main.getWindow().getDecorView(), IndexView.class)) != null);
        List<String> bar = new ArrayList<String>();
        waitUntil("column bar filled", () -> { bar.clear(); texts(index[0], bar); return bar.contains("要闻"); });
        // The bar names the columns (not their tag names) in the server's order.
        assertTrue(String.valueOf(bar), bar.contains("公司") && bar.contains("财经") && bar.indexOf("要闻") < bar.indexOf("公司"));
        assertTrue(String.valueOf(bar), !bar.contains("cat_15"));
        waitUntil("first column's articles", () -> listTexts(index[0]).contains("全球供应链进入重塑期"));
        assertTrue(listTexts(index[0]).contains("央行年内首次降准落地"));
        // Articles of another column are not in the first column's list.
        assertTrue(!listTexts(index[0]).contains("一家百年药企的数字化转型"));

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/png-t4/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
