/*
 * Drives the article reading toolbar: handleClick reads each clicked view's R.id.click tag and
 * routes it to back, favorite, share, font, text size, line spacing or article-id copy actions on
 * the hosting activity. Button state lives in the views themselves, whose R.id.select_bg and
 * R.id.unselect_bg tags name the backgrounds to swap in; updateFavIcon, updateFontButtons and
 * updateSpacingButtons pick between them. The optional "settings" panel slides and fades in or out
 * through createSlideAnimation. refresh reapplies nine-patch backgrounds, click bindings and the
 * size and spacing button states.
 */
package cn.com.obrafen.views.article.atlas;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.AdStat;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.ConfigHelper;
import cn.com.obrafen.views.ArticleActivity;
import cn.com.obrafen.views.PushArticleActivity;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.article.BaseArticleView;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.ralrinix.util.Navigator;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 文章阅读界面工具栏
 */

public class ArticleToolbar extends BaseArticleView {

    /**
     * When set, getNavBar returns this in preference to the "nav_bar" view map entry.
     */
    private View navBarView;

    public ArticleToolbar(Context context, HashMap<String, View> viewMap, List<View> clickViewList, List<View> ninePatchViewList) {
        super(context, viewMap, clickViewList, ninePatchViewList);
    }

    /**
     * Builds a combined slide and fade. With a layout height of 120, showing moves the view from
     * -120 to 0 while alpha goes from 0 to 1, and hiding does the reverse. The distance comes from
     * the declared layout height, not the measured one, and fillAfter keeps the end position and
     * alpha once the run finishes.
     */
    private AnimationSet createSlideAnimation(final View v, int duration, final boolean show) {
        AnimationSet animationSet = new AnimationSet(false);
        int height = v.getLayoutParams().height; //动画范围为控件高度
        int from = show ? -height : 0;
        int to = !show ? -height : 0;

        float alphaFrom = show ? 0.0f : 1.0f;
        float alphaTo = !show ? 0.0f : 1.0f;
        TranslateAnimation animation = new TranslateAnimation(0,0,from,to);
        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaFrom, alphaTo);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A hiding panel is set GONE only after the animation ends, so it stays drawn
                // while sliding out and stops taking layout space afterwards.
                if (!show) {
                    v.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animationSet;
    }

    private void copyArticleId() {
        // Casts context to CommonArticleActivity, so this only works inside that activity; the id
        // is copied as its decimal string.
        int curId = ((CommonArticleActivity) context).getCurrentArticleId();
        Navigator.copyText(context, curId + "");
    }

    protected void onBack() {
        ((ArticleActivity) context).handleExit();
    }

    public void updateFavIcon(boolean isFaved) {
        if (!viewMap.containsKey("fav")) {
            return;
        }
        View view = viewMap.get("fav");
        if (!(view instanceof ImageView)) {
            return;
        }
        // If the matching tag is missing or not a String, the icon keeps its current background.
        if (isFaved) {
            if (view.getTag(R.id.select_bg) instanceof String) {
                ImageHelper.setBackgroundByName(view, view.getTag(R.id.select_bg).toString());
            }
        } else {
            if (view.getTag(R.id.unselect_bg) instanceof String) {
                ImageHelper.setBackgroundByName(view, view.getTag(R.id.unselect_bg).toString());
            }
        }
    }

    public void hideSettings(int duration) {
        if (!viewMap.containsKey("settings")) {
            return;
        }
        View setting = viewMap.get("settings");
        // Returns when the panel is not VISIBLE, for example when it is already GONE after a
        // finished hide.
        if (setting.getVisibility() != View.VISIBLE) {
            return;
        }
        AnimationSet slideAnimation = createSlideAnimation(setting, duration, false);
        setting.startAnimation(slideAnimation);
    }

    protected void onFavClick() {
        ((ArticleActivity) context).buyFavorite();
        // Type 20 also opens the buy dialog after the favorite call.
        int type = AppConfig.getAppType();
        if (type == 20) {
            ConfigHelper.showBuyDialog(context);
        }
    }

    protected void onFontClick() {
        // Without a settings panel the font button toggles night mode instead; with one it opens
        // or closes the panel with a 300 ms animation.
        if (hasSettings()) {
            if (isSettingsVisible()) {
                hideSettings(300);
            } else {
                showSettings(300);
            }
        } else {
            ((CommonArticleActivity) context).toggleNightMode();
        }
    }

    protected void onFontMinusClick(View view) {
        ((ArticleActivity) context).changeTextSize(false);
        // The stored size is read again afterwards, so the plus and minus backgrounds reflect a
        // limit that was just reached.
        updateFontButtons();
    }

    protected void onFontPlusClick(View view) {
        ((ArticleActivity) context).changeTextSize(true);
        updateFontButtons();
    }

    public View getNavBar() {
        // Prefers navBarView when it is non-null; otherwise returns the "nav_bar" entry, or null
        // when the map has no such key.
        if (navBarView !=null){
            return navBarView;
        }
        if (!viewMap.containsKey("nav_bar")) {
            return null;
        }
        return viewMap.get("nav_bar");
    }

