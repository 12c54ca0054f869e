package cn.com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.request.ServerTestSupport;

/** The profile screen of a signed-in user (as the user-centre tab opens it): a nickname change, and logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest extends ServerTestSupport {

    @Test
    public void profileChangesNicknameOnServerAndLogsOut() throws Exception {
        String uid = server.addUser("0086", "13912345678", "pass1234");
        server.user(uid).nickname = "小明";
        UserInfo stored = new UserInfo();
        stored.setUid(uid);
        stored.setToken(server.signIn(uid));
        stored.setNickName("小明");
        stored.setPhone("13912345678");
        stored.setLogined(true);
        UserUtils.saveLoginUser(context, stored);

        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView nickname = screen.findViewById(R.id.user_info_nickname);
        AccountScreensTest.waitFor(() -> "小明".equals(nickname.getText().toString()));
        assertEquals("13912345678", ((TextView) screen.findViewById(R.id.user_info_phone)).getText().toString());

        nickname.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.motify_sign_edit)).setText("小红");
        dialog.findViewById(R.id.motify_sign_sure).performClick();
        AccountScreensTest.waitFor(() -> "小红".equals(server.user(uid).nickname)
                && screen.getString(R.string.msg_modify_success).equals(ShadowToast.getTextOfLatestToast()));
        AccountScreensTest.waitFor(() -> "小红".equals(nickname.getText().toString()));
        assertEquals("小红", UserUtils.getLoginUser(screen).getNickName());

        screen.findViewById(R.id.user_info_logout).performClick();
        assertNull(UserUtils.getLoginUser(screen));
        assertEquals(true, screen.isFinishing());
        assertEquals(screen.getString(R.string.msg_logout_success), ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
