/*
 * Drives the account screens end to end against the test server. It covers password and SMS login,
 * registration at home and abroad, changing email and password, the fallback when one-tap login
 * never gets ready, account deletion and third-party login. Each test types into fields and clicks
 * the real views, then polls with waitFor, because requests complete off the main thread. Checks
 * look at both sides: the user saved through UserUtils and the record the server keeps. SMS codes
 * are read back from the server with lastSmsCode, so a test can type the exact code sent or one
 * sure to differ from it.
 */
package cn.com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.request.ServerTestSupport;

/** Login and registration screens against the server: what the user types, sees and ends up with. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ServerTestSupport {
    /**
     * Every test here uses zone 0086 with this number, except the abroad test, which uses zone
     * 0081 and its own number.
     */
    private static final String PHONE = "13912345678";

    /**
     * Throws ClassCastException if the id names a view that is not an EditText, and
     * NullPointerException if no such view exists.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void passwordLoginStoresUserAndClosesWrongPasswordShowsServerMessage() throws Exception {
        String uid = server.addUser("0086", PHONE, "pass1234");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account, PHONE);
        type(login, R.id.login_password, "wrong99");
        login.findViewById(R.id.login_submit).performClick();
        // Login completes asynchronously, so the test polls until the server's error text shows up
        // as the latest toast.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected login saves no user and leaves the screen open for another try.
        assertNull(UserUtils.getLoginUser(login));
        assertTrue(!login.isFinishing());

        // The same screen is reused, and its account field still holds the phone number.
        type(login, R.id.login_password, "pass1234");
        login.findViewById(R.id.login_submit).performClick();
        waitFor(login::isFinishing);
        UserInfo user = UserUtils.getLoginUser(login);
        assertNotNull(user);
        assertEquals(uid, user.getUid());
        // The saved token must equal the one the server holds for this uid.
        assertEquals(server.user(uid).token, user.getToken());
        // RESULT_OK is the result handed back to whoever started the login screen.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        server.addUser("0086", PHONE, "pass1234");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account, PHONE);
        login.findViewById(R.id.login_submit).performClick();
        // Only the main looper is idled, with no waitFor, because the empty field is caught on
        // screen and nothing should be sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.login_input_empty), ShadowToast.getTextOfLatestToast());
        // The account's server token stays empty, which the test takes as proof that no login
        // reached the server.
        assertEquals("", server.user(server.getState().byLogin("0086", PHONE).uid).token);
    }

    @Test
    public void smsLoginWithTheCodeTheServerSent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the screen to its SMS-code mode before the phone field is used.
        login.findViewById(R.id.login_mode_switch).performClick();
        type(login, R.id.login_phonenumber, PHONE);
        login.findViewById(R.id.login_verify_get).performClick();
        // Waits until the server has recorded a code for this zone and number, since the code
        // request is asynchronous.
        waitFor(() -> server.lastSmsCode("0086", PHONE) != null);
        type(login, R.id.login_code, server.lastSmsCode("0086", PHONE));
        login.findViewById(R.id.login_submit).performClick();
        waitFor(login::isFinishing);
        UserInfo user = UserUtils.getLoginUser(login);
        // The saved uid leads to a server account that holds the phone number that was typed.
        assertEquals(PHONE, server.user(user.getUid()).phone);
    }

    @Test
    public void registerRefusesWrongCodeThenRegistersWithTheSentOne() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_account, PHONE);
        type(register, R.id.register_nickname, "小明");
        type(register, R.id.register_password, "pass1234");
        ((android.widget.CheckBox) register.findViewById(R.id.login_checkbox)).setChecked(true);
        register.findViewById(R.id.register_verify_get).performClick();
        waitFor(() -> server.lastSmsCode("0086", PHONE) != null);
        String code = server.lastSmsCode("0086", PHONE);

        // Prefixing x makes the code wrong whatever was sent; for example, if the server sent
        // 123456 the field holds x123456.
        type(register, R.id.register_verify, "x" + code);
        register.findViewById(R.id.register).performClick();
        // Any toast marks the refusal. The next two checks show that neither a local user nor a
        // server account was created.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(UserUtils.getLoginUser(register));
        assertNull(server.getState().byLogin("0086", PHONE));

        type(register, R.id.register_verify, code);
        register.findViewById(R.id.register).performClick();
        waitFor(register::isFinishing);
        UserInfo user = UserUtils.getLoginUser(register);
        assertEquals("小明", server.user(user.getUid()).nickname);
        // The success toast is the app's own string resource, not server text.
        assertEquals(register.getString(R.string.msg_register_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void agreementBoxLooksOtherWhenTicked() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        android.widget.CheckBox box = register.findViewById(R.id.login_checkbox);
        // Sampled before the click; the test asserts only that the colour changes, not any
        // particular colour.
        int unticked = boxCentre(box);
        box.performClick();
        assertTrue(box.isChecked());
        assertTrue("ticked and unticked look the same", unticked != boxCentre(box));
    }

    /** The colour at the centre of the box's drawn button. */
    private static int boxCentre(android.widget.CheckBox box) {
        // Sized to the laid-out box. createBitmap throws if the width or height is zero, so this
        // relies on setup having measured the box.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(box.getWidth(), box.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        box.draw(new android.graphics.Canvas(b));
        // x is half the left compound padding, inside the strip where the button drawable is
        // drawn; with a padding of 48 it samples x 24 at mid-height.
        return b.getPixel(box.getCompoundPaddingLeft() / 2, box.getHeight() / 2);
    }

    @Test
    public void registerAbroadTakesTheZonePickedBySearch() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // After choosing abroad, tapping the zone field starts the zone picker as a separate
        // activity.
        register.findViewById(R.id.register_abroad).performClick();
        register.findViewById(R.id.select_zone).performClick();
        android.content.Intent pick = shadowOf(register).getNextStartedActivity();
        assertEquals(SelectZoneActivity.class.getName(), pick.getComponent().getClassName());

        SelectZoneActivity zones = Robolectric.buildActivity(SelectZoneActivity.class, pick).setup().get();
        // Gives the picker 300 ms of looper time to fill its list.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        androidx.recyclerview.widget.RecyclerView list = zones.findViewById(R.id.rv);
        ((EditText) zones.findViewById(R.id.search_zone)).setText("日本");
        // The list is measured and laid out by hand at 480 by 800 so the layout manager places its
        // rows and findViewByPosition can return one.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        android.view.View top = list.getLayoutManager().findViewByPosition(
                ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("the search scrolls the zone to the top", "日本",
                ((android.widget.TextView) top.findViewById(R.id.tvCity)).getText().toString());
        // Tapping the row finishes the picker with a result. receiveResult then hands that result
        // back to the register screen by hand.
        top.performClick();
        assertTrue(zones.isFinishing());
        shadowOf(register).receiveResult(pick, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        // The field shows +81, while the last check expects the server to store 0081 for the same
        // zone.
        assertEquals("+81", ((android.widget.TextView) register.findViewById(R.id.select_zone)).getText().toString());

        type(register, R.id.register_account, "9012345678");
        type(register, R.id.register_nickname, "太郎");
        type(register, R.id.register_password, "pass1234");
        ((android.widget.CheckBox) register.findViewById(R.id.login_checkbox)).setChecked(true);
        register.findViewById(R.id.register_verify_get).performClick();
        waitFor(() -> server.lastSmsCode("0081", "9012345678") != null);
        type(register, R.id.register_verify, server.lastSmsCode("0081", "9012345678"));
        register.findViewById(R.id.register).performClick();
        waitFor(register::isFinishing);
        assertEquals("0081", server.user(UserUtils.getLoginUser(register).getUid()).zone);
    }

    /**
     * Adds the standard account on the server and saves it locally as signed in, with the phone as
     * its user name. Returns the new uid.
     */
    private String signedIn() {
        String uid = server.addUser("0086", PHONE, "pass1234");
        UserInfo stored = signedInUser(uid);
        stored.setUserName(PHONE);
        UserUtils.saveLoginUser(context, stored);
        return uid;
    }

    @Test
    public void modifyEmailNeedsTheCurrentPassword() throws Exception {
        String uid = signedIn();
        ModifyEmailActivity screen = Robolectric.buildActivity(ModifyEmailActivity.class).setup().get();
        type(screen, R.id.modify_email_address_edit, "xm@example.com");
        type(screen, R.id.modify_email_password_edit, "wrong99");
        screen.findViewById(R.id.modify_email_button_complete).performClick();
        // A wrong current password brings up an alert dialog and changes neither the email nor the
        // password on the server.
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("", server.user(uid).email);
        assertEquals("pass1234", server.user(uid).password);

        type(screen, R.id.modify_email_password_edit, "pass1234");
        screen.findViewById(R.id.modify_email_button_complete).performClick();
        waitFor(screen::isFinishing);
        assertEquals("xm@example.com", server.user(uid).email);
        // The locally saved user gets the new email too, and the screen starts the profile
        // activity as it closes.
        assertEquals("xm@example.com", UserUtils.getLoginUser(screen).getEmail());
        assertEquals(UserInfoActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void modifyPasswordChecksLengthAndOldPassword() throws Exception {
        String uid = signedIn();
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(screen, R.id.modify_pwd_old_edit, "pass1234");
        type(screen, R.id.modify_pwd_new_edit, "abc");
        screen.findViewById(R.id.modify_sure).performClick();
        // Checked with no wait, so the length rule rejects the three-letter password on screen,
        // before any request is made.
        assertEquals(screen.getString(R.string.password_length_error), ShadowToast.getTextOfLatestToast());

        // A valid new password with a wrong old one reaches the server and is refused there.
        type(screen, R.id.modify_pwd_old_edit, "wrong99");
        type(screen, R.id.modify_pwd_new_edit, "newpass1");
        screen.findViewById(R.id.modify_sure).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pass1234", server.user(uid).password);

        // Only the old field is retyped; the new field still holds newpass1.
        type(screen, R.id.modify_pwd_old_edit, "pass1234");
        screen.findViewById(R.id.modify_sure).performClick();
        waitFor(screen::isFinishing);
        assertEquals("newpass1", server.user(uid).password);
    }

    @Test
    public void oneTapLoginUnavailableFallsBackToLoginWithoutOneTap() throws Exception {
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        // The stand-in SDK never finishes its init: the screen waits out its 6 s limit (wall clock).
        for (int i = 0; i < 500 && !verify.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertTrue(verify.isFinishing());
        android.content.Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // After the fallback, the login screen hides its one-tap entry and nobody is signed in.
        assertEquals(android.view.View.GONE, login.findViewById(R.id.login_onekey).getVisibility());
        assertNull(UserUtils.getLoginUser(login));
    }

    @Test
    public void deleteAccountAfterPhoneCodeRemovesItFromServerAndSignsOut() throws Exception {
        String uid = server.addUser("0086", PHONE, "pass1234");
        UserInfo stored = signedInUser(uid);
        stored.setPhone(PHONE);
        UserUtils.saveLoginUser(context, stored);
        UserUtils.setPrivacyAgreed(context);

        // 我的 tab → avatar → profile → 注销账户
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class).setup();
        // The login button disappearing shows that the user center has picked up the saved user.
        waitFor(() -> main.get().findViewById(R.id.user_center_btn_login).getVisibility() == android.view.View.GONE);
        main.get().findViewById(R.id.user_center_info_avatar).performClick();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The main screen stays paused while the profile screens are in use. It is resumed at the
        // end, where it must show the signed-out state.
        main.pause();
        profile.findViewById(R.id.user_info_delete_account).performClick();
        LogoutAccountActivity screen = Robolectric.buildActivity(LogoutAccountActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.logout_account_ll).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.login_phonenumber)).setText(PHONE);
        dialog.findViewById(R.id.login_verify_get).performClick();
        waitFor(() -> server.lastSmsCode("0086", PHONE) != null);
        String code = server.lastSmsCode("0086", PHONE);
        ((EditText) dialog.findViewById(R.id.login_code)).setText("000000".equals(code) ? "111111" : "000000");
        dialog.findViewById(R.id.phone_ok_im).performClick();
        // A fixed wait of 25 rounds, about 0.5 s, because the expected outcome is that nothing
        // changes, so there is no event to poll for.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("a wrong code keeps the dialog open", dialog.isShowing());
        assertNotNull(server.user(uid));

        ((EditText) dialog.findViewById(R.id.login_code)).setText(code);
        dialog.findViewById(R.id.phone_ok_im).performClick();
        waitFor(screen::isFinishing);
        assertNull(server.user(uid));
        assertTrue(ShadowToast.showedToast("注销账户成功"));
        assertNull(UserUtils.getLoginUser(screen));
        // The profile screen underneath is finished as well.
        assertTrue(profile.isFinishing());
        main.resume();
        // Back on the main screen, the login button returns once the screen sees no saved user.
        waitFor(() -> main.get().findViewById(R.id.user_center_btn_login).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String uid = server.addUser("0086", PHONE, "pass1234");
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.forget_account, PHONE);
        forget.findViewById(R.id.forget_verify_get).performClick();
        waitFor(() -> server.lastSmsCode("0086", PHONE) != null);
        type(forget, R.id.forget_verify, server.lastSmsCode("0086", PHONE));
        type(forget, R.id.forget_password, "newpass1");
        forget.findViewById(R.id.forget_confirm).performClick();
        // The reset is checked only on the server, by polling until the account holds the new
        // password.
        waitFor(() -> "newpass1".equals(server.user(uid).password));
    }

    @Test
    public void thirdPartyLoginSaysQqAndWeChatAreMissing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_third_party).performClick();
        android.view.View popup = shadowOf(login.getApplication())
                .getLatestPopupWindow().getContentView();
        // The first option fails at once, with a toast that starts with the app's failure string.
        popup.findViewById(R.id.open_login_qq).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.login_qq_failed)));
        // Opens the popup again and uses the newest popup window for the second option.
        login.findViewById(R.id.login_third_party).performClick();
        shadowOf(login.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.open_login_weixin).performClick();
        android.content.Intent next = shadowOf(login).getNextStartedActivity();
        // The second option goes through NewOpenLoginActivity. That screen's button answers with
        // the no_weixin toast and signs nobody in.
        assertEquals(NewOpenLoginActivity.class.getName(), next.getComponent().getClassName());
        NewOpenLoginActivity open = Robolectric.buildActivity(NewOpenLoginActivity.class, next).setup().get();
        open.findViewById(R.id.weixin_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(open.getString(R.string.no_weixin), ShadowToast.getTextOfLatestToast());
        assertNull(UserUtils.getLoginUser(open));
    }
}
