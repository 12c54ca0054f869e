/*
 * Tests the feedback form against the test server. An invalid contact must be refused before any
 * request is made, so the server's feedback list stays empty. A valid contact sends one entry and
 * closes the screen. The second test registers a ContentProvider under the "media" authority that
 * answers every query with one row holding a file path, so a gallery pick resolves to a file the
 * test wrote. The picture's bytes are then expected on the server, under a URL listed in the
 * entry's files array.
 */
package cn.com.ralrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.obrafen.request.ServerTestSupport;

/** Feedback: a bad contact is refused on the phone; a good one reaches the server and closes the form. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends ServerTestSupport {

    @Test
    public void feedbackReachesServer() throws Exception {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_name)).setText("小明");
        ((EditText) screen.findViewById(R.id.feedback_subject)).setText("文章打不开");
        ((EditText) screen.findViewById(R.id.feedback_contect)).setText("not-a-contact");
        screen.findViewById(R.id.feedback_send).performClick();
        // The invalid contact is refused with the get_account_error toast, and the zero below
        // shows nothing was sent.
        assertEquals(screen.getString(R.string.get_account_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getState().feedback().size());

        ((EditText) screen.findViewById(R.id.feedback_contect)).setText("xm@example.com");
        screen.findViewById(R.id.feedback_send).performClick();
        // Sending is asynchronous, and the screen only closes after the server accepts, so the
        // test waits on isFinishing.
        waitFor(screen::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getState().feedback().size());
        // The stored entry's JSON text must contain the subject that was typed.
        assertTrue(server.getState().feedback().get(0).toString().contains("文章打不开"));
    }

    /** Stands in for the device's media store: every picked image row points at {@link #path}. */
    public static class MediaStoreStandIn extends android.content.ContentProvider {
        /**
         * The path is static, so the test can set it before Robolectric creates the provider
         * instance that reads it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] selectionArgs, String sortOrder) {
            // Whatever URI, projection or selection is asked for, the cursor has one DATA column
            // and one row with the path.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[]{android.provider.MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every URI is typed as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // The write operations change nothing: insert gives no URI, and delete and update
            // report zero rows.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void feedbackWithAPictureFromTheGallery() throws Exception {
        // These bytes are compared byte for byte with the uploaded copy at the end.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 4, 5, 6, (byte) 0xFF, (byte) 0xD9};
        java.io.File file = new java.io.File(context.getCacheDir(), "shot.jpg");
        java.nio.file.Files.write(file.toPath(), picture);
        MediaStoreStandIn.path = file.getAbsolutePath();
        org.robolectric.Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");

        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The permission is granted before the click, so tapping the frame starts the pick instead
        // of asking for permission.
        org.robolectric.Shadows.shadowOf(screen.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.feed_add_frame_1).performClick();
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        // The pick result is delivered as RESULT_OK with a content URI that the provider resolves
        // to the file above.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The frame's add-text hides once a picture is attached.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.feed_add_text_1).getVisibility());

        ((EditText) screen.findViewById(R.id.feedback_name)).setText("小明");
        ((EditText) screen.findViewById(R.id.feedback_subject)).setText("图片显示不全");
        ((EditText) screen.findViewById(R.id.feedback_contect)).setText("xm@example.com");
        screen.findViewById(R.id.feedback_send).performClick();
        waitFor(screen::isFinishing);
        // The entry's files array should hold exactly one URL for the attached picture.
        com.google.gson.JsonArray files = server.getState().feedback().get(0).getAsJsonArray("files");
        assertEquals(1, files.size());
        String url = files.get(0).getAsString();
        // The server keeps uploads under the part of the URL after "/upload/", so ".../upload/abc"
        // is looked up as "abc".
        assertTrue(java.util.Arrays.equals(picture,
                server.getState().upload(url.substring(url.indexOf("/upload/") + "/upload/".length()))));
    }
}
