/*
 * Holds string keys as public static final constants, so code that uses them shares one spelling
 * of each key.
 */
package cn.com.obrafen.views.article;

/**
 * Key常量
 *
 */
public class ViewKeys {
    // 编辑人
    public static final String modifyUser = "modify_user";
    /**
     * Numbered keys put the digit after an underscore, so image1 maps to "image_1", not "image1".
     */
    public static final String image1 = "image_1";
    public static final String image2 = "image_2";
    public static final String image3 = "image_3";
    public static final String hkPayImg = "hk_pay_img";
    public static final String time = "time";
    // 图片框架样式
    public static final String imageFrame = "image_frame";
    // tag
    public static final String tagname = "tagname";
    public static final String ckAudioPic = "ck_audio_pic";
    public static final String desc3 = "desc3";
    /**
     * Unlike the other keys, this value is a single "@" character rather than a lowercase
     * underscore word.
     */
    public static final String atSign = "@";
    public static final String frame = "frame";
    // 标题栏
    public static final String titleBar = "title_bar";
    /**
     * These values are compile-time constants, so Java copies them into the classes that use them;
     * changing one means recompiling those classes too.
     */
    public static final String titleBar1 = "title_bar_1";
    public static final String titleBar2 = "title_bar_2";
    // 标题栏tag
    public static final String titleBarName = "title_bar_name";
    public static final String titleBarDesc = "title_bar_desc";
    public static final String titleBarColor = "title_bar_color";
    public static final String titleBarPic = "title_bar_pic";
    /**
     * The value spells "titlebar" without the underscore used by the title_bar_ keys above, so it
     * must be matched exactly as written.
     */
    public static final String titlebarDivider = "titlebar_divider";
    // 标题
    public static final String title = "title";
    public static final String desc = "desc";
    // 图片
    public static final String image = "image";
    // gif
    public static final String gifImg = "gif_img";
    // 视频
    public static final String video = "video";
    public static final String row = "row";
    // 广告图片
    public static final String advImage = "adv_image";
    // 广告webview
    public static final String advWebview = "adv_webview";
    public static final String frameContent = "frame_content";
    // 广告content
    public static final String advContent = "adv_content";
    // Outline
    public static final String outline = "outline";
    /**
     * Each value here equals its field name, since single lowercase words need no underscore.
     */
    public static final String date = "date";
    public static final String fav = "fav";
    public static final String tag = "tag";
    // 副标题
    public static final String subTitle = "sub_title";
    // 创建人
    public static final String createUser = "create_user";

}
