/*
 * Base for column-subscription screens: the user's edits live in AppValue.tempColumnList, and
 * checkAndShowTip compares them with AppValue.ensubscriptColumnList, offering a save dialog when
 * they differ. Saving runs collectAndSubmit, which builds the list of chosen columns, then
 * submitColumns, which sends it to the server. When the reply is an ErrorInfo with number 0,
 * saveColumns reports each subscribed first-level column, replaces the user's cached order and
 * makes the edited tree the default. It then refreshes the shown columns, tells the home screen to
 * show the index pager, returns RESULT_OK and finishes. The flags requesting and tipShowing keep
 * the dialog from opening during a request or a second time.
 */
package cn.com.obrafen.views;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.db.cache.CacheManager;
import cn.com.obrafen.home.HomeEventBus;
import cn.com.obrafen.home.HomeEventBus.HomeEvent;
import cn.com.obrafen.listener.DataCallback;
import cn.com.obrafen.model.AppValue;
import cn.com.obrafen.model.SubscribeOrderList;
import cn.com.obrafen.model.SubscribeOrderList.SubscribeColumn;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.request.DataRequester;
import cn.com.obrafen.util.ActivityHelper;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.ColumnRefresher;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.ErrorInfo;
import cn.com.drararel.model.UserInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅的基类
 */
public abstract class BaseSelectColumnActivity extends BaseActivity {

    /**
     * Set by collectAndSubmit and returned to the caller as the "PARENT" extra of the result
     * Intent.
     */
    private String parent = "";

    /**
     * True from the submit call until its callback runs; checkAndShowTip refuses to show the
     * dialog meanwhile.
     */
    private boolean requesting = false;

    // 是否显示过提示弹窗
    private boolean tipShowing = false;

