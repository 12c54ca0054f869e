package cn.com.obrafen.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import cn.com.drararel.util.LogUtils;

/**
 * The app's usage events (page views, taps, purchases, shares) and the shared window style. No
 * analytics service is linked, so events are written to the log under the tag "ActivityHelper".
 */
public class ActivityHelper {
    private static final String TAG = "ActivityHelper";

    private static void track(String event, Object... values) {
        StringBuilder sb = new StringBuilder(event);
        for (Object value : values) {
            sb.append(" | ").append(value);
        }
        LogUtils.log(TAG, sb.toString());
    }

    /** A screen was opened (its page view). */
    public static void register(Activity activity) {
        track("page_open", activity.getClass().getSimpleName());
    }

    /** An article opened from a list (e.g. the favourites list); from names the list. */
    public static void logArticleOpen(Context context, String articleId, String from) {
        track("article_open", articleId, from);
    }

    /** An article of column tagName was read. */
    public static void recordEvent(Context context, String tagName, String articleId, String title) {
        track("article_read", tagName, articleId, title);
    }

    /** An article page was shown again (e.g. after a reading-mode change). */
    public static void recordPageView(Context context, String articleId, String tagName) {
        track("article_view", articleId, tagName);
    }

    /** The position of the item shown in a pager (e.g. the head gallery). */
    public static void notifyPosition(Context context, int position) {
        track("pager_position", position);
    }

    /** A column's list was shown (tag and name of the column). */
    public static void onColumnShown(Context context, String tagName, String name) {
        track("column_show", tagName, name);
    }

    /** A screen was started from a list row (e.g. a stock's screen). */
    public static void afterStartActivity(Context context) {
        track("start_activity", context.getClass().getSimpleName());
    }

    // ---- home recommend feed ----

    public static void logPursuitsMoreClick(Context context, String from) {
        track("recommend_pursuits_more", from);
    }

    public static void logCityLabMoreClick(Context context) {
        track("recommend_citylab_more");
    }

    public static void logGreenMoreClick(Context context) {
        track("recommend_green_more");
    }

    public static void logGreenBannerClick(Context context) {
        track("recommend_green_banner");
    }

    public static void logCompanyHighlightsShow(Context context) {
        track("recommend_company_highlights_show");
    }

    public static void logHkHotStocksShow(Context context) {
        track("recommend_hk_hot_stocks_show");
    }

    public static void logUsaHotStocksShow(Context context) {
        track("recommend_usa_hot_stocks_show");
    }

    public static void logHkStockMoreClick(Context context) {
        track("recommend_hk_stock_more");
    }

    public static void logUsaStockMoreClick(Context context) {
        track("recommend_usa_stock_more");
    }

    public static void logStockArticleShow(Context context) {
        track("recommend_stock_article_show");
    }

    public static void logStockArticleClick(Context context) {
        track("recommend_stock_article_click");
    }

    public static void logOpenCustomPage(Context context) {
        track("recommend_open_custom_page");
    }

    public static void logPersonalizedItemShow(Context context) {
        track("recommend_personalized_show");
    }

    public static void logPersonalizedItemClick(Context context) {
        track("recommend_personalized_click");
    }

    public static void logTopArticleShow(Context context) {
        track("recommend_top_article_show");
    }

    /** A hot stock of the markets home list was tapped. */
    public static void logMarketsHomeTrendsDetailClick(Context context) {
        track("markets_home_trends_detail_click");
    }

    public static void logTopArticleClick(Context context) {
        track("recommend_top_article_click");
    }

    // ---- user centre ----

    public static void logCodeClick(Context context) {
        track("usercenter_code_click");
    }

    public static void logVirtualMoneyClick(Context context) {
        track("usercenter_virtual_money_click");
    }

    public static void logHeadsetClick(Context context) {
        track("usercenter_headset_click");
    }

    /** A tap on ad advId, by user uid. */
    public static void logAdClick(Context context, String uid, String advId) {
        track("adv_click", uid, advId);
    }

    /** The app's window style: a white status bar with dark icons. */
    public static void applyActivityStyle(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.WHITE);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    // ---- membership shop ----

    /** Start and end of a shop page's visit. */
    public static void initTracker(Context context) {
        track("page_start", context.getClass().getSimpleName());
    }

    public static void releaseTracker(Context context) {
        track("page_end", context.getClass().getSimpleName());
    }

