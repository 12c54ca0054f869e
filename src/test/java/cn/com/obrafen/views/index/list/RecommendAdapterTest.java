package cn.com.obrafen.views.index.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.com.obrafen.CommonArticleActivity;
import cn.com.obrafen.businessweek.MainActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.request.ServerTestSupport;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.helper.TemplateLoader;

/** The recommend feed's CityLab block: its "more" button asks MainActivity for the CityLab tab. */
@RunWith(RobolectricTestRunner.class)
public class RecommendAdapterTest {
    /** Lets the loads that MainActivity started end within this test. */
    @After
    public void awaitAppThreads() throws InterruptedException {
        ServerTestSupport.awaitAppThreads();
    }

    @Test
    public void cityLabMoreSendsTheSlateAction() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArticleItem sub = new ArticleItem();
        sub.setArticleId(1021);
        sub.setTitle("大模型价格战背后的算力账");
        ArticleItem block = new ArticleItem();
        block.setApiTag("cat_15");
        block.getPosition().setStyle(11);
        block.getSubArticleList().add(sub);
        List<ArticleItem> feed = new ArrayList<ArticleItem>();
        feed.add(block);
        RecommendAdapter adapter = new RecommendAdapter(main, TemplateLoader.getDefaultTemplate(main),
                CommonArticleActivity.ListType.Default);
        adapter.setData2(feed, "cat_15", "");
        View row = adapter.getView(0, null, null);
        row.findViewById(R.id.header_more_rl).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_SHOW_SLATE, sent.getAction());
        assertEquals(3, sent.getIntExtra("from_slate", -1));
    }
}
