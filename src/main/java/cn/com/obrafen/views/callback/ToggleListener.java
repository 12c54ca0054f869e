/*
 * Callback reporting edit-mode and select-all changes as boolean states.
 */
package cn.com.obrafen.views.callback;

public interface ToggleListener {
    void onEditModeChanged(boolean edit);

    void onSelectAllChanged(boolean allSelect);
}
