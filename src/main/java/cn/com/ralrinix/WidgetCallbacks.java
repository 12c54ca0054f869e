package cn.com.ralrinix;

import cn.com.ralrinix.listener.CardCallback;
import cn.com.ralrinix.listener.CardListener;

/**
 * Callbacks the card pages leave for each other: readyCallback when the card setup is complete,
 * cardListener when the user's cards change.
 */
public class WidgetCallbacks {
    public static CardCallback readyCallback;
    public static CardListener cardListener;
}