    /**
     * 设置每个按钮的显示状态
     */
    public void setToolbarVisibility(boolean needFav, boolean needFont, boolean needShare, boolean needComment) {
        // Walks every key, but only the four toolbar button keys are touched; absent keys are
        // skipped and all other views keep their visibility.
        Set<String> set = viewMap.keySet();
        for (String key : set) {
            View view = viewMap.get(key);
            if ("fav".equals(key)) {
                if (needFav) {
                    view.setVisibility(View.VISIBLE);
                }else {
                    view.setVisibility(View.GONE);
                }
            }else if ("share_img".equals(key)) {
                if (needShare) {
                    view.setVisibility(View.VISIBLE);
                }else {
                    view.setVisibility(View.GONE);
                }
            }else if ("font_img".equals(key)) {
                if (needFont) {
                    view.setVisibility(View.VISIBLE);
                }else {
                    view.setVisibility(View.GONE);
                }
            }else if ("article_card".equals(key)){
                if (needComment){
                    view.setVisibility(View.VISIBLE);
                }else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    public boolean hasSettings() {
        return viewMap.containsKey("settings");
    }

    public boolean isSettingsVisible() {
        if (!viewMap.containsKey("settings")) {
            return false;
        }
        View setting = viewMap.get("settings");
        return setting.getVisibility() == View.VISIBLE;
    }

    /**
     * Order: backgrounds first, then click listeners, then button states read from the stored text
     * size and line spacing.
     */
    public void refresh() {
        applyNinePatch();
        bindClickViews(null, null);
        updateFontButtons();
        updateSpacingButtons();
    }

    protected void onShareClick() {
        ((ArticleActivity) context).showShareDialog();
    }

    public void showSettings(int duration) {
        if (!viewMap.containsKey("settings")) {
            return;
        }
        View setting = viewMap.get("settings");
        // Set VISIBLE before animating so the slide-in is drawn; isSettingsVisible reports true
        // from this point on.
        setting.setVisibility(View.VISIBLE);
        AnimationSet slideAmination = createSlideAnimation(setting, duration, true);
        setting.startAnimation(slideAmination);
    }

    protected void onSpacingMinusClick(View view) {
        ((CommonArticleActivity) context).changeLineSpacing(false);
        updateSpacingButtons();
    }

    protected void onSpacingPlusClick(View view) {
        ((CommonArticleActivity) context).changeLineSpacing(true);
        updateSpacingButtons();
    }

    @Override
    protected void handleClick(View v, ArticleItem articleItem, CommonArticleActivity.ListType type) {
        // Views without a String click tag are ignored, and so is every click when the context is
        // neither ArticleActivity nor PushArticleActivity.
        if (!(v.getTag(R.id.click) instanceof String)) {
            return;
        }
        if (!(context instanceof ArticleActivity) && !(context instanceof PushArticleActivity)) {
            return;
        }
        String click = v.getTag(R.id.click).toString();
        if (click.equals("back")) {
            onBack();
        } else if (click.equals("fav")) {
            onFavClick();
        } else if (click.equals("share_img")) {
            onShareClick();
        } else if (click.equals("font_img")) {
            onFontClick();
        } else if (click.equals("font_minus")) {
            onFontMinusClick(v);
        } else if (click.equals("font_plus")) {
            onFontPlusClick(v);
        } else if (click.equals("spacing_minus")) {
            onSpacingMinusClick(v);
        } else if (click.equals("spacing_plus")) {
            onSpacingPlusClick(v);
        } else if ("article_card".equals(click)){
            copyArticleId();
        }
    }

    protected void updateFontButtons() {
        // Sizes run from 1 to 5 here. At 5 the plus button takes its select_bg, at 1 the minus
        // button does, and otherwise a button takes its unselect_bg; for size 3 both show
        // unselect_bg.
        int currentSize = AdStat.getTextSize(context);

        if (viewMap.containsKey("font_plus")) {
            View plusView = viewMap.get("font_plus");
            if (currentSize == 5) { // 最大字号
                if (plusView.getTag(R.id.select_bg) instanceof String) {
                    ImageHelper.setBackgroundByName(plusView, (String) plusView.getTag(R.id.select_bg));
                }
            } else {
                if (plusView.getTag(R.id.unselect_bg) instanceof String) {
                    ImageHelper.setBackgroundByName(plusView, (String) plusView.getTag(R.id.unselect_bg));
                }
            }
        }

        if (viewMap.containsKey("font_minus")) {
            View minusView = viewMap.get("font_minus");
            if (currentSize == 1) { // 最小字号
                if (minusView.getTag(R.id.select_bg) instanceof String) {
                    ImageHelper.setBackgroundByName(minusView, (String) minusView.getTag(R.id.select_bg));
                }
            } else {
                if (minusView.getTag(R.id.unselect_bg) instanceof String) {
                    ImageHelper.setBackgroundByName(minusView, (String) minusView.getTag(R.id.unselect_bg));
                }
            }
        }
    }

    protected void updateSpacingButtons() {
        // Line spacing uses the same scheme, with 5 as the upper limit and 1 as the lower.
        int currentSpacing = AdStat.getLineSpacing(context);
        if (viewMap.containsKey("spacing_plus")) {
            View plusView = viewMap.get("spacing_plus");
            if (currentSpacing == 5) { // 最大行距
                if (plusView.getTag(R.id.select_bg) instanceof String) {
                    ImageHelper.setBackgroundByName(plusView, (String) plusView.getTag(R.id.select_bg));
                }
            } else {
                if (plusView.getTag(R.id.unselect_bg) instanceof String) {
                    ImageHelper.setBackgroundByName(plusView, (String) plusView.getTag(R.id.unselect_bg));
                }
            }
        }
        if (viewMap.containsKey("spacing_minus")) {
            View minusView = viewMap.get("spacing_minus");
            if (currentSpacing == 1) { // 最小行距
                if (minusView.getTag(R.id.select_bg) instanceof String) {
                    ImageHelper.setBackgroundByName(minusView, (String) minusView.getTag(R.id.select_bg));
                }
            } else {
                if (minusView.getTag(R.id.unselect_bg) instanceof String) {
                    ImageHelper.setBackgroundByName(minusView, (String) minusView.getTag(R.id.unselect_bg));
                }
            }
        }
    }
}
