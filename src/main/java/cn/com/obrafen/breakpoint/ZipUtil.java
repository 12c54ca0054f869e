/*
 * Packs and unpacks zip archives in two ways. The static zip and unzip calls use the zip4j library
 * and run on the caller's thread. unzipAsync streams entries with java.util.zip on a new thread
 * and reports through UnzipCallback. When zip's destination is null or a folder, resolveZipPath
 * and ensureDirectory work out the archive path. The async path posts SUCCESS or FAILURE to a
 * Handler, so onFinished runs on the Looper thread that created the ZipUtil; because the callback
 * is a field, one instance keeps only the latest.
 */
package cn.com.obrafen.breakpoint;

import android.os.Handler;
import android.os.Message;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    /**
     * Extracts everything into dest and fails early if zip4j judges the archive invalid. passwd is
     * read only for encrypted archives, where a null value throws on toCharArray.
     */
    public static void unzip(String source, String dest, String passwd)
            throws ZipException {
        ZipFile zFile = new ZipFile(source);
        zFile.setFileNameCharset("UTF-8");// 设置文件名编码
        if (!zFile.isValidZipFile()) {
            throw new ZipException("压缩文件不合法，可能已经损坏！");
        }
        File destDir = new File(dest);
        if (destDir.isDirectory() && !destDir.exists()) {
            destDir.mkdirs();
        }
        if (zFile.isEncrypted()) {
            zFile.setPassword(passwd.toCharArray());
        }

        zFile.extractAll(dest);
    }

    /**
     * 压缩文件或者文件夹
     * 
     * @param src
     *            需要压缩的原文件或者文件夹
     * @param dest
     *            压缩后的位置
     * @param passwd
     *            密码, 为null则不设密码
     */

    public static void zip(String src, String dest, String passwd)
            throws ZipException {

        File srcFile = new File(src);
        dest = resolveZipPath(srcFile, dest);
        ZipParameters parameters = new ZipParameters();

        parameters.setCompressionMethod(8); // 设置压缩方法

        parameters.setCompressionLevel(5); // 压缩级别

        // 压缩时是否进行加密
        if (passwd != null) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(0);
            parameters.setPassword(passwd.toCharArray());
        }
        // Entries are stored without the source folder's own name, so they sit at the archive
        // root.
        parameters.setIncludeRootFolder(false);

        ZipFile zipFile = new ZipFile(dest);
        // A folder source is added with its whole tree, and a file source is added on its own.
        if (srcFile.isDirectory()) {
            zipFile.addFolder(srcFile, parameters);
        } else {
            zipFile.addFile(srcFile, parameters);
        }
    }

    /**
     * 在不指定压缩路径时，自动以文件名为
     */
    public static String resolveZipPath(File srcFile, String destParam) {
        // destParam is returned unchanged when it names a file; only a null value or one ending in
        // a separator is rewritten.
        String result = destParam;
        if (destParam == null) {
            // The archive goes next to the source, named after it: the file /data/notes.txt gives
            // /data/notes.zip (the extension is cut at the last dot), and the folder /data/book
            // gives /data/book.zip.
            if (srcFile.isDirectory()) {
                result = srcFile.getParent() + File.separator
                        + srcFile.getName() + ".zip";
            } else {
                String fileName = srcFile.getName().substring(0,
                        srcFile.getName().lastIndexOf("."));
                result = srcFile.getParent() + File.separator + fileName
                        + ".zip";
            }
        } else if (destParam != null) {
            // The destination's folder is created before the name is worked out, even when
            // destParam already names the archive.
            ensureDirectory(destParam);
            if (destParam.endsWith(File.separator)) {
                String fileName = "";
                if (srcFile.isDirectory()) {
                    fileName = srcFile.getName();
                } else {
                    fileName = srcFile.getName().substring(0,
                            srcFile.getName().lastIndexOf("."));
                }
                // Appends the derived name: destParam /out/ with the folder book gives
                // /out/book.zip.
                result = destParam += fileName + ".zip";
            }
        }
        return result;
    }

    /**
     * Creates destParam itself when it ends with a separator, otherwise the part before its last
     * separator; /out/a.zip creates /out.
     */
    private static void ensureDirectory(String destParam) {
        File file = null;
        if (destParam.endsWith(File.separator)) {
            file = new File(destParam);
        } else {
            file = new File(destParam.substring(0,
                    destParam.lastIndexOf(File.separator)));
        }
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Sample call of unzip with fixed paths and a fixed password, printing any ZipException.
     */
    public static void demo(String[] args) {
        try {
            ZipUtil
                    .unzip("/Users/administrator/Desktop/epub/test.zip",
                            "/Users/administrator/Desktop/epub/qunima", "123");
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaced on each unzipAsync call and read only when a result arrives, so overlapping calls
     * on one instance all report to the last callback.
     */
    private UnzipCallback callBack;

    /** 压缩或解压成功 */
    public static final int SUCCESS = 0;
    /** 压缩或解压失败 */
    public static final int FAILURE = 1;

    /**
     * Bound to the Looper of the thread that builds this ZipUtil; each message arrives once the
     * worker thread has finished reading the archive.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (callBack == null) {
                return;
            }
            switch (msg.what) {
            case SUCCESS:
                callBack.onFinished(true);
                break;
            case FAILURE:
                callBack.onFinished(false);
                break;
            }
        }
    };

    public static interface UnzipCallback {
        public void onFinished(boolean success);
    }

    /**
     * unzippedDir must end with a separator, because each entry name is appended directly to it;
     * BreakPointUtil passes a path ending in /.
     */
    public void unzipAsync(final String zipFilePath, final String unzippedDir,
            UnzipCallback callBack) {
        this.callBack = callBack;

        new Thread() {
            public void run() {
                ZipInputStream zipInputStream = null;
                try {
                    FileInputStream inputStream = new FileInputStream(
                            zipFilePath);
                    zipInputStream = new ZipInputStream(
                            new BufferedInputStream(inputStream));
                    ZipEntry zipEntry = null;
                    boolean failed = false;
                    // 循环读取zip压缩包内容
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        try {

                            byte[] buffer = new byte[4096];
                            int size = 0;
                            String subEntryName = zipEntry.getName();
                            // 获取entry的名字并取得要解压到的文件路径
                            File unzippedFile = new File(unzippedDir
                                    + subEntryName);
                            // 拒绝解压到目标目录之外的条目
                            String destRoot = new File(unzippedDir)
                                    .getCanonicalPath() + File.separator;
                            // Canonical paths resolve .. segments, so an entry such as ../x lands
                            // outside destRoot and is refused with an IOException that counts as a
                            // failed entry.
                            if (!unzippedFile.getCanonicalPath().startsWith(
                                    destRoot)) {
                                throw new IOException(
                                        "Entry is outside of the target dir: "
                                                + subEntryName);
                            }
                            // Directory entries only create folders; file entries also create
                            // their parent folder, since an archive need not list its directories
                            // first.
                            if (zipEntry.isDirectory()) {
                                unzippedFile.mkdirs();
                                continue;
                            }
                            // 如果文件的目录不存在则创建
                            File dir = new File(unzippedFile.getParent());
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // 创建文件的输出流
                            FileOutputStream fileOutputStream = new FileOutputStream(
                                    unzippedFile);
                            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                                    fileOutputStream, buffer.length);
                            // The finally block closes the output even when a read fails, before
                            // the exception marks the entry as failed.
                            try {
                                // 将文件解压到目标文件路径下
                                while ((size = zipInputStream.read(buffer, 0,
                                        buffer.length)) != -1) {
                                    bufferedOutputStream.write(buffer, 0, size);
                                }
                                bufferedOutputStream.flush();
                            } finally {
                                bufferedOutputStream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            failed = true;
                        }
                    }
                    zipInputStream.close();

                    // Each run sends one message: FAILURE if any entry failed, otherwise SUCCESS.
                    handler.sendEmptyMessage(failed ? FAILURE : SUCCESS);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors outside the entry loop, such as a missing zip file, also end in
                    // FAILURE.
                    handler.sendEmptyMessage(FAILURE);
                } finally {
                    if (zipInputStream != null) {
                        try {
                            zipInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }.start();
    }
}
