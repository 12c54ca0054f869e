/*
 * Fills the views of a parsed template with one article's data. Each bind method looks up its
 * function key in viewMap and returns quietly when that key is absent or holds the wrong view
 * type; otherwise it sets text, visibility, images or listeners. viewMap, clickViews and
 * ninePatchViews are the collections recorded by the template parser, and one instance binds item
 * after item into the same views. So a bind changes only what it explicitly sets, and anything it
 * leaves alone keeps the previous item's value. Subclasses call the binds they need and finish
 * with bindClickViews, which wires every click view to handleClick and then runs onBind.
 */
package cn.com.obrafen.views.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.db.ArticleStore;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.attr.DrawableSpan;
import cn.com.obrafen.views.attr.TextBaseBuilder;
import cn.com.obrafen.views.index.list.ArticleListAdapter;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.obrafen.widget.CommonWebView;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.obrafen.widget.GifView;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.util.LinkRouter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;

/**
 * 模板绑定类的基类：按 function key(见 ViewKeys)把文章数据填进 LayoutXmlParser 生成的控件。
 * 子类组合这些 bind 方法，覆盖 handleClick 处理 click 控件，覆盖 onBind 在绑定后做额外的事。
 */
public class BaseArticleView {
    protected Context context;
    protected HashMap<String, View> viewMap;
    protected List<View> clickViews;
    protected List<View> ninePatchViews;

    public BaseArticleView(Context context, HashMap<String, View> viewMap, List<View> clickViews,
                           List<View> ninePatchViews) {
        this.context = context;
        // A null map becomes empty, so every find returns null and every bind does nothing,
        // instead of throwing.
        this.viewMap = viewMap == null ? new HashMap<String, View>() : viewMap;
        this.clickViews = clickViews;
        this.ninePatchViews = ninePatchViews;
    }

    /**
     * 标题前的付费/专享图标(prefix 1 专享，2/3/4 财金，9 Green)；其他值返回 0
     */
    public static int getTitlePrefix(int prefix) {
        // For example, prefix 3 gives the caijin icon, and 5 gives 0, which bindTitle treats as no
        // icon.
        switch (prefix) {
            case 1:
                return R.drawable.zhuanxiang_title_prefix;
            case 2:
            case 3:
            case 4:
                return R.drawable.caijin_title_prefix;
            case 9:
                return R.drawable.green_title_prefix;
            default:
                return 0;
        }
    }

    protected View find(String key) {
        return viewMap.get(key);
    }

    /**
     * Returns null for a missing key or a non-TextView under that key, so text binds skip image
     * views.
     */
    private TextView findText(String key) {
        View v = viewMap.get(key);
        return v instanceof TextView ? (TextView) v : null;
    }

