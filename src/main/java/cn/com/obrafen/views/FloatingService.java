/*
 * A started, non-bindable service that adds an overlay view inflated from fm_play_layout through
 * the window manager and removes it in onDestroy. floatingView is the shared state: non-null means
 * the overlay is currently added. The view is added only when the app may draw overlays.
 */
package cn.com.obrafen.views;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.Nullable;

public class FloatingService extends Service {
    private View floatingView;

    @Override
    public void onDestroy() {
        // The view is removed only if it was added, then cleared so a later removal is not
        // attempted twice.
        if (floatingView != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(floatingView);
            floatingView = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // 返回为null，表示不用绑定该Service
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showFloatingWindow();
        // Only one overlay view is added; it is removed when the service is destroyed.
        return super.onStartCommand(intent, flags, startId);
    }
    private void showFloatingWindow() {
        // Repeated start commands add no second view; without overlay permission nothing is added,
        // and a later start command tries again.
        if (floatingView == null && Settings.canDrawOverlays(this)) {
            //获取窗口管理器，用来控制各自view在窗上的位置
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Button button = new Button(getApplicationContext());
            button.setText("Floating Window");
            button.setBackgroundColor(Color.BLUE);
            View view = LayoutInflater.from(this).inflate(R.layout.fm_play_layout, null, false);
            // 创建窗口参数
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // 窗口类型
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            else layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            // Not focusable, so key input keeps going to the window behind it; split touch lets a
            // multi-touch gesture be spread across this and other windows.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
            layoutParams.format = PixelFormat.RGBA_8888;
            // 窗口大小
            layoutParams.width = 500;
            layoutParams.height = 100;
            layoutParams.x = 300;
            layoutParams.y = 300;
            // 添加视图到窗口
            windowManager.addView(view, layoutParams);
            floatingView = view;
        }
    }
}
