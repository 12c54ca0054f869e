/*
 * Backs the list of columns shown on the main screen. Each TagInfo is rendered through an
 * ArticleCellView configured by the template's text settings. The adapter tracks which position is
 * selected, updating it when the hosting CommonMainActivity reports a tag selection through the
 * registered callback. It also stores a count of items belonging to this app, which is set and
 * read by callers.
 */
package cn.com.obrafen.views.column;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.com.obrafen.CommonMainActivity;
import cn.com.obrafen.listener.ActivityCallback;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.views.config.ColumnInfo;
import cn.com.obrafen.views.index.list.ArticleCellView;
import cn.com.drararel.SlateApplication;

import java.util.List;

/**
 * 栏目adapter
 */
public class ColumnAdapter extends ArrayAdapter<TagInfo> {
    private Context context;
    private ColumnInfo template;
    /**
     * Index of the highlighted column. It is -1 after a tag selection whose name matched no item.
     */
    private int selectedPosition = 0;
    /**
     * Stays -1 until a caller sets it through setThisAppItemCount.
     */
    private int thisAppItemCount = -1;

    private ActivityCallback activityCallback = new ActivityCallback() {
        @Override
        public void onTagSelected(Object tagName) {
            try {
                // The position is reset before the search, so an unknown tag name leaves nothing
                // selected. The first item whose tag name equals the given name wins, and only
                // then is the activity told to refresh its column selection.
                selectedPosition = -1;
                String name = (String) tagName;
                for (int i = 0; i < getCount(); i++) {
                    if (getItem(i).getTagName().equals(name)) {
                        selectedPosition = i;
                        ((CommonMainActivity) context).updateColumnSelection();
                        return;
                    }
                }
            } catch (Exception e) {
                // Any exception during the lookup, such as a tagName that is not a String, is
                // printed and swallowed. selectedPosition may then have been left at -1.
                e.printStackTrace();
            }
        }

        @Override
        public void onDetach() {
        }

        @Override
        public void onAttach() {
        }
    };

    public ColumnAdapter(Context context, ColumnInfo template) {
        super(context, 0);
        this.context = context;
        this.template = template;
        // The selection callback is registered only when the context is a CommonMainActivity;
        // otherwise selectedPosition changes only through setSelectedPosition.
        if (context instanceof CommonMainActivity) {
            ((CommonMainActivity) context).addActivityCallback(activityCallback);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getThisAppItemCount() {
        return this.thisAppItemCount;
    }

    public void addItems(List<TagInfo> items) {
        // Holds the given list's lock while copying its items in, and appends without clearing
        // existing contents.
        synchronized (items) {
            for (TagInfo item : items) {
                add(item);
            }
        }
    }

    public void setSelectedPosition(int selectPosition) {
        // In home mode 1, a request to select position 0 is ignored and the previous selection
        // kept. Every other request is applied unchanged.
        if (SlateApplication.settings.getHomeMode() == 1 && selectPosition == 0) {
        } else {
            selectedPosition = selectPosition;
        }
    }

    public void setThisAppItemCount(int thisAppItemCount) {
        this.thisAppItemCount = thisAppItemCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TagInfo t = getItem(position);
        // Each cell uses the template's text configuration. bindTag receives this adapter as well
        // as the position, so the cell can read adapter state such as selectedPosition.
        final ArticleCellView cellView = ArticleCellView.obtain(context,
                convertView, template.getList().getText(), "");
        cellView.bindTag(t, position, this);
        return cellView.getRootView();
    }

}
