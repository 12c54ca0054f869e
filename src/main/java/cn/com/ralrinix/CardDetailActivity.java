/*
 * Shows a card's pages in a ViewPager, with each page's comments, and posts new comments on the
 * page shown. onCreate either takes a Card from the intent or fetches one by id, and both paths
 * end in showCard. showCard hands the card and the current comments to the adapter, moves to the
 * start page and starts the first comment load. The card and comments fields are shared by all the
 * network callbacks. A fresh load replaces comments, and paging appends only to the current page's
 * view.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.adapter.CardPagerAdapter;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.model.MultiComment;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.Navigator;
import cn.com.ralrinix.widget.CardDetailItemView;

/**
 * Cards one page each (a ViewPager), with their comments, and a field to comment on the card
 * shown. The cards come as an extra (a page of a timeline and the position to start at) or are
 * loaded by card id.
 */
public class CardDetailActivity extends SlateBaseActivity implements View.OnClickListener {
    /**
     * Id of a card to fetch; read only when no EXTRA_CARD is given.
     */
    public static final String EXTRA_CARD_ID = "card_id";
    public static final String EXTRA_CARD = "card";
    /**
     * Start page for a card given through EXTRA_CARD; defaults to 0 and is clamped by showCard.
     */
    public static final String EXTRA_POSITION = "position";

    private ViewPager pager;
    private EditText commentInput;
    private CardPagerAdapter adapter;
    private UserApiManager userApi;
    /**
     * Starts as an empty Card so loadComments and sendComment can test its item list before any
     * card has arrived.
     */
    private Card card = new Card();
    /**
     * Comments of every page of the card; replaced whole on each fresh load and handed to the
     * adapter with the card.
     */
    private MultiComment comments = new MultiComment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        userApi = UserApiManager.getInstance(this);
        pager = (ViewPager) findViewById(R.id.card_detail_pager);
        commentInput = (EditText) findViewById(R.id.card_detail_comment_input);
        findViewById(R.id.card_detail_back).setOnClickListener(this);
        findViewById(R.id.card_detail_comment_send).setOnClickListener(this);
        adapter = new CardPagerAdapter(this);
        pager.setAdapter(adapter);
        // A card passed in wins over an id; with neither, the screen closes at once.
        Card given = (Card) getIntent().getSerializableExtra(EXTRA_CARD);
        if (given != null) {
            showCard(given, getIntent().getIntExtra(EXTRA_POSITION, 0));
        } else {
            String cardId = getIntent().getStringExtra(EXTRA_CARD_ID);
            if (TextUtils.isEmpty(cardId)) {
                finish();
                return;
            }
            showLoading(true);
            userApi.getCardDetail(cardId, new DataCallback() {
                @Override
                public void setData(Entry entry) {
                    showLoading(false);
                    // Anything but a Card with at least one item counts as no data, and the screen
                    // stays empty.
                    if (entry instanceof Card && ListUtils.isNotEmpty(((Card) entry).getCardItemList())) {
                        showCard((Card) entry, 0);
                    } else {
                        showToast(R.string.no_data);
                    }
                }
            });
        }
    }

    /**
     * Stores the card, then refreshes the adapter before moving the pager, so the target page
     * exists when setCurrentItem runs.
     */
    private void showCard(Card card, int position) {
        this.card = card;
        adapter.setData(card, comments);
        // Clamps position into the item range. With 5 items, position 7 gives min(7, 4) = 4 and -3
        // gives 0; an empty list gives max(0, -1) = 0.
        pager.setCurrentItem(Math.max(0, Math.min(position, card.getCardItemList().size() - 1)), false);
        loadComments(0, false);
    }

    /**
     * Loads the comments of the cards: the newest ones (more false), or those older than comment
     * commentId (more true), which are added to the list of the card shown.
     */
    public void loadComments(int commentId, final boolean more) {
        if (!ListUtils.isNotEmpty(card.getCardItemList())) {
            return;
        }
        // The request gets a copy of the item list, and the third argument is true only for the
        // first load.
        userApi.getCommentList(new ArrayList<Card.CardItem>(card.getCardItemList()), commentId, !more,
                new DataCallback() {
                    @Override
                    public void setData(Entry entry) {
                        // Drops replies of the wrong type and replies that arrive after the screen
                        // began closing.
                        if (!(entry instanceof MultiComment) || isFinishing()) {
                            return;
                        }
                        MultiComment result = (MultiComment) entry;
                        // A fresh load swaps in the whole result and rebinds the adapter, so every
                        // page sees the new comments.
                        if (!more) {
                            comments = result;
                            adapter.setData(card, comments);
                            return;
                        }
                        CardDetailItemView view = adapter.getCurrentView();
                        Card.CardItem shown = card.getCardItemList().get(pager.getCurrentItem());
                        // When paging, only comments whose numeric card id equals the shown item's
                        // string id are appended. For example, card id 42 matches item id "42",
                        // and comments for other pages are discarded.
                        for (MultiComment.Comment comment : result.getCommentList()) {
                            if (view != null && String.valueOf(comment.getCardId()).equals(shown.getId())) {
                                view.getAdapter().addComments(comment, result.getUserInfoMap());
                            }
                        }
                    }
                });
    }

    /** Sends the text of the comment field as a comment on the card shown. */
    private void sendComment() {
        // Without a signed-in user the login screen opens instead, and the typed text stays in the
        // field.
        UserInfo user = UserUtils.getLoginUser(this);
        if (user == null) {
            Navigator.openLogin(this, 0);
            return;
        }
        String text = commentInput.getText().toString().trim();
        // Blank text, or a card with no items, sends nothing and shows no message.
        if (TextUtils.isEmpty(text) || !ListUtils.isNotEmpty(card.getCardItemList())) {
            return;
        }
        Card.CardItem shown = card.getCardItemList().get(pager.getCurrentItem());
        MultiComment.CommentItem item = new MultiComment.CommentItem();
        item.setUid(user.getUid());
        // The item id is parsed to an int; an id that is not a number becomes 0.
        item.setCardId(ListUtils.parseInt(shown.getId(), 0));
        // Time is in whole seconds. For example, 12345678 ms becomes "12345".
        item.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        item.setContent(text);
        showLoading(true);
        userApi.submitComment(item, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                showLoading(false);
                // Only an ErrorInfo with number 0 counts as success; the field is then cleared and
                // a fresh load replaces all comments.
                if (entry instanceof ErrorInfo && ((ErrorInfo) entry).getNo() == 0) {
                    commentInput.setText("");
                    loadComments(0, false);
                } else {
                    // A server description is shown when present; otherwise the generic error text
                    // is shown.
                    String desc = entry instanceof ErrorInfo ? ((ErrorInfo) entry).getDesc() : "";
                    showToast(TextUtils.isEmpty(desc) ? getString(R.string.msg_has_error) : desc);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back and send buttons are the only views registered with this listener.
        if (v.getId() == R.id.card_detail_back) {
            finish();
        } else if (v.getId() == R.id.card_detail_comment_send) {
            sendComment();
        }
    }

    @Override
    public String getPageName() {
        return CardDetailActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
