package cn.com.ralrinix;

/**
 * Callbacks told how many users the signed-in user has just followed: followCallback always,
 * refreshCallback when the follow was made from a list that must reload.
 */
public class UserCallbacks {

    public interface CountCallback {
        void onCountChanged(int count);
    }

    public static CountCallback followCallback;
    public static CountCallback refreshCallback;
}
