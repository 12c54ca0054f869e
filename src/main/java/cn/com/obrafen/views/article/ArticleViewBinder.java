/*
 * Fills one article list row's views from an ArticleItem. Views are found by string key in the
 * inherited viewMap, and each bind step checks that the key exists and that the view has the right
 * type, silently skipping otherwise, so a layout gets only the parts it declares. bindItem is the
 * single public entry. It sends style 5 into a nested Style5ItemView; otherwise it runs the
 * inherited and local steps in a fixed order and finally uses one chosen picture list to decide
 * between video, GIF and single-image rendering. The adapter supplies the template name, tag name,
 * ad-slot state and image loading.
 */
package cn.com.obrafen.views.article;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.obrafen.views.index.list.ArticleListAdapter;
import cn.com.obrafen.views.widget.Style5ItemView;
import cn.com.obrafen.widget.GifView;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.util.ListUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 文章item绑定类
 */

public class ArticleViewBinder extends BaseArticleView {

    /**
     * Owning list adapter, read for its template name, tag name, ad-slot state and image loading,
     * and passed to the inherited bind steps; bindItem does nothing while it is null.
     */
    private ArticleListAdapter adapter;

    public ArticleViewBinder(Context context,
                             HashMap<String, View> filterViews, List<View> clickViews,
                             List<View> ninePatchViews, ArticleListAdapter adapter) {
        super(context, filterViews, clickViews, ninePatchViews);
        this.adapter = adapter;
    }

    /**
     * 设置摘要
     *
     * @param currentItem
     */
    private void bindOutline(ArticleItem currentItem) {
        // Only a TextView under desc3 receives the outline; a view of any other type under that
        // key is left as it is.
        if (viewMap.containsKey("desc3")) {
            View view = viewMap.get("desc3");
            if (view instanceof TextView) {
                ((TextView) view).setText(currentItem.getOutline());
            }
        }
    }

    /**
     * The item argument is not read here: whenever the row key maps to an ImageView it is set to
     * GONE, and nothing in this class sets it back to visible.
     */
    private void hideRow(ArticleItem currentItem) {
        if (!viewMap.containsKey("row")) {
            return;
        }
        View view = viewMap.get("row");
        if (!(view instanceof ImageView))
            return;
        view.setVisibility(View.GONE);
    }

