/*
 * Maps names and URLs to files under one cache root, then checks, reads, writes, lists and deletes
 * those files. A text cache entry is stored as the hash of its name plus .txt in the cache
 * directory, so isCached, readCachedText, writeCachedText and deleteCachedFile all hash the name
 * the same way to reach the same entry. Page files and page directories take their names from
 * ArticleActions instead. Most paths start from getCacheRoot, while the book paths read the
 * application root path directly and bitmaps go to the public pictures folder.
 */
package cn.com.obrafen.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.drararel.SlateApplication;
import cn.com.drararel.util.HashUtil;
import cn.com.drararel.util.UserUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作工具类
 */
public class CacheFileUtils {
    /**
     * Filled from the application root path by getCacheRoot; an empty string means not yet set, so
     * the root path is read again on each call while it stays empty.
     */
    private static String cacheRoot = "";
    private static final String UTF8_CHARSET = "utf-8";

    /**
     * 获取文章列表cache和文件是否存在
     */
    public static boolean isCached(String name) {
        // The hashed name is the file stem, so this finds the file only if writeCachedText was
        // given the same name.
        String cacheName = HashUtil.hash(name);
        String path = getCacheRoot()
                + AppConfig.CACHE_DIR;
        File file = new File(path + cacheName
                + ".txt");
        return file.exists();
    }

    /**
     * 判断pageId对应的pageFile是否存在
     */
    public static boolean hasPageFile(String name) {
        // Checks only the file that ArticleActions names for this page; hasPageDir checks the same
        // page's directory.
        String path = getCacheRoot()
                + AppConfig.PAGE_DIR;
        File file = new File(
                path + ArticleActions.getPageFileName(name));
        return file.exists();
    }

    /**
     * 判断pageId对应的pageFile目录是否存在
     */
    public static boolean hasPageDir(String name) {
        String path = getCacheRoot()
                + AppConfig.PAGE_DIR;
        File file = new File(
                path + ArticleActions.getPageDirName(name));
        return file.exists();
    }

