package cn.com.obrafen.db.cache;

import android.content.Context;
import android.util.Log;

import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.model.Entry;
import cn.com.drararel.util.HashUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps whole entries (Java serialization) in the app's cache folder, one file per key. An entry
 * names its own key through {@link Keyed}.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";
    private static CacheManager instance;
    private final File dir;

    /** An entry that can be kept: it tells the key it is kept under. */
    public interface Keyed {
        String getCacheKey();
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    private CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "entries");
    }

    private File file(String key) {
        return new File(dir, HashUtil.hash(key) + ".ser");
    }

    public synchronized void remove(String key) {
        File f = file(key);
        if (f.exists() && !f.delete()) {
            Log.w(TAG, "cannot delete " + f);
        }
    }

    /** Keeps a Keyed entry under its key; other entries are not kept. */
    public synchronized void save(Entry entry) {
        if (!(entry instanceof Keyed)) {
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(((Keyed) entry).getCacheKey())))) {
            out.writeObject(entry);
        } catch (Exception e) {
            Log.w(TAG, "cannot save " + entry.getClass().getSimpleName(), e);
        }
    }

    /** The entry kept under key for the request, or null. */
    public synchronized Entry load(DataFetchMode request, String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            Object o = in.readObject();
            return o instanceof Entry ? (Entry) o : null;
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + key + " for " + request.getClass().getSimpleName(), e);
            return null;
        }
    }
}