    /**
     * Needs a LinearLayout under frame_content; any other container type leaves the row without
     * the style 5 content.
     */
    private void bindStyle5Item(ArticleItem currentItem) {
        if (!viewMap.containsKey("frame_content"))
            return;
        View frame_content = viewMap.get("frame_content");
        if (frame_content instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) frame_content;
            Style5ItemView view = new Style5ItemView(context);
            view.setData(currentItem);
            // Emptying the container first means binding the same row again replaces the earlier
            // Style5ItemView instead of stacking a second one beside it.
            linearLayout.removeAllViews();
            linearLayout.addView(view);
        }
    }

    /**
     * 设置时间
     *
     * @param currentItem
     */
    private void bindTime(ArticleItem currentItem) {
        // The input time is shown as relative text through DateUtil.formatTimeAgo; a missing time
        // view or a non-TextView skips the step.
        if (!viewMap.containsKey("time"))
            return;
        View time = viewMap.get("time");
        if (!(time instanceof TextView))
            return;
        ((TextView) time).setText(DateUtil.formatTimeAgo(currentItem
                .getInputtime()));
    }


    /**
     * 设置组标题
     * @param currentItem
     */
    private void bindGroupTitleBar(final ArticleItem currentItem) {
        // All three keys must be present. The two side bars and the title text share the group
        // display color, so they always match.
        if (!viewMap.containsKey("title_bar") || !viewMap.containsKey("title_bar_1") || !viewMap.containsKey("title_bar_2")) return;

        View titleView = viewMap.get("title_bar");
        View firstView = viewMap.get("title_bar_1");
        View lastView = viewMap.get("title_bar_2");

        // Only the title must be a TextView; the side bars only take a background color, so any
        // View type works for them.
        if (!(titleView instanceof TextView)) return;
        TextView textView = (TextView) titleView;

        firstView.setBackgroundColor(currentItem.getGroupdisplaycolor());
        lastView.setBackgroundColor(currentItem.getGroupdisplaycolor());
        textView.setText(currentItem.getGroupdisplayname());
        textView.setTextColor(currentItem.getGroupdisplaycolor());
    }

    /**
     * 设置专栏标题
     * @param currentItem
     */
    private void bindZhuanlanTitleBar(final ArticleItem currentItem) {
        // Needs all four keys. The author name and description are set before the picture view is
        // checked, so a layout whose picture slot is not an ImageView still gets its text.
        if (!viewMap.containsKey("title_bar_name") || !viewMap.containsKey("title_bar_desc") || !viewMap.containsKey("title_bar_color") || !viewMap.containsKey("title_bar_pic")) return;

        View titleView = viewMap.get("title_bar_name");
        View nameView = viewMap.get("title_bar_pic");
        View desView = viewMap.get("title_bar_desc");
        View colorView = viewMap.get("title_bar_color");

        if (!(titleView instanceof TextView) || !(desView instanceof TextView)) return;
        TextView nameTextView = (TextView) titleView;
        TextView desTextView = (TextView) desView;

        nameTextView.setText(currentItem.getZhuanlanAuthor().getName());
        desTextView.setText(currentItem.getZhuanlanAuthor().getDesc());

        // A non-ImageView picture slot ends the method here, after the text has already been set.
        if (!(nameView instanceof ImageView)) return;
        ImageView nameImageView = (ImageView) nameView;
        ImageHelper.loadImage(nameImageView, currentItem.getZhuanlanAuthor().getPicture());
    }


    /**
     * 音频图标
     *
     * @param currentItem
     */
    private void bindAudioIcon(final ArticleItem currentItem) {
        if (!viewMap.containsKey("ck_audio_pic")) return;
        View view = viewMap.get("ck_audio_pic");

        final int style = currentItem.getPosition().getStyle();

        // The headset icon shows in four cases: a first picture without a video link on an item
        // flagged as having audio, in style 1 or 3; a non-empty audio list in style 1; a non-empty
        // audio list in style 6; or style 6 with a first picture carrying an audio URL. Example: a
        // style 3 item whose first picture has no video link and isHasAudio true shows the icon;
        // the same item in style 2 hides it.
        if (((ListUtils.isNotEmpty(currentItem.getPicList())
                && TextUtils.isEmpty(currentItem.getPicList().get(0).getVideolink())
                && currentItem.isHasAudio()
                && (style == 1 || style == 3))
                || (ListUtils.isNotEmpty(currentItem.getAudioList()) && style == 1)
                || (ListUtils.isNotEmpty(currentItem.getAudioList()) && style == 6)
                || (style == 6 && ListUtils.isNotEmpty(currentItem.getPicList()) &&
                !TextUtils.isEmpty(currentItem.getPicList().get(0).getAudioUrl())))) {

            // Visibility is set before the type check, so an icon slot that is not an ImageView is
            // still shown but gets no image and no click handler.
            view.setVisibility(View.VISIBLE);
            if (!(view instanceof ImageView)) return;
            ImageView imageView = (ImageView) view;

            imageView.setImageResource(R.drawable.headset_icon_img);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The player is addressed by a class name string, which must match the player
                    // activity's fully qualified name. The whole item goes in as an extra, so
                    // ArticleItem must be Parcelable or Serializable, and autoPlay starts playback
                    // on open.
                    Intent intent = new Intent().setClassName(context, "cn.com.obrafen.views.listening.ListeningPlayerActvity");
                    intent.putExtra("currentItem", currentItem);
                    intent.putExtra("autoPlay", true);
                    context.startActivity(intent);
                }
            });
        } else {
            // Any item outside the four cases turns the icon off, so an icon shown by an earlier
            // bind of the same views does not linger.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 设置栏目背景
     *
     * @param currentItem
     */
    private void bindFrameBackground(final ArticleItem currentItem) {
        if (!viewMap.containsKey("frame_content")) return;
        // Items without a property are skipped. Type 13 gets the gray frame drawable, and every
        // other type keeps whatever background the frame already had.
        if (currentItem.getProperty() == null) return;
        if (currentItem.getProperty().getType() == 13) {
            View view = viewMap.get("frame_content");
            view.setBackgroundResource(R.drawable.gray_xiankuang);
        }
    }

    // 动态图
    private void bindGifImage(String url) {
        // Showing the GIF view hides the static image and video views so only one media view is
        // visible. The view is made visible even when it is not a GifView, but it is loaded only
        // when it is one.
        if (!ListUtils.containsKey(viewMap, "gif_img")) {
            return;
        }
        View view = viewMap.get("gif_img");
        if (ListUtils.containsKey(viewMap, "image")) {
            viewMap.get("image").setVisibility(View.GONE);
        }
        if (ListUtils.containsKey(viewMap, "video")) {
            viewMap.get("video").setVisibility(View.GONE);
        }
        view.setVisibility(View.VISIBLE);
        if (view instanceof GifView) {
            ImageHelper.loadGif((GifView) view, url);
        }
    }

    /**
     * 设置三张图
     */
    private void bindThreeImages(ArticleItem currentItem) {
        if (!viewMap.containsKey("image_1") || !viewMap.containsKey("image_2") || !viewMap.containsKey("image_3"))
            return;

        View firstImage = viewMap.get("image_1");
        View secondImage = viewMap.get("image_2");
        View lastImage = viewMap.get("image_3");

        if (!(firstImage instanceof ImageView) || !(secondImage instanceof ImageView) || !(lastImage instanceof ImageView))
            return;

        ImageView imageView1 = (ImageView) firstImage;
        ImageView imageView2 = (ImageView) secondImage;
        ImageView imageView3 = (ImageView) lastImage;

        // Each slot loads only when the list is long enough. With two pictures, the third
        // ImageView keeps whatever it showed before.
        if (currentItem.getPicList().size() > 0) {
            ImageHelper.loadImage(imageView1, currentItem.getPicList().get(0).getUrl());
        }

        if (currentItem.getPicList().size() > 1) {
            ImageHelper.loadImage(imageView2, currentItem.getPicList().get(1).getUrl());
        }

        if (currentItem.getPicList().size() > 2) {
            ImageHelper.loadImage(imageView3, currentItem.getPicList().get(2).getUrl());
        }
    }


    /**
     * 单图
     *
     * @param currentItem
     */
    private void bindSingleImage(final ArticleItem currentItem) {
        if (!viewMap.containsKey("image")) {
            return;
        }
        View view = viewMap.get("image");
        // Mirrors bindGifImage: the GIF, web ad and video views are hidden so the static image is
        // the only media shown.
        if (ListUtils.containsKey(viewMap, "gif_img")) {
            viewMap.get("gif_img").setVisibility(View.GONE);
        }

        if (ListUtils.containsKey(viewMap, "adv_webview")) {
            viewMap.get("adv_webview").setVisibility(View.GONE);
        }
        if (ListUtils.containsKey(viewMap, "video")) {
            viewMap.get("video").setVisibility(View.GONE);
        }
        view.setVisibility(View.VISIBLE);
        if (!(view instanceof ImageView))
            return;
        ImageView imageView = (ImageView) view;

        // Style 1 rows with api tag cat_15 drop the image frame padding. If such a layout lacks
        // image_frame, the method stops here and no image is loaded.
        if (currentItem.getPosition().getStyle() == 1 && TextUtils.equals(currentItem.getApiTag(), "cat_15")) {
            if (!viewMap.containsKey("image_frame"))
                return;

            View frame = viewMap.get("image_frame");
            frame.setPadding(0, 0, 0, 0);
        }

        // When the adapter has an ad slot, the image view is made visible but not loaded here.
        if (adapter.hasAdvSlot()) {
            return;
        }
        // isThumb is false only when the img_use tag is the string thumb; a missing or non-string
        // tag gives true. Example: a tag of thumb gives false, and no tag gives true.
        boolean isThumb = imageView.getTag(R.id.img_use) instanceof String ? !TextUtils
                .equals("thumb", imageView.getTag(R.id.img_use)
                        .toString()) : true;

        // An adapter whose tagName is cat_13 always passes true, whatever the view's img_use tag
        // says.
        if (TextUtils.equals(adapter.tagName, "cat_13")) {
            adapter.loadImage(currentItem, imageView, true);
        } else {
            adapter.loadImage(currentItem, imageView, isThumb);
        }
    }


    /**
     * 设置tagname
     *
     * @param currentItem
     * @param streamTag
     */
    private void bindTagName(ArticleItem currentItem, String streamTag) {
        if (!viewMap.containsKey("tagname")) {
            return;
        }
        View view = viewMap.get("tagname");
        if (!(view instanceof TextView)) {
            return;
        }
        // Three cases. Property type 13 shows the subcat with its own background, but only when
        // the subcat is non-empty, and otherwise leaves the text unchanged. A stream tag
        // containing cat-13 on style 1 or 2 shows the formatted keyword tag. Every other item
        // shows the category name.
        if (currentItem.getProperty() != null && currentItem.getProperty().getType() == 13) {
            if (!TextUtils.isEmpty(currentItem.getSubcat())) {
                ((TextView) view).setText(currentItem.getSubcat());
                view.setBackground(context.getResources().getDrawable(R.drawable.youzan_subcat_bg));
            }
        } else if (streamTag.contains("cat-13") && (currentItem.getPosition().getStyle() == 1 || currentItem.getPosition().getStyle() == 2)) {
            ((TextView) view).setText(formatKeywordTag(currentItem.getKeywordTag()));
        } else {
            ((TextView) view).setText(currentItem.getCatName());
        }
    }

    // 绑定每个item的数据
    public void bindItem(ArticleItem currentItem, int position, CommonArticleActivity.ListType articleType) {
        // Binding is skipped entirely when the view map is null or empty, or when the item or
        // adapter is null.
        if (viewMap == null || viewMap.isEmpty() || currentItem == null || adapter == null)
            return;

        // Style 5 replaces the whole row with a Style5ItemView, and none of the later steps run.
        if (currentItem.getPosition().getStyle() == 5) {
            bindStyle5Item(currentItem);
            return;
        } else {
            // 组标题
            if (currentItem.isShowTitleBar()) {
                // A group bar needs style 100 plus a title_bar view, and style 103 draws the
                // column author bar. Any other style draws no bar, even when isShowTitleBar is
                // true.
                if (currentItem.getPosition().getStyle() == 100 && viewMap.containsKey("title_bar")) {
                    bindGroupTitleBar(currentItem);
                } else if (currentItem.getPosition().getStyle() == 103) {
                    bindZhuanlanTitleBar(currentItem);
                }
            }
        }

        // 设置栏目背景
        bindFrameBackground(currentItem);
        bindBaseInfo(currentItem);
        bindTitle(currentItem, adapter);
        // 音频图标
        bindAudioIcon(currentItem);
        bindPosition(currentItem, position, adapter);
        // Only items with an ad source take an ad path, and an isAdv value other than 1, 55, 2 or
        // 4 binds no ad view.
        if (currentItem.getAdvSource() != null) {
            if (currentItem.isAdv() == 1 || currentItem.isAdv() == 55) {
                bindAdv(currentItem);
            } else if (currentItem.isAdv() == 2) {
                bindWebAdv(currentItem);
            } else if (currentItem.isAdv() == 4) {
                bindVideo(currentItem, true, null);
            }
        }
        // Subtitle, description, tag name and the row divider follow. The tag name step uses the
        // adapter's template name as the stream tag it tests for cat-13.
        bindSubtitle(currentItem, position, adapter);
        bindDesc(currentItem, position, adapter);
        // 设置tagname
        bindTagName(currentItem, adapter.templateName);
        // 隐藏不需要的线
        hideRow(currentItem);
        bindQuote(currentItem);
        bindRecommend(currentItem);
        bindLike(currentItem, position, adapter);
        bindCommentCount(currentItem, position, adapter);
        bindDate(currentItem, position, adapter);
        applyNinePatch();
        // 设置三张图
        bindThreeImages(currentItem);

        bindClickViews(currentItem, articleType);

        // 根据标签和样式选择使用的图片列表
        List<ArticleItem.Picture> list = null;
        // Style 1 items whose tag name is not cat_13 use thumbnails, and all others use the full
        // picture list. Example: a style 1 item tagged cat_13 takes getPicList, while a style 1
        // item with any other tag takes getThumbList.
        if (!TextUtils.equals(currentItem.getTagName(), "cat_13") && currentItem.getPosition().getStyle() == 1) {
            list = currentItem.getThumbList();
        } else {
            list = currentItem.getPicList();
        }
        // Style 1 items with property type 14 go back to the full picture list unless the tag name
        // is cat_15, so a style 1, type 14 item tagged cat_15 keeps its thumbnails.
        if (!TextUtils.equals(currentItem.getTagName(), "cat_15")
                && currentItem.getPosition().getStyle() == 1
                && currentItem.getProperty() != null
                && currentItem.getProperty().getType() == 14) {
            list = currentItem.getPicList();
        }

        // Only the first picture decides the media: a video link wins, then a URL ending in .gif
        // goes to the GIF view. Any other non-empty URL goes to the single image, which the
        // adapter loads from the item itself. An empty list or an empty URL leaves the media views
        // untouched.
        if (ListUtils.isNotEmpty(list)) {
            if (!TextUtils.isEmpty(list.get(0).getVideolink())) {
                bindVideo(currentItem, false, adapter);
            } else {

                String url = list.get(0).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // The suffix check is case-sensitive, so a URL ending in .GIF is shown as a
                    // single image.
                    if (url.endsWith(".gif")) {
                        bindGifImage(url);
                    } else {
                        // 设置非三张图时的图片
                        bindSingleImage(currentItem);
                    }
                }
            }
        }
    }


}
