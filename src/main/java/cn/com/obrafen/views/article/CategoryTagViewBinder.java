/*
 * Binds one category tag cell from a TagInfo. bindTagInfo is the entry point: it first toggles
 * between the content frame and the add-subscribe view, and for adapter id 3 it stops there. Any
 * other tag then gets its column name, image, position-based dividers and nine-patch backgrounds.
 * updateSelectState is called separately, and it restyles the checkSelectViews from each view's
 * own select and unselect tags.
 */
package cn.com.obrafen.views.article;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.drararel.util.ListUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 栏目标签绑定类
 */

public class CategoryTagViewBinder extends BaseArticleView {

    /**
     * Views restyled by updateSelectState; the base class receives no click view list from this
     * binder.
     */
    private List<View> checkSelectViews;

    public CategoryTagViewBinder(Context context,
                                 HashMap<String, View> filterViews,
                                 List<View> checkSelectViews,
                                 List<View> ninePatchViews) {
        super(context, filterViews, null, ninePatchViews);
        this.checkSelectViews = checkSelectViews;
    }

    private void bindSubscribeVisibility(TagInfoList.TagInfo info) {
        // Adapter id 3 shows only the add-subscribe view and hides the content frame, and any
        // other id does the reverse. Example: id 3 gives content GONE and add-subscribe VISIBLE.
        if (ListUtils.containsKey(viewMap, CategoryViewKeys.contentFrame)) {
            viewMap.get(CategoryViewKeys.contentFrame)
                    .setVisibility(
                            info.getAdapter_id() == 3 ? View.GONE
                                    : View.VISIBLE);
        }
        if (ListUtils.containsKey(viewMap, CategoryViewKeys.addSubscribe)) {
            viewMap.get(CategoryViewKeys.addSubscribe).setVisibility(
                    info.getAdapter_id() == 3 ? View.VISIBLE
                            : View.GONE);
        }
    }

    /**
     * 设置栏目名称
     *
     * @param info
     */
    private void bindColumnName(TagInfoList.TagInfo info) {
        // Wraps the column name in a throwaway ArticleItem so the inherited bindTitle can render
        // it, passing null as the adapter.
        ArticleItem item = new ArticleItem();
        item.setTitle(info.getColumnProperty().getCname());
        bindTitle(item, null);
    }

    /**
     * 隐藏头部分割线
     *
     * @param position
     */
    private void hideHeadDivider(int position) {
        if (!ListUtils.containsKey(viewMap, CategoryViewKeys.catHeadDivider)) return;
        View view = viewMap.get(CategoryViewKeys.catHeadDivider);
        // Only position 0 hides the divider. Other positions show it.
        if (position == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置末尾分割线
     *
     * @param position
     * @param size
     */
    private void showHeadEndDivider(int position, int size) {
        if (!ListUtils.containsKey(viewMap, CategoryViewKeys.catHeadEndDivider)) return;
        View divider = viewMap.get(CategoryViewKeys.catHeadEndDivider);
        // The end divider shows only on the last tag: with size 5, position 4 shows it and
        // positions 0 to 3 hide it. A size of 0 makes the target -1, which no position matches.
        if (position == size - 1) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }

    // 设置图片
    private void bindImage(TagInfoList.TagInfo info) {
        if (!ListUtils.containsKey(viewMap, "image")) {
            return;
        }
        View view = viewMap.get("image");
        if (!(view instanceof ImageView)) {
            return;
        }
        ImageView image = (ImageView) view;
        // The whole TagInfo is handed over, so choosing the image URL is left to
        // ImageHelper.loadTagImage.
        ImageHelper.loadTagImage(context, info, image);
    }

    /**
     * 选中和非选中状态更新
     *
     * @param isCheck
     */
    public void updateSelectState(boolean isCheck) {
        // A null or empty list means there is nothing to restyle.
        if (!ListUtils.isNotEmpty(checkSelectViews)) return;

        for (View view : checkSelectViews) {
            if (isCheck) {
                // Each view restyles only from its own tags: a select_bg or unselect_bg string
                // names a background, and a select_color or unselect_color string sets the text
                // color of a TextView. A missing tag leaves that property as it was.
                if (view.getTag(R.id.select_bg) instanceof String) {
                    String image = view.getTag(R.id.select_bg).toString();
                    ImageHelper.setBackgroundByName(view, image);
                }
                if (view instanceof TextView) {
                    if (view.getTag(R.id.select_color) instanceof String) {
                        String color = view.getTag(R.id.select_color)
                                .toString();
                        // Only values starting with # reach Color.parseColor, so a color name such
                        // as red is ignored, while a malformed hex value such as #12 makes
                        // parseColor throw IllegalArgumentException.
                        if (color.startsWith("#"))
                            ((TextView) view)
                                    .setTextColor(Color.parseColor(color));
                    }
                }
            } else {
                if (view.getTag(R.id.unselect_bg) instanceof String) {
                    String image = view.getTag(R.id.unselect_bg)
                            .toString();
                    ImageHelper.setBackgroundByName(view, image);
                }
                if (view instanceof TextView) {
                    if (view.getTag(R.id.unselect_color) instanceof String) {
                        String color = view.getTag(R.id.unselect_color)
                                .toString();
                        if (color.startsWith("#"))
                            ((TextView) view)
                                    .setTextColor(Color.parseColor(color));
                    }
                }
            }
        }
    }

    /**
     * 绑定标签
     * @param info 标签信息
     * @param position 当前标签的位置
     * @param size 标签集合长度
     */
    public void bindTagInfo(TagInfoList.TagInfo info, int position, int size) {
        // A null info binds nothing.
        if (info == null) return;
        // 设置订阅显示与隐藏
        bindSubscribeVisibility(info);
        // 如果是订阅就不处理下面逻辑了
        if (info.getAdapter_id() == 3) return;
        // 栏目名称
        bindColumnName(info);
        // 设置图片
        bindImage(info);
        // Position 0 hides the head divider, and the end divider appears only at position size
        // minus one.
        hideHeadDivider(position);
        showHeadEndDivider(position, size);
        applyNinePatch();
    }
}
