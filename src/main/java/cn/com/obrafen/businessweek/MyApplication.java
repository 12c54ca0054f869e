/*
 * Application entry point that sets up process-wide state when the app starts. onCreate installs a
 * crash handler in debug mode and pushes the product type and debug flag into two AppConfig
 * classes and the logger. It then stores this app's concrete activity classes in static fields of
 * the shared application classes, copies Google Play channel values from settings and
 * pre-initializes Umeng. It finishes with LeakCanary and the image loader. The public static
 * fields here are shared by the whole process.
 */
package cn.com.obrafen.businessweek;

import cn.com.obrafen.ArticleGalleryActivity;
import cn.com.obrafen.CommonApplication;
import cn.com.obrafen.businessweek.tab.share.VideoCourseActivity;
import cn.com.obrafen.common.GooglePlayFlags;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.channel.GooglePlayConfig;
import cn.com.obrafen.views.ArticleActivity;
import cn.com.obrafen.views.PushArticleActivity;
import cn.com.obrafen.views.ViewsApplication;
import cn.com.obrafen.views.fav.FavoriteObserver;
import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.LogUtils;
import cn.com.ralrinix.ActiveActivity;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.leakcanary.LeakCanary;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.IOException;

public class MyApplication extends ViewsApplication {

    public static MusicService musicService;
    public static MusicService.MusicConnection serviceConnection;
    public static boolean isMusicBound = false;
    /**
     * Product identifier passed, together with debugMode, to both AppConfig.init calls in
     * onCreate.
     */
    public static int productType = 1;
    // 设置debug模式
    public static int debugMode;

    /**
     * Installs LeakCanary only when debugMode is nonzero; inside LeakCanary's own analyzer process
     * it returns without installing.
     */
    private void initLeakCanary() {
        if (debugMode == 0) return;
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        LeakCanary.install(this);
    }

    /**
     * Builds the global ImageLoader with 3 download threads and a 2 MB frequency-limited memory
     * cache. The 50 MB disk cache lives under the app's own image/cache directory with MD5 file
     * names. LIFO queueing loads the most recently requested image first, and downloads use 5 s
     * connect and 30 s read timeouts. ImageLoader needs this init before it can display anything.
     */
    public void initImageLoader() {
        ImageLoaderConfiguration config;
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "image/cache");
        config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(createDiskCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Prefers a 50 MB LRU disk cache; if opening it throws IOException, it falls back to an
     * unbounded cache in the same directory, so image loading still has a disk cache.
     */
    private DiskCache createDiskCache(File cacheDir) {
        try {
            return new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            return new UnlimitedDiskCache(cacheDir);
        }
    }

    @Override
    public void onCreate() {
        // The crash handler is set up before super.onCreate, and only when debugMode is nonzero,
        // so it is already active while the parent classes initialize.
        if (debugMode != 0) {
            CrashHandler.getInstance().init(this);
        }
        super.onCreate();
        AppConfig.init(productType, debugMode);
        // Debug logging follows the same flag: any nonzero debugMode turns it on.
        LogUtils.isDebug = debugMode != 0;
        cn.com.ralrinix.util.AppConfig.init(productType, debugMode);

        // Plain static assignments of this app's screens into the shared application classes;
        // these fields stay unset until this point in onCreate.
        SlateApplication.firstScreenClass = RegisteredScreens.FirstScreen.class;
        SlateApplication.secondScreenClass = RegisteredScreens.SecondScreen.class;
        SlateApplication.mainActivityClass = MainActivity.class;

        CommonApplication.activeActivityClass = ActiveActivity.class;
        CommonApplication.galleryActivityClass = ArticleGalleryActivity.class;
        CommonApplication.articleActivityClass = ArticleActivity.class;
        CommonApplication.pushArticleCls = PushArticleActivity.class;
        SlateApplication.favNotifier.addObserver(new FavoriteObserver(this));
        SlateApplication.splashActivityClass = SplashScreenActivity.class;
        SlateApplication.videoCourseActivityClass = VideoCourseActivity.class;
        // googleplay渠道的专属配置
        if (CommonApplication.channel.equals("googleplay")) {
            // Only the googleplay channel copies these two settings values into static holders;
            // other channels leave them untouched.
            GooglePlayConfig.primaryValue = SlateApplication.settings.getGooglePlayPrimaryValue();
            GooglePlayFlags.secondaryValue = SlateApplication.settings.getGooglePlaySecondaryValue();
        }

        // 预初始化,使用preInit()函数，需传入Context,appkey 和Channel
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", CommonApplication.channel);

        SlateApplication.appContext = getApplicationContext();
        // LeakCanary and the image loader are set up last, after appContext and all the
        // configuration above are in place.
        initLeakCanary();
        initImageLoader();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
