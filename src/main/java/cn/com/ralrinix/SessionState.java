/*
 * Keeps app-wide state in static fields: the login activity class, callbacks for auth, pay, share
 * and comment results, the current action rule list and one EventNotifier. Values persist across
 * screens until they are reassigned or reset by clearAll.
 */
package cn.com.ralrinix;

import cn.com.ralrinix.listener.AuthListener;
import cn.com.ralrinix.listener.CommentListener;
import cn.com.ralrinix.listener.ResultListener;
import cn.com.ralrinix.model.ActionRuleList;
import cn.com.ralrinix.util.EventNotifier;

public class SessionState {

    public static Class<?> loginActivityClass;

    public static AuthListener authListener;

    public static ResultListener payListener;

    public static ResultListener shareListener;

    public static CommentListener commentListener;

    public static ActionRuleList actionRules;

    public static EventNotifier eventNotifier = new EventNotifier();

    /** 清空监听、规则列表和观察者（loginActivityClass 保留） */
    public static void clearAll() {
        authListener = null;
        payListener = null;
        shareListener = null;
        commentListener = null;
        actionRules = null;
        // Observers are removed but the same notifier instance is kept, so references taken
        // earlier stay usable.
        eventNotifier.deleteObservers();
    }
}
