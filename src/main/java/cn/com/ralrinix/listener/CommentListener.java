package cn.com.ralrinix.listener;

/**
 * Hook that SessionState holds for the host's comment flow; the host app sets it.
 */
public interface CommentListener {
}
