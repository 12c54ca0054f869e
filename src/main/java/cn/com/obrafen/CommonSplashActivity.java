package cn.com.obrafen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.com.drararel.SlateApplication;

/**
 * The splash screen's flow: the subclass lays out the screen in initLayout and calls
 * startMainFlow when the app may start; the main screen opens after the splash time, at once
 * when the splash was shown recently.
 */
public abstract class CommonSplashActivity extends BaseActivity {
    private static final long SPLASH_TIME = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean mainOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    protected void initLayout() {
    }

    public boolean isSplashShownRecently() {
        return false;
    }

    /** Called as the main screen opens. */
    public void openHomeScreen() {
    }

    protected void startMainFlow() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoMainActivity();
            }
        }, isSplashShownRecently() ? 0 : SPLASH_TIME);
    }

    public void gotoMainActivity() {
        if (mainOpened || isFinishing()) {
            return;
        }
        mainOpened = true;
        openHomeScreen();
        Intent intent = new Intent(this, SlateApplication.mainActivityClass);
        intent.putExtra("from_activity", "splash");
        startActivity(intent);
        finish();
    }

    @Override
    public void onErrorClick() {
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
