package cn.com.ralrinix;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.util.LinkRouter;
import cn.com.ralrinix.model.Active;
import cn.com.ralrinix.request.UserApiManager;

/**
 * The campaign screen that the application registers with CommonApplication.activeActivityClass
 * (e.g. activating the user's old points): it asks the server for the user's current campaign and
 * opens its page; without a campaign the user is told so. It closes once that is done.
 */
public class ActiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo user = UserUtils.getLoginUser(this);
        if (user == null) {
            cn.com.ralrinix.util.Navigator.openLogin(this, 0);
            finish();
            return;
        }
        UserApiManager.getInstance(this).activate(user.getUid(), user.getToken(), new DataCallback() {
            @Override
            public void setData(Entry entry) {
                Active active = entry instanceof Active ? (Active) entry : null;
                if (active != null && !TextUtils.isEmpty(active.getUrl())) {
                    LinkRouter.openLink(ActiveActivity.this, active.getUrl(), true, active.getName());
                } else {
                    Toast.makeText(ActiveActivity.this, R.string.no_active_campaign, Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }
}
