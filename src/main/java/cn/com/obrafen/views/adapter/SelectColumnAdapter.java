/*
 * Lists the columns a user can subscribe to and lets them toggle subscriptions in place.
 * loadSubscribeItems fills the list from the shared AppValue.tempColumnList, filtered by app id
 * and by whether each column can be selected. Each row shows either a check icon, for a leaf
 * column, or a row indicator, for a column with children. Tapping the check or the image flips the
 * column's hasSubscribe flag and pushes it down to its children. Tapping a parent row asks the
 * hosting activity to show its children. The adapter casts its context to BaseSelectColumnActivity
 * and SelectColumnActivity, so it must be hosted by such an activity.
 */
package cn.com.obrafen.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralrinix.adapter.BaseListAdapter;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.views.BaseSelectColumnActivity;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.SelectColumnActivity;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.view.ViewHolder;

/**
 * 频道订阅adapter
 */
public class SelectColumnAdapter extends BaseListAdapter<TagInfo> {

    private Context context;
    /**
     * Item images take three quarters of the screen width, with the height keeping a 480:278
     * ratio. For example, a 1080 px screen gives a width of 810 and a height of 810 * 278 / 480 =
     * 469 after integer division.
     */
    private int itemWidth = SlateApplication.screenWidth * 3 / 4;
    private int itemHeight = itemWidth * 278 / 480;

    public SelectColumnAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 判断该栏目是否被订阅
     */
    private boolean isSubscribed(TagInfo t) {
        if (t.getIsFix() == 1) { // 判断栏目是否为fixed，即是否为必选栏目
            return true;
        }
        // A leaf column counts as subscribed only when its own hasSubscribe flag is 1.
        if (t.getHaveChildren() == 0 && t.getHasSubscribe() == 1) {
            return true;
        }
        if (t.getHaveChildren() == 1) { // 只要其有一个子栏目被订阅，则该栏目被订阅
            // A parent's state comes entirely from the hosting activity's check over its children;
            // the parent's own flag is not consulted.
            return ((BaseSelectColumnActivity) context).hasSubscribedChild(t, false);
        }
        return false;
    }

    /**
     * 点击订阅按钮
     */
    private void toggleSubscribe(TagInfo t) {
        // Fixed columns cannot be toggled, and their children are left untouched too.
        if (t.getIsFix() == 1) { // 选中项为必选项
            return;
        }

        // Any flag value other than 1 is treated as unsubscribed, so it becomes 1.
        if (t.getHasSubscribe() == 1) {
            t.setHasSubscribe(0);
        } else {
            t.setHasSubscribe(1);
        }

        // 更新每一个子栏目的订阅状态
        updateChildrenSubscribe(t);

        // Redraws the rows so the check icons pick up the new flag values.
        notifyDataSetChanged();
    }

    /**
     * Copies the parent's new hasSubscribe value onto each of its children. The children are found
     * in AppValue.tempColumnList's child map under the parent's tag name.
     */
    private void updateChildrenSubscribe(TagInfo t) {
        if (t.getHaveChildren() == 0) {
            return;
        }

        // A parent with no entry in the child map has nothing to update.
        if (!ListUtils.containsKey(AppValue.tempColumnList.getChildMap(),
                t.getTagName())) {
            return;
        }

        for (TagInfo tagInfo : AppValue.tempColumnList.getChildMap().get(
                t.getTagName())) {
            // Children that are fixed, marked noColumn, or not subscribable keep whatever flag
            // they already had.
            if (tagInfo.getIsFix() == 1
                    || tagInfo.getColumnProperty().getNoColumn() == 1
                    || tagInfo.getEnablesubscribe() == 0) {
                continue;
            }
            if (t.getHasSubscribe() == 1) { // 如果选中项为选中订阅状态，则子栏目也选中
                if (tagInfo.getEnablesubscribe() == 1) {
                    tagInfo.setHasSubscribe(1);
                }
            } else { // 如果选中项为选中取消订阅状态，则子栏目也取消订阅状态
                if (tagInfo.getIsFix() == 0) {
                    tagInfo.setHasSubscribe(0);
                }
            }
        }
    }

    /**
     * Appends to the current contents without clearing them first, so calling this twice adds the
     * columns twice. With currApp true, only columns of the current app id are kept; with false,
     * only columns of other apps. Iteration holds the lock of the shared list object.
     */
    public void loadSubscribeItems(boolean currApp) {
        synchronized (AppValue.tempColumnList.getList()) {
            for (final TagInfo info : AppValue.tempColumnList.getList()) {
                if (currApp) {
                    if (info.getAppId() != AppConfig.getAppId()) {
                        continue;
                    }
                } else {
                    if (info.getAppId() == AppConfig.getAppId()) {
                        continue;
                    }
                }

                // A leaf column appears only if it is top-level (tag level 1), subscribable, not
                // marked noColumn, and not fixed. Fixed leaves are hidden because they cannot be
                // toggled.
                if (info.getHaveChildren() == 0) { // 一级栏目
                    // 只显示用户可以选择的栏目，此外如果一级栏目是noColumn的，去掉
                    if (info.getTagLevel() == 1 && info.getEnablesubscribe() == 1
                            && info.getColumnProperty().getNoColumn() == 0
                            && info.getIsFix() == 0) {
                        add(info);
                    }
                } else {//判断是否有订阅的子栏目
                    // A parent column appears when it is subscribable and the activity reports at
                    // least one child that can be subscribed.
                    if (info.getEnablesubscribe() == 1 && (((SelectColumnActivity) context).hasSubscribableChild(info))) {
                        add(info);
                    }
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TagInfo t = getItem(position);
        final ViewHolder holder = ViewHolder.get(context, convertView,
                R.layout.select_column_list_item);
        final ImageView img = (ImageView) holder
                .getView(R.id.select_column_item_img);
        final TextView name = (TextView) holder
                .getView(R.id.select_column_item_name);
        final ImageView select = (ImageView) holder
                .getView(R.id.select_column_item_select);
        final ImageView row = (ImageView) holder
                .getView(R.id.select_column_item_row);
        View divider = holder
                .getView(R.id.select_column_item_name_divider);
        // The size is reapplied on every bind, so reused rows always carry the computed image
        // dimensions.
        img.getLayoutParams().width = itemWidth;
        img.getLayoutParams().height = itemHeight;
        ImageHelper.setPlaceholder(img, "placeholder");
        img.setScaleType(ImageView.ScaleType.CENTER);
        ImageHelper.loadTagImage(context, t, img);
        name.setText(t.getColumnProperty().getCname());
        // Parent rows show the row indicator and hide both the check and the divider; leaf rows do
        // the opposite.
        row.setVisibility(t.getHaveChildren() == 1 ? View.VISIBLE : View.GONE);
        select
                .setVisibility(t.getHaveChildren() == 1 ? View.GONE : View.VISIBLE);
        divider.setVisibility(t.getHaveChildren() == 1 ? View.GONE
                : View.VISIBLE);
        // The check icon reflects isSubscribed, which for parent rows depends on their children,
        // although the check itself is hidden on those rows.
        select
                .setImageResource(isSubscribed(t) ? R.drawable.subscribe_checked
                        : R.drawable.subscribe_check);
        select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSubscribe(t);
            }
        });
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSubscribe(t);
            }
        });
        holder.getRootView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Row visibility stands in for haveChildren == 1 here, so only parent rows open
                // their child list.
                if (row.getVisibility() == View.VISIBLE) {
                    ((SelectColumnActivity) context).showChildColumns(t);
                }
            }
        });
        return holder.getRootView();
    }

}
