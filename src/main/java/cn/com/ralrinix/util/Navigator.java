package cn.com.ralrinix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.drararel.SlateApplication;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;

import cn.com.ralrinix.ActiveActivity;
import cn.com.ralrinix.CardDetailActivity;
import cn.com.ralrinix.CoinActivity;
import cn.com.ralrinix.LoginActivity;
import cn.com.ralrinix.MyHomePageActivity;
import cn.com.ralrinix.NewCoinActivity;
import cn.com.ralrinix.RecommendUserActivity;
import cn.com.ralrinix.SquareActivity;
import cn.com.ralrinix.UserCardActivity;
import cn.com.ralrinix.UserInfoActivity;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.vip.MyVipActivity;
import cn.com.ralrinix.vip.VipOpenActivity;
import cn.com.ralrinix.widget.UserCardInfoPage;
import cn.com.ralrinix.widget.UserListPage;

/**
 * Opens the account screens. The trailing boolean of the open methods ("finish") closes the
 * calling activity once the new screen is started.
 */
public class Navigator {

    /**
     * Opens the login screen. From an activity it is started for a result with requestCode, so the
     * caller learns when the user has logged in; from any other context it starts in a new task.
     */
    public static void openLogin(Context context, int requestCode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** True when a user is signed in. */
    public static boolean isLoggedIn(Context context) {
        return UserUtils.getLoginUser(context) != null;
    }

    /**
     * True when a user is logged in and the server marked the account as a member (its vip
     * field is set and not "0").
     */
    public static boolean isVipEnabled(Context context) {
        UserInfo user = UserUtils.getLoginUser(context);
        return user != null && !TextUtils.isEmpty(user.getVip()) && !"0".equals(user.getVip());
    }

    /** Copies text to the clipboard and tells the user it was copied. */
    public static void copyText(Context context, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", text));
        android.widget.Toast.makeText(context, "已复制: " + text, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** Starts intent from context (in a new task when context is not an activity). */
    private static void start(Context context, Intent intent, boolean finish) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * With checkLogin and nobody signed in, the login screen opens instead; returns whether the
     * screen may open.
     */
    private static boolean loginChecked(Context context, boolean checkLogin) {
        if (checkLogin && !isLoggedIn(context)) {
            openLogin(context, 0);
            return false;
        }
        return true;
    }

    public static void openActivity(Context context, Class<?> screen, boolean finish) {
        start(context, new Intent(context, screen), finish);
    }

    /** The user's favourite articles. */
    public static void openFavorites(Context context) {
        // Opened by name: the favourites screen belongs to the views module.
        start(context, new Intent().setClassName(context, "cn.com.obrafen.views.FavoritesActivity"), false);
    }

    /**
     * The signed-in user's profile screen. message, when set, is shown on arrival; extras and
     * flags are added to the intent. From an activity with requestCode > 0 the screen is started
     * for a result.
     */
    public static void openUserInfo(Context context, int requestCode, String message,
                                    android.os.Bundle extras, int flags) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserInfoActivity.class);
        if (message != null) {
            intent.putExtra(UserInfoActivity.EXTRA_MESSAGE, message);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flags);
        if (requestCode > 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            start(context, intent, false);
        }
    }

    /**
     * The user's points ("我的金币"): balance, rules and the points mall. Points belong to a user, so
     * without one the login opens instead. With clearTop an open points screen is reused.
     */
    public static void openPoints(Context context, boolean finish, boolean clearTop) {
        if (loginChecked(context, true)) {
            Intent intent = new Intent(context, CoinActivity.class);
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            start(context, intent, finish);
        }
    }

    /** Exchange of goods against points (needs a signed-in user); clearTop as in openPoints. */
    public static void openShop(Context context, boolean finish, boolean clearTop) {
        if (loginChecked(context, true)) {
            Intent intent = new Intent(context, NewCoinActivity.class);
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            start(context, intent, finish);
        }
    }

    /** The signed-in user's own cards ("名片管理"). */
    public static void openCardManage(Context context, boolean finish) {
        if (loginChecked(context, true)) {
            start(context, new Intent(context, MyHomePageActivity.class), finish);
        }
    }

    /** The card page of user: its counts, follow button and cards. */
    public static void openUserCard(Context context, UserInfo user, boolean finish) {
        if (user == null) {
            openLogin(context, 0);
            return;
        }
        Intent intent = new Intent(context, UserCardActivity.class);
        intent.putExtra(UserCardInfoPage.USER_EXTRA, user);
        start(context, intent, finish);
    }

    /**
     * The users that user follows (pageType 1), its fans (2) or the recommended users (0).
     */
    public static void openFriendList(Context context, UserInfo user, int pageType, boolean finish) {
        Intent intent = new Intent(context, RecommendUserActivity.class);
        intent.putExtra(UserListPage.PAGE_TYPE_KEY, pageType);
        if (user != null) {
            intent.putExtra("user_key", user);
        }
        start(context, intent, finish);
    }

    /** The public card square. */
    public static void openSquare(Context context, boolean finish) {
        start(context, new Intent(context, SquareActivity.class), finish);
    }

    /** One card and its comments. */
    public static void openCardDetail(Context context, String cardId, boolean finish) {
        Intent intent = new Intent(context, CardDetailActivity.class);
        intent.putExtra(CardDetailActivity.EXTRA_CARD_ID, cardId);
        start(context, intent, finish);
    }

    /** The cards of card, starting at the item at position. */
    public static void openCardDetail(Context context, Card card, int position) {
        Intent intent = new Intent(context, CardDetailActivity.class);
        intent.putExtra(CardDetailActivity.EXTRA_CARD, card);
        intent.putExtra(CardDetailActivity.EXTRA_POSITION, position);
        start(context, intent, false);
    }

    /** The member page: the membership state and its products. */
    public static void openMyVip(Context context, boolean finish) {
        start(context, new Intent(context, MyVipActivity.class), finish);
    }

    /** The membership offer for users without a membership. */
    public static void openVipIntro(Context context, boolean finish) {
        start(context, new Intent(context, VipOpenActivity.class), finish);
    }

    /** The campaign that activates the user's old points. */
    public static void openActivation(Context context, boolean finish) {
        if (loginChecked(context, true)) {
            start(context, new Intent(context, ActiveActivity.class), finish);
        }
    }

    /** The app's main screen, brought to the front. */
    public static void openHome(Context context, boolean finish) {
        if (SlateApplication.mainActivityClass == null) {
            return;
        }
        Intent intent = new Intent(context, SlateApplication.mainActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent, finish);
    }

    /**
     * The signed-in user's own page (profile). With refresh the profile is reloaded from the
     * server on arrival.
     */
    public static void openHomePage(Context context, boolean finish, boolean refresh) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(UserInfoActivity.EXTRA_REFRESH, refresh);
        start(context, intent, finish);
    }

    /**
     * After a sign-in or a registration from activity: the login screen still open closes, the
     * remembered account name is updated, and the activity ends with RESULT_OK (or, with
     * resultCode 0, RESULT_CANCELED). message, when set, is shown.
     */
    public static void onLoginSuccess(Activity activity, int resultCode, String message,
                                      String password, int from) {
        UserInfo user = UserUtils.getLoginUser(activity);
        if (user != null) {
            UserUtils.saveNameAndAvatar(activity, user.getUserName(), user.getAvatar());
        }
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        Activity login = SlateApplication.activityStack.get(LoginActivity.class.getName());
        if (login != null && login != activity) {
            login.setResult(Activity.RESULT_OK);
            login.finish();
        }
        activity.setResult(resultCode == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
        activity.finish();
    }

    /** Screens that this app has no page for: the user is told so. */
    public static void openSettings(Context context, boolean finish) {
        notAvailable(context);
    }

    public static void openCode(Context context, boolean finish) {
        notAvailable(context);
    }

    public static void openWriteCard(Context context, boolean finish) {
        notAvailable(context);
    }

    private static void notAvailable(Context context) {
        Toast.makeText(context, "该功能暂未开放", Toast.LENGTH_SHORT).show();
    }
}
