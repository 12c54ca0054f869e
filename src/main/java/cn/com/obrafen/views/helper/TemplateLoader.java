/*
 * Resolves the page template for a column and always hands it to the listener on the main thread.
 * load reads the template address from the list's property. With no address it uses the bundled
 * default; an address already in the static cache returns the cached template; otherwise a
 * TemplateRequest fetches the address HTTP-first and parses it with Gson. A parsed template is
 * cached under its address, and any failure falls back to the default without caching, so the next
 * load tries the server again. The default is built once from raw resources under the class lock
 * and shared by all callers.
 */
package cn.com.obrafen.views.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.obrafen.model.TagArticleList;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.config.PageConfig;
import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.listener.RequestResultCallback;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 取栏目的页面模板(PageConfig)。栏目列表给出模板地址时从服务器取(JSON，字段同 PageConfig)，并缓存；
 * 没有地址或取不到时用随应用发布的默认模板(res/raw 下的 template_*.xml)。
 */
public class TemplateLoader {

    public interface OnTemplateLoadedListener {
        void onLoaded(PageConfig template);
    }

    /** 已解析的模板，按地址 */
    private static final Map<String, PageConfig> loaded = new HashMap<String, PageConfig>();
    /**
     * Built lazily by getDefaultTemplate; the method is synchronized, so only one copy is ever
     * built.
     */
    private static PageConfig defaultTemplate;

    private final Context context;
    private final TagArticleList articleList;
    private final OnTemplateLoadedListener listener;
    /**
     * Bound to the main looper, so onLoaded runs on the UI thread whatever thread the request
     * callback uses.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TemplateLoader(Context context, TagArticleList articleList, OnTemplateLoadedListener listener) {
        this.context = context;
        this.articleList = articleList;
        this.listener = listener;
    }

    /**
     * 取模板，结果在主线程交给 listener
     */
    public void load() {
        // A null list or a null property gives a null address and takes the default path.
        final String url = articleList != null && articleList.getProperty() != null
                ? articleList.getProperty().getTemplate() : null;
        if (TextUtils.isEmpty(url)) {
            deliver(getDefaultTemplate(context));
            return;
        }
        // The cache is static and is also written from the request callback, so every access holds
        // its lock. Two loads of the same address can both miss and both fetch; the later put
        // replaces the earlier one.
        synchronized (loaded) {
            if (loaded.containsKey(url)) {
                deliver(loaded.get(url));
                return;
            }
        }
        final TemplateRequest request = new TemplateRequest(url);
        request.doRequest(context, DataFetchMode.FetchMode.USE_HTTP_FIRST, new RequestResultCallback() {
            @Override
            public void onResult(boolean ok, boolean fromHttp) {
                // When ok is false, whatever the request holds is ignored, so a failed fetch is
                // never stored in the cache.
                PageConfig config = ok ? request.config : null;
                if (config == null) {
                    config = getDefaultTemplate(context);
                } else {
                    synchronized (loaded) {
                        loaded.put(url, config);
                    }
                }
                deliver(config);
            }
        });
    }

    /**
     * Even results that are available at once (cached or default) are posted, so the listener is
     * never called from inside load.
     */
    private void deliver(final PageConfig config) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null listener is allowed; the result is then dropped.
                if (listener != null) {
                    listener.onLoaded(config);
                }
            }
        });
    }

    /**
     * 默认模板：头部轮播一页(template_head_item)，列表默认行(template_list_item)，
     * 样式 3 的视频/音频行(template_media_item)
     */
    public static synchronized PageConfig getDefaultTemplate(Context context) {
        if (defaultTemplate == null) {
            PageConfig config = new PageConfig();
            config.getHead().setText(PageConfig.getHeadLayout());
            config.getHeadItem().setText(readTemplate(context, R.raw.template_head_item));
            String listItem = readTemplate(context, R.raw.template_list_item);
            config.getList().setDefaultData(listItem);
            // The list map is keyed by the article's list style: styles 1 and 0 share the default
            // row, and style 3 gets the media row.
            config.getList().getMap().put(1, listItem);
            // 没有列表样式(0)的文章也用默认行
            config.getList().getMap().put(0, listItem);
            config.getList().getMap().put(3, readTemplate(context, R.raw.template_media_item));
            // 位置 1 的文章进头部轮播；列表显示位置 1 和 0 的文章
            config.getHead().getPositions().add(1);
            config.getList().getPositions().add(1);
            config.getList().getPositions().add(0);
            // Stored only after it is fully built, so a later call never returns a half-filled
            // template.
            defaultTemplate = config;
        }
        return defaultTemplate;
    }

    /**
     * 读 res/raw 下的模板文件
     */
    public static String readTemplate(Context context, int rawId) {
        // Any failure while opening or reading is printed and turns into an empty string; errors
        // while closing are ignored.
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The whole byte buffer is decoded at once, so a UTF-8 character split across two
            // 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 模板地址返回 PageConfig 的 JSON；缓存键为地址
     */
    private static class TemplateRequest extends DataFetchMode {
        private final String url;
        /**
         * Stays null until parseRawData succeeds; load's callback reads it only when the request
         * reports ok.
         */
        PageConfig config;

        TemplateRequest(String url) {
            this.url = url;
        }

        @Override
        protected String getUrl() {
            return url;
        }

        @Override
        protected String getCacheKey() {
            return "template_" + url.hashCode();
        }

        @Override
        protected void parseRawData(String raw) throws Exception {
            PageConfig parsed = new Gson().fromJson(raw, PageConfig.class);
            // Gson gives null for an empty body; throwing marks that body as unparseable, and
            // config stays null.
            if (parsed == null) {
                throw new IllegalArgumentException("empty template");
            }
            config = parsed;
        }
    }
}