    public static void logTabClick(Context context, String tabIndex) {
        track("vip_tab_click", tabIndex);
    }

    /** An action (e.g. "create" for an order) on a product. */
    public static void logGoodEvent(Context context, String action, String goodId) {
        track("vip_good", action, goodId);
    }

    public static void logBuyConfirm(Context context) {
        track("vip_buy_confirm");
    }

    public static void logPrice(Context context, String price) {
        track("vip_price", price);
    }

    /** The member page was opened. */
    public static void trackMyVipOpen(Context context) {
        track("vip_mine_open");
    }

    /** Taps on the member page's upgrade and renew buttons, and the pages that they lead to. */
    public static void trackUpgradeClick(Context context) {
        track("vip_mine_upgrade_click");
    }

    public static void trackUpgrade(Context context) {
        track("vip_upgrade");
    }

    public static void trackRenewClick(Context context) {
        track("vip_mine_renew_click");
    }

    public static void trackRenew(Context context) {
        track("vip_renew");
    }

    /** A membership event named by its key (e.g. "me-renew"). */
    public static void trackEvent(Context context, String event) {
        track(event);
    }

    /** The server confirmed a paid order. */
    public static void logPaySuccess(Context context) {
        track("vip_pay_success");
    }

    // ---- shares ----

    public static void recordWeixinShare(Context context, String desc, String title, String url) {
        track("share_weixin", title, url);
    }

    public static void recordSinaShare(Context context, String desc, String title, String url) {
        track("share_sina", title, url);
    }

    public static void recordQqShare(Context context, String desc, String title, String url) {
        track("share_qq", title, url);
    }

    /** Whether the screenshot page was shared (true) or saved to the album (false). */
    public static void setShareFlag(Context context, boolean shared) {
        track("share_screenshot", shared ? "share" : "save");
    }

    // ---- shop articles ----

    public static void logArticle(Context context, String type, String articleId, String title, String from) {
        track("article_open", type, articleId, title, from);
    }

    public static void logFinanceArticle(Context context, String type, String articleId, String title, String from) {
        track("finance_article_open", type, articleId, title, from);
    }

    public static void logPdfArticle(Context context, String type, String articleId, String title, String from) {
        track("pdf_article_open", type, articleId, title, from);
    }

    // ---- videos and video courses ----

    /** A video of the choice (jingxuan) pages started playing. */
    public static void trackChoiceVideo(Context context, String catId, String articleId, String title, String from) {
        track("choice_video_play", catId, articleId, title, from);
    }

    /** A video of a column list started playing. */
    public static void trackColumnVideo(Context context, String catId, String articleId, String title, String from) {
        track("column_video_play", catId, articleId, title, from);
    }

    /** Taps on a course's buttons: VIP price purchase, normal purchase, open VIP, buy (package), more-tag topic. */
    public static void trackVipDirectPurchaseClick(Context context, String articleId) {
        track("video_course_vip_buy", articleId);
    }

    public static void trackDirectPurchaseClick(Context context, String articleId) {
        track("video_course_buy", articleId);
    }

    public static void trackOpenVipClick(Context context, String pid) {
        track("video_course_vip_open", pid);
    }

    public static void trackPurchaseClick(Context context, String articleId) {
        track("video_course_package_buy", articleId);
    }

    public static void trackMoreTagClick(Context context, String articleId) {
        track("video_course_recommend", articleId);
    }

    /** A top-level column was subscribed in the column chooser. */
    public static void onColumnSubscribed(Context context, String columnName, String from) {
        track("column_subscribe", columnName, from);
    }

    // ---- markets tab and stock screens ----

    public static void onMarketViewCreated(Context context) {
        track("markets_view_create");
    }

    public static void onStockSearchOpened(Context context) {
        track("markets_stock_search_open");
    }

    /** An article of a market analysis list (type = the list's alias) was opened. */
    public static void onMarketAnalysisItemClick(Context context, String type) {
        track("markets_analysis_article_click", type);
    }

    /** The share icon of a market analysis article (list type) was tapped. */
    public static void onShareClicked(Context context, String type) {
        track("markets_analysis_article_share", type);
    }

    public static void onFavoriteAdded(Context context, String type) {
        track("markets_analysis_article_favorite", type);
    }

    public static void onFavoriteRemoved(Context context, String type) {
        track("markets_analysis_article_unfavorite", type);
    }

    public static void onHighlightsOpened(Context context) {
        track("markets_company_highlights_open");
    }

