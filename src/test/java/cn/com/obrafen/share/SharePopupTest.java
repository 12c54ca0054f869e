/*
 * Drives SharePopup for an article inside a bare Robolectric activity. Each click test builds the
 * popup, takes Robolectric's latest popup window, clicks a share target by id and reads the latest
 * toast. QQ gives a different toast once a package with QQ's name is registered in Robolectric's
 * package manager. The screenshot test opens the picture share page and reads the drawn QR code's
 * pixels back through ZXing, which needs the native graphics mode set on the class.
 */
package cn.com.obrafen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    /**
     * Builds an article with id, title, description and web URL, then constructs the popup. The
     * callers find the popup only as Robolectric's latest popup window, so constructing it must be
     * enough to show it.
     */
    private SharePopup open(Activity activity) {
        ArticleItem article = new ArticleItem();
        article.setArticleId(42);
        article.setTitle("标题");
        article.setDesc("摘要");
        article.setWeburl(server.getBaseUrl() + "/article/42");
        return new SharePopup(activity, article);
    }

    /**
     * The returned popup is not used. The button is looked up in the latest popup window's
     * content, so each call clicks in the popup just built.
     */
    private void click(Activity activity, int id) {
        SharePopup popup = open(activity);
        android.widget.PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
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
        // Registering a package with QQ's name makes the installed check pass, so the second click
        // gets past it to the share itself, whose failure toast is asserted.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        click(activity, R.id.share_qq);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenshotPageShowsTheLinksQrCodeOverABlur() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleItem article = new ArticleItem();
        article.setArticleId(42);
        article.setTitle("标题");
        article.setWeburl(server.getBaseUrl() + "/article/42");
        ArticleItem.ShotSharePic pic = new ArticleItem.ShotSharePic();
        pic.url = server.getBaseUrl() + "/img/share/42.png";
        pic.desc = "扫码阅读全文";
        article.setShotSharePics(pic);
        new SharePopup(activity, article);
        // The picture share page is added to the activity's own window, so below it is looked up
        // in the decor view rather than in the popup.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.view.View shot = activity.getWindow().getDecorView().findViewById(R.id.shot_share_root_view);
        assertEquals("扫码阅读全文", ((android.widget.TextView) shot.findViewById(R.id.bbwc_title_icon2)).getText().toString());
        android.view.ViewGroup background = shot.findViewById(R.id.shot_share_view_content_bg);
        // The blur view must be the background's last child, so that it is drawn over the other
        // children.
        assertTrue(background.getChildAt(background.getChildCount() - 1) instanceof cn.com.obrafen.widget.blur.BlurView);
        // The QR code is drawn once the icon has its size; it holds the article's link.
        android.widget.ImageView qr = shot.findViewById(R.id.bbwc_qr_icon);
        // Gives the icon up to 100 steps of 20 ms of looper time to get its size and bitmap. If it
        // never does, the cast below fails the test.
        for (int i = 0; i < 100 && !(qr.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns the ARGB pixels into black and white for QRCodeReader, which
        // throws if it finds no code.
        com.google.zxing.BinaryBitmap image = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals(article.getWeburl(), new com.google.zxing.qrcode.QRCodeReader().decode(image).getText());

        // The back button removes the page from the window, so its root id can no longer be found.
        shot.findViewById(R.id.bbwc_back_im).performClick();
        assertEquals(null, activity.getWindow().getDecorView().findViewById(R.id.shot_share_root_view));
    }
}
