package cn.com.drararel.util;

import android.content.Context;

import cn.com.drararel.model.UserInfo;

/**
 * The signed-in user's rights that the pages check.
 */
public class UserPrefs {

    /**
     * Until when (seconds since 1970) the signed-in user may open back issues: the end of the
     * user's membership as the server gave it (UserInfo.endTime); 0 when nobody is signed in.
     */
    public static long getWangqiExpireTime(Context context) {
        UserInfo user = UserUtils.getLoginUser(context);
        return user == null ? 0 : user.getEndTime();
    }
}
