package cn.com.ralrinix;

/**
 * Told when the user's account was deleted (LogoutAccountActivity), so the host can sign out.
 */
public class LogoutHolder {

    public interface Listener {
        void onLogout();
    }

    public static Listener listener;
}
