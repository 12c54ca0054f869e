package cn.com.ralrinix.listener;

/**
 * Hook that SessionState holds for the host's sign-in flow; the host app sets it.
 */
public interface AuthListener {
}
