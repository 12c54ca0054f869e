/*
 * Caches the child views of an inflated list-item layout so each id costs one findViewById, and
 * stores the holder as the root view's tag for reuse.
 */
package cn.com.drararel.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 简化列表项视图的复用与查找
 */
public class ViewHolder {

    private SparseArray<View> views;
    private View rootView;

    private ViewHolder(Context context, int layoutId, int capcity) {
        views = new SparseArray<View>(capcity);
        // The layout is inflated with no parent, and the holder is set as the tag so a recycled
        // view can hand it back.
        rootView = LayoutInflater.from(context).inflate(layoutId, null);
        rootView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView,
            int layoutId) {
        return ViewHolder.getOrCreate(context, convertView, layoutId, 10);
    }

    public static ViewHolder getOrCreate(Context context, View convertView,
            int layoutId, int capcity) {
        // A missing tag or a tag of another type creates a new view, so callers must return
        // getRootView(), not convertView. layoutId is not compared against a reused holder.
        if (convertView == null || convertView.getTag() == null) {
            return new ViewHolder(context, layoutId, capcity);
        } else {
            Object obj = convertView.getTag();
            if (obj == null || !(obj instanceof ViewHolder)) {
                return new ViewHolder(context, layoutId, capcity);
            }
            return (ViewHolder) convertView.getTag();
        }
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A null lookup result is stored as well, and SparseArray then returns null again, so a
        // missing id is searched on every call.
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
