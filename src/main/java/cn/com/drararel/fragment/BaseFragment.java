package cn.com.drararel.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base fragment of the tab hosts. The host tells it when it is shown or hidden (setShowing) and
 * when it is shown again after having been hidden (onReshow).
 */
public abstract class BaseFragment extends Fragment {

    private boolean showing;

    /**
     * Records whether the host shows this fragment and passes a change on to
     * onVisibilityChanged.
     */
    public void setShowing(boolean showing) {
        boolean changed = this.showing != showing;
        this.showing = showing;
        if (changed) {
            onVisibilityChanged(showing);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * The host shows the fragment again: its data is reloaded.
     */
    public void onReshow() {
        reloadData();
    }

    /** Loads the fragment's data again. */
    public abstract void reloadData();

    /** Called when the fragment is shown (true) or hidden (false) by its host. */
    public abstract void onVisibilityChanged(boolean visible);
}
