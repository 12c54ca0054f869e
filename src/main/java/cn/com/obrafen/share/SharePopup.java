/*
 * Shows a bottom share sheet for an article, a custom text or a supplied bitmap, then sends the
 * chosen share through ShareManager. Each button only stores a share type and dismisses the inner
 * popupWindow, and the single dismiss listener built in initShareView reads that type and performs
 * the share. Three fields pick the content, in this order of priority: shotBitmap, then article,
 * then shareContent. Type 1 instead lays a full-screen screenshot page over the activity's decor
 * view, with a blurred background and a QR code of the article link, whose own buttons share or
 * save a snapshot of that page.
 */
package cn.com.obrafen.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.obrafen.R;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.ArticleItem.ShotSharePic;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.CacheFileUtils;
import cn.com.obrafen.widget.blur.ActivityBlurSource;
import cn.com.obrafen.widget.blur.BlurView;
import cn.com.obrafen.zxing.encoding.QRCodeUtil;
import cn.com.drararel.util.ListUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 弹出的对话框分享
 */
public class SharePopup extends PopupWindow {

    /**
     * Used to inflate views, query installed packages and record shares; showShotSharePage and the
     * QQ branch need it to be an Activity.
     */
    private Context context;

    /**
     * May be null for the custom-text constructor, in which case the share text comes from
     * shareContent.
     */
    private ArticleItem article;

    /**
     * The window actually shown, separate from this PopupWindow instance; it is created in
     * initShareView and every button dismisses it.
     */
    private PopupWindow popupWindow;

    /**
     * Assigned in initShareView, so loadSharePic and the dismiss listener work only after that
     * call.
     */
    private ShareManager shareManager;

    private View shareView;

    /**
     * Set by setShareImage; when non-null it takes priority over article and shareContent in the
     * chat, timeline, Weibo and QQ branches.
     */
    private Bitmap shotBitmap;

    /**
     * Passed through to shareQqArticle only.
     */
    private boolean shareApp = false;

    /**
     * Choice read by the dismiss listener: 0 means no action (cancel or outside touch), 1 the
     * screenshot page, 2 to 5 the share targets; it stays set after dismissal.
     */
    private int shareType = 0;

    /**
     * Used as the text alongside shotBitmap in the Weibo and QQ bitmap branches.
     */
    private String shareTitle = "";

    // 自定义分享内容，文章为空时使用
    private String shareContent;

    // 标识是否显示页面 true显示
    boolean showAtLocation = true;

    /**
     * Article constructor; showAtLocation keeps its default true, so the sheet appears at once,
     * and a null article means nothing is inflated or shown.
     */
    public SharePopup(Context context, ArticleItem article) {
        this.context = context;
        this.article = article;
        bindShareButtons(article);
    }

    /**
     * Sets showAtLocation before bindShareButtons because initShareView reads it to decide whether
     * to show immediately.
     */
    public SharePopup(Context context, ArticleItem article, boolean isPop) {
        this.context = context;
        this.article = article;
        showAtLocation = isPop;
        bindShareButtons(article);
    }

