/*
 * Collects fixed string keys in one place so the code that stores values and the code that reads
 * them use the same spelling.
 */
package cn.com.obrafen.util;

public class ExtraKeys {
    public final static String TRANSFER_ARTICLE = "transferarticle";
    public final static String VPATH = "vpath";
    public final static String FROM_ACTIVITY = "from_activity";
    public final static String SPLASH = "splash";
    public final static String PIC_LIST = "pic_list";
    public final static String ADV_VIDEO = "adv_video";
    public final static String ADV_ITEM = "adv_item";

}
