/*
 * Runs account flows through UserApiManager against the test server, which records each SMS code
 * it sends so that the test can read it back with lastSmsCode. One test tries a wrong code and
 * then registers with the right one. It logs in with a bad password and then the right one, and
 * checks that only the login's newer token is still valid. The other test asks for an SMS login,
 * completes it with the code, shows that the code cannot be reused, and deletes the account.
 */
package cn.com.obrafen.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.ralrinix.request.UserApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Accounts through UserApiManager: register with an SMS code, password login, token check, SMS login, deletion. */
@RunWith(RobolectricTestRunner.class)
public class UserRequestsTest extends ServerTestSupport {
    /**
     * Both tests use this phone number. The server is created anew before each test, so an account
     * made in one test is absent in the other.
     */
    private static final String PHONE = "13912345678";

    private UserApiManager users() {
        return UserApiManager.getInstance(context);
    }

    @Test
    public void registerWithSmsCodeThenLoginAndCheckToken() throws Exception {
        ErrorInfo sent = await(cb -> users().sendSmsCode("0086", PHONE, 1, cb));
        assertEquals(0, sent.getNo());
        String code = server.lastSmsCode("0086", PHONE);
        assertNotNull(code);

        // Prefixing x gives a code that cannot match, so the failure comes from the code check.
        // The unused right code still succeeds on the next call.
        UserInfo wrongCode = await(cb -> users().register("0086", PHONE, "pass1234", "x" + code, PHONE, "小明", cb));
        assertNotEquals(0, wrongCode.getError().getNo());
        UserInfo registered = await(cb -> users().register("0086", PHONE, "pass1234", code, PHONE, "小明", cb));
        assertEquals(0, registered.getError().getNo());
        assertTrue(registered.getUid().length() > 0);
        assertEquals("小明", registered.getNickName());

        UserInfo badPassword = await(cb -> users().login(context, "0086", PHONE, "wrong99", cb));
        assertNotEquals(0, badPassword.getError().getNo());
        UserInfo login = await(cb -> users().login(context, "0086", PHONE, "pass1234", cb));
        assertEquals(0, login.getError().getNo());
        assertEquals(registered.getUid(), login.getUid());
        // Each login issues a new token, so the token from the registration and the one from the
        // login must differ.
        assertNotEquals(registered.getToken(), login.getToken());

        UserInfo valid = await(cb -> users().validateToken(login.getUid(), login.getToken(), cb));
        assertEquals(0, valid.getError().getNo());
        UserInfo stale = await(cb -> users().validateToken(login.getUid(), registered.getToken(), cb));
        assertNotEquals("the login replaced the registration's token", 0, stale.getError().getNo());
    }

    @Test
    public void smsLoginCreatesTheAccountAndDeletionRemovesIt() throws Exception {
        ErrorInfo asked = await(cb -> users().smsLogin("0086", PHONE, cb));
        assertEquals(0, asked.getNo());
        UserInfo phoneOnly = new UserInfo();
        phoneOnly.setPhone(PHONE);
        String code = server.lastSmsCode("0086", PHONE);
        // Called with the code just sent, this completes the SMS sign-in and creates the account;
        // the server's lookup by the returned uid proves it exists.
        UserInfo in = await(cb -> users().uploadAvatar("0086", phoneOnly, "", code, 5, cb));
        assertEquals(0, in.getError().getNo());
        assertEquals(PHONE, in.getPhone());
        assertNotNull(server.user(in.getUid()));

        UserInfo again = await(cb -> users().uploadAvatar("0086", phoneOnly, "", code, 5, cb));
        assertNotEquals("a code is good once", 0, again.getError().getNo());

        ErrorInfo deleted = await(cb -> users().deleteAccount(in.getUid(), in.getToken(), cb));
        assertEquals(0, deleted.getNo());
        assertNull(server.user(in.getUid()));
        // The token was issued before the deletion, and validating it afterwards must fail because
        // the user is gone from the server.
        UserInfo gone = await(cb -> users().validateToken(in.getUid(), in.getToken(), cb));
        assertNotEquals(0, gone.getError().getNo());
    }
}
