/*
 * Shows a user's card page built by UserCardInfoPage. The user comes from the USER_EXTRA extra, or
 * else from the signed-in user, and the screen closes when neither is available. Activity results
 * are forwarded to the page.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.widget.UserCardInfoPage;

/**
 * Shows the card page (UserCardInfoPage) of the user given as the UserCardInfoPage.USER_EXTRA
 * extra; the signed-in user when the extra is absent.
 */
public class UserCardActivity extends SlateBaseActivity {
    private UserCardInfoPage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo user = null;
        // The type check ignores an absent extra or one of another type, and falls back to the
        // signed-in user.
        if (getIntent().getSerializableExtra(UserCardInfoPage.USER_EXTRA) instanceof UserInfo) {
            user = (UserInfo) getIntent().getSerializableExtra(UserCardInfoPage.USER_EXTRA);
        }
        if (user == null) {
            user = UserUtils.getLoginUser(this);
        }
        if (user == null) {
            // With no user to show, no page is built, so page stays null.
            finish();
            return;
        }
        page = new UserCardInfoPage(this, user);
        setContentView(page.getView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page is null when onCreate finished early, so results are forwarded only when a page
        // exists.
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getPageName() {
        return UserCardActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
