/*
 * Callback for list item reordering, item removal and page selection.
 */
package cn.com.obrafen.views.callback;

public interface ItemActionListener {

    void onItemMoved(int fromPosition, int toPosition);

    void onItemRemoved(int position);

    void onPageSelected(int position);

}