    /**
     * 创建.nomedia文件夹
     */
    public static void createNoMediaDir() {

        // Builds root + / + the cache folder name from settings + /.nomedia, and mkdirs creates
        // any missing parent folders along the way; an existing path is left alone.
        String nomediaPath = getCacheRoot() + "/"
                + SlateApplication.settings.getCacheFileName() + "/.nomedia";
        File dir = new File(nomediaPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 删除文件
     */
    public static void deleteCachedFile(String name) {
        // Uses the same hash-plus-.txt name as writeCachedText, so entries written under the name
        // crash, which live in a separate folder, are not reached here; a missing file is ignored.
        String cacheName = HashUtil.hash(name);
        String path = getCacheRoot()
                + AppConfig.CACHE_DIR;
        File file = new File(path + cacheName
                + ".txt");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除pageId对应的file文件
     */
    public static void deletePageFile(String name) {
        String path = getCacheRoot()
                + AppConfig.PAGE_DIR;
        String f = ArticleActions.getPageFileName(name);
        File file = new File(path + f);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 递归删除文件夹
     */
    public static void deleteRecursively(File archive) {
        // Works depth first: a file is deleted directly, and a directory's children are removed
        // before the directory itself, since File.delete cannot remove a non-empty directory; a
        // path that is neither, such as one that does not exist, is left untouched.
        if (archive.isFile()) {
            archive.delete();
        } else if (archive.isDirectory()) {
            File[] files = archive.listFiles();
            // listFiles returns null on an I/O error, and both that case and an empty folder lead
            // straight to deleting the folder.
            if (files == null || files.length == 0) {
                archive.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
            archive.delete();
        }
    }

    /**
     * 读取文章缓存json,txt文件
     */
    public static String readCachedText(String name) {
        String cacheName = HashUtil.hash(name);
        String path = getCacheRoot()
                + AppConfig.CACHE_DIR
                + cacheName + ".txt";
        FileInputStream in = null;
        String strResultPre = null;
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        // Reads the whole file into memory in 1024-byte chunks and decodes it with the platform
        // default charset; any failure, including a missing file, is printed and null is returned.
        try {
            File file = new File(path);
            in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            byte[] data = outSteam.toByteArray();
            if (data != null) {
                strResultPre = new String(data);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when the read throws.
            try {
                if (null != in) {
                    in.close();
                }
                outSteam.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String strResult = strResultPre;
        return strResult;
    }

    /**
     * 获取指定名称的文件，目录不存在时创建目录
     */
    public static File getCacheFile(String name) {
        // Only the files directory is created; the returned File may not exist yet, e.g. name
        // a.png gives root + FILES_DIR + a.png.
        String path = getCacheRoot() + AppConfig.FILES_DIR;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(path + name);
    }

    /**
     * 获取缓存目录
     */
    public static String getCacheRoot() {
        // Once a non-empty value is stored, later changes to SlateApplication.rootPath are not
        // picked up.
        if (TextUtils.isEmpty(cacheRoot)) {
            cacheRoot = SlateApplication.rootPath;
        }
        return cacheRoot;
    }

    /**
     * Takes the text after the last slash and removes .epub from it, e.g. a/b/book1.epub gives
     * book1; a value with no slash is used whole, and null or empty gives an empty string. replace
     * removes every .epub in that part, not only a trailing one.
     */
    public static String getEpubName(String url) {
        if (!TextUtils.isEmpty(url)) {
            String[] strs = url.split("/");
            return strs[strs.length - 1].replace(".epub", "");
        }
        return "";
    }

    /**
     * 列出pageFile目录下的所有文件
     */
    public static List<String> listPageFiles(String name) {
        // Returns null, not an empty list, when the page directory is missing; subdirectories are
        // skipped and only bare file names without a path are returned.
        String path = getCacheRoot()
                + AppConfig.PAGE_DIR;
        File dir = new File(
                path + ArticleActions.getPageDirName(name));
        if (!dir.exists()) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                list.add(files[i].getName());
            }
        }
        return list;
    }

    // 查找pageFile目录下的html文件名
    public static String findHtmlFile(String name) {
        String path = getCacheRoot()
                + AppConfig.PAGE_DIR;
        File dir = new File(
                path + ArticleActions.getPageDirName(name));
        if (!dir.exists()) {
            return null;
        }
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Returns the first .html file in listFiles order, which is unspecified, so with
            // several html files the one picked is not fixed.
            if (files[i].isFile() && files[i].getName().endsWith(".html")) {
                return files[i].getName();
            }
        }
        return null;
    }

    /**
     * 读取文件内容
     */
    public static String readFileText(File file) {
        // Same chunked read and default-charset decoding as readCachedText, but on a File the
        // caller gives; null on any failure.
        String strResultPre = null;
        FileInputStream in = null;
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            byte[] data = outSteam.toByteArray();
            if (data != null) {
                strResultPre = new String(data);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                outSteam.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strResultPre;
    }

    // 获取pageFile文件，目录不存在时创建目录
    public static File getPageFile(String name) {
        // Creates only the page root directory, then returns the page's File under it without
        // creating the file.
        String path = getCacheRoot()
                + AppConfig.PAGE_DIR;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(path + ArticleActions.getPageFileName(name));
    }

    /**
     * 获取pageFile目录
     */
    public static String getPagePath(String url) {
        // Plain concatenation: the argument is appended as is, with no hashing or ArticleActions
        // naming.
        return getCacheRoot()
                + AppConfig.PAGE_DIR + url;
    }

    /**
     * 获取电子杂志的本地路径 epub或dzs格式
     */
    public static String getBookPath(String pdfUrl) {
        if (pdfUrl.startsWith("slate://epub/")) {
            String name = pdfUrl.replaceFirst("slate://epub/", "");
            return new File(SlateApplication.rootPath + AppConfig.BOOK_DIR
                    + CacheFileUtils.getEpubName(name) + ".epub")
                    .getAbsolutePath();
        } else {
            return new File(SlateApplication.rootPath + AppConfig.BOOK_DIR
                    + HashUtil.hash(pdfUrl) + ".dzs").getAbsolutePath();
        }
    }

    /**
     * Same search as findHtmlFile with any suffix; fileStyle is matched with endsWith, so a suffix
     * without its dot also matches names that merely end in those letters.
     */
    public static String findFileBySuffix(String name, String fileStyle) {
        String path = getCacheRoot()
                + AppConfig.PAGE_DIR;
        File dir = new File(
                path + ArticleActions.getPageDirName(name));
        if (!dir.exists()) {
            return null;
        }
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile() && files[i].getName().endsWith(fileStyle)) {
                return files[i].getName();
            }
        }
        return null;
    }

    // 电子杂志是否下载
    public static boolean isBookDownloaded(Context context, String pdfUrl) {
        // A book counts as downloaded only when its file exists and its length, written as text,
        // equals the size saved in preferences under the hash of "pdf" plus the url.
        File dzsFile;
        if (pdfUrl.startsWith("slate://epub/")) {
            // For epub links the prefix is stripped here, before the preference key is built, so
            // that key uses the stripped url.
            pdfUrl = pdfUrl.replaceFirst("slate://epub/", "");
            dzsFile = new File(SlateApplication.rootPath + AppConfig.BOOK_DIR
                    + CacheFileUtils.getEpubName(pdfUrl) + ".epub");
        } else {
            dzsFile = new File(SlateApplication.rootPath + AppConfig.BOOK_DIR
                    + HashUtil.hash(pdfUrl) + ".dzs");
        }
        String savedSize = UserUtils.getStringPref(context,
                HashUtil.hash("pdf" + pdfUrl));
        String currentSize = dzsFile.length() + "";
        // length() is 0 for a missing file, so the exists check is what rejects an absent book
        // even if "0" was saved.
        return dzsFile.exists() && TextUtils.equals(savedSize, currentSize);
    }

    // 缓存入文件
    public static void writeCachedText(String name, String txt) {
        // Nothing is written for a null or empty name or text.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(txt) || txt == null) {
            return;
        }
        // The name crash is handled apart: it is not hashed, goes into a crash subfolder, and its
        // file is opened in append mode, so each call adds to crash.txt; every other name
        // overwrites its hashed .txt file.
        boolean crash = false;
        if (name.equals("crash")) {
            crash = true;
        }
        String path = "";
        if (!crash) {
            String cacheName = HashUtil.hash(name);
            path = getCacheRoot()
                    + AppConfig.CACHE_DIR;
            // 存入名称
            name = cacheName;
        } else {
            path = getCacheRoot() +
                    AppConfig.CACHE_DIR + "crash/";
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fullPath = path + name + ".txt";
        File file = new File(fullPath);

        FileOutputStream out = null;
        OutputStreamWriter writer = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // The append flag is the crash flag: true appends, false truncates the old content.
            out = new FileOutputStream(file, crash);
            // Text is always written as UTF-8.
            writer = new OutputStreamWriter(out, UTF8_CHARSET);
            writer.write(txt);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * bitmap转图片存入相册
     */
    public static boolean saveBitmap(Bitmap bitmap, String fileName) {

        // 保存到sd卡
        String dir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/bbwc/";

        // Writes into a bbwc folder in the public pictures directory and creates the folder first
        // if needed; if mkdirs fails nothing is written and false is returned.
        File out = new File(dir);
        String file = dir + fileName;
        boolean success = false;
        if (out.exists()) {
            success = saveBitmapToPath(bitmap, file);
        } else {
            boolean mkdir = out.mkdirs();
            if (mkdir) {
                success = saveBitmapToPath(bitmap, file);
            }
        }
        return success;
    }

    public static boolean saveBitmapToPath(Bitmap bitmap, String file) {
        // An existing file is deleted first, and FileOutputStream then recreates it, so the new
        // image replaces any old one.
        File f = new File(file);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            f.delete();
        }
        FileOutputStream fos = null;
        boolean success = false;
        try {
            fos = new FileOutputStream(f);
            // Always compressed as WEBP at quality 85, whatever extension the file name has.
            bitmap.compress(Bitmap.CompressFormat.WEBP, 85, fos);
            fos.close();
            // success is set before the scan broadcast, so it reports that the image was written.
            success = true;
            String path = "file://" + f.getAbsolutePath();
            // A media scanner broadcast with a file URI asks the system to index the new image.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse(path));
            SlateApplication.appContext.sendBroadcast(intent);
        } catch (FileNotFoundException e) {
            success = false;
        } catch (IOException e) {
            success = false;
        } finally {
            if (null != bitmap && bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return success;
    }
}