    /**
     * A column whose name equals its parent is first-level; for each one, the matching level-1
     * TagInfo in tempColumnList is found by name and reported with its cname. For example
     * ("tech","tech") is reported, while ("ai","tech") is second-level and skipped. The break
     * stops at the first match.
     */
    private void saveColumns(String uid, List<SubscribeColumn> columns) {
        for (SubscribeColumn column : columns) {
            if (TextUtils.equals(column.getName(), column.getParent())) {
                // 一级栏目执行保存
                String pareParent = column.getName();
                for (TagInfo info : AppValue.tempColumnList.getList()) {
                    if (info.getTagLevel() == 1
                            && TextUtils.equals(info.getTagName(), pareParent)) {
                        ActivityHelper.onColumnSubscribed(this, info.getColumnProperty()
                                .getCname(), "");
                        break;
                    }
                }
            }
        }
        SubscribeOrderList order = new SubscribeOrderList();
        order.setAppId(AppConfig.getAppId());
        order.setUid(uid);
        order.setColumnList(columns);
        // The user's old cached entry is removed before the new order is saved under the same uid.
        CacheManager.getInstance(this)
                .remove(uid);
        CacheManager.getInstance(this)
                .save(order);
        // The saved choice becomes the column tree, and the shown columns are rebuilt from it and
        // the kept order; checkAndShowTip then compares against what was just saved. The home
        // index shows them again.
        AppValue.defaultColumnList = AppValue.tempColumnList.copy();
        ColumnRefresher.refresh(this);
        CommonApplication.homeEventBus.notifyEvent(new HomeEvent(HomeEventBus.SHOW_INDEX_PAGER, new Entry()));
        // The parent given to collectAndSubmit goes back to the caller with RESULT_OK.
        Intent data = new Intent();
        data.putExtra("PARENT", parent);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * 提交订阅栏目到服务器
     */
    private void submitColumns(final List<SubscribeColumn> b) {
        final UserInfo user = UserUtils.getLoginUser(this);
        // With no logged-in user nothing is sent, no loading is shown and the screen stays open.
        if (user == null) return;
        showLoading(true);
        requesting = true;
        DataRequester.getInstance(this)
                .submitSubscriptions(user.getUid(), user.getToken(), b,
                        new DataCallback() {

                            @Override
                            public void setData(Entry data) {
                                showLoading(false);
                                requesting = false;
                                // Only an ErrorInfo reply is handled, and number 0 means success;
                                // any other reply just hides the loading and leaves the screen
                                // open.
                                if (data instanceof ErrorInfo) {
                                    ErrorInfo error = (ErrorInfo) data;
                                    if (error.getNo() == 0) {
                                        // 保存到数据库
                                        saveColumns(user.getUid(), b);
                                    } else {
                                        showToast(error.getDesc());
                                    }
                                }
                            }
                        });
    }

    /**
     * 显示保存的提示
     */
    private void showSaveTip(final String parent) {
        // This is only ever set to true, never cleared, so the tip appears at most once for each
        // activity instance.
        tipShowing = true;
        Builder builder = new Builder(this);
        builder.setTitle(R.string.subscribe_tip_title);
        builder.setMessage(R.string.subscribe_tip_message);
        // Save submits the edits with the parent given to the tip, while cancel drops them by
        // finishing.
        builder.setPositiveButton(R.string.subscribe_save,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        collectAndSubmit(parent);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (dialog != null) dialog.dismiss();
                        finish();
                    }
                });
        // A failure while creating or showing the dialog is logged rather than thrown.
        try {
            builder.create()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜集要订阅的栏目
     */
    public void collectAndSubmit(String parent) {
        // The list is built in two passes: selected first-level columns first, then every
        // subscribed child from the child map. A first-level entry uses its own name as parent,
        // which is how saveColumns later recognises it; e.g. "tech" with subscribed child "ai"
        // yields ("tech","tech",0) and ("ai","tech",0).
        this.parent = parent;
        List<SubscribeColumn> columns = new ArrayList<SubscribeColumn>();
        //订阅一级栏目
        int size = AppValue.tempColumnList.getList()
                .size();
        for (int i = 0; i < size; i++) {
            TagInfo info = AppValue.tempColumnList.getList()
                    .get(i);
            //固定(必选)的栏目总会显示，与非一级栏目一样跳过；提交用户选择的一级栏目
            if (info.getIsFix() == 1 || info.getTagLevel() != 1){
                continue;
            }
            //不显示的栏目跳过
            if (info.getColumnProperty().getNoColumn() == 1) continue;
            //有子栏目的一级栏目，子栏目有订阅时才提交
            if (info.getHaveChildren() == 1) {
                // 子栏目是否有订阅
                if (hasSubscribedChild(info, true)) {
                    SubscribeColumn column = new SubscribeColumn(
                            info.getTagName(), info.getTagName(),0);
                    columns.add(column);
                }
            } else {
                if (info.getHasSubscribe() == 1) {
                    SubscribeColumn column = new SubscribeColumn(
                            info.getTagName(), info.getTagName(),0);
                    columns.add(column);
                }
            }
        }

        //没有子栏目时直接提交
        if (AppValue.tempColumnList.getChildMap().isEmpty()){
            submitColumns(columns);
            return;
        }

        //提交订阅的二级栏目
        for (String tagName : AppValue.tempColumnList.getChildMap()
                .keySet()) {
            //订阅二级栏目
            for (TagInfo subInfo : AppValue.tempColumnList.getChildMap()
                    .get(tagName)) {
                if (subInfo.getHasSubscribe() == 1) {
                    SubscribeColumn column = new SubscribeColumn(
                            subInfo.getTagName(), subInfo.getParentTagName(),0);
                    columns.add(column);
                }
            }
        }
        submitColumns(columns);
    }

    /**
     * 是否有订阅的子栏目
     *
     * @param isSaveSubscribe 为true时只要有订阅的子栏目即返回true <br />
     *                        为false时只有订阅的非固定子栏目才返回true
     */
    public boolean hasSubscribedChild(TagInfo info, boolean isSaveSubscribe) {
        if (!ListUtils.containsKey(AppValue.tempColumnList.getChildMap(),
                info.getTagName())) return false;
        boolean hasChoose = false;
        for (TagInfo childInfo : AppValue.tempColumnList.getChildMap()
                .get(info.getTagName())) {
            if (childInfo.getHasSubscribe() == 1 && childInfo.getColumnProperty()
                    .getNoColumn() == 0) {
                if (isSaveSubscribe) {
                    hasChoose = true;
                    break;
                } else {
                    if (childInfo.getIsFix() == 0) {
                        hasChoose = true;
                        break;
                    }
                }
            }
        }
        return hasChoose;
    }


    /**
     * 检测并显示提示
     *
     * @return 是否显示弹窗
     */
    protected boolean checkAndShowTip(String parent) {
        // While a request is pending or the tip was already shown, the status is not even
        // compared.
        if (requesting || tipShowing) return false;
        //如果订阅列表改变，则弹框提示
        if (!AppValue.ensubscriptColumnList.checkStatusIsSame(AppValue.tempColumnList)) {
            showSaveTip(parent);
            return true;
        }
        return false;
    }

    @Override
    public void onErrorClick() {

    }

}
