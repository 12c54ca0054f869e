package cn.com.obrafen.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.obrafen.R;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.request.ServerTestSupport;

/** The article share popup: WeChat reports that WeChat is absent; QQ reports absent, then (installed) the stand-in's failure. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SharePopupTest extends ServerTestSupport {

    private SharePopup open(Activity activity) {
        ArticleItem article = new ArticleItem();
        article.setArticleId(42);
        article.setTitle("标题");
        article.setDesc("摘要");
        article.setWeburl(server.getBaseUrl() + "/article/42");
        return new SharePopup(activity, article);
    }

    private void click(Activity activity, int id) {
        SharePopup popup = open(activity);
        android.widget.PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        if (id == R.id.share_weixin) savePng(window.getContentView(), "share_popup");
        window.getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weixinReportsWeixinMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        click(activity, R.id.share_weixin);
        assertEquals("暂未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqReportsMissingThenFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        click(activity, R.id.share_qq);
        assertEquals("暂未安装QQ", ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        click(activity, R.id.share_qq);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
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
