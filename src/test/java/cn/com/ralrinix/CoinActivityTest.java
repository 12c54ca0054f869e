package cn.com.ralrinix;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.request.ServerTestSupport;

/** Points: the user's points and the server's point rules. */
@RunWith(RobolectricTestRunner.class)
public class CoinActivityTest extends ServerTestSupport {

    @Test
    public void showsPointsAndRules() throws Exception {
        String uid = server.addUser("0086", "13912345678", "pass1234");
        server.user(uid).points = 120;
        UserInfo stored = new UserInfo();
        stored.setUid(uid);
        stored.setToken(server.signIn(uid));
        stored.setLogined(true);
        UserUtils.saveLoginUser(context, stored);

        CoinActivity screen = Robolectric.buildActivity(CoinActivity.class).setup().get();
        TextView points = screen.findViewById(R.id.my_coin_available_number);
        AccountScreensTest.waitFor(() -> "120".equals(points.getText().toString()));
        ListView list = screen.findViewById(R.id.my_coin_listview);
        AccountScreensTest.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 5);
    }
}
