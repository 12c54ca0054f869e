/*
 * Drives a paged card list inside a pull-to-refresh list view. initList builds the adapter, shows
 * cached cards at once and registers load-more and refresh callbacks that call loadData.
 * Subclasses supply getCard and setFooterVisible, and results arrive through handleResult, which
 * either replaces or extends the shared card field and then refills the adapter from all of it.
 * initList must run before loadData, handleResult or loadLocalCard, because it creates the adapter
 * and userManager those methods use.
 */
package cn.com.ralrinix.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

import cn.com.obrafen.widget.CheckFooterListView;
import cn.com.obrafen.widget.PullToRefreshListView;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.adapter.UserCardAdapter;
import cn.com.ralrinix.database.CardStore;
import cn.com.ralrinix.database.UserManager;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.model.Users;

/**
 * 名片列表基类
 */
public abstract class CardListController {

    private Context context;
    private CheckFooterListView listView;
    private UserManager userManager;
    protected UserCardAdapter adapter;
    /**
     * Starts as an empty Card so onLoad and loadCachedCard have an object before any result
     * arrives; a first page or refresh replaces it, and a load-more extends it.
     */
    private Card card = new Card();

    public CardListController(Context context, CheckFooterListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /**
     * loadCachedCard calls this with "0" for the cached first page and reads the returned Card's
     * item list directly, so it must not return null.
     */
    public abstract Card getCard(String timeLineId);

    public void setupForUser(boolean forUser) {
        initList(forUser, null);
    }

    public abstract void setFooterVisible(boolean visible);

    /**
     * headView is optional and is added as a list header only when non-null; isMine is passed to
     * the adapter.
     */
    public void initList(boolean isMine, View headView) {
        listView.setRefreshEnabled(true, false);
        if (headView != null) {
            listView.addHeaderView(headView);
        }
        listView.setHeadRes(true, -1);
        userManager = UserManager.getInstance(context);
        adapter = new UserCardAdapter(context);
        adapter.setForUser(isMine);
        listView.setAdapter(adapter);
        loadCachedCard();

        listView.setCallBack(new CheckFooterListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // 已有数量不少于10条时,从最后一条的timeLineId继续加载
                if (adapter.getCount() >= 10 && card != null) {
                    List<Card.CardItem> cardItems = card.getCardItemList();
                    if (ListUtils.isNotEmpty(cardItems)) {
                        // The last loaded item's timeLineId is the cursor for the next page; with
                        // 12 items loaded, the id of item 11 is passed with isGetMore true so
                        // handleResult appends.
                        String timeLineId = cardItems.get(cardItems.size() - 1)
                                .getTimeLineId();
                        loadData(timeLineId, true, false);
                    }
                }
            }
        });
        listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onPullStateChanged() {

            }

            @Override
            public void onRefresh() {
                // A refresh asks again from "0" with isPull true, so handleResult replaces the
                // card instead of appending and stops the refresh indicator.
                loadData("0", false, true);
            }

            @Override
            public void onHeaderHidden() {

            }

            public void onRefreshFinish() {

            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * In this class loadData only prepares the UI: it hides the footer and, for a first load
     * (neither more nor pull), shows the title bar, which handleResult hides again.
     */
    public void loadData(final String timeLineId, final boolean isGetMore,
                         boolean isPull) {

        setFooterVisible(false);
        if (!isGetMore && !isPull) {
            SystemUtils.setTitleBarVisible(context, true);
        }

    }

    public void handleResult(Entry entry, String timeLineId, boolean isGetMore,
                             boolean isPull) {
        if (entry instanceof Card) {
            Card tmpCard = (Card) entry;
            List<Card.CardItem> tmpCardItems = tmpCard.getCardItemList();
            // An empty page clears the list only on a first load, reports "no more" to load-more
            // via finishLoad(false), and shows the footer only if the adapter is left with no
            // rows.
            if (!ListUtils.isNotEmpty(tmpCardItems)) {
                if (!isGetMore && !isPull)
                    adapter.clear();
                if (isGetMore) {
                    listView.finishLoad(false);
                } else {
                    SystemUtils.setTitleBarVisible(context, false);
                }
                this.setFooterVisible(adapter.getCount() == 0);
                if (isPull) {
                    listView.stopRefresh(false, -1);
                }
                return;
            }
            // Load-more merges the new items and user info into the existing card; any other load
            // replaces it.
            if (isGetMore) {
                card.getCardItemList().addAll(tmpCardItems);
                card.getUserInfoMap().putAll(tmpCard.getUserInfoMap());
            } else {
                card = tmpCard;
            }


            if (isPull) {
                listView.stopRefresh(false, -1);
            } else if (!isGetMore) {
                SystemUtils.setTitleBarVisible(context, false);
            }
            // The adapter is cleared and refilled from the whole card, so earlier pages are not
            // shown twice.
            adapter.clear();
            adapter.setCard(card);
            adapter.appendCards(card.getCardItemList());

            listView.finishLoad(true);
            // Fewer than 10 items in total means no further page, the same threshold onLoad uses:
            // 7 items removes the footer, 10 keeps it.
            if (card.getCardItemList().size() < 10) {
                listView.removeFooter();
            } else {
                listView.resetFooterPadding();
            }
        } else {
            // show error if loading more
            if (isGetMore) {
                // A result that is not a Card counts as a failure; load-more shows a click-to-load
                // footer instead.
                listView.showClickToLoad();
            } else {
                SystemUtils.setTitleBarVisible(context, false);
                if (isPull) {
                    listView.stopRefresh(false, -1);
                }
            }
        }
    }

    /**
     * The cached card replaces the field only when it has items, but user info from the current
     * user is attached to whichever card is kept.
     */
    private void loadCachedCard() {
        Card localCard = getCard("0");
        if (ListUtils.isNotEmpty(localCard.getCardItemList()))
            card = localCard;
        Users users = userManager.getCurrentUsers();
        card.setUserInfoMap(users.getUserInfoMap());
        adapter.setCard(card);
        adapter.appendCards(localCard.getCardItemList());
    }

    protected String getCacheKey() {
        return UserUtils.getUid(context);
    }

    /**
     * Replaces the card with the stored one for cacheKey and rebuilds the list from it; returns
     * true when at least one row is shown.
     */
    public boolean loadLocalCard(String cacheKey) {
        card = CardStore.getInstance(context).getCard(cacheKey);
        Users users = userManager.getCurrentUsers();
        card.setUserInfoMap(users.getUserInfoMap());
        adapter.clear();
        adapter.setCard(card);
        adapter.appendCards(card.getCardItemList());
        setFooterVisible(adapter.getCount() == 0);
        return adapter.getCount() > 0;
    }
}
