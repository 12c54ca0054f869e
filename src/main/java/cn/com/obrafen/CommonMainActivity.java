package cn.com.obrafen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabbed main screen: the subclass adds its tab views in initTabs, and the tab bar at the
 * bottom switches between them.
 */
public abstract class CommonMainActivity extends BaseFragmentActivity {
    private FrameLayout tabContent;
    private LinearLayout tabBar;
    private final List<View> tabViews = new ArrayList<>();
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabContent = (FrameLayout) findViewById(R.id.main_content);
        tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        initTabs();
        if (!tabViews.isEmpty()) {
            showTab(0);
        }
    }

    /** Adds each tab with addTab. */
    protected abstract void initTabs();

    protected void addTab(String title, View view) {
        final int index = tabViews.size();
        TextView button = new TextView(this);
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(index);
            }
        });
        tabBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        view.setVisibility(View.GONE);
        tabContent.addView(view);
        tabViews.add(view);
    }

    public void showTab(int index) {
        if (index < 0 || index >= tabViews.size()) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabViews.size(); i++) {
            boolean selected = i == index;
            tabViews.get(i).setVisibility(selected ? View.VISIBLE : View.GONE);
            ((TextView) tabBar.getChildAt(i)).setTextColor(selected ? Color.parseColor("#d0021b") : Color.parseColor("#666666"));
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void onErrorClick() {
    }
}
