/*
 * Offers a bottom popup with camera, gallery and cancel choices, and starts the matching activity
 * for a result. The chosen photo reaches the host activity under REQUEST_CODE_CAMERA or
 * REQUEST_CODE_GALLERY. showPopup must run before onClick, which dismisses the popupWindow that
 * showPopup creates. Each source first checks its runtime permission; when the permission is
 * missing, an explanation dialog appears and its confirm button requests it. The context is cast
 * to Activity for permission requests and results, so it must be an Activity.
 */
package cn.com.ralrinix.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

import cn.com.ralrinix.R;

/**
 * popup window for show photo,camera
 *
 */
public class FetchImagePopup implements View.OnClickListener {
    private Context context;
    /**
     * Created in showPopup and dismissed by onClick; it stays null until showPopup runs.
     */
    private PopupWindow popupWindow;
    // 照片路径
    private String picturePath;
    /**
     * We will take the picture in activity from camera is request code
     **/
    public static final int REQUEST_CODE_CAMERA = 100;

    /**
     * We will get the picture in activity from gallery is request code
     **/
    public static final int REQUEST_CODE_GALLERY = 101;

    /**
     * path names the file the camera app is told to write; gallery picks do not use it.
     */
    public FetchImagePopup(Context context, String path) {
        this.context = context;
        this.picturePath = path;
    }

    /**
     * 相机使用申述理弹窗
     */
    private void showCameraRemindDialog() {
        final Dialog dialog = new Dialog(context, cn.com.obrafen.R.style.dialog_style_floationg);
        dialog.setContentView(cn.com.obrafen.R.layout.user_photo_remind_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back and outside touches cannot close the dialog, so the user has to press one of its
        // two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its buttons are looked up in the content layout set above.
        dialog.show();
        TextView confirm = (TextView) dialog.findViewById(cn.com.obrafen.R.id.right_tv);
        TextView cancel = (TextView) dialog.findViewById(cn.com.obrafen.R.id.left_tv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the permission is requested here; nothing in this class opens the camera
                // after a grant, so the host activity has to react to the permission result.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 10087);
            }
        });
    }

    /**
     * 图库使用申述理弹窗
     */
    private void showGalleryRemindDialog() {
        final Dialog dialog = new Dialog(context, cn.com.obrafen.R.style.dialog_style_floationg);
        dialog.setContentView(cn.com.obrafen.R.layout.user_gallery_remind_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView confirm = (TextView) dialog.findViewById(cn.com.obrafen.R.id.right_tv);
        TextView cancel = (TextView) dialog.findViewById(cn.com.obrafen.R.id.left_tv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The gallery request code is reused as the permission request code; permission
                // results and activity results come back through separate callbacks.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_GALLERY);
            }
        });
    }

    public void showPopup() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View photoContentView = inflater.inflate(R.layout.fetch_image_popup, null);
        // The popup spans the full width and fits its content's height; it is anchored to the
        // bottom of the window below.
        popupWindow = new PopupWindow(photoContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.fetch_image_popup_anim);
        popupWindow.update();
        // With a background drawable set, touches outside the popup dismiss it together with the
        // outside-touchable flag.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(photoContentView, Gravity.BOTTOM, 0, 0);

        // The listeners are attached after the popup is shown; all three route to onClick, which
        // tells them apart by view id.
        photoContentView.findViewById(R.id.fetch_image_from_camear).setOnClickListener(this);
        photoContentView.findViewById(R.id.fetch_image_from_gallery).setOnClickListener(this);
        photoContentView.findViewById(R.id.fetch_image_cancel).setOnClickListener(this);
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.
                    getPackageName() + ".fileProvider", new File(picturePath));
        } else {
            uri = Uri.fromFile(new File(picturePath));
        }
        // EXTRA_OUTPUT asks the camera app to save the full image at picturePath instead of
        // returning a thumbnail in the result data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fetch_image_from_camear) {
            // The popup is closed first, so the explanation dialog or the camera appears without
            // it.
            popupWindow.dismiss();
            int cameraPermissionCheck = ContextCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA);
            if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showCameraRemindDialog();
            }
        } else if (id == R.id.fetch_image_from_gallery) {
            popupWindow.dismiss();
            int galleryPermissionCheck = ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (galleryPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                // ACTION_PICK over external image content lets the user choose one stored image,
                // whose URI comes back in the result intent.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE_GALLERY);
            } else {
                showGalleryRemindDialog();
            }
        } else if (id == R.id.fetch_image_cancel) {
            popupWindow.dismiss();
        }
    }
}
