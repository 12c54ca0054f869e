/*
 * Test screen that drives in-app purchase subscription flows through the HMS IAP client and also
 * shows a full-screen video player. onCreate wires three buttons to this activity's onClick, which
 * routes each one to a method that creates a subscription purchase intent, opens the subscription
 * management page or opens the subscription edit page. The purchase path returns the checkout
 * result to onActivityResult under request code 6666, so the value passed to
 * startResolutionForResult and the one checked there must stay equal. Each IAP call returns a Task
 * whose success and failure listeners run later, after the calling method has already returned.
 */
package cn.com.ralrinix;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.obrafen.BaseActivity;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.widget.FullVideoView;
import cn.com.drararel.listener.OnVideoReleaseListener;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于华为Iap内购订单测试
 */
public class HwOrderTestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned only in initVideo, so it stays null until onCreate has run.
     */
    public FullVideoView videoPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_order_test_layout);

        // All three buttons share this activity as listener and onClick tells them apart by view
        // id, so a new button needs both a registration here and a branch there.
        findViewById(R.id.hw_pay_order_test_btn).setOnClickListener(this);
        findViewById(R.id.hw_pay_my_order_btn).setOnClickListener(this);
        findViewById(R.id.hw_pay_edit_order_btn).setOnClickListener(this);

        // Must run after setContentView, because initVideo looks up the player view in the
        // inflated layout.
        initVideo();
    }

    /**
     * Builds one ArticleItem holding a single Picture with preview and full video links, then
     * hands it to the player; both callbacks are empty, so this activity does not react to release
     * or start events.
     */
    private void initVideo() {
        ArticleItem item = new ArticleItem();
        item.setPreviewUrl("");
        List<ArticleItem.Picture> pics = new ArrayList<>();
        ArticleItem.Picture pic = new ArticleItem.Picture();
        pic.setPrevideolink("http://video.example/media/2022/10/26/20221026133132435/20221026133132435_index.m3u8");
        pic.setDesc("desc");
        pic.setTitle("title");
        pic.setVideoTime("videoTime");
        pic.setVideolink("http://video.example/media/2022/11/08/20221108093824675/20221108093824675_index.m3u8");
        pic.setTitle("title");
        pics.add(pic);
        item.setPicList(pics);
        videoPlayer = (FullVideoView) findViewById(R.id.videoPlayer);
        videoPlayer.setData("test_video", "", new OnVideoReleaseListener() {
            @Override
            public void onRelease() {

            }
        }, true,item,0,1,new FullVideoView.OnVideoStartListener() {
            @Override
            public void onVideoStart(boolean b) {

            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 6666, the code used by startResolutionForResult in
        // createPurchaseIntent, is handled; other codes end after the super call.
        if (requestCode == 6666) {
            //调用parsePurchaseResultInfoFromIntent获取支付结果信息，然后使用getReturnCode判断支付是否成功。若支付成功，通过getInAppPurchaseData获取支付结果签名确认信息
            if (data == null) {
                Log.e("onActivityResult", "data is null");
                return;
            }
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);

            // Any non-zero return code leaves the method with no log and no message to the user.
            if (purchaseResultInfo.getReturnCode() == 0) {
                String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                String inAppPurchaseDataSignature = purchaseResultInfo.getInAppDataSignature();
                Log.e("hhjj","inAppPurchaseData="+inAppPurchaseData);
                Log.e("hhjj","inAppPurchaseDataSignature="+inAppPurchaseDataSignature);
            }
        }
    }

    @Override
    public String getPageName() {
        // Yields the fully qualified class name, "cn.com.ralrinix.HwOrderTestActivity".
        return HwOrderTestActivity.class.getName();
    }

    /**
     * Requests a purchase intent for a fixed product id with price type 2 and payload "test"; the
     * outcome arrives later in exactly one of the two listeners attached below.
     */
    private void createPurchaseIntent() {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId("test_002_by_jin"); //您配置的内购商品id
        req.setPriceType(2); //订阅
        req.setDeveloperPayload("test"); //APP开发者透传参数

        // getActivity returns this activity, so the client and the later checkout both bind to
        // this screen and its onActivityResult.
        Activity activity = getActivity();
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                //获取拉起华为Pay收银台所需的PendingIntent对象，之后传递PendingIntent对象给startResolutionForResult拉起支付收银台
                Status status = result.getStatus();
                // Checkout is launched only when the status carries a resolution; otherwise the
                // success callback ends without any feedback.
                if (status.hasResolution()) {
                    try {
                        // The toast is shown before the cashier is launched, so it appears even if
                        // startResolutionForResult throws.
                        Toast.makeText(HwOrderTestActivity.this, "创单成功：跳转支付收银台", Toast.LENGTH_SHORT).show();
                        //拉起华为Pay支付收银台，requestCode需要开发者设置一个唯一值（例如常量定义）
                        status.startResolutionForResult(activity, 6666);
                    } catch(IntentSender.SendIntentException exp) {
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only IapApiException failures surface a toast with their status code; any other
                // exception type produces no output.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    Toast.makeText(HwOrderTestActivity.this, "发生错误：returnCode=" + returnCode, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Requests the subscription management page (type 2); on success the returned result starts
     * that page from this activity, while a failure only writes a log line.
     */
    private void gotoMyOrder() {
        StartIapActivityReq req = new StartIapActivityReq();
        req.setType(2); // 订阅管理页
        Activity activity = getActivity();
        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                Log.i( "startIapActivity", "onSuccess");
                // A null result writes only the onSuccess log and opens nothing.
                if (result != null) {
                    result.startActivity(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("startIapActivity", "onFailure");
            }
        });
    }

    /**
     * Follows the same flow as gotoMyOrder but with type 3 and a subscription group id, which
     * opens the edit page for that group; its listeners are identical copies, so a change to one
     * flow's handling may need repeating here.
     */
    private void gotoMyOrderEdit() {
        StartIapActivityReq req = new StartIapActivityReq();
        req.setSubscribeProductId("XXX"); // subscribeProductId是订阅服务的订阅组id。
        req.setType(3); // 订阅编辑页
        Activity activity = getActivity();
        Task<StartIapActivityResult> task = Iap.getIapClient(activity).startIapActivity(req);
        task.addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {
            @Override
            public void onSuccess(StartIapActivityResult result) {
                Log.i( "startIapActivity", "onSuccess");
                if (result != null) {
                    result.startActivity(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("startIapActivity", "onFailure");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click from a view not registered in onCreate matches no branch and does nothing.
        if(v.getId() == R.id.hw_pay_order_test_btn){
            createPurchaseIntent();
        }else if(v.getId() == R.id.hw_pay_my_order_btn){
            gotoMyOrder();
        }else if(v.getId() == R.id.hw_pay_edit_order_btn){
            gotoMyOrderEdit();
        }
    }

    /**
     * Empty body, so this hook has no effect on this screen.
     */
    @Override
    public void onErrorClick() {

    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
