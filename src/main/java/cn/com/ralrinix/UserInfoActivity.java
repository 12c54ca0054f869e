package cn.com.ralrinix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import cn.com.drararel.SlateBaseActivity;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.UserUtils;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.model.UploadAvatarResult;
import cn.com.ralrinix.request.UserApiManager;
import cn.com.ralrinix.util.AvatarLoader;
import cn.com.ralrinix.util.FetchImagePopup;
import cn.com.ralrinix.widget.EditProfileDialog;
import cn.com.ralrinix.widget.ValidEmailDialog;

/**
 * The signed-in user's profile: avatar (from the camera or the gallery), nickname, signature,
 * phone and e-mail, the account screens (password, e-mail, deletion) and sign-out. Every change
 * goes to the server first and is kept only as the server returns it.
 */
public class UserInfoActivity extends SlateBaseActivity implements View.OnClickListener,
        LogoutHolder.Listener {
    /** Extra: a text shown on arrival. */
    public static final String EXTRA_MESSAGE = "message";
    /** Extra: reload the user from the server on arrival. */
    public static final String EXTRA_REFRESH = "refresh";

    private ImageView avatarView;
    private TextView nicknameView, signView, phoneView, emailView;
    private UserApiManager userApi;
    private UserInfo user;
    /** File the camera writes the new avatar to. */
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        userApi = UserApiManager.getInstance(this);
        // A deleted account (LogoutAccountActivity, opened from here) signs out as the logout does.
        LogoutHolder.listener = this;
        // Under files/, which the app's FileProvider (xml/update_file_paths) hands to the camera.
        cameraPath = new File(getFilesDir(), "avatar.jpg").getAbsolutePath();
        avatarView = (ImageView) findViewById(R.id.user_info_avatar);
        nicknameView = (TextView) findViewById(R.id.user_info_nickname);
        signView = (TextView) findViewById(R.id.user_info_sign);
        phoneView = (TextView) findViewById(R.id.user_info_phone);
        emailView = (TextView) findViewById(R.id.user_info_email);
        for (int id : new int[]{R.id.user_info_back, R.id.user_info_avatar, R.id.user_info_nickname,
                R.id.user_info_sign, R.id.user_info_email, R.id.user_info_modify_pwd,
                R.id.user_info_modify_email, R.id.user_info_delete_account, R.id.user_info_logout}) {
            findViewById(id).setOnClickListener(this);
        }
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
        if (getIntent().getBooleanExtra(EXTRA_REFRESH, false)) {
            reloadUser();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the password, e-mail or deletion screens: show what is stored now.
        user = UserUtils.getLoginUser(this);
        if (user == null) {
            finish();
            return;
        }
        showUser();
    }

    private void showUser() {
        AvatarLoader.loadAvatar(this, user.getAvatar(), avatarView);
        nicknameView.setText(user.getNickName());
        signView.setText(user.getDesc());
        phoneView.setText(user.getPhone());
        emailView.setText(user.getEmail());
    }

    /** Takes the user's state from the server. */
    private void reloadUser() {
        UserInfo current = UserUtils.getLoginUser(this);
        if (current == null) {
            return;
        }
        userApi.getUserInfo(current.getUid(), current.getToken(), new DataCallback() {
            @Override
            public void setData(Entry entry) {
                if (entry instanceof UserInfo && ((UserInfo) entry).getError() != null
                        && ((UserInfo) entry).getError().getNo() == 0) {
                    keepUser((UserInfo) entry);
                }
            }
        });
    }

    /** Keeps the server's copy of the user, with the session of the signed-in one. */
    private void keepUser(UserInfo fromServer) {
        UserInfo current = UserUtils.getLoginUser(this);
        if (current == null) {
            return;
        }
        if (TextUtils.isEmpty(fromServer.getToken())) {
            fromServer.setToken(current.getToken());
        }
        if (TextUtils.isEmpty(fromServer.getUid())) {
            fromServer.setUid(current.getUid());
        }
        fromServer.setLogined(true);
        UserUtils.saveLoginUser(this, fromServer);
        user = fromServer;
        if (!isFinishing()) {
            showUser();
        }
    }

    /**
     * Sends the profile of userInfo (nickname, signature), with avatarUrl and password when they
     * are set, to the server; the reply becomes the stored user.
     */
    public void updateUserInfo(UserInfo userInfo, String avatarUrl, String password, boolean pushEmail) {
        showLoading(true);
        userApi.updateUser(userInfo.getUid(), userInfo.getToken(), userInfo.getUserName(),
                userInfo.getNickName(), avatarUrl, password, userInfo.getDesc(), pushEmail,
                userReply(R.string.msg_modify_success));
    }

    /** Binds email (an account of type, AccountType.EMAIL) to the user, so it gets checked. */
    public void sendVerifyEmail(String email, int type, String code) {
        if (user == null || TextUtils.isEmpty(email)) {
            return;
        }
        showLoading(true);
        userApi.bindAccount("", user.getUid(), user.getToken(), type, email, code,
                userReply(R.string.msg_verify_email_sent));
    }

    /**
     * A user reply: accepted, it becomes the stored user and success is shown; refused, the
     * server's reason (or msg_modify_failed) is shown.
     */
    private DataCallback userReply(final int success) {
        return new DataCallback() {
            @Override
            public void setData(Entry entry) {
                showLoading(false);
                ErrorInfo error = entry instanceof UserInfo ? ((UserInfo) entry).getError() : null;
                if (error != null && error.getNo() == 0) {
                    keepUser((UserInfo) entry);
                    showToast(success);
                } else {
                    showToast(error != null && !TextUtils.isEmpty(error.getDesc())
                            ? error.getDesc() : getString(R.string.msg_modify_failed));
                }
            }
        };
    }

    /** Opens the screen that changes the account of type (the e-mail address). */
    public void changeEmail(int type) {
        startActivity(new Intent(this, ModifyEmailActivity.class));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_info_back) {
            finish();
        } else if (id == R.id.user_info_avatar) {
            new FetchImagePopup(this, cameraPath).showPopup();
        } else if (id == R.id.user_info_nickname) {
            new EditProfileDialog(this, 1);
        } else if (id == R.id.user_info_sign) {
            new EditProfileDialog(this, 2);
        } else if (id == R.id.user_info_email) {
            if (TextUtils.isEmpty(user.getEmail())) {
                changeEmail(4);
            } else if (!user.isValEmail()) {
                new ValidEmailDialog(this, user.getEmail());
            }
        } else if (id == R.id.user_info_modify_pwd) {
            startActivity(new Intent(this, ModifyPwdActivity.class));
        } else if (id == R.id.user_info_modify_email) {
            changeEmail(4);
        } else if (id == R.id.user_info_delete_account) {
            startActivity(new Intent(this, LogoutAccountActivity.class));
        } else if (id == R.id.user_info_logout) {
            onLogout();
        }
    }

    @Override
    public void onLogout() {
        UserUtils.saveLoginUser(this, null);
        showToast(R.string.msg_logout_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == FetchImagePopup.REQUEST_CODE_CAMERA) {
            uploadAvatar(cameraPath);
        } else if (requestCode == FetchImagePopup.REQUEST_CODE_GALLERY && data != null
                && data.getData() != null) {
            uploadAvatar(imagePath(data.getData()));
        }
    }

    /** The file of a gallery image. */
    private String imagePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Uploads the image at path; its address on the server becomes the user's avatar. */
    private void uploadAvatar(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists() || user == null) {
            showToast(R.string.msg_avatar_get_failed);
            return;
        }
        showLoading(true);
        userApi.uploadImage(path, new DataCallback() {
            @Override
            public void setData(Entry entry) {
                showLoading(false);
                if (entry instanceof UploadAvatarResult
                        && "success".equals(((UploadAvatarResult) entry).getStatus())) {
                    UploadAvatarResult result = (UploadAvatarResult) entry;
                    String url = TextUtils.isEmpty(result.getAvatarUrl()) ? result.getImagePath()
                            : result.getAvatarUrl();
                    updateUserInfo(user, url, "", false);
                } else {
                    showToast(R.string.msg_avatar_upload_failed);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (LogoutHolder.listener == this) {
            LogoutHolder.listener = null;
        }
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return UserInfoActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