    /** An index row of the market overview was tapped (its detail screen opens). */
    public static void onStockOpened(Context context) {
        track("markets_overview_detail_click");
    }

    /** The article of an index row of the market overview was tapped. */
    public static void onMarketArticleOpened(Context context) {
        track("markets_overview_article_click");
    }

    /** A hot stock of the market overview was tapped. */
    public static void onSingleStockOpened(Context context) {
        track("markets_trends_stock_click");
    }

    /** A company-highlight article of the market overview was tapped. */
    public static void onArticleClick(Context context) {
        track("markets_company_highlight_click");
    }

    public static void onCompanyHighlightsMoreClick(Context context) {
        track("markets_company_highlights_more");
    }

    public static void onHkHotStockShow(Context context) {
        track("markets_hk_hot_stocks_show");
    }

    public static void onHkIndexClick(Context context) {
        track("markets_hk_hot_stocks_more");
    }

    public static void onUsaHotStockShow(Context context) {
        track("markets_usa_hot_stocks_show");
    }

    public static void onUsaIndexClick(Context context) {
        track("markets_usa_hot_stocks_more");
    }

    /** An article of the market dubao list was opened. */
    public static void onArticleOpened(Context context) {
        track("markets_dubao_article_click");
    }

    public static void onSingleStockDetailShown(Context context) {
        track("single_stock_detail_show");
    }

    public static void onStockTabSwitched(Context context) {
        track("stock_detail_tab_switch");
    }

    public static void onStockOverviewTabSelected(Context context) {
        track("stock_detail_overview_tab");
    }

    public static void onStockNewsTabSelected(Context context) {
        track("stock_detail_news_tab");
    }

    public static void onStockListTabSelected(Context context) {
        track("stock_detail_stocks_tab");
    }

    public static void onStockSearchClicked(Context context) {
        track("stock_detail_search_click");
    }

    public static void onStockSearchResultClicked(Context context) {
        track("stock_search_result_click");
    }

    public static void onStockDetailOpened(Context context) {
        track("stock_detail_open");
    }

    // ---- Green, CityLab and Pursuits tabs ----

    /** The Green header's brand logo link was opened. */
    public static void onLinkOpened(Context context) {
        track("green_logo_link");
    }

    /** The extension block above the first Green column was opened. */
    public static void onGreenExtentOpened(Context context) {
        track("green_extent_open");
    }

    /** A PDF of the Green PDF gallery was opened. */
    public static void onGreenPdfOpened(Context context) {
        track("green_pdf_open");
    }

    /** The floating ad of the Pursuits tab was shown. */
    public static void onFloatAdvShown(Context context) {
        track("pursuits_float_adv_show");
    }

    /** An article of the Pursuits header carousel was tapped. */
    public static void onArticleClick(Context context, int articleId) {
        track("pursuits_banner_click", articleId);
    }

    /** A Pursuits column (catId) was shown in the list, and its "more" tile was tapped. */
    public static void logPursuitsTravelListShow(Context context, String catId) {
        track("pursuits_list_show", catId);
    }

    public static void logPursuitsTravelListMoreClick(Context context, String catId) {
        track("pursuits_list_more", catId);
    }

    /** A page of a column header carousel (CityLab, Pursuits) was built. */
    public static void logHeadviewShow(Context context) {
        track("column_headview_show");
    }

    // ---- bookstore and shop (jingxuan) ----

    /** "My library" (the user's books) was opened. */
    public static void onLibraryOpened(Context context) {
        track("book_library_open");
    }

    /** A bookstore list (name: the list's title) was opened. */
    public static void onBookListOpened(Context context, String name) {
        track("book_list_open", name);
    }

    /** An FM audio of the shop page was tapped. */
    public static void logAudioPlay(Context context) {
        track("choice_audio_play");
    }

    /** A special issue (专刊) cover of the shop page was tapped. */
    public static void logZhuankanClick(Context context) {
        track("choice_zhuankan_click");
    }

    /** A feature film (专题片) of the shop page could not start and its product link opened. */
    public static void logZhuantiClick(Context context) {
        track("choice_zhuanti_click");
    }

    /** The "more" button of a shop section (name: the section's name). */
    public static void logFmClick(Context context, String name) {
        track("choice_more_click", name);
    }

    /** The video-course entry of the shop page was tapped. */
    public static void logVideoEnter(Context context) {
        track("choice_video_enter");
    }
}
