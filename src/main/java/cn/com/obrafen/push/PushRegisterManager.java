/*
 * Resumes JPush delivery for a context, logging before the call and whether push is reported
 * stopped afterwards.
 */
package cn.com.obrafen.push;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class PushRegisterManager {

	public static void resumePush(Context context) {
		Log.e("极光恢复", "极光恢复推送");
		JPushInterface.resumePush(context);
		Log.e("极光恢复推送",
				JPushInterface.isPushStopped(context) ? "停止" : "开启");
	}
}
