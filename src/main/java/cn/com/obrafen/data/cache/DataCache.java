package cn.com.obrafen.data.cache;

import android.content.Context;

import cn.com.drararel.util.HashUtil;
import cn.com.obrafen.request.BaseTagTask.TaskType;
import cn.com.obrafen.util.AppConfig;
import cn.com.obrafen.util.CacheFileUtils;

import java.io.File;

/**
 * The stored server replies (the text cache that requests read in the cache modes): cleared when
 * the server's data changed, so the next loads go to the server.
 */
public class DataCache {
    private static DataCache instance;

    public static synchronized DataCache getInstance(Context context) {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    /**
     * Deletes every stored reply (columns, article lists, tag infos). The ad list is kept: it is
     * not column data, and the home loads it at the same time as the app info that clears.
     */
    public synchronized void clear() {
        File dir = new File(CacheFileUtils.getCacheRoot() + AppConfig.CACHE_DIR);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        String adv = HashUtil.hash(AppConfig.getAdvFileName()) + ".txt";
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".txt") && !file.getName().equals(adv)) {
                file.delete();
            }
        }
    }

    /** Deletes the stored reply of one tag request (the key BaseTagTask keeps it under). */
    public synchronized void delete(String parentTagName, String tagName, String top, TaskType type) {
        CacheFileUtils.deleteCachedFile("tag_" + type.name().toLowerCase() + "_" + parentTagName
                + "_" + tagName + "__" + top);
    }
}
