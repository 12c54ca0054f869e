/*
 * Prefetches advertising assets listed in CommonApplication.advList, plus an optional splash
 * resource. The two per-category methods walk the items under one ad-map key and skip items with
 * no sources. Show type 0 sends every source URL to the shared ImageLoader, and show type 1
 * fetches only the first source through a BreakPointUtil. All breakpoint downloads, including
 * splash and the public download entry, go through downloadUrl. It builds a BreakPoint whose
 * status depends on what CacheFileUtils already holds for the URL, then hands it to the util.
 */
package cn.com.obrafen.home;

import android.content.Context;
import android.text.TextUtils;

import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.breakpoint.BreakPointUtil;
import cn.com.obrafen.breakpoint.DownloadCallback;
import cn.com.obrafen.model.AdvList;
import cn.com.obrafen.model.AdvList.AdvItem;
import cn.com.obrafen.model.AdvList.AdvSource;
import cn.com.obrafen.model.BreakPoint;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.AppLog;
import cn.com.obrafen.util.CacheFileUtils;
import cn.com.drararel.util.DeviceInfo;
import cn.com.drararel.util.ListUtils;
import cn.com.drararel.util.LogUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AdvDownloader {
 /**
  * Used only to construct the BreakPointUtil instances this class creates.
  */
 private Context context;
 
 public AdvDownloader(Context context) {
  this.context = context;
 }
 
 /**
  * Lets callers supply their own BreakPointUtil and callback; an empty URL is dropped in
  * downloadUrl.
  */
 public void download(String url, BreakPointUtil util) {
  downloadUrl(url, util);
 }
 
 /**
  * 下载浮动广告的资源文件
  */
 public void downloadFloatAdv() {
  // Any of three conditions ends the call quietly: no ad list, no float key, or an empty item list
  // under that key.
  if (CommonApplication.advList == null) {
   return;
  }
  if (!ListUtils.containsKey(CommonApplication.advList.getAdvMap(),
    AdvList.PURSUITS_TAP_FLOAT_AV)) {
   return;
  }
  if (!ListUtils.isNotEmpty(CommonApplication.advList.getAdvMap().get(
    AdvList.PURSUITS_TAP_FLOAT_AV))) {
   return;
  }
  for (AdvItem item : CommonApplication.advList.getAdvMap().get(
    AdvList.PURSUITS_TAP_FLOAT_AV)) {
   if (!ListUtils.isNotEmpty(item.getSourceList())) {
    continue;
   }
   // Items with a show type other than 0 or 1 are skipped without notice.
   if (item.getShowType() == 0) {
    // 普通广告类型
    downloadSources(item);
   } else if (item.getShowType() == 1) {
    // 断点下载首个资源
    downloadRuban(item);
   }
  }
 }
 
 /**
  * 下载如伴广告的资源文件
  */
 public void downloadRubanAdv() {
  // Same guard-and-dispatch sequence as downloadFloatAdv, keyed by AdvList.RU_BAN instead.
  if (CommonApplication.advList == null) {
   return;
  }
  if (!ListUtils.containsKey(CommonApplication.advList.getAdvMap(),
    AdvList.RU_BAN)) {
   return;
  }
  if (!ListUtils.isNotEmpty(CommonApplication.advList.getAdvMap().get(
    AdvList.RU_BAN))) {
   return;
  }
  for (AdvItem item : CommonApplication.advList.getAdvMap().get(
    AdvList.RU_BAN)) {
   if (!ListUtils.isNotEmpty(item.getSourceList())) {
    continue;
   }
   if (item.getShowType() == 0) {
    // 普通广告类型
    downloadSources(item);
   } else if (item.getShowType() == 1) {
    // 断点下载首个资源
    downloadRuban(item);
   }
  }
 }
 
 /**
  * 下载广告资源文件
  */
 private void downloadSources(AdvItem advItem) {
  for (AdvSource adv : advItem.getSourceList()) {
   // No listener is passed, so nothing here observes completion or failure of these loads.
   ImageLoader.getInstance().loadImage(adv.getUrl(), DeviceInfo.createDisplayOptions(), null);
  }
 }
 
 /**
  * 下载如伴广告资源文件
  */
 private void downloadRuban(AdvItem advItem) {
  // Every callback method is empty, so the download outcome is not observed here.
  BreakPointUtil util = new BreakPointUtil(context, new DownloadCallback() {
   
   @Override
   public void onProgress(String tag, long completedSize, long total) {
   }
   
   @Override
   public void onPause(String tag) {
   }
   
   @Override
   public void onFailure(String tag) {
   }
   
   @Override
   public void onSuccess(String tag, String localUrl) {
   }
  });
  // Callers already skipped items with an empty source list, so index 0 exists; any further
  // sources are not fetched.
  String url = advItem.getSourceList().get(0).getUrl();
  downloadUrl(url, util);
  AppLog.log("AdvDownloader", "======download ruban zip======");
 }
 
 /**
  * 下载开屏
  */
 public void downloadSplash(String url) {
  // Only app type 20 with a non-empty URL downloads a splash; every other case returns without
  // action.
  if (AppConfig.getAppType() == 20
    && !TextUtils.isEmpty(url)) {
   AppLog.log("AdvDownloader", "start down splash");
   downloadUrl(url, new BreakPointUtil(context, new DownloadCallback() {
    
    @Override
    public void onProgress(String tag, long completedSize, long total) {
    }
    
    @Override
    public void onPause(String tag) {
    }
    
    @Override
    public void onFailure(String tag) {
    }
    
    @Override
    public void onSuccess(String tag, String localUrl) {
     LogUtils.log("AdvDownloader", "success");
    }
   }));
  }
 }
 
 private void downloadUrl(String url, BreakPointUtil util) {
  if (TextUtils.isEmpty(url))
   return;
  BreakPoint item = new BreakPoint();
  // Status is chosen from the cache, checked in order: an existing page directory gives 3,
  // otherwise an existing page file gives 2, otherwise 1. For example, a URL with only a cached
  // file yields 2.
  if (CacheFileUtils.hasPageDir(url)) {
   item.setStatus(3);
  } else if (CacheFileUtils.hasPageFile(url)) {
   item.setStatus(2);
  } else {
   item.setStatus(1);
  }
  item.setTagName("1");
  item.setUrl(url);
  // downloadUrl returns nothing; any result is left to the util and its callback.
  util.setBreakPoint(item);
 }
}
