/*
 * Builds and runs the popup of card actions for one row. showActions lays out a horizontal strip
 * of text buttons, with copy always and delete only for the signed-in user's own cards. It shows
 * the strip as a focusable popup below the anchor, aligned to its end. Only one popup is held at a
 * time: showActions and each button first call dismiss, so an older popup closes. Delete goes
 * through UserApiManager, and only a reply with error number 0 removes the item from the adapter
 * and redraws the list.
 */
package cn.com.ralrinix.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.util.SystemUtils;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.R;
import cn.com.ralrinix.adapter.UserCardAdapter;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.request.UserApiManager;

/**
 * The actions of a card row, in a small popup beside the row's button: copy the card's text, and
 * for the signed-in user's own cards, delete the card (on the server, then from the list).
 */
public class CardActionHandler {
    private final Context context;
    private final UserCardAdapter adapter;
    /**
     * The popup now shown, or null. dismiss clears it so the next row can build its own.
     */
    private PopupWindow popup;

    public CardActionHandler(Context context, UserCardAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /** Shows the actions of item beside anchor. */
    public void showActions(View anchor, final Card.CardItem item) {
        // Runs before the null check, so a call with no item still closes the earlier popup.
        dismiss();
        if (item == null) {
            return;
        }
        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setBackgroundColor(Color.parseColor("#333333"));
        addAction(actions, context.getString(R.string.card_action_copy), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Navigator.copyText(context, item.getContents());
            }
        });
        if (TextUtils.equals(item.getUid(), UserUtils.getUid(context))) {
            addAction(actions, context.getString(R.string.card_action_delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    deleteCard(item);
                }
            });
        }
        // The true flag makes the popup focusable. With a background drawable and outside touches
        // allowed, a tap outside closes it.
        popup = new PopupWindow(actions, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    private void addAction(LinearLayout actions, String text, View.OnClickListener listener) {
        TextView view = new TextView(context);
        // 10 dp converted to pixels for this screen's density; at density 2.0 it is 20 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        view.setOnClickListener(listener);
        actions.addView(view);
    }

    private void deleteCard(final Card.CardItem item) {
        // Made visible while the server call runs and hidden again in the callback, on success and
        // on failure alike.
        SystemUtils.setTitleBarVisible(context, true);
        UserApiManager.getInstance(context).deleteCard(UserUtils.getUid(context), item.getId(),
                new DataCallback() {
                    @Override
                    public void setData(Entry entry) {
                        SystemUtils.setTitleBarVisible(context, false);
                        // Only an ErrorInfo with number 0 counts as success. Any other entry,
                        // including null, takes the failure branch.
                        if (entry instanceof ErrorInfo && ((ErrorInfo) entry).getNo() == 0) {
                            // The row leaves the list only after the server confirms the delete,
                            // so a failed call keeps it.
                            adapter.remove(item);
                            adapter.notifyDataSetChanged();
                        } else {
                            // The server's message is shown when it has one, otherwise the generic
                            // error text.
                            String desc = entry instanceof ErrorInfo ? ((ErrorInfo) entry).getDesc() : "";
                            SystemUtils.showToast(context, TextUtils.isEmpty(desc)
                                    ? context.getString(R.string.msg_has_error) : desc);
                        }
                    }
                });
    }

    /** Closes the popup when it is shown. */
    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Cleared even when the popup was already closed, for example by an outside tap.
        popup = null;
    }
}
