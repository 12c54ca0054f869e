/*
 * Shows a list of notices held in a Message. On construction it saves the message's last id as
 * read, inflates the layout and fills an inner adapter, or shows an empty label when there are no
 * items. Each row's text and tap action depend on the item's type, 1 to 4, and every tap goes to
 * Navigator with the finishAfterAction flag. Click handlers read that field when tapped, so
 * setFinishAfterAction works even after the rows are built.
 */
package cn.com.ralrinix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.com.obrafen.widget.CheckScrollListview;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.R;
import cn.com.ralrinix.adapter.BaseListAdapter;
import cn.com.ralrinix.model.Message;
import cn.com.ralrinix.model.Message.MessageItem;
import cn.com.ralrinix.util.MessageReadState;
import cn.com.ralrinix.util.Navigator;
import cn.com.ralrinix.listener.ContentView;

public class MessageView implements ContentView {
    private Context context;
    private View rootView, barLayout;
    /**
     * The default is replaced by the constructor argument, which must not be null because initView
     * calls getLastId on it first.
     */
    private Message message = new Message();
    private CheckScrollListview listView;
    private MessageAdapter adapter;
    private TextView emptyView;
    // 跳转时传给Navigator的finish标志，默认true
    private boolean finishAfterAction = true;

    public MessageView(Context context, Message message) {
        this.context = context;
        this.message = message;
        initView();
    }

    private void initView() {
        // 记录最后一条消息的id
        MessageReadState.saveLastReadId(context, message.getLastId());
        rootView = LayoutInflater.from(context).inflate(
                R.layout.activity_message, null);
        barLayout = rootView.findViewById(R.id.message_bar_layout);
        listView = (CheckScrollListview) rootView
                .findViewById(R.id.message_list_view);
        emptyView = (TextView) rootView.findViewById(R.id.message_no_msg);
        adapter = new MessageAdapter(context);
        listView.setAdapter(adapter);
        // With items the adapter is filled; otherwise the list is hidden and the empty label
        // shown, leaving the adapter empty.
        if (ListUtils.isNotEmpty(message.getMessageList())) {
            adapter.setItems(message.getMessageList());
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public static final String MESSAGE_TYPE = "message";

    private class MessageAdapter extends BaseListAdapter<MessageItem> {

        public MessageAdapter(Context c) {
            super(c);
        }

        public void setItems(List<MessageItem> items) {
            // Holds the given list's lock while copying its items into the adapter one by one with
            // add.
            synchronized (items) {
                for (MessageItem item : items) {
                    add(item);
                }
            }
        }

        /* 处理不同种类的message点击事件 */
        protected void handleItemClick(MessageItem item) {
            // Types 1 and 4 open the card detail; 2 opens the logged-in user's friend list with
            // argument 2; 3 opens the user's own card and then the card detail. Any other type
            // does nothing.
            switch (item.getType()) {
                case 1:
                case 4:
                    // Appending "" turns the card id into a string, e.g. 123 becomes "123".
                    String cardId = item.getCardid() + "";
                    Navigator.openCardDetail(context, cardId, finishAfterAction);
                    break;
                case 2:
                    Navigator.openFriendList(context, UserUtils.getLoginUser(context),
                            2, finishAfterAction);
                    break;
                case 3:
                    UserInfo info = UserUtils.getLoginUser(context);
                    Navigator.openUserCard(context, info, finishAfterAction);
                    // 之后同样打开名片详情
                    Navigator.openCardDetail(context, item.getCardid() + "", finishAfterAction);
                    break;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates the layout and keeps its TextView in a holder stored as the view
            // tag; a recycled row gets it back from the tag. setSingleLine(false) lets long
            // notices wrap.
            MessageItemHolder holder = null;
            if (convertView == null) {
                holder = new MessageItemHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.favorites_item, null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.favorites_item_name);
                holder.titleView.setSingleLine(false);
                convertView.setTag(holder);
            } else {
                holder = (MessageItemHolder) convertView.getTag();
            }

            final MessageItem messageItem = (MessageItem) getItem(position);
            if (messageItem != null) {
                // content starts empty, so a type with no case shows a blank row. Type 1 formats
                // the title and comment count, 2 the fan count, 4 the title, and 3 uses a fixed
                // string.
                String content = "";
                String title = messageItem.getContent();
                switch (messageItem.getType()) {
                    case 1:
                        content = String.format(
                                context.getString(R.string.message_new_comment),
                                title, messageItem.getCommentNum());
                        break;
                    case 2:
                        content = String.format(
                                context.getString(R.string.message_new_fans),
                                messageItem.getFansNum());
                        break;
                    case 4:
                        content = String.format(
                                context.getString(R.string.message_card_is_recommended),
                                title);
                        break;
                    case 3:
                        content = context
                                .getString(R.string.message_user_is_recommended);
                        break;
                }
                holder.titleView.setText(content);
                // The listener is set again on each bind, so a recycled row opens the item now
                // shown in it.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleItemClick(messageItem);
                    }
                });
            }
            return convertView;
        }

    }

    class MessageItemHolder {
        TextView titleView;
    }

    @Override
    public void setBarVisible(boolean visible) {
        if (visible) {
            barLayout.setVisibility(View.VISIBLE);
        } else {
            barLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    public View getBackButton() {
        View view = rootView.findViewById(R.id.message_button_back);
        return view;
    }

    public void setFinishAfterAction(boolean finishAfterAction) {
        this.finishAfterAction = finishAfterAction;
    }
}
