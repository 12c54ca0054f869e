/*
 * Shows one UserCenterTabView inside the layout's root LinearLayout and keeps that tab view across
 * view re-creations. onViewCreated detaches it from any earlier parent and adds it again, and
 * onDestroyView empties the root. refresh is reached both from this fragment's onResume and from
 * the host activity's onResume; it reloads the tab and its message list. Each view creation also
 * records an "EVENT_USER_LOGIN" event through DataRequester.
 */
package cn.com.obrafen.businessweek.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.UserCenterTabView;
import cn.com.obrafen.fragment.VisibilityAwareFragment;
import cn.com.obrafen.request.DataRequester;

@SuppressLint("ValidFragment")
public class UserCenterFragment extends VisibilityAwareFragment {
    private LinearLayout rootLayout;

    /**
     * Set by the Context constructor or lazily in onViewCreated; it stays null until the first
     * view only when the no-argument constructor was used.
     */
    private UserCenterTabView tabView;

    /**
     * The tab view is built once, here or in the first onViewCreated, and outlives the fragment's
     * views; each onViewCreated re-attaches this same instance.
     */
    public UserCenterFragment() {
    }

    public UserCenterFragment(Context context) {
        tabView = new UserCenterTabView(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = (LinearLayout) view.findViewById(R.id.usercenter_rootview);
        // Empties the freshly inflated root so the tab view becomes its only child.
        rootLayout.removeAllViews();
        if (tabView == null)
            tabView = new UserCenterTabView(view.getContext());
        // The tab view outlives onDestroyView and may still sit in an old root, and a view that
        // has a parent cannot be added again. removeAllViews drops every child of that old parent,
        // not just the tab view.
        ViewGroup parent = (ViewGroup) tabView.getParent();
        if (parent != null)
            parent.removeAllViews();
        rootLayout.addView(tabView);
        // Sent on every view creation, with an empty second argument.
        DataRequester.getInstance(view.getContext()).recordArticleRead("EVENT_USER_LOGIN", "");
    }

    /**
     * Only asks the tab view to load its ads, and does nothing while the tab view is null.
     */
    public void stopTabView() {
        if (tabView != null)
            tabView.loadAdvs();
    }

    /**
     * Does nothing before the tab view exists; otherwise it reloads all tab content first, then
     * fetches the message list.
     */
    public void refresh() {
        if (tabView != null) {
            tabView.refreshAll();
            // The message badge follows the server's new messages.
            tabView.getMessageList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a login, a profile or a purchase screen: the tab shows the stored user again.
        refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_usercenter_layout, container, false);
        return parent;
    }

    @Override
    public void reloadData() {

    }

    @Override
    public void onVisibilityChanged(boolean visibility) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept tab view so the next onViewCreated can attach it to a new root.
        rootLayout.removeAllViews();
    }
}
