/*
 * Shows one shop section passed in the intent as a serialized item: its name, its price and, when
 * it has an address, its icon. onCreate must find the item before any click listener is set, so
 * onClick can rely on it. The back button closes the page, and the buy button hands the item's
 * protocol list to LinkRouter.
 */
package cn.com.obrafen.businessweek.jingxuan;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drararel.SlateBaseActivity;
import cn.com.obrafen.businessweek.R;
import cn.com.obrafen.model.ShangchengIndex;
import cn.com.obrafen.util.LinkRouter;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Product page of one shop section (extra "ShangchengInfo_info", a ShangchengIndexItem; extra
 * "ShangchengInfo_type", its cmsShowStyle): icon, name and price, and a button that opens the
 * section's purchase link.
 */
public class ShangchengInfoActivity extends SlateBaseActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the intent. It is null only when the page closes at once, and then
     * no button listener is ever attached.
     */
    private ShangchengIndex.ShangchengIndexItem item;

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPageName() {
        return ShangchengInfoActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shangcheng_info);
        // A missing extra gives null, and null fails the instanceof test below, so an absent extra
        // or one of another type closes the page before anything is shown.
        Object extra = getIntent().getSerializableExtra("ShangchengInfo_info");
        if (!(extra instanceof ShangchengIndex.ShangchengIndexItem)) {
            finish();
            // The return is needed because finish() only asks for the page to close. Without it,
            // the code below would go on to cast and read the item.
            return;
        }
        item = (ShangchengIndex.ShangchengIndexItem) extra;
        ((TextView) findViewById(R.id.shang_info_name)).setText(item.getName());
        ((TextView) findViewById(R.id.shang_info_price)).setText(item.getShowPrice());
        // A null or empty icon address is never handed to the image loader, so the icon view keeps
        // what the layout gives it.
        if (!TextUtils.isEmpty(item.getIcon())) {
            ImageLoader.getInstance().displayImage(item.getIcon(), (ImageView) findViewById(R.id.shang_info_icon));
        }
        // Listeners are attached only after item is assigned, so onClick never sees a null item.
        findViewById(R.id.shang_info_back).setOnClickListener(this);
        findViewById(R.id.shang_info_buy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shang_info_back) {
            finish();
        } else if (v.getId() == R.id.shang_info_buy) {
            // Only the protocol list is passed, with the other two arguments null; what gets
            // opened is decided by LinkRouter.
            LinkRouter.openLink(this, item.getProtocolList(), null, null);
        }
    }
}
