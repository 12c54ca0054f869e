package cn.com.ralrinix.listener;

/**
 * Hook that SessionState holds for the result of a payment or a share; the host app sets it.
 */
public interface ResultListener {
}
