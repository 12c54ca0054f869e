/*
 * Tests UserInfoActivity against the test server for a user stored locally through UserUtils. A
 * nickname edited in a dialog must reach both the server and the stored user, and logout clears
 * the stored user. An avatar taken from the camera and then from the gallery must land on the
 * server byte for byte, and serverAvatar reads it back for comparison. The email dialog either
 * resends verification or opens ModifyEmailActivity. signIn seeds the server and local user with
 * one email, and popupView looks up views in the latest popup window.
 */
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
        UserInfo stored = signedInUser(uid);
        stored.setNickName("小明");
        stored.setPhone("13912345678");
        // Nickname and phone are saved on the stored user as well, because the screen shows them
        // from there.
        UserUtils.saveLoginUser(context, stored);

        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView nickname = screen.findViewById(R.id.user_info_nickname);
        waitFor(() -> "小明".equals(nickname.getText().toString()));
        assertEquals("13912345678", ((TextView) screen.findViewById(R.id.user_info_phone)).getText().toString());

        nickname.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.motify_sign_edit)).setText("小红");
        dialog.findViewById(R.id.motify_sign_sure).performClick();
        // The test waits for both the server's nickname and the success toast, since the save is
        // asynchronous.
        waitFor(() -> "小红".equals(server.user(uid).nickname)
                && screen.getString(R.string.msg_modify_success).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "小红".equals(nickname.getText().toString()));
        // The stored user is updated along with the server.
        assertEquals("小红", UserUtils.getLoginUser(screen).getNickName());

        screen.findViewById(R.id.user_info_logout).performClick();
        // Logout clears the stored user straight away, with no waiting.
        assertNull(UserUtils.getLoginUser(screen));
        assertEquals(true, screen.isFinishing());
        assertEquals(screen.getString(R.string.msg_logout_success), ShadowToast.getTextOfLatestToast());
        // Remaining posted work is run so nothing is left pending after the screen finishes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String signIn(String email) {
        String uid = server.addUser("0086", "13912345678", "pass1234");
        // The same email goes to the server and the stored user, so both sides agree.
        server.user(uid).email = email;
        UserInfo stored = signedInUser(uid);
        stored.setEmail(email);
        UserUtils.saveLoginUser(context, stored);
        return uid;
    }

    /** The picture the server keeps as the user's avatar. */
    private byte[] serverAvatar(String uid) {
        String path = server.user(uid).avatar;
        // An empty path gives null, so the byte comparison keeps failing until an upload happens.
        // Otherwise the "/upload/" prefix is stripped, so "/upload/abc" is looked up as "abc".
        return path.isEmpty() ? null : server.getState().upload(path.substring("/upload/".length()));
    }

    private static android.view.View popupView(UserInfoActivity screen, int id) {
        // The avatar choices live in a popup window, not the activity's view tree, so they are
        // looked up in the latest popup's content view.
        return shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void avatarFromCameraThenGalleryIsUploaded() throws Exception {
        String uid = signIn("");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Without the camera permission the popup explains it first.
        screen.findViewById(R.id.user_info_avatar).performClick();
        popupView(screen, R.id.fetch_image_from_camear).performClick();
        // Without the camera permission, nothing is started and an explaining dialog shows
        // instead.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());

        // Both permissions are granted before retrying, so the camera can start this time.
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.user_info_avatar).performClick();
        popupView(screen, R.id.fetch_image_from_camear).performClick();
        android.content.Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // The photo file is written before the result arrives, because the camera result carries
        // no data and the file in filesDir is what gets uploaded.
        java.nio.file.Files.write(new java.io.File(screen.getFilesDir(), "avatar.jpg").toPath(), photo);
        shadowOf(screen).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        waitFor(() -> java.util.Arrays.equals(photo, serverAvatar(uid)));
        // The stored user's avatar URL must end with the path the server recorded.
        waitFor(() -> server.user(uid).avatar.length() > 0
                && UserUtils.getLoginUser(screen).getAvatar().endsWith(server.user(uid).avatar));

        screen.findViewById(R.id.user_info_avatar).performClick();
        popupView(screen, R.id.fetch_image_from_gallery).performClick();
        android.content.Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_PICK, gallery.getAction());
        byte[] picked = {(byte) 0xFF, (byte) 0xD8, 9, 8, 7, (byte) 0xFF, (byte) 0xD9};
        java.io.File file = new java.io.File(screen.getCacheDir(), "picked.jpg");
        java.nio.file.Files.write(file.toPath(), picked);
        shadowOf(screen).receiveResult(gallery, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        waitFor(() -> java.util.Arrays.equals(picked, serverAvatar(uid)));
    }

    @Test
    public void unverifiedEmailOffersToSendAgainOrChangeIt() throws Exception {
        String uid = signIn("xm@example.com");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        screen.findViewById(R.id.user_info_email).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        // Sending again shows the toast and closes the dialog, and the server's email stays the
        // same.
        check.findViewById(R.id.send_email_again).performClick();
        waitFor(() -> screen.getString(R.string.msg_verify_email_sent)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, check.isShowing());
        assertEquals("xm@example.com", server.user(uid).email);

        screen.findViewById(R.id.user_info_email).performClick();
        // Choosing to change the email opens ModifyEmailActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.change_email).performClick();
        assertEquals(ModifyEmailActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
