// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no public registry serves.
package com.tencent.tauth;

/**
 * Result listener of a QQ SDK call.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
