/*
 * A pager adapter that builds one CardDetailItemView per card item. Each page's header comes from
 * the card's user map, and its comment list comes from the comment at the same position. setData
 * swaps both sources, and because getItemPosition always returns POSITION_NONE, every existing
 * page is recreated. setPrimaryItem records the page in front so getCurrentView can return it.
 */
package cn.com.ralrinix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.model.MultiComment;
import cn.com.ralrinix.widget.CardDetailItemView;

public class CardPagerAdapter extends PagerAdapter  {

    private Context context;
    private Card card = new Card();
    private MultiComment comments = new MultiComment();
    private CardDetailItemView currentView;

    public CardPagerAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return card.getCardItemList().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Card.CardItem cardItem = (Card.CardItem) card.getCardItemList().get(position);
        CardDetailItemView view = new CardDetailItemView(context);
        String contents = cardItem.getContents();
        // Type 2 items show the user in fuid, and every other type shows the user in uid; a uid
        // missing from the map yields a null UserInfo.
        String uid = cardItem.getType() == 2 ? cardItem.getFuid() : cardItem.getUid();
        view.setHeadData(contents, (UserInfo) card.getUserInfoMap().get(uid),
                cardItem.getTime());
        // When comments exist, the list must hold an entry for every card item position, since it
        // is read with the same index.
        if (ListUtils.isNotEmpty(comments.getCommentList())) {
            view.getAdapter().addComments((MultiComment.Comment) comments.getCommentList().get(position),
                    comments.getUserInfoMap());
        }
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof CardDetailItemView)
            currentView = (CardDetailItemView) object;
    }

    public CardDetailItemView getCurrentView() {
        return currentView;
    }

    /**
     * 填数据
     */
    public void setData(Card card, MultiComment comments) {
        this.card = card;
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
