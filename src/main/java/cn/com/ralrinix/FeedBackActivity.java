/*
 * Collects a feedback form (subject, name, content) and up to three images, then submits it
 * through UserApiManager.sendFeedback. Tapping an image slot checks a storage permission and opens
 * the system image picker, using the slot number 1..3 as the request code. onActivityResult
 * forwards the picked Uri through messageHandler, which shows the image and stores the Uri as the
 * ImageView's tag. On send, collectImagePaths reads those tags back and resolves each Uri to a
 * file path, so the tags are the only record of which images were chosen.
 */
package cn.com.ralrinix;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.ralrinix.R;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.Entry;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.request.FeedbackRequest.FeedbackResult;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends SlateBaseActivity implements OnClickListener {
    private EditText subjectInput;
    private EditText nameInput;
    private EditText contentInput;
    private TextView addTextView1, addTextView2, addTextView3;
    private ImageView addPicView1, addPicView2, addPicView3;

    // msg.what is the request code of the picked slot (1..3), msg.obj the picked image uri
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addTextView1.setVisibility(View.GONE);
                    showPickedImage(addPicView1, (Uri) msg.obj);
                    break;
                case 2:
                    addTextView2.setVisibility(View.GONE);
                    showPickedImage(addPicView2, (Uri) msg.obj);
                    break;
                case 3:
                    addTextView3.setVisibility(View.GONE);
                    showPickedImage(addPicView3, (Uri) msg.obj);
                    break;
            }
        }
    };

    /**
     * The frame of each slot receives the click, not its ImageView. Hint TextView n is paired with
     * ImageView n by messageHandler.
     */
    private void initViews() {
        nameInput = (EditText) findViewById(R.id.feedback_name);
        contentInput = (EditText) findViewById(R.id.feedback_contect);
        subjectInput = (EditText) findViewById(R.id.feedback_subject);
        findViewById(R.id.feedback_cancle).setOnClickListener(this);
        findViewById(R.id.feedback_send).setOnClickListener(this);
        addTextView1 = (TextView) findViewById(R.id.feed_add_text_1);
        addTextView2 = (TextView) findViewById(R.id.feed_add_text_2);
        addTextView3 = (TextView) findViewById(R.id.feed_add_text_3);
        addPicView1 = (ImageView) findViewById(R.id.feed_add_pic_1);
        findViewById(R.id.feed_add_frame_1).setOnClickListener(this);
        addPicView2 = (ImageView) findViewById(R.id.feed_add_pic_2);
        findViewById(R.id.feed_add_frame_2).setOnClickListener(this);
        addPicView3 = (ImageView) findViewById(R.id.feed_add_pic_3);
        findViewById(R.id.feed_add_frame_3).setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return FeedBackActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back);
        ActivityHelper.applyActivityStyle(this);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Handles send, cancel and the three image frames. Send needs a non-empty name and subject;
     * otherwise a fixed toast is shown and nothing is sent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_send) {
            String subject, name, content;
            subject = subjectInput.getEditableText().toString();
            name = nameInput.getEditableText().toString();
            content = contentInput.getEditableText().toString();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(subject)) {
                showLoading(true);
                // Name and subject are checked above, but content goes through
                // AvatarLoader.checkAccount. When that returns false, the loading indicator is
                // turned off and nothing is submitted.
                if (AvatarLoader.checkAccount(this, content))
                    UserApiManager.getInstance(this).sendFeedback(this, subject,
                            name, content, collectImagePaths(), new DataCallback() {
                        @Override
                        public void setData(Entry t) {
                            showLoading(false);
                            if (t instanceof FeedbackResult) {
                                FeedbackResult feedbackResult = (FeedbackResult) t;
                                if (feedbackResult.getStatus() == 0) {
                                    showToast(feedbackResult.getDesc());
                                    finish();
                                } else
                                    showToast(feedbackResult.getDesc());
                            }
                        }
                    });
                else
                    showLoading(false);
            } else
                showToast("请填写姓名和问题");
        } else if (v.getId() == R.id.feedback_cancle)
            finish();
        else if (v.getId() == R.id.feed_add_frame_1)
            requestPickImage(1);
        else if (v.getId() == R.id.feed_add_frame_2)
            requestPickImage(2);
        else if (v.getId() == R.id.feed_add_frame_3)
            requestPickImage(3);
    }

    /**
     * The request code comes back unchanged in onActivityResult and becomes the slot number.
     */
    private void pickImage(int requestCode) {
        startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    /**
     * When the permission is already granted the picker opens at once. Otherwise the explanation
     * dialog is shown and the slot tap is not kept, so after granting the user taps the slot
     * again.
     */
    private void requestPickImage(int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            pickImage(requestCode);
        else
            showPermissionDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 10087, the one showPermissionDialog uses, is checked. A toast appears
        // when the first entry is not the storage permission or was not granted. Empty arrays
        // produce no toast.
        if (requestCode == 10087 && permissions.length > 0 && grantResults.length > 0)
            if (!TextUtils.equals(permissions[0], Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                showToast("您已禁止访问手机文件权限");

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The dialog ignores back and outside taps, so one of its two buttons must be used. Left only
     * dismisses. Right dismisses and asks the system for the permission with request code 10087.
     */
    private void showPermissionDialog() {
        final Dialog mDialog = new Dialog(this, R.style
                .dialog_style_floationg);
        mDialog.setContentView(R.layout.user_storage_remind_layout);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        final TextView mOk = (TextView) mDialog
                .findViewById(R.id.right_tv);
        final TextView mCancel = (TextView) mDialog
                .findViewById(R.id.left_tv);
        mCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                ActivityCompat.requestPermissions(FeedBackActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10087);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so a cancelled pick leaves the slot as it was. For example, a
        // pick from slot 2 arrives with requestCode 2, and handleMessage then shows the Uri in
        // addPicView2.
        if (resultCode == -1) {
            Log.e("获取图片uri", data.getData().toString());
            Message message = new Message();
            message.what = requestCode;
            message.obj = data.getData();
            messageHandler.sendMessage(message);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tag set here is what collectImagePaths reads. Picking again for the same slot replaces
     * both the image and the tag.
     */
    private void showPickedImage(ImageView imageView, Uri uri) {
        imageView.setScaleType(ScaleType.CENTER_CROP);
        imageView.setTag(uri);
        imageView.setImageURI(uri);
    }

    /**
     * Reads the MediaStore DATA column of the first row returned for the Uri. The finally block
     * closes the cursor whether or not the read succeeds.
     */
    private String getImagePath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }

    /**
     * Visits slots 1 to 3 in order and adds a path only for slots whose tag is a Uri, so unused
     * slots leave no gap. For example, images in slots 1 and 3 give a two-element list. With no
     * images picked, the list is empty.
     */
    private List<String> collectImagePaths() {
        List<String> paths = new ArrayList<String>();
        if (addPicView1.getTag() != null && addPicView1.getTag() instanceof Uri)
            paths.add(getImagePath((Uri) addPicView1.getTag()));
        if (addPicView2.getTag() != null && addPicView2.getTag() instanceof Uri)
            paths.add(getImagePath((Uri) addPicView2.getTag()));
        if (addPicView3.getTag() != null && addPicView3.getTag() instanceof Uri)
            paths.add(getImagePath((Uri) addPicView3.getTag()));
        return paths;
    }

}
