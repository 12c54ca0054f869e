/*
 * A list adapter for comment rows on the card detail page, built on BaseListAdapter's fling
 * tracking. addComments appends items and stores the uid-to-UserInfo map used to label them.
 * getView draws avatar, name and content, and skips avatar loads while the list is flinging.
 * onScroll watches for the end of the list and asks CardDetailActivity for more comments, passing
 * the id of the second-to-last item.
 */
package cn.com.ralrinix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DateUtil;
import cn.com.drararel.view.ViewHolder;
import cn.com.ralrinix.CardDetailActivity;
import cn.com.ralrinix.R;
import cn.com.ralrinix.model.MultiComment;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.util.Navigator;

import java.util.Map;

public class CommentAdapter extends BaseListAdapter<MultiComment.CommentItem> {

    private Context context;
    private boolean firstLoad = true;
    private Map<String, UserInfo> userInfoMap;

    public CommentAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void addComments(MultiComment.Comment comment,
                            Map<String, UserInfo> User_Info_Map) {
        // Clearing isScrolling lets the rows for the new items load avatars right away.
        isScrolling = false;
        // The map replaces the previous one, so users from earlier batches must also be in it for
        // their rows to keep names.
        this.userInfoMap = User_Info_Map;
        // Iteration is locked on the comment object, so other code synchronizing on it cannot
        // change the list mid-loop.
        synchronized (comment) {
            for (MultiComment.CommentItem item : comment.getCommentItemList())
                this.add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MultiComment.CommentItem item = getItem(position);
        ViewHolder holder = ViewHolder.get(context, convertView,
                R.layout.card_detatil_list_item);
        ImageView avatar = (ImageView) holder
                .getView(R.id.card_detail_avatar);
        TextView userName = (TextView) holder
                .getView(R.id.card_detail_user_name);
        TextView content = (TextView) holder
                .getView(R.id.card_detail_comment_content);
        // The placeholder is set first on every bind, so a recycled row never shows the previous
        // row's avatar while the real one loads or is skipped.
        avatar.setImageResource(R.drawable.avatar_placeholder);
        if (item != null) {
            final UserInfo userInfo = userInfoMap.get(item.getUid());
            if (userInfo != null) {
                userName.setText(userInfo.getNickName());
                if (!isScrolling)
                    AvatarLoader.loadAvatar(context, userInfo.getAvatar(), avatar);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (context instanceof CardDetailActivity) {
                            Navigator.openUserCard(context, userInfo, false);
                        }
                    }
                });
            } else {
                // Name and click listener are cleared for unknown users because the row view may
                // be recycled.
                userName.setText("");
                avatar.setOnClickListener(null);
            }
            String desc = item.getContent();
            // A deleted comment (isdel 1) shows the deletion string instead of its text; in both
            // cases the formatted time is appended in parentheses.
            if (item.getIsdel() == 1) {
                desc = context.getString(R.string.comment_delete_toast);
            }
            String time = DateUtil.formatTimestamp(item.getTime());
            content.setText(desc + "(" + time + ")");
        }
        return holder.getRootView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        View v = view.getChildAt(visibleItemCount - 1);
        if (v == null) {
            return;
        }
        // This counts as the end only when the last visible child's bottom equals the list's
        // bottom and the last item is visible, for example first 5 plus visible 7 equals total 12.
        boolean b = (v.getBottom() == view.getBottom())
                && ((firstVisibleItem + visibleItemCount) == totalItemCount);
        // Loading needs at least 10 items and no fling, and the first time the end is reached is
        // skipped.
        if (b && totalItemCount >= 10 && !isScrolling) {
            if (firstLoad) {
                // 第一次触发时跳过
                firstLoad = false;
                return;
            }
            // With 12 items the id comes from index 10, the second-to-last row, and is passed to
            // loadComments with true.
            MultiComment.CommentItem commentItem = getItem(totalItemCount - 2);
            int cardId = commentItem.getId();
            if (context instanceof CardDetailActivity) {
                ((CardDetailActivity) context).loadComments(cardId, true);
            }
        }
    }
}
