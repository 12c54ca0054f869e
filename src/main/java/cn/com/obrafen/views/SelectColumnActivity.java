package cn.com.obrafen.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.views.adapter.SelectColumnAdapter;
import cn.com.drararel.util.UserUtils;
import cn.com.ralrinix.util.Navigator;

import java.util.List;

/**
 * Column chooser: the columns of this app that the user may subscribe to, each with a check
 * mark; a column with sub-columns opens SelectChildColumnActivity. "Save" sends the choice to the
 * server and keeps it (BaseSelectColumnActivity); it needs a logged-in user, otherwise the login
 * screen opens. Returns RESULT_OK with the extra "PARENT" once the choice is saved.
 */
public class SelectColumnActivity extends BaseSelectColumnActivity implements View.OnClickListener {
    private static final int REQUEST_CHILD = 301;
    private static final int REQUEST_LOGIN = 302;

    private SelectColumnAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_column_activity);
        // The user edits a copy of the column tree; it replaces the tree only once saved.
        AppValue.tempColumnList = AppValue.defaultColumnList.copy();
        ListView list = (ListView) findViewById(R.id.select_column_list);
        adapter = new SelectColumnAdapter(this);
        list.setAdapter(adapter);
        adapter.loadSubscribeItems(true);
        findViewById(R.id.select_column_back).setOnClickListener(this);
        findViewById(R.id.select_column_sure).setOnClickListener(this);
    }

    /** True when the column has a sub-column that the user may subscribe to. */
    public boolean hasSubscribableChild(TagInfo info) {
        List<TagInfo> children = AppValue.tempColumnList.getChildMap().get(info.getTagName());
        if (children == null) {
            return false;
        }
        for (TagInfo child : children) {
            if (child.getEnablesubscribe() == 1 && child.getColumnProperty().getNoColumn() == 0) {
                return true;
            }
        }
        return false;
    }

    /** Opens the sub-columns of the column, on the same working list. */
    public void showChildColumns(TagInfo info) {
        Intent intent = new Intent(this, SelectChildColumnActivity.class);
        intent.putExtra("PARENT", info.getTagName());
        intent.putExtra("SINGLE", 0);
        startActivityForResult(intent, REQUEST_CHILD);
    }

    private void save() {
        if (UserUtils.getLoginUser(this) == null) {
            showToast("请先登录");
            Navigator.openLogin(this, REQUEST_LOGIN);
            return;
        }
        collectAndSubmit("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHILD) {
            if (resultCode == Activity.RESULT_OK) {
                // The choice was saved from the sub-column screen.
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                // Sub-column choices change the marks of their parents.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_column_back) {
            if (!checkAndShowTip("")) {
                finish();
            }
        } else if (v.getId() == R.id.select_column_sure) {
            save();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && checkAndShowTip("")) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getPageName() {
        return SelectColumnActivity.class.getName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
