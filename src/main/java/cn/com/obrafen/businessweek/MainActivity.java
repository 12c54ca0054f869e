package cn.com.obrafen.businessweek;

import android.os.Bundle;
import android.widget.LinearLayout;

import cn.com.obrafen.businessweek.tab.share.view.ShareTapView;
import cn.com.obrafen.views.ViewsMainActivity;

/**
 * The app's main screen. Its tab views join in initTabs as their areas come into the build.
 */
public class MainActivity extends ViewsMainActivity {
    /** Whether the FM audio plays. */
    public boolean audioPlaying;
    /** Full-screen overlay for the floating ad and the guide images. */
    public LinearLayout floatLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        floatLayout = (LinearLayout) findViewById(R.id.float_layout);
    }

    @Override
    protected void initTabs() {
        addTab(getString(R.string.tab_share), new ShareTapView(this));
    }
}
