/*
 * Shows the parent sections of one column group as a swipeable image carousel, with a list below
 * that holds the child columns of the page in view; the confirm button hands the chosen parent
 * column to collectAndSubmit. onCreate reads the PARENT and SINGLE extras first, and initViews
 * then builds everything from the shared AppValue column lists. Carousel pages and list contents
 * are both indexed by position in tagInfoList's parent list. In single mode the back key may be
 * held back by checkAndShowTip.
 */
package cn.com.obrafen.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.obrafen.data.db.TagInfoManager;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.TagInfoList;
import cn.com.obrafen.views.adapter.ChildColumnAdapter;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.ListUtils;

import java.util.List;

/**
 * 选择某一分栏下的栏目
 * 
 */
@SuppressLint("InflateParams")
public class SelectChildColumnActivity extends BaseSelectColumnActivity {
    /**
     * Set once in initViews; the pager adapter and getChildColumns both index its parent list, so
     * a page position maps directly to a parent name.
     */
    private TagInfoList tagInfoList;
    private ViewPager pager;
    private ChildColumnAdapter adapter;
    /**
     * 父分栏栏目
     */
    private String parentColumn;
    private Context context;
    private int singleMode;// 启动参数 SINGLE，默认为0
    private ListView columnList;
    private View pagerFrame;

    private class ChildColumnPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count must equal the parent list size that getChildColumns checks, so every
            // page has a matching child list.
            return tagInfoList.getParentList().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Inflated with no parent and attached by hand below; the returned view is also the
            // page key, compared by identity in isViewFromObject.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.select_child_column_pager_item, null);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.select_child_column_pager_item_img);
            TextView name = (TextView) view
                    .findViewById(R.id.select_child_column_pager_item_name);
            ImageHelper.setPlaceholder(imageView, "placeholder");
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            TagInfoList.TagInfo tagInfo = TagInfoManager.getInstance(context).getTagInfo(tagInfoList.getParentList().get(position), "",
                    false);
            ImageHelper.loadTagImage(context, tagInfo, imageView);
            name.setText(tagInfo.getColumnProperty().getCname());
            collection.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void initViews() {
        if (singleMode == 0) {
            tagInfoList = AppValue.tempColumnList.getEnSubscriptMap(parentColumn);
        } else {
            // Single mode replaces the shared AppValue.tempColumnList with the copy() of
            // defaultColumnList before reading it, so this mode builds on the default list rather
            // than earlier temporary edits.
            AppValue.tempColumnList = AppValue.defaultColumnList.copy();
            tagInfoList = AppValue.tempColumnList.getEnSubscriptMap(parentColumn);
        }
        pagerFrame = findViewById(R.id.select_child_column_pager_frame);
        pager = (ViewPager) findViewById(R.id.select_child_column_pager);
        columnList = (ListView) findViewById(R.id.select_child_column_list);
        adapter = new ChildColumnAdapter(this);
        columnList.setAdapter(adapter);
        // The pager is three quarters of the screen wide, and its height keeps a 480:278 ratio; on
        // a 1080-pixel screen that gives width 810 and height 810*278/480 = 469 after integer
        // division.
        pager.getLayoutParams().width = SlateApplication.screenWidth * 3 / 4;
        pager.getLayoutParams().height = pager.getLayoutParams().width * 278 / 480;
        int position = 0;
        // The limit equals the page count, so every page stays instantiated and destroyItem is not
        // called while swiping.
        pager.setOffscreenPageLimit(tagInfoList.getParentList().size());
        pager.setPageMargin(SlateApplication.screenWidth / 16);
        pager.setAdapter(new ChildColumnPagerAdapter());
        if (!TextUtils.isEmpty(parentColumn)) {
            // indexOf returns -1 when the parent is not in the list, which the next check turns
            // into the first page.
            position = tagInfoList.getParentList().indexOf(parentColumn);
        }
        if (position < 0) {
            position = 0;
        }
        // The page listener is only registered further down, so jumping here fires no
        // onPageSelected; the child list is therefore filled by hand on the next line.
        pager.setCurrentItem(position, false);
        adapter.addData(getChildColumns(position));
        // 外层区域的触摸事件交给ViewPager处理
        pagerFrame.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the frame around the narrower pager are forwarded, so swipes on the
                // visible side pages also move it.
                return pager.dispatchTouchEvent(event);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Clearing first means the list shows only the children of the newly selected
                // page.
                adapter.clear();
                adapter.addData(getChildColumns(arg0));

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                if (pagerFrame != null) {
                    // Redraws the frame on every scroll step so that neighbouring pages shown
                    // outside the pager's bounds keep up with the swipe.
                    pagerFrame.invalidate();
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        findViewById(R.id.select_child_column_sure).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        collectAndSubmit(parentColumn);
                    }
                });
    }

    @Override
    public String getPageName() {
        return SelectChildColumnActivity.class.getName();
    }

    /**
     * 根据位置获取子集分栏对应的栏目
     * 
     * @param posistion 位置
     * @return 栏目
     */
    private List<TagInfoList.TagInfo> getChildColumns(int posistion) {
        String parent = "";
        // A position past the end leaves parent empty, so the method returns null instead of
        // throwing.
        if (tagInfoList.getParentList().size() > posistion) {
            parent = tagInfoList.getParentList().get(posistion);
        }
        if (TextUtils.isEmpty(parent)) {
            return null;
        }
        // A parent with no entry in the child map also yields null.
        if (ListUtils.containsKey(tagInfoList.getChildMap(), parent)) {
            return tagInfoList.getChildMap().get(parent);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_child_column_activity);
        context = this;
        // With no intent or extras, parentColumn stays null and singleMode stays 0, so the first
        // page is shown in normal mode.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                parentColumn = getIntent().getExtras().getString("PARENT");
                singleMode = getIntent().getExtras().getInt("SINGLE", 0);
            }
        }
        initViews();
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is checked, not key repeats, and only in single mode; a true
        // result from checkAndShowTip consumes the key so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (singleMode != 0) {
                if (checkAndShowTip(parentColumn)) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