    /**
     * 自定义内容分享
     */
    public SharePopup(Context context, final String title) {
        // Always uses the layout without the picture button, and shows it according to the default
        // showAtLocation.
        this.context = context;
        shareContent = title;
        initShareView(false);
        /**
         * 绑定事件
         */
        shareView.findViewById(R.id.share_pic).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only records the choice; the share itself runs in the dismiss listener
                        // once the window has closed.
                        shareType = 1;
                        popupWindow.dismiss();
                    }
                });
        shareView.findViewById(R.id.share_weixin).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareType = 2;
                        popupWindow.dismiss();

                    }
                });
        shareView.findViewById(R.id.share_pengyouquan).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareType = 3;
                        popupWindow.dismiss();

                    }
                });

        shareView.findViewById(R.id.share_sina).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareType = 4;
                        popupWindow.dismiss();
                    }
                });
        shareView.findViewById(R.id.share_qq).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareType = 5;
                        popupWindow.dismiss();
                    }
                });
    }

    /**
     * Inflates the sheet, builds the inner PopupWindow and installs the dismiss listener that
     * performs every share, so it must run before any button is bound.
     */
    private void initShareView(boolean hasPic) {
        shareManager = ShareManager.getInstance(context);
        int layoutid = R.layout.view_share_dialog;
        // The picture layout is used only when the caller found a screenshot share picture URL.
        if (!hasPic) {
            layoutid = R.layout.view_share_dialog_no_pic;
        }
        shareView = LayoutInflater.from(context).inflate(layoutid, null);
        /**
         * 取消键
         */
        shareView.findViewById(R.id.share_cancle).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
        /**
         * 初始化popupwindow
         */
        popupWindow = new PopupWindow(shareView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a back press or an outside tap close the sheet,
        // which also runs the dismiss listener with whatever shareType holds.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.fetch_image_popup_anim);
        popupWindow.update();
        // A non-null background is what lets outside touches dismiss a PopupWindow on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (showAtLocation) {
            popupWindow.showAtLocation(shareView, Gravity.BOTTOM, 0, 0);
        }
        // All share work happens here, so cancel, back and outside taps reach this switch too and
        // fall through it while shareType is still 0.
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                switch (shareType) {
                case 2: // 微信
                    // For case 2, a bitmap share and a custom-text share both set shareArticleId
                    // to -1, while article shares store the article's id.
                    if (shotBitmap != null) {
                        shareManager.shareBitmap(shotBitmap, false);
                        CommonApplication.shareArticleId = -1;
                    }
                    else if (article == null) {
                        shareManager.shareText(shareContent, false);
                        CommonApplication.shareArticleId = -1;
                    }
                    else {
                        // An article without a web URL is sent as plain text, title followed by
                        // description; otherwise it is sent as a link with the article attached.
                        if (TextUtils.isEmpty(article.getWeburl())) {
                            shareManager.shareText(article.getTitle() + article.getDesc(), false);
                            CommonApplication.shareArticleId = article.getArticleId();
                        }else{
                            shareManager.shareLink(article.getTitle(), article.getDesc(), article.getWeburl(),
                                    false, article);
                            CommonApplication.shareArticleId = article.getArticleId();
                        }
                    }
                    // Recording happens for any non-null article, even when the bitmap branch was
                    // the one taken.
                    if (article != null) {
                        ActivityHelper.recordWeixinShare(context, article.getDesc(), article.getTitle(), article.getWeburl());
                    }

                    break;
                // Same flow as case 2 except every ShareManager call gets true instead of false.
                case 3: // 朋友圈
                    if (shotBitmap != null) {
                        shareManager.shareBitmap(shotBitmap, true);
                        CommonApplication.shareArticleId = -1;
                    }
                    else if (article == null) {
                        shareManager.shareText(shareContent, true);
                        CommonApplication.shareArticleId = -1;
                    }
                    else {
                        if (TextUtils.isEmpty(article.getWeburl())) {
                            shareManager.shareText(article.getTitle() + article.getDesc(), true);
                            CommonApplication.shareArticleId = article.getArticleId();
                        }else{
                            shareManager.shareLink(article.getTitle(), article.getDesc(), article.getWeburl(),
                                    true, article);
                            CommonApplication.shareArticleId = article.getArticleId();
                        }
                    }
                    if (article != null) {
                        ActivityHelper.recordWeixinShare(context, article.getDesc(), article.getTitle(), article.getWeburl());
                    }

                    break;
                case 4: // 微博
                    // This local shadows the field; the field is read through SharePopup.this when
                    // there is no article.
                    String shareContent;
                    String pic = "";
                    // With a bitmap the image is handed over through shareManager.bitmap, shared
                    // with shareTitle and an empty pic, and the method returns before any
                    // recording.
                    if (shotBitmap != null) {
                        shareManager.bitmap = shotBitmap;
                        shareManager.shareArticle(shareTitle, pic, article);
                        return;
                    }
                    if (article == null) {
                        shareContent = SharePopup.this.shareContent;

                    }
                    else {
                        shareContent = shareManager.buildShareText(article.getTitle(), article.getDesc(),
                                article.getWeburl());
                        // The pic argument becomes the article id as a string, for example id 42
                        // gives "42"; for custom text it stays empty.
                        pic = article.getArticleId() + "";
                    }
                    shareManager.shareArticle(shareContent, pic, article);
                    if (article != null) {
                        ActivityHelper.recordSinaShare(context, article.getDesc(), article.getTitle(), article.getWeburl());
                    }
                    break;
                case 5:
                    // QQ shares need an Activity; with any other context this case does nothing
                    // and shows no message.
                    if (context instanceof Activity) {
                        // The installed-package scan runs here, on dismissal, before any QQ share
                        // call.
                        if (!isQqInstalled(context)) {
                            Toast.makeText(context, "暂未安装QQ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (shotBitmap != null) {
                            shareManager.shareBitmapWithTitle((Activity) context, shotBitmap, shareTitle, true);
                        }
                        else {
                            if (article == null) {
                                shareManager.shareQqText((Activity) context, SharePopup.this.shareContent);
                            }
                            else {
                                shareManager.shareQqArticle((Activity) context, article, shareApp);
                            }
                            if (article != null) {
                                ActivityHelper.recordQqShare(context, article.getDesc(), article.getTitle(), article.getWeburl());
                            }
                        }
                    }
                    break;
                // The screenshot page is opened only after the sheet has closed, so the two never
                // overlap.
                case 1: // 截屏分享
                    showShotSharePage();
                    break;
                }
            }
        });
    }

    /**
     * 判断QQ是否安装，耗时操作
     */
    public static boolean isQqInstalled(Context context) {
        // Walks every installed package and returns true on the first case-insensitive match with
        // either QQ package name; a null list or no match gives false.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equalsIgnoreCase("com.tencent.qqlite")
                        || packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 绑定事件
     */
    private void bindShareButtons(final ArticleItem item) {
        // Without an article no view is inflated, so popupWindow and shareView stay null.
        if (item == null) {
            return;
        }
        // 判断有没有分享图片
        boolean hasPic = false;
        // hasPic is true only when the screenshot share picture exists and its URL is non-empty;
        // it chooses the layout with the extra picture button.
        ShotSharePic shareShotPic = item.getShotSharePics();
        if (shareShotPic != null && !TextUtils.isEmpty(shareShotPic.url)) {
            hasPic = true;
        }
        initShareView(hasPic);
        // Must follow initShareView because loadSharePic uses shareManager, which that call
        // assigns.
        loadSharePic(getSharePicUrl(item));
        /**
         * 绑定事件
         */
        if (shareView.findViewById(R.id.share_pic) != null) {
            shareView.findViewById(R.id.share_pic).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareType = 1;
                    popupWindow.dismiss();
                }
            });
        }
        shareView.findViewById(R.id.share_weixin).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareType = 2;
                popupWindow.dismiss();

            }
        });
        shareView.findViewById(R.id.share_pengyouquan).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareType = 3;
                popupWindow.dismiss();

            }
        });

        shareView.findViewById(R.id.share_sina).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareType = 4;
                popupWindow.dismiss();
            }
        });
        shareView.findViewById(R.id.share_qq).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareType = 5;
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 分享本地图片
     */
    public void setShareImage(Bitmap shareImage, String title) {
        // Call before the user picks a target; the bitmap then replaces article content in the
        // share branches.
        this.shotBitmap = shareImage;
        this.shareTitle = title;
    }

    /**
     * 取得分享图片路径
     */
    private String getSharePicUrl(final ArticleItem template) {
        // Takes the first picture URL, falls back to the first thumbnail URL, and otherwise
        // returns an empty string.
        String url = "";
        if (ListUtils.isNotEmpty(template.getPicList())
                && !TextUtils.isEmpty(template.getPicList().get(0).getUrl())) {
            url = template.getPicList().get(0).getUrl();
        }
        else if (ListUtils.isNotEmpty(template.getThumbList())
                && !TextUtils.isEmpty(template.getThumbList().get(0).getUrl())) {
            url = template.getThumbList().get(0).getUrl();
        }
        return url;
    }

    /**
     * 载入图片
     */
    private void loadSharePic(String url) {
        // An empty URL skips the preload entirely.
        if (!TextUtils.isEmpty(url)) {
            shareManager.shareImageUrl(url);
        }
    }

    /**
     * Removes the screenshot overlay from the decor view, but only while it is visible.
     */
    private void removeShotShareView(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View shotView = decorView.findViewById(R.id.shot_share_root_view);
        // The id lookup finds the first match, so removing any earlier overlay before adding a new
        // one keeps at most one overlay in place.
        if (shotView != null && shotView.getVisibility() == View.VISIBLE) {
            shotView.setVisibility(View.GONE);
            decorView.removeView(shotView);
        }
    }

    /**
     * Must be set before the sheet is dismissed with QQ chosen to have any effect.
     */
    public void setShareApp(boolean app) {
        shareApp = app;
    }

    /**
     * 截屏分享
     */
    public void showShotSharePage() {
        // The cast throws for a non-Activity context, so this page requires one.
        final Activity activity = (Activity) context;
        removeShotShareView(activity);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Inflated against decorView for its layout params but not attached; it is added only at
        // the end, after all views are bound.
        final ViewGroup shotView = (ViewGroup) LayoutInflater.from(activity).inflate(
                R.layout.shot_share_layout, decorView, false);
        ArticleItem template = article;
        final LinearLayout bluredLayout = (LinearLayout) shotView
                .findViewById(R.id.shot_share_view_content_bg);
        final ImageView qrIcon = (ImageView) shotView.findViewById(R.id.bbwc_qr_icon);
        TextView title_tv = (TextView) shotView.findViewById(R.id.bbwc_title_tv);
        ImageView share_im = (ImageView) shotView.findViewById(R.id.bbwc_share_im);
        TextView title_icon = (TextView) shotView.findViewById(R.id.bbwc_title_icon2);
        if (template != null) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_36);
            // Bounds of 75 by 75 pixels fix the icon size, since IconSpan draws this drawable in
            // place of text.
            drawable.setBounds(0, 0, 75, 75);
            // 新建一个可以添加属性的文本对象
            IconSpan span = new IconSpan(drawable);
            // The string is 12 characters; the span covers indices 0 to 10, so ten placeholder
            // letters and one space become the icon and the last space separates it from the
            // appended title.
            SpannableString ss = new SpannableString("ssssssssss  ");
            ss.setSpan(span, 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title_tv.setText(ss);
            // 添加文字
            CharSequence text = template.getTitle();
            title_tv.append(text);
            // Without a screenshot share picture, the image and its caption are left as inflated.
            ShotSharePic shareShotPic = template.getShotSharePics();
            if (shareShotPic != null) {
                String share_url = shareShotPic.url;
                ImageLoader.getInstance().displayImage(share_url,
                        share_im);
                title_icon.setText(shareShotPic.desc);
            }
            try {
                final String webUrl = template.getWeburl();
                if (qrIcon != null) {
                    // Posted so the QR size is read after the overlay has been attached, rather
                    // than while the view is still unmeasured.
                    qrIcon.post(new Runnable() {

                        @Override
                        public void run() {
                            // The measured width is used as the QR bitmap size, so the code fills
                            // the view exactly with FIT_XY.
                            final int iconBorderWidth = qrIcon.getMeasuredWidth();

                            Bitmap logoBm;
                            try {
                                logoBm = QRCodeUtil.createQRCodeBitmap(webUrl, iconBorderWidth);
                                qrIcon.setImageBitmap(logoBm);
                                qrIcon.setScaleType(ScaleType.FIT_XY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only this content view is captured, so the share and save buttons themselves stay out of
        // the image.
        final View shot_content = shotView.findViewById(R.id.shot_share_view_content);
        View weixin_share_ll = shotView.findViewById(R.id.weixin_share_ll);
        View weixin_friends_share_ll = shotView.findViewById(R.id.weixin_friends_share_ll);
        View save_local_ll = shotView.findViewById(R.id.save_local_ll);
        View finish_im = shotView.findViewById(R.id.bbwc_back_im);
        if (weixin_share_ll != null) {
            weixin_share_ll.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The drawing cache can come back null, in which case the tap does nothing.
                    shot_content.buildDrawingCache();
                    Bitmap shareBitmap = shot_content.getDrawingCache();
                    if (shareBitmap != null) {
                        // The flag is set true for both share buttons and false for the save
                        // button.
                        ActivityHelper.setShareFlag(context, true);
                        shareManager.shareBitmap(shareBitmap, false);
                    }


                }
            });

        }
        if (weixin_friends_share_ll != null) {
            weixin_friends_share_ll.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    shot_content.buildDrawingCache();
                    Bitmap shareBitmap = shot_content.getDrawingCache();
                    if (shareBitmap != null) {
                        shareManager.shareBitmap(shareBitmap, true);
                        ActivityHelper.setShareFlag(context, true);
                    }

                }
            });
        }
        if (save_local_ll != null) {
            save_local_ll.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    shot_content.buildDrawingCache();
                    Bitmap shareBitmap = shot_content.getDrawingCache();
                    if (shareBitmap != null) {
                        /**
                         * 检查是否拥有写存储的权限
                         */
                        if (ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { // 未获得权限
                            // 申请权限
                            ActivityCompat.requestPermissions(activity, new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 110);
                        }
                        else {
                            // Saving happens only when permission was already granted; after a
                            // request the user must tap again, and the file name is the current
                            // millisecond time plus .png.
                            boolean saved = CacheFileUtils.saveBitmap(shareBitmap, System.currentTimeMillis() + ".png");
                            ActivityHelper.setShareFlag(context, false);
                            if (saved) {
                                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }

                }
            });
        }
        // The back button only removes the overlay; it does not reopen the share sheet.
        if (finish_im != null) {
            finish_im.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeShotShareView(activity);

                }
            });
        }
        // 添加模糊背景
        BlurView blurView = createBlurView(activity);
            // The blur view fills the content background layout, so the text and QR code are drawn
            // over a blurred copy of the activity.
            bluredLayout.addView(blurView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added last, full screen over the decor view, so the overlay covers the whole activity
        // including its content root.
        decorView.addView(shotView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds a blur of the activity's content view, using the window background, for the
     * screenshot page.
     */
    private BlurView createBlurView(final Activity activity) {
        BlurView blurView = new BlurView(activity);
        // The color 0x99ffffff is white at alpha 153 of 255, about 60 percent, which lightens the
        // blur.
        blurView.setOverlayColor(Color.parseColor("#99ffffff"));
        final View decorView = activity.getWindow().getDecorView();
        ViewGroup topView = (ViewGroup) decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();
        // Blur radius 15, and the fixed transformation matrix flag is passed to the blur library
        // unchanged.
        blurView.setupWith(topView).windowBackground(windowBackground).blurAlgorithm(new ActivityBlurSource(activity))
                .blurRadius(15).setHasFixedTransformationMatrix(true);
        return blurView;
    }

    /**
     * 切换
     */
    public void toggleAsDropDown(View parent) {
        // Acts on this PopupWindow instance itself, not on the inner popupWindow built in
        // initShareView.
        if (isShowing()) {
            this.dismiss();
        }
        else {
            this.showAsDropDown(parent);
        }
    }

    /**
     * 切换
     */
    public void toggleAtLocation(View parent) {
        // Same toggle as toggleAsDropDown, but shown at the bottom of the parent's window with no
        // offset.
        if (isShowing()) {
            this.dismiss();
        }
        else {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

}
