package cn.com.obrafen.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.com.drararel.SlateApplication;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.CacheFileUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Sends text, links and pictures to WeChat (friends or Moments), Weibo and QQ. WeChat goes through
 * the WeChat OpenSDK, Weibo through the Weibo app's share screen, QQ through the QQ SDK.
 */
public class ShareManager {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** WeChat refuses thumbnails over 32 KB, so thumbnails are scaled to this size. */
    private static final int THUMB_SIZE = 120;

    private static ShareManager instance;

    private final Context context;

    /** Picture that the next Weibo share carries (set by the share popup for screenshots). */
    public Bitmap bitmap;

    /** Thumbnail of the article being shared, loaded by shareImageUrl. */
    private Bitmap thumbBitmap;

    private ShareManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager(context);
        }
        return instance;
    }

    private IWXAPI getWeixinApi() {
        String appId = SlateApplication.settings.getWeixinAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        return api;
    }

    private void sendToWeixin(WXMediaMessage message, String type, boolean timeline) {
        IWXAPI api = getWeixinApi();
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "暂未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private static byte[] toThumbData(Bitmap source) {
        Bitmap thumb = Bitmap.createScaledBitmap(source, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        if (thumb != source) {
            thumb.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Shares a picture to WeChat friends, or to Moments when timeline is true.
     */
    public void shareBitmap(Bitmap shareBitmap, boolean timeline) {
        if (shareBitmap == null) {
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(shareBitmap));
        message.thumbData = toThumbData(shareBitmap);
        sendToWeixin(message, "img", timeline);
    }

    /**
     * Shares plain text to WeChat friends, or to Moments when timeline is true.
     */
    public void shareText(String text, boolean timeline) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
        message.description = text;
        sendToWeixin(message, "text", timeline);
    }

    /**
     * Shares a web link with title, description and the article's thumbnail (when loaded).
     */
    public void shareLink(String title, String desc, String url, boolean timeline, ArticleItem article) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = desc;
        if (thumbBitmap != null) {
            message.thumbData = toThumbData(thumbBitmap);
        }
        sendToWeixin(message, "webpage", timeline);
    }

    /**
     * Loads the article's picture ahead of a share; it becomes the link thumbnail.
     */
    public void shareImageUrl(String url) {
        thumbBitmap = null;
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                thumbBitmap = loadedImage;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * The text of a Weibo post: title, description and link.
     */
    public String buildShareText(String title, String desc, String url) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            sb.append("【").append(title).append("】");
        }
        if (!TextUtils.isEmpty(desc)) {
            sb.append(desc);
        }
        if (!TextUtils.isEmpty(url)) {
            sb.append(" ").append(url);
        }
        return sb.toString();
    }

    /**
     * Opens the Weibo app's share screen with the text and, when set, the picture in bitmap.
     * The picture is used once.
     */
    public void shareArticle(String content, String pic, ArticleItem article) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        if (bitmap != null) {
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    content, content);
            bitmap = null;
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                intent.setType("image/*");
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "暂未安装微博", Toast.LENGTH_SHORT).show();
        }
    }

    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWarning(int code) {
        }
    };

    private void sendToQq(Activity activity, Bundle params) {
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, SlateApplication.settings.getAppTitle());
        Tencent.createInstance(SlateApplication.settings.getQqAppId(), activity)
                .shareToQQ(activity, params, qqListener);
    }

    /**
     * Shares a picture to QQ. QQ reads pictures from a file, so the picture is saved first;
     * the title goes along when withTitle is true.
     */
    public void shareBitmapWithTitle(Activity activity, Bitmap shareBitmap, String title, boolean withTitle) {
        File file = CacheFileUtils.getCacheFile("qq_share.png");
        if (!CacheFileUtils.saveBitmapToPath(shareBitmap, file.getAbsolutePath())) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, file.getAbsolutePath());
        if (withTitle && !TextUtils.isEmpty(title)) {
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        }
        sendToQq(activity, params);
    }

    /**
     * Shares a custom text to QQ.
     */
    public void shareQqText(Activity activity, String text) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, SlateApplication.settings.getAppTitle());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, text);
        sendToQq(activity, params);
    }

    /**
     * Shares an article link to QQ with its first picture. With shareApp the app's name is the
     * title instead of the article's.
     */
    public void shareQqArticle(Activity activity, ArticleItem article, boolean shareApp) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE,
                shareApp ? SlateApplication.settings.getAppTitle() : article.getTitle());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, article.getDesc());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, article.getWeburl());
        if (article.getPicList() != null && !article.getPicList().isEmpty()) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, article.getPicList().get(0).getUrl());
        }
        sendToQq(activity, params);
    }
}
