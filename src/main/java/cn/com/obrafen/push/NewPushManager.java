package cn.com.obrafen.push;

import android.content.Context;

import cn.com.drararel.util.LogUtils;
import cn.jpush.android.api.JPushInterface;

/**
 * Starts the push service: prepare before the user has agreed to the privacy terms, init after,
 * and register when push is switched on.
 */
public class NewPushManager {
    private static NewPushManager instance;
    private final Context context;

    private NewPushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NewPushManager getInstance(Context context) {
        if (instance == null) {
            instance = new NewPushManager(context);
        }
        return instance;
    }

    public void prepare() {
        JPushInterface.setDebugMode(LogUtils.isDebug);
    }

    public void init() {
        prepare();
        JPushInterface.init(context);
    }

    public void register() {
        PushRegisterManager.resumePush(context);
    }
}
