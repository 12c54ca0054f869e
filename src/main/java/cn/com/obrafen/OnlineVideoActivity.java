/*
 * Plays one online video in a full-screen player, using the path, article id, title and tag passed
 * in the launching intent. It logs the article view, gives the player the article's tag and id so
 * it can load its ad settings, then starts playback at once. The player closes the page through an
 * OnBackListener callback, and pausing or destroying the activity is forwarded to JZVideoPlayer's
 * static calls.
 */
package cn.com.obrafen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.widget.FullVideoView;
import cn.jzvd.JZVideoPlayer;

/**
 * 在线视频播放
 */
public class OnlineVideoActivity extends BaseActivity {
    private FullVideoView videoView;
    private String videoPath = "";

    @Override
    public String getPageName() {
        return OnlineVideoActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_video);
        videoView = (FullVideoView) findViewById(R.id.surface_view);
        videoPath = getIntent().getStringExtra("vpath");
        // The id falls back to 0 when the extra is absent and is turned into a string only for
        // logging.
        final int articleId = getIntent().getIntExtra("vArticleId", 0);
        String title = getIntent().getStringExtra("vTitle");
        String tag = getIntent().getStringExtra("tagName");
        ActivityHelper.logArticle(this, "0", articleId + "", title, "article_detail");
        // The callback's onClose finishes this activity, so closing the player also leaves the
        // page.
        videoView.setUp(videoPath,
                2, new OnBackListener() {

                    @Override
                    public void onClose() {
                        finish();
                    }
                });
        // The item exists only to carry the tag and id into loadAdvConfig.
        ArticleItem item = new ArticleItem();
        item.setTagName(tag);
        item.setArticleId(articleId);
        videoView.loadAdvConfig(item);
        // The bottom progress bar is hidden before playback starts.
        videoView.bottomProgressBar.setVisibility(View.GONE);
        videoView.startVideo();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onErrorClick() {

    }

    public interface OnBackListener {

        void onClose();
    }

    @Override
    protected void onDestroy() {
        // All players are released before the activity is torn down.
        JZVideoPlayer.releaseAllVideos();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.goOnPlayOnPause();
    }
}