    /**
     * 文本为空时隐藏控件
     */
    private void setTextOrHide(String key, CharSequence text) {
        TextView tv = findText(key);
        if (tv == null)
            return;
        tv.setText(text);
        // Null or "" hides the view; any other text shows it again, undoing an earlier hide on a
        // reused view.
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * 标题：带 prefix 图标；已读/未读(或列表中选中)按模板的 title_readed_/title_default_ 颜色和字体
     */
    protected void bindTitle(ArticleItem item, ArticleListAdapter adapter) {
        TextView title = findText("title");
        if (title == null || item == null)
            return;
        // The text is built in a fresh builder each time, so an earlier item's icon span never
        // carries over.
        SpannableStringBuilder text = new SpannableStringBuilder();
        int prefixRes = getTitlePrefix(item.getPrefix());
        if (prefixRes != 0) {
            Drawable d = context.getResources().getDrawable(prefixRes);
            // A Drawable's bounds start empty, so without setBounds the span would draw nothing.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // "图标 " is a placeholder: the span covers indices 0 to 2, its first two characters,
            // and draws the icon there. The trailing space stays as a gap before the title.
            text.append("图标 ");
            text.setSpan(new DrawableSpan(d), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (item.getTitle() != null) {
            text.append(item.getTitle());
        }
        title.setText(text);
        // Read state decides which template tag is used. A colour tag is applied only when it is a
        // string starting with "#", and a font tag only when it is a string; otherwise the title
        // keeps its current style.
        boolean read = ImageHelper.isArticleRead(item.getArticleId());
        Object color = title.getTag(read ? R.id.title_readed_color : R.id.title_default_color);
        if (color instanceof String && ((String) color).startsWith("#")) {
            title.setTextColor(Color.parseColor((String) color));
        }
        Object font = title.getTag(read ? R.id.title_readed_font : R.id.title_default_font);
        if (font instanceof String) {
            title.setTypeface(null, TextBaseBuilder.parseFont((String) font));
        }
        // The title bind also refreshes the pay mark, so every template with a title gets it.
        bindFlag(item);
    }

    /** desc: 描述 */
    protected void bindDesc(ArticleItem item, int position, ArticleListAdapter adapter) {
        setTextOrHide("desc", item.getDesc());
    }

    /** outline: 摘要 */
    protected void bindOutline(ArticleItem item, int position, ArticleListAdapter adapter) {
        setTextOrHide("outline", item.getOutline());
    }

    /** sub_title: 副标题 */
    protected void bindSubtitle(ArticleItem item, int position, ArticleListAdapter adapter) {
        setTextOrHide("sub_title", item.getSubtitle());
    }

    /** date: 发布日期 yyyy.MM.dd */
    protected void bindDate(ArticleItem item, int position, ArticleListAdapter adapter) {
        TextView date = findText("date");
        if (date == null)
            return;
        // An input time of 0 or less gives empty text, but unlike setTextOrHide the view stays
        // visible.
        date.setText(item.getInputtime() > 0 ? DateUtil.formatDotDate(item.getInputtime()) : "");
    }

    /** create_user: 作者(专栏作者) */
    protected void bindAuthor(ArticleItem item, int position, ArticleListAdapter adapter) {
        ArticleItem.ZhuanlanAuthor author = item.getZhuanlanAuthor();
        setTextOrHide("create_user", author == null ? "" : author.getName());
    }

    /** time: 阅读时长 */
    protected void bindCount(ArticleItem item, int position, ArticleListAdapter adapter) {
        TextView time = findText("time");
        if (time == null)
            return;
        // Precedence: the ready-made string first, then minutes; for example readtime 5 gives
        // "阅读约5分钟", and neither gives empty text.
        if (!TextUtils.isEmpty(item.getReadtimeStr())) {
            time.setText(item.getReadtimeStr());
        } else if (item.getReadtime() > 0) {
            time.setText("阅读约" + item.getReadtime() + "分钟");
        } else {
            time.setText("");
        }
    }

    /** tag: 标签名 */
    protected void bindLabel(ArticleItem item, int position, ArticleListAdapter adapter) {
        // bindLabel and bindTagList share the "tag" view: this one writes only when a label name
        // exists, bindTagList only when it does not. A subclass needs both for the view to be set
        // in either case.
        if (!TextUtils.isEmpty(item.getLableName())) {
            setTextOrHide("tag", item.getLableName());
        }
    }

    /** tag: 没有标签名时显示关键词 */
    protected void bindTagList(ArticleItem item, int position, ArticleListAdapter adapter) {
        if (TextUtils.isEmpty(item.getLableName())) {
            setTextOrHide("tag", formatKeywordTag(item.getKeywordTag()));
        }
    }

    /** tagname: 来源栏目 */
    protected void bindCategory(ArticleItem item) {
        TextView tagName = findText("tagname");
        if (tagName != null) {
            tagName.setText(TextUtils.isEmpty(item.getCatName()) ? "" : item.getCatName());
        }
    }

    /** hk_pay_img: 需付费且未购买的文章显示付费标记 */
    protected void bindFlag(ArticleItem item) {
        View pay = find("hk_pay_img");
        if (pay == null)
            return;
        // Uses the higher of the two levels: item level 0 and property level 2 give 2. The mark
        // shows when the level is above 0, purchased is not 1, and the user lacks read rights for
        // that level.
        int level = Math.max(item.getLevel(), item.getProperty().getLevel());
        boolean paid = level > 0 && item.getPurchased() != 1
                && !UserUtils.hasReadLevel(context, level);
        pay.setVisibility(paid ? View.VISIBLE : View.GONE);
    }

    /** ck_audio_pic: 有音频的文章显示音频标记 */
    protected void bindExtra(ArticleItem item) {
        View audio = find("ck_audio_pic");
        if (audio == null)
            return;
        // Any one of the three sources is enough: the flag, a non-empty audio list, or an article
        // audio with a URL.
        boolean hasAudio = item.isHasAudio() || ListUtils.isNotEmpty(item.getAudioList())
                || (item.getArticleAudio() != null && !TextUtils.isEmpty(item.getArticleAudio().getUrl()));
        audio.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
    }

    /** image_frame: 没有图片的文章不占图片位置 */
    protected void bindBaseInfo(ArticleItem item) {
        View frame = find("image_frame");
        if (frame == null)
            return;
        // Either picture list being non-empty keeps the frame; with both empty it is GONE and
        // takes no space.
        boolean hasPicture = ListUtils.isNotEmpty(item.getPicList()) || ListUtils.isNotEmpty(item.getThumbList());
        frame.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
    }

    /** titlebar_divider: 第一行不显示分割线 */
    protected void bindPosition(ArticleItem item, int position, ArticleListAdapter adapter) {
        View divider = find("titlebar_divider");
        if (divider != null) {
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /** fav: 按是否已收藏显示 select_bg / unselect_bg */
    protected void bindFavorite(ArticleItem item) {
        View fav = find("fav");
        if (fav == null)
            return;
        // Favourite state is looked up per user uid. The background name comes from the select_bg
        // or unselect_bg tag that the parser stored from the template.
        boolean faved = ArticleStore.getInstance(context).isFavorited(item.getArticleId(),
                UserUtils.getUid(context));
        Object bg = fav.getTag(faved ? R.id.select_bg : R.id.unselect_bg);
        if (bg instanceof String) {
            ImageHelper.setBackgroundByName(fav, (String) bg);
        }
    }

    /**
     * 评论、点赞、引用、推荐：文章数据里没有这些内容，基类不绑定；子类可覆盖
     */
    protected void bindComment(ArticleItem item) {
    }

    protected void bindCommentCount(ArticleItem item, int position, ArticleListAdapter adapter) {
    }

    protected void bindLike(ArticleItem item, int position, ArticleListAdapter adapter) {
    }

    protected void bindQuote(ArticleItem item) {
    }

    protected void bindRecommend(ArticleItem item) {
    }

    /** image: 第一张图(use="thumb" 时用缩略图)；gif 放到 gif_img */
    protected void bindImage(ArticleItem item, int position, ArticleListAdapter adapter) {
        View view = find("image");
        if (!(view instanceof ImageView))
            return;
        ImageView image = (ImageView) view;
        // The "thumb" use tag prefers the thumb list only when it is non-empty; otherwise the
        // picture list is used.
        boolean thumb = "thumb".equals(image.getTag(R.id.img_use));
        List<ArticleItem.Picture> pictures = thumb && ListUtils.isNotEmpty(item.getThumbList())
                ? item.getThumbList() : item.getPicList();
        // With no picture or an empty first URL it returns at once and leaves both image views as
        // they were.
        if (!ListUtils.isNotEmpty(pictures) || TextUtils.isEmpty(pictures.get(0).getUrl())) {
            return;
        }
        String url = pictures.get(0).getUrl();
        View gif = find("gif_img");
        // The ".gif" test is case-sensitive. A GIF is routed to gif_img only when that view exists
        // and is a GifView; otherwise it loads as a still image.
        if (url.endsWith(".gif") && gif instanceof GifView) {
            image.setVisibility(View.GONE);
            gif.setVisibility(View.VISIBLE);
            ImageHelper.loadGif((GifView) gif, url);
            return;
        }
        if (gif != null) {
            gif.setVisibility(View.GONE);
        }
        image.setVisibility(View.VISIBLE);
        // The placeholder is set before loading so that it shows while the remote image arrives.
        if (image.getTag(R.id.img_placeholder) instanceof String) {
            ImageHelper.setPlaceholder(image, (String) image.getTag(R.id.img_placeholder));
        }
        ImageHelper.loadImage(image, url);
    }

    /**
     * video: 第一张图带视频链接(或视频广告)时显示视频控件并隐藏图片
     */
    protected void bindVideo(final ArticleItem item, boolean isAdv, ArticleListAdapter adapter) {
        View view = find("video");
        if (!(view instanceof FullVideoView))
            return;
        // For an ad the video link comes from the ad source; for an article it comes from the
        // first picture.
        boolean hasVideo = isAdv ? item.getAdvSource() != null && !TextUtils.isEmpty(item.getAdvSource().getVideolink())
                : ListUtils.isNotEmpty(item.getPicList()) && !TextUtils.isEmpty(item.getPicList().get(0).getVideolink());
        if (!hasVideo) {
            view.setVisibility(View.GONE);
            return;
        }
        // Hides every other media view so only the video shows. A bindImage or bindAdv run after
        // this makes its view visible again, so the call order in subclasses matters.
        for (String key : new String[]{"image", "gif_img", "adv_image", "adv_webview"}) {
            if (find(key) != null) {
                find(key).setVisibility(View.GONE);
            }
        }
        view.setVisibility(View.VISIBLE);
        FullVideoView video = (FullVideoView) view;
        // Ads pass level -1; articles pass the property level, which the video view receives with
        // the rest of the data.
        video.setData(isAdv ? "adv" : "article", item.getCat_id(), null, false, item,
                isAdv ? -1 : item.getProperty().getLevel(), 0, null);
    }

    /** adv_image: 图片广告，点击打开广告链接 */
    protected void bindAdv(final ArticleItem item) {
        View view = find("adv_image");
        if (!(view instanceof ImageView) || item.getAdvSource() == null)
            return;
        view.setVisibility(View.VISIBLE);
        ImageHelper.loadImage((ImageView) view, item.getAdvSource().getUrl());
        // The click listener is set only when the link is non-empty.
        final String link = item.getAdvSource().getLink();
        if (!TextUtils.isEmpty(link)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkRouter.openLink(context, link, new cn.com.drararel.model.Entry[]{item}, v);
                }
            });
        }
    }

    /** adv_webview: 网页广告 */
    protected void bindWebAdv(ArticleItem item) {
        View view = find("adv_webview");
        if (!(view instanceof CommonWebView) || item.getAdvSource() == null)
            return;
        view.setVisibility(View.VISIBLE);
        ((CommonWebView) view).loadUrl(item.getAdvSource().getUrl());
    }

    /** 图集头部等：页面自己的标题/描述之外，其余信息取自文章 */
    protected void bindArticle(ArticleItem item) {
        if (item == null)
            return;
        // Position 0 and a null adapter are enough here because bindDate and bindAuthor read
        // neither.
        bindDate(item, 0, null);
        bindAuthor(item, 0, null);
        bindCategory(item);
        bindFavorite(item);
        applyNinePatch();
    }

    /**
     * 关键词 "a,b c" 显示为 "a · b · c"
     */
    protected String formatKeywordTag(String keywordTag) {
        if (TextUtils.isEmpty(keywordTag))
            return "";
        StringBuilder sb = new StringBuilder();
        // The split is on runs of ASCII or full-width commas and semicolons or whitespace: "a,,b"
        // gives "a · b". A leading separator yields an empty first word, which is skipped, so ",a"
        // gives "a".
        for (String word : keywordTag.split("[,，;；\\s]+")) {
            if (word.isEmpty())
                continue;
            if (sb.length() > 0)
                sb.append(" · ");
            sb.append(word);
        }
        return sb.toString();
    }

    /**
     * 模板中远程背景图(uri:// 或 http)：加载后设为背景；带 .9 信息的图按九宫格拉伸
     */
    protected void applyNinePatch() {
        if (!ListUtils.isNotEmpty(ninePatchViews))
            return;
        for (final View view : ninePatchViews) {
            Object url = view.getTag(R.id.bg_url);
            if (!(url instanceof String))
                continue;
            // The load runs asynchronously, and the background is set in the callback some time
            // after binding. On failure the view keeps whatever background it had.
            ImageLoader.getInstance().loadImage((String) url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                    if (bitmap == null)
                        return;
                    // A bitmap carries a nine-patch chunk only when it was decoded from a compiled
                    // .9 image. Without one it is set as a plain BitmapDrawable and stretched
                    // whole. The empty Rect gives the nine-patch zero padding.
                    byte[] chunk = bitmap.getNinePatchChunk();
                    Drawable bg = chunk != null && NinePatch.isNinePatchChunk(chunk)
                            ? new NinePatchDrawable(context.getResources(), bitmap, chunk, new android.graphics.Rect(), null)
                            : new BitmapDrawable(context.getResources(), bitmap);
                    view.setBackground(bg);
                }

                @Override
                public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                }
            });
        }
    }

    /**
     * 给 click 控件设置点击：交给 handleClick，然后 onBind
     */
    protected void bindClickViews(final ArticleItem item, final CommonArticleActivity.ListType type) {
        // Listeners are replaced on every bind so that each closure holds the current item and
        // type. onBind runs only for a non-null item, after the listeners are set.
        if (ListUtils.isNotEmpty(clickViews)) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick(v, item, type);
                    }
                });
            }
        }
        if (item != null) {
            onBind(item);
        }
    }

    /**
     * click 控件被点击：默认打开文章(click="back" 时关闭页面)
     */
    protected void handleClick(View view, ArticleItem item, CommonArticleActivity.ListType type) {
        // A click value of "back" finishes the page only when the context is an Activity.
        // Otherwise, with a non-null item, the article is opened, using list type Default when
        // none was given.
        if ("back".equals(view.getTag(R.id.click)) && context instanceof android.app.Activity) {
            ((android.app.Activity) context).finish();
            return;
        }
        if (item != null) {
            ImageHelper.openArticle(context, item, type == null ? CommonArticleActivity.ListType.Default : type);
        }
    }

    /**
     * 一次绑定结束后调用
     */
    protected void onBind(ArticleItem item) {
    }
}
