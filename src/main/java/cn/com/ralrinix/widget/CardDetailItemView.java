/*
 * Builds one card detail page: the inflated layout supplies a comment list, and a separately
 * inflated head view holding the card's avatar, name, text and time is added as that list's first
 * row. setHeadData fills the head. Callers reach the comments through getAdapter, and the same
 * adapter also receives the list's scroll events.
 */
package cn.com.ralrinix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.DateUtil;
import cn.com.ralrinix.R;
import cn.com.ralrinix.adapter.CommentAdapter;
import cn.com.ralrinix.util.AvatarLoader;

/**
 * One page of the card detail: the card (its writer, text and time) above the list of its
 * comments.
 */
public class CardDetailItemView extends LinearLayout {
    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView contentView;
    private final TextView timeView;
    private final CommentAdapter adapter;

    public CardDetailItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Attaching to this view puts the layout's children inside it, so the findViewById calls
        // below can reach them.
        LayoutInflater.from(context).inflate(R.layout.card_detail_item_view, this, true);
        ListView listView = (ListView) findViewById(R.id.card_detail_comment_list);
        // The list is passed as parent only so the head gets fitting layout params; addHeaderView
        // attaches it, not this call.
        View head = LayoutInflater.from(context).inflate(R.layout.card_detail_head, listView, false);
        avatarView = (ImageView) head.findViewById(R.id.card_detail_head_avatar);
        nameView = (TextView) head.findViewById(R.id.card_detail_head_name);
        contentView = (TextView) head.findViewById(R.id.card_detail_head_content);
        timeView = (TextView) head.findViewById(R.id.card_detail_head_time);
        // The header is added before setAdapter, which older platform versions require; the false
        // keeps the head from being selectable.
        listView.addHeaderView(head, null, false);
        adapter = new CommentAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
    }

    /** Shows the card: contents written by user (may be unknown) at time (seconds). */
    public void setHeadData(String contents, UserInfo user, String time) {
        contentView.setText(contents);
        timeView.setText(DateUtil.formatTimestamp(time));
        if (user != null) {
            nameView.setText(user.getNickName());
            AvatarLoader.loadAvatar(getContext(), user.getAvatar(), avatarView);
        } else {
            // With no user, the name is cleared and the loader gets a null avatar, so the page
            // does not keep the previous writer.
            nameView.setText("");
            AvatarLoader.loadAvatar(getContext(), null, avatarView);
        }
    }

    /** The comments of the card. */
    public CommentAdapter getAdapter() {
        return adapter;
    }
}
