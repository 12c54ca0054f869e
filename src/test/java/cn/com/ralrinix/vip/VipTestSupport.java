package cn.com.ralrinix.vip;



import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.request.ServerTestSupport;


import org.junit.Before;

/** Membership tests: a signed-in account on the stand-in server, and a bounded wait for the screens. */
abstract class VipTestSupport extends ServerTestSupport {
    static final String PHONE = "13912345678";

    /**
     * The pay layer keeps one instance per process, made with the first test's application and
     * main looper; each test gets its own, as each app start would.
     */
    @Before
    public void forgetPayInstances() throws Exception {
        for (Class<?> c : new Class<?>[]{cn.com.obrafen.pay.manager.PayManager.class,
                cn.com.obrafen.pay.newlogic.PayHttpsOperate.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Creates an account on the server, signs it in there and keeps it as the app's signed-in user; returns it. */
    UserInfo signIn() {
        String uid = server.addUser("0086", PHONE, "pass1234");
        UserInfo user = signedInUser(uid);
        user.setPhone(PHONE);
        user.setNickName("小明");
        UserUtils.saveLoginUser(context, user);
        return user;
    }

}
