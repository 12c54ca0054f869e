// Stand-in for the JiGuang one-tap login SDK (JVerification, cn.jiguang.verifysdk), which no public registry serves.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

/** Tap on a custom view of the authorisation page. */
public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
