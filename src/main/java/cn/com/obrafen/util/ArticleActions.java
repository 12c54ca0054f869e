package cn.com.obrafen.util;

import cn.com.drararel.util.HashUtil;

/**
 * Names of the downloaded article pages under AppConfig.PAGE_DIR: the page archive and the folder
 * it is unpacked into, both named after the hash of the page name.
 */
public class ArticleActions {

    public static String getPageFileName(String name) {
        return HashUtil.hash(name) + ".zip";
    }

    public static String getPageDirName(String name) {
        return HashUtil.hash(name) + "/";
    }
}
