package cn.com.obrafen;

/**
 * Message posted on the EventBus by the web pages' JavaScript bridge (CommonWebView): a type such
 * as "videoPaidFinish", "share" or "setWebTitle", and its data (for "videoPaidFinish" a JSON text
 * {payStateMsg, payState, articleid}).
 */
public class EventMessage {

    private final String type;
    private final String data;

    public EventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
