/*
 * Hosts one ShareTapView inside a LinearLayout and keeps its video list fresh. onCreate builds the
 * view, onResume posts a refresh, and an OK result for request code 17 swaps in a new ShareTapView
 * and refreshes that one. Back presses are offered to JZVideoPlayer first, and onDestroy releases
 * all of its players.
 */
package cn.com.obrafen.businessweek.tab.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.businessweek.tab.share.view.ShareTapView;
import cn.com.drararel.SlateApplication;
import cn.jzvd.JZVideoPlayer;

public class VideoCourseActivity  extends BaseActivity {

    LinearLayout container;
    ShareTapView shareTapView;

    @Override
    public String getPageName() {
        return VideoCourseActivity.class.getSimpleName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The old view is discarded rather than refreshed; the refresh is posted so it runs on a
        // later main-loop pass, after addView returns.
        if (resultCode == Activity.RESULT_OK && requestCode == 17){
            container.removeAllViews();
            shareTapView = new ShareTapView(this);
            container.addView(shareTapView);
            container.post(new Runnable() {
                @Override
                public void run() {
                    shareTapView.refreshVideoViews();
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        // If the player consumes the back press, the activity stays open.
        if(JZVideoPlayer.backPress())
            return;
        super.onBackPressed();
            Intent intent = getIntent();
            if (intent != null) {
                String source = intent.getStringExtra("source");
                // When opened with source "uri_parse", the main activity is started with
                // from_activity=splash and a fade, so leaving lands on the main screen.
                if ("uri_parse".equals(source)) {
                    Intent homeIntent = new Intent(this,
                            SlateApplication.mainActivityClass);
                    homeIntent.putExtra("from_activity", "splash");
                    startActivity(homeIntent);
                    finish();
                    overridePendingTransition(R.anim.alpha_out_1s,
                            R.anim.alpha_in_1s);
                } else {
                    finish();
                }
            }
        }


    @Override
    public void onErrorClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView and before ShareTapView is created.
        JZVideoPlayer.setVideoImageDisplayType(0);
        setContentView(R.layout.activity_my_video_course);
        container = (LinearLayout) findViewById(R.id.my_video_course_root);
        // Clears whatever the layout placed in the root, so ShareTapView is its only child.
        container.removeAllViews();
        shareTapView = new ShareTapView(this);
        container.addView(shareTapView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first show after onCreate; posting
        // defers it to a later main-loop pass.
        container.post(new Runnable() {
            @Override
            public void run() {
                shareTapView.refreshVideoViews();
            }
        });
    }
}
