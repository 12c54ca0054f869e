/*
 * Builds and sends a third-party ad request for one ad space. The constructor assembles an
 * OtherAdvRequestEntry from fixed protocol values, device details, the network environment, the
 * location and a single ad slot. It serializes the entry with Gson into parmJson and logs it.
 * getUrl gives UrlMaker's ad address, and handler maps the response through Gson into the
 * OtherAdvResultEntryOut returned by getOtherAdvList. The constructor creates a WebView, so it
 * should run on the main thread.
 */
package cn.com.obrafen.api;

import android.content.Context;
import android.webkit.WebView;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.NameValuePair;
import cn.com.obrafen.model.OtherAdvRequestEntry;
import cn.com.obrafen.model.OtherAdvResultEntryOut;
import cn.com.drararel.unit.MD5;
import cn.com.drararel.unit.SlatePrintHelper;
import cn.com.drararel.unit.SystemUtil;
import cn.com.drararel.unit.Tools;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 第三方广告（MIGU系列）单个频道
 */
public class GetOtherAdvOperate extends BaseOperate {

    private OtherAdvResultEntryOut otherAdvResultEntryOut = new OtherAdvResultEntryOut();
    private String parmJson;
    private ArrayList<NameValuePair> nameValuePairs;

    public GetOtherAdvOperate(String adhub_appId, String adhub_spaceId, Context context) {
        // mContext is set first because every device and environment lookup below reads it.
        this.mContext=context;
        Gson gson = new Gson();
        OtherAdvRequestEntry otherAdvRequestEntry = new OtherAdvRequestEntry();
        OtherAdvRequestEntry.DevInfoBean devInfoBean = new OtherAdvRequestEntry.DevInfoBean();
        OtherAdvRequestEntry.EnvInfoBean envInfoBean = new OtherAdvRequestEntry.EnvInfoBean();
        /**
         * 默认固定参数
         */
        otherAdvRequestEntry.setVersion("1.8.7");//固定参数
        otherAdvRequestEntry.setSrcType(1); //固定参数
        otherAdvRequestEntry.setReqType(1); //固定参数
        // Milliseconds are divided by 1000 and cast to int, e.g. 1,700,000,123,456 ms becomes
        // 1,700,000,123.
        otherAdvRequestEntry.setTimeStamp((int) (System.currentTimeMillis() / 1000)); //广告请求时间戳，精确到秒
        otherAdvRequestEntry.setAppid(adhub_appId);
        otherAdvRequestEntry.setAppVersion(Tools.getAppVersionName(mContext)); // App版本号


        /**
         * 设备信息
         */
        devInfoBean.setSdkUID(MD5.MD5Encode(Tools.getDeviceId(mContext) + Tools.getDeviceToken(mContext) + Tools.getNetMacAdress(mContext)));//设备唯一ID，由客户端生成
        // The SDK UID above is the MD5 of device id, device token and MAC joined in that order, so
        // it stays the same while those three values do.
        devInfoBean.setImei(Tools.getDeviceId(mContext)); //设备imei号
        devInfoBean.setMac(Tools.getNetMacAdress(mContext)); //设备WIFI模块的mac地址
        devInfoBean.setOs(SystemUtil.getSystemVersion()); //操作系统版本

        devInfoBean.setPlatform(2);

        devInfoBean.setDevType(1);

        devInfoBean.setBrand(SystemUtil.getDeviceBrand()); //终端品牌
        devInfoBean.setModel(SystemUtil.getSystemModel()); //终端型号
        devInfoBean.setResolution(SystemUtil.getResolution(mContext)); //屏幕分辨率
        devInfoBean.setScreenSize(SystemUtil.getScreenSize(mContext));
        devInfoBean.setLanguage(SystemUtil.getSystemLanguage()); //终端语言
        devInfoBean.setDensity(SystemUtil.getDensityDpi(mContext)); //屏幕密度
        devInfoBean.setAndroidID(Tools.getDeviceToken(mContext));

        otherAdvRequestEntry.setDevInfo(devInfoBean);


        /**
         * 环境信息对象
         */
        envInfoBean.setNet(SystemUtil.getNetWorkStatus(mContext)); //联网方式
        envInfoBean.setIsp(SystemUtil.getYunyingShang(mContext)); //运营商
        envInfoBean.setIp(SystemUtil.getIp(mContext)); //设备IP地址
        // A temporary WebView is created only to read the default user agent string, then
        // destroyed at once to free its resources.
        WebView userAgentWebView = new WebView(mContext);
        envInfoBean.setUserAgent(userAgentWebView.getSettings().getUserAgentString());
        userAgentWebView.destroy();

        OtherAdvRequestEntry.EnvInfoBean.GeoBean geoBean = new OtherAdvRequestEntry.EnvInfoBean.GeoBean();

        // Gson leaves out null fields by default, so null coordinates are sent as empty strings to
        // keep both keys in the request.
        geoBean.setLongitude(CommonApplication.longitude==null?"":CommonApplication.longitude);//经度
        geoBean.setLatitude(CommonApplication.latitude==null?"":CommonApplication.latitude);//纬度

        envInfoBean.setGeo(geoBean);

        otherAdvRequestEntry.setEnvInfo(envInfoBean);

        /**
         * AdReq请求信息对象
         */
        ArrayList<OtherAdvRequestEntry.AdReqInfoBean> adReqInfoBeanList = new ArrayList<>();

        // Only one slot is requested, for the given space id.
        OtherAdvRequestEntry.AdReqInfoBean adReqInfoBean = new OtherAdvRequestEntry.AdReqInfoBean();

        adReqInfoBean.setScreenStatus(1);
        adReqInfoBean.setSpaceID(adhub_spaceId); //广告位编号
        adReqInfoBeanList.add(adReqInfoBean);


        otherAdvRequestEntry.setAdReqInfo(adReqInfoBeanList);

        // The JSON is built once here. Every request sent by this instance reuses it, including
        // the timestamp taken at construction.
        parmJson = gson.toJson(otherAdvRequestEntry);
        SlatePrintHelper.logE(getClass().toString(), "parmJson:" + parmJson);
    }

    public OtherAdvResultEntryOut getOtherAdvList() {
        return otherAdvResultEntryOut;
    }

    @Override
    protected String getUrl() {
        return UrlMaker.getOtherAdvUrl();
    }

    @Override
    public String getParmJson() {
        return parmJson;
    }

    @Override
    protected void saveData(String data) {

    }

    @Override
    protected String getDefaultFileName() {
        return null;
    }

    protected void setPostParams(ArrayList<NameValuePair> nameValuePairs) {
        this.nameValuePairs = nameValuePairs;
    }

    @Override
    protected void handler(JSONObject jsonObject) {
        // Each response replaces the previous result object. jsonObject must be non-null, because
        // toString is called on it directly.
        otherAdvResultEntryOut.setOtherAdvResultEntry(new Gson().fromJson(jsonObject.toString(), OtherAdvResultEntryOut.OtherAdvResultEntry.class));
    }
}
