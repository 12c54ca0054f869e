package cn.com.obrafen.webridge;

/**
 * Bridge between the app and its web pages: commands that answer later do so through an
 * AsynExecuteCommandListener.
 */
public class WBWebridge {

    /** Receives the JSON answer of a command the page is waiting for. */
    public interface AsynExecuteCommandListener {
        void onCallBack(String result);
    }
}
