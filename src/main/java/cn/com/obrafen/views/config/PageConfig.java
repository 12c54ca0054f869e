/*
 * Describes a page's configuration: host, version and supported-versions values, plus five nested
 * Entry sections for the head list, head item, category head, list head and list body. Each
 * section is created up front, so a new instance returns no nulls. The sections are plain holders
 * whose setters store the passed reference, so a caller that edits a returned list or map changes
 * this config directly. Alongside the data, static methods hand out built-in row and header
 * markup: two are read from raw resources through the application context, and four are written
 * out as literal XML strings whose views carry function attributes naming their role.
 */
package cn.com.obrafen.views.config;

import android.annotation.SuppressLint;
import android.view.View;

import cn.com.drararel.model.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageConfig extends Entry {
    private static final long serialVersionUID = 1L;
    /**
     * supportVersions is kept as free text and version as an int; both are stored as given, with
     * no parsing or range check.
     */
    private String supportVersions = "";
    private int version;
    private String host = "";
    /**
     * Each section starts as a new object, so the getters below return non-null unless a setter
     * was handed null.
     */
    private HeadList head = new HeadList();
    private HeadItem headItem = new HeadItem();
    private CatHead catHead = new CatHead();
    private ListHead listHead = new ListHead();
    private ListBody list = new ListBody();

    /**
     * Color is held as a plain string, so any format check is left to whoever reads it. Size and
     * the two mode ints have no range enforced here.
     */
    public static class CatHead extends Entry {
        private static final long serialVersionUID = 1L;
        /**
         * Starts at 1, while type and showType start at 0, so an unset category head is in the
         * modes the notes below give for 0.
         */
        private int size = 1;
        private String color = "";
        private String label = "";
        /** 0: the sub-column strip is the first row of the column's list. */
        private int type;
        /** 0: no sub-column strip above the column's list. */
        private int showType;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getShowType() {
            return showType;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * Unlike the other nested types, it does not extend Entry and holds a live View, pairing that
     * view with an int position. Both parts can be swapped after construction through the setters.
     */
    public static class IndexedView {
        private int index;
        private View view;

        /**
         * Stores both arguments as given; a null view is accepted, and getView then returns null.
         */
        public IndexedView(int index, View view) {
            this.index = index;
            this.view = view;
        }

        public int getIndex() {
            return index;
        }

        public View getView() {
            return view;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setView(View view) {
            this.view = view;
        }
    }

    /**
     * Describes the list body: default data text, an int-keyed map of strings, a list of positions
     * and three int settings. The map and list are created empty, so a fresh body has no entries
     * rather than null collections.
     */
    public static class ListBody extends Entry {
        private static final long serialVersionUID = 1L;
        private String defaultData = "";
        /**
         * Android lint's UseSparseArrays check flags a HashMap with Integer keys. Suppressing it
         * keeps this field a java.util.Map, which is the type getMap and setMap expose.
         */
        @SuppressLint("UseSparseArrays")
        private Map<Integer, String> map = new HashMap<Integer, String>();
        private List<Integer> positions = new ArrayList<Integer>();
        /**
         * isGallery and showMarquee start at 0 and oneLineCount at 1. Their setters accept any
         * int, including 0 or negatives, with no check.
         */
        private int isGallery = 0;
        private int oneLineCount = 1;
        private int showMarquee = 0;

        public String getDefaultData() {
            return defaultData;
        }

        public int getIsGallery() {
            return isGallery;
        }

        public int getOneLineCount() {
            return oneLineCount;
        }

        /**
         * Returns the live list, not a copy, so adding to or clearing it changes this body's
         * positions for every holder of the config.
         */
        public List<Integer> getPositions() {
            return positions;
        }

        public int getShowMarquee() {
            return showMarquee;
        }

        public void setDefaultData(String defaultData) {
            this.defaultData = defaultData;
        }

        public void setIsGallery(int isGallery) {
            this.isGallery = isGallery;
        }

        public void setOneLineCount(int oneLineCount) {
            this.oneLineCount = oneLineCount;
        }

        /**
         * Keeps the caller's list itself: later edits by the caller show up here, and passing null
         * makes getPositions return null.
         */
        public void setPositions(List<Integer> positions) {
            this.positions = positions;
        }

        public void setShowMarquee(int showMarquee) {
            this.showMarquee = showMarquee;
        }

        /**
         * Returns the backing map itself, so puts through it change the config. As with any Map, a
         * key added twice keeps only the last string.
         */
        public Map<Integer, String> getMap() {
            return map;
        }

        /**
         * Replaces the map by reference, with no copy.
         */
        public void setMap(Map<Integer, String> map) {
            this.map = map;
        }
    }

    /**
     * A single text value for the list head, starting empty.
     */
    public static class ListHead extends Entry {
        private static final long serialVersionUID = 1L;
        private String text = "";

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Pairs a head text with its own positions list, which is separate from the list body's
     * positions. The list is created empty and returned live by getPositions.
     */
    public static class HeadList extends Entry {
        private static final long serialVersionUID = 1L;
        private String text = "";
        private List<Integer> positions = new ArrayList<Integer>();

        public String getText() {
            return text;
        }

        public List<Integer> getPositions() {
            return positions;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setPositions(List<Integer> positions) {
            this.positions = positions;
        }
    }

    public static class HeadItem extends Entry {
        private static final long serialVersionUID = 1L;
        private String text = "";

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Each getter returns the held section object itself, so setting a field on it, for example
     * getCatHead().setSize(2), changes this config.
     */
    public CatHead getCatHead() {
        return catHead;
    }

    public HeadList getHead() {
        return head;
    }

    public HeadItem getHeadItem() {
        return headItem;
    }

    public String getHost() {
        return host;
    }

    public ListBody getList() {
        return list;
    }

    public ListHead getListHead() {
        return listHead;
    }

    public int getVersion() {
        return version;
    }

    public String getSupportVersions() {
        return supportVersions;
    }

    /**
     * Each setter stores the passed section as is, with no copy or null check; passing null leaves
     * the matching getter returning null.
     */
    public void setCatHead(CatHead catHead) {
        this.catHead = catHead;
    }

    public void setHead(HeadList head) {
        this.head = head;
    }

    public void setHeadItem(HeadItem headItem) {
        this.headItem = headItem;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setList(ListBody list) {
        this.list = list;
    }

    public void setListHead(ListHead listHead) {
        this.listHead = listHead;
    }

    public void setSupportVersions(String supportVersions) {
        this.supportVersions = supportVersions;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** The built-in row of style 1 (title, summary and picture) of the home feed. */
    public static String getStyle1Template() {
        // Reads the template_list_item raw resource through the static application context, so it
        // needs no Context argument. This class keeps no copy of the text, so each call goes back
        // to readTemplate.
        return cn.com.obrafen.views.helper.TemplateLoader.readTemplate(
                cn.com.drararel.SlateApplication.appContext, cn.com.obrafen.views.R.raw.template_list_item);
    }

    /** The built-in row of style 3 (a video or audio article) of the home feed. */
    public static String getStyle3Template() {
        // Takes the same path as getStyle1Template, but reads the template_media_item raw
        // resource.
        return cn.com.obrafen.views.helper.TemplateLoader.readTemplate(
                cn.com.drararel.SlateApplication.appContext, cn.com.obrafen.views.R.raw.template_media_item);
    }

    /** The style-1 row of column cat_13; the built-in style-1 row serves it. */
    public static String getCat13Style1Template() {
        // Delegates instead of reading a resource of its own, so a change to template_list_item
        // alters this row and the style-1 row alike.
        return getStyle1Template();
    }

    /**
     * Builds the header: a pager across the full width, two 2dp lines under it, and a 30dp bar
     * laid over the pager's bottom edge. The bar holds a dot strip at the right and a one-line
     * title filling the space to its left. Attributes carry no android: prefix and include
     * non-platform ones such as function, so the text is not standard Android layout XML; it is
     * returned as a plain string.
     */
    public static String getHeadLayout() {
        // Every operand is a string literal, so the whole concatenation is a compile-time
        // constant, and each call returns the same interned string. The pager height is the
        // expression width*0.5 instead of a dimension; evaluated as written, a 360-wide pager
        // would be 180 tall. The bar's alignBottom on bus_index_gallery puts its 30dp over the
        // pager's lowest 30dp rather than below it. The title's toLeftOf uses @id, which in
        // Android's id syntax names an id already created with @+id; the dot strip's id is created
        // just above it.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "\n<RelativeLayout xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + "\n    layout_width=\"match_parent\""
                + "\n    layout_height=\"match_parent\""
                + "\n    background=\"#FFFFFFFF\" >"
                + "\n"
                + "\n    <IndexHeadCircularViewPager"
                + "\n        id=\"@+id/bus_index_gallery\""
                + "\n        layout_width=\"fill_parent\""
                + "\n        layout_height=\"width*0.5\""
                + "\n        function=\"head_view_pager\" />"
                + "\n"
                + "\n        <Button"
                + "\n        id=\"@+id/head_default_line\""
                + "\n        layout_width=\"fill_parent\""
                + "\n        layout_height=\"2dp\""
                + "\n                layout_below=\"@id/bus_index_gallery\""
                + "\n       background=\"#ffdd3d14\" />"
                + "\n"
                + "\n    <Button"
                + "\n        id=\"@+id/head_right_line\""
                + "\n        layout_width=\"fill_parent\""
                + "\n        layout_height=\"2dp\""
                + "\n                layout_below=\"@id/bus_index_gallery\""
                + "\n        background=\"#FFFFFFFF\""
                + "\n        function=\"head_anim\" />"
                + "\n"
                + "\n        <RelativeLayout"
                + "\n        id=\"@+id/bus_index_head_bar\""
                + "\n         background=\"#00000000\""
                + "\n         layout_width=\"fill_parent\""
                + "\n        layout_height=\"30dp\""
                + "\n        layout_alignBottom=\"@+id/bus_index_gallery\""
                + "\n       >"
                + "\n"
                + "\n  <LinearLayout"
                + "\n        id=\"@+id/bus_index_gallery_dot\""
                + "\n        background=\"#BF000000\""
                + "\n        layout_width=\"wrap_content\""
                + "\n        layout_height=\"30dp\""
                + "\n        function=\"head_dot\""
                + "\n        layout_alignParentRight=\"true\""
                + "\n        gravity=\"center_vertical|right\""
                + "\n        orientation=\"horizontal\""
                + "\n        paddingRight=\"0dp\" />"
                + "\n"
                + "\n      <TextView"
                + "\n            id=\"@+id/bus_index_head_title\""
                + "\n            layout_width=\"fill_parent\""
                + "\n            layout_height=\"30dp\""
                + "\n            gravity=\"center_vertical\""
                + "\n            layout_toLeftOf=\"@id/bus_index_gallery_dot\""
                + "\n            background=\"#4d000000\""
                + "\n            paddingLeft=\"15dp\""
                + "\n            paddingRight=\"10dp\""
                + "\n            ellipsize=\"end\""
                + "\n            function=\"title\""
                + "\n            singleLine=\"true\""
                + "\n            textColor=\"#FFFFFFFF\""
                + "\n            textSize=\"14dp\" />"
                + "\n         </RelativeLayout>"
                + "\n"
                + "\n         </RelativeLayout> ";
    }

    /**
     * 获得图文混排的默认布局文件
     */
    // @formatter:off
    public static String getFrameLayout() {
        // Builds a row with a 70dp square picture frame at the left, holding a hidden GIF view and
        // a hidden thumbnail. A 15.5dp arrow is centred at the right, and between them sits a
        // title frame with a hidden pay badge and a two-line title whose read and unread colors
        // differ. The description aligns its bottom with the picture frame, a hidden audio icon
        // sits at the right level with that bottom, and a divider runs 8.5dp below the picture.
        // title_frame's toLeftOf names image_row, declared just above it, and the result is one
        // constant string.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "\n<RelativeLayout xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + "\n    id=\"@+id/frame_linear_layout\""
                + "\n    layout_width=\"fill_parent\""
                + "\n    layout_height=\"wrap_content\""
                + "\n    background=\"#FFFFFFFF\""
                + "\n    click=\"true\""
                + "\n    function=\"frame_content\""
                + "\n    paddingLeft=\"10dp\""
                + "\n    paddingRight=\"10dp\""
                + "\n    paddingTop=\"5dp\" >"
                + "\n"
                + "\n     <RelativeLayout         id=\"@+id/image_pic\""
                + "\n                    padding=\"4dp\""
                + "\n         function=\"image_frame\""
                + "\n        layout_width=\"70dp\""
                + "\n        layout_height=\"70dp\""
                + "\n>"
                + "\n"
                + "\n     <GifView"
                + "\n        layout_width=\"match_parent\""
                + "\n        layout_height=\"match_parent\""
                + "\n        layout_centerVertical=\"true\""
                + "\n        function=\"gif_img\""
                + "\n        contentDescription=\"@null\""
                + "\n        visibility=\"gone\" />"
                + "\n"
                + "\n        <ImageView"
                + "\n        layout_width=\"match_parent\""
                + "\n        layout_height=\"match_parent\""
                + "\n        contentDescription=\"@null\""
                + "\n        function=\"image\""
                + "\n        src=\"new_img_holder_fang\""
                + "\n        visibility=\"gone\""
                + "\n        use=\"thumb\" />"
                + "\n"
                + "\n    "
                + "\n"
                + "\n    </RelativeLayout>"
                + "\n        <ImageView"
                + "\n        id=\"@+id/image_row\""
                + "\n        layout_width=\"15.5dp\""
                + "\n        layout_height=\"15.5dp\""
                + "\n        layout_alignParentRight=\"true\""
                + "\n        layout_centerVertical=\"true\""
                + "\n        contentDescription=\"@null\""
                + "\n        function=\"row\" />"
                + "\n"
                + "\n     <RelativeLayout         id=\"@+id/title_frame\""
                + "\n        layout_width=\"wrap_content\""
                + "\n    layout_height=\"wrap_content\""
                + "\n        layout_toLeftOf=\"@+id/image_row\""
                + "\n        layout_toRightOf=\"@id/image_pic\""
                + "\n         >"
                + "   "
                + "\n           <ImageView"
                + "\n        id=\"@+id/title_pay_logo\""
                + "\n        layout_width=\"22dp\""
                + "\n        layout_height=\"10dp\""
                + "\n         src=\"needmoney_small_pic\""
                + "        "
                + "\n         layout_alignParentLeft=\"true\""
                + "\n        function=\"hk_pay_img\""
                + "        "
                + "\n        layout_marginLeft=\"10dp\""
                + "\n        layout_marginTop=\"5dp\""
                + "\n        visibility=\"gone\" />"
                + "\n"
                + "\n          <TextView"
                + "\n        layout_width=\"match_parent\""
                + "\n        layout_marginLeft=\"10dp\""
                + "\n        "
                + "\n        layout_height=\"wrap_content\""
                + "\n        layout_toRightOf=\"@id/title_pay_logo\""
                + "\n        ellipsize=\"end\""
                + "\n        function=\"title\""
                + "\n        lines=\"2\""
                + "\n        textColor=\"#FF000000\""
                + "\n        textSize=\"15dp\""
                + "\n        title_default_color=\"#FF000000\""
                + "\n        title_readed_color=\"#ff787878\" />"
                + "\n"
                + "\n    </RelativeLayout>"
                + "        <TextView"
                + "\n        id=\"@+id/desc_text\""
                + "\n        layout_marginLeft=\"10dp\""
                + "\n        layout_width=\"fill_parent\""
                + "\n        layout_height=\"wrap_content\""
                + "\n        layout_alignLeft=\"@+id/title_frame\"" // 对齐到文章标题左侧
                + "\n        layout_alignBottom=\"@+id/image_pic\""
                + "  \n        layout_marginBottom=\"4dp\""
                + "\n        layout_marginRight=\"20dp\""
                + "\n        descCheckScroll=\"true\""
                + "\n        ellipsize=\"end\""
                + "\n        function=\"desc\""
                + "\n        maxLines=\"2\""
                + "\n        textColor=\"#FF787878\""
                + "\n        textSize=\"12dp\" />"
                + "\n"
                + "\n        <ImageView"
				+ "\n layout_width=\"17dp\""
				+ "\n  layout_height=\"17dp\""
				+ "\n  layout_alignParentRight=\"true\""
				+ "\n layout_alignBottom=\"@+id/image_pic\""
				+ "  \n  layout_marginRight=\"4dp\""
				+ "\n  layout_marginBottom=\"4dp\""
				+ "\n  function=\"ck_audio_pic\""
				+ "\n  src=\"audio_picture\""
				+ "\n  visibility=\"gone\" />"
                + "\n"
                + "\n    <ImageView"
                + "\n        id=\"@+id/image_divider\""
                + "\n        layout_width=\"fill_parent\""
                + "\n        layout_height=\"wrap_content\""
                + "\n        layout_below=\"@+id/image_pic\""
                + "\n        layout_marginTop=\"8.5dp\""
                + "\n        contentDescription=\"@null\""
                + "\n        scaleType=\"fitXY\""
                + "\n        src=\"line\" />"
                + "\n"
                + "\n"
                + "</RelativeLayout>";
    }

    // @formatter:on

    /**
     * 获得音频列表的默认布局文件
     */
    // @formatter:off
    public static String getAudioItemLayout() {
        // Builds a vertical row with 10dp padding. It opens with a full-width media box whose
        // height is width*0.5625, that is 9/16 of the width, so a 320-wide box is 180 tall; the
        // box stacks a hidden video, GIF, centre-cropped image and a 40dp pay badge at the right.
        // Next comes a single-line title, bold until read, beside a 17dp audio icon that starts
        // visible, unlike in the other rows. A single-line grey description and a divider follow.
        // The root reuses the frame_linear_layout id and frame_content function of the picture
        // rows.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "\n<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + "\n    id=\"@+id/frame_linear_layout\""
                + "\n    layout_width=\"fill_parent\""
                + "\n    layout_height=\"wrap_content\""
                + "\n    background=\"#FFFFFFFF\""
                + "\n    click=\"true\""
                + "\n    function=\"frame_content\""
                + "\n    orientation=\"vertical\""
                + "\n    padding=\"10dp\" >"
                + "\n"
                + "\n    <RelativeLayout        layout_width=\"fill_parent\""
                + "\n    layout_height=\"width*0.5625\""
                + "\n >"
                + "\n"
                + "\n        <FullVideoView"
                + "\n            layout_width=\"fill_parent\""
                + "\n            layout_height=\"fill_parent\""
                + "\n            function=\"video\""
                + "\n            visibility=\"gone\" />"
                + "\n"
                + "\n          <GifView"
                + "\n        layout_width=\"fill_parent\""
                + "\n        layout_height=\"fill_parent\""
                + "\n        layout_centerVertical=\"true\""
                + "\n                function=\"gif_img\""
                + "\n       visibility=\"gone\" />"
                + "\n"
                + "\n        <ImageView"
                + "\n        id=\"@+id/index_item_img\""
                + "\n        layout_width=\"fill_parent\""
                + "\n        layout_height=\"fill_parent\""
                + "\n        function=\"image\""
                + "\n        scaleType=\"centerCrop\""
                + "\n        visibility=\"gone\""
                + "\n         src=\"new_img_holder_fang\" />"
                + "\n"
                + "\n           <ImageView"
                + "\n        layout_width=\"40dp\""
                + "\n        layout_height=\"40dp\""
                + "\n                src=\"needmoney_big_pic\""
                + "\n       function=\"hk_pay_img\"        layout_alignParentRight=\"true\""
                + "\n        layout_margin=\"0dp\""
                + "\n        visibility=\"gone\" />"
                + "\n"
                + "\n</RelativeLayout> "
                + "\n"
                + "\n"
                + "\n"
                + "\n<RelativeLayout        "
                + "\n    layout_width=\"fill_parent\""
                + "\n    layout_height=\"wrap_content\""
                + "\n    layout_marginTop=\"10dp\""
                + "\n"
                + "\n >"
                + "\n"
                + "\n    <TextView"
                + "\n        id=\"@+id/index_item_title\""
                + "\n        layout_width=\"fill_parent\""
                + "\n        layout_height=\"wrap_content\""
                + "\n        layout_alignParentLeft=\"true\""
                + "\n        ellipsize=\"end\""
                + "\n        function=\"title\""
                + "\n        singleLine=\"true\""
                + "\n        textSize=\"15dp\""
                + "\n        layout_marginRight=\"20dp\""
                + "\n        android:layout_toLeftOf=\"@+id/item_audio_picture\""
                + "\n        title_default_color=\"#FF000000\""
                + "\n        title_default_font=\"bold\""
                + "\n        title_readed_color=\"#ff787878\""
                + "\n        title_readed_font=\"default\" />"
                + "\n"
                + "\n    <ImageView "
                + "\n         id=\"@+id/item_audio_picture\""
                + "\n         layout_width=\"17dp\""
                + "\n         layout_height=\"17dp\""
                + "\n         layout_alignParentRight=\"true\""
                + "\n         layout_marginRight=\"4dp\""
                + "\n         layout_marginLeft=\"4dp\""
                + "\n         function=\"ck_audio_pic\""
                + "\n         src= \"audio_picture\""
                + "\n         visibility=\"visible\" />\" "
                + "\n   "
                + "\n</RelativeLayout> "
                + "\n"
                + "\n"
                + "\n"
                + "\n"
                + "\n    <TextView"
                + "\n        id=\"@+id/index_item_desc\""
                + "\n        layout_width=\"fill_parent\""
                + "\n        layout_height=\"wrap_content\""
                + "\n        layout_marginTop=\"10dp\""
                + "\n        descCheckScroll=\"true\""
                + "\n        ellipsize=\"end\""
                + "\n        function=\"desc\""
                + "\n        singleLine=\"true\""
                + "\n        textColor=\"#A0A1A0\""
                + "\n        textSize=\"12dp\" />"
                + "\n"
                + "\n    <ImageView"
                + "\n        id=\"@+id/index_item_line\""
                + "\n        layout_width=\"fill_parent\""
                + "\n        layout_height=\"wrap_content\""
                + "\n        layout_marginTop=\"10dp\""
                + "\n        contentDescription=\"@null\""
                + "\n        scaleType=\"fitXY\""
                + "\n        src=\"line\" />"
                + "\n"
                + "\n</LinearLayout>";
    }
    
    // @formatter:on
    
    /**
     * 获得宽图图文混排的默认布局文件
     */
    // @formatter:off
    public static String getWideFrameLayout() {
        // Mirrors getFrameLayout with the picture moved to the right and enlarged from a 70dp
        // square to 133 by 100dp. title_frame now sits to the picture's left, with an 18dp pay
        // badge at the frame's right and the two-line title to the badge's left. The hidden audio
        // icon, 14dp here, and the description both align their left edge with title_frame and
        // their bottom with the picture. The divider again falls 8.5dp below the picture, and the
        // whole return value is a single compile-time constant string.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "\n<RelativeLayout xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + "\n    id=\"@+id/frame_linear_layout\""
                + "\n    layout_width=\"fill_parent\""
                + "\n    layout_height=\"wrap_content\""
                + "\n    background=\"#FFFFFFFF\""
                + "\n    click=\"true\""
                + "\n    function=\"frame_content\""
                + "\n    paddingLeft=\"10dp\""
                + "\n    paddingRight=\"10dp\""
                + "\n    paddingTop=\"5dp\" >"
                + "\n"
                + "\n     <RelativeLayout         "
                + "\n        id=\"@+id/image_pic\""
                + "\n        padding=\"4dp\""
                + "\n        function=\"image_frame\""
                + "\n        layout_alignParentRight=\"true\""
                + "\n        layout_width=\"133dp\""
                + "\n        layout_height=\"100dp\""
                + "\n>"
                + "\n"
                + "\n     <GifView"
                + "\n        layout_width=\"match_parent\""
                + "\n        layout_height=\"match_parent\""
                + "\n        layout_centerVertical=\"true\""
                + "\n        function=\"gif_img\""
                + "\n        contentDescription=\"@null\""
                + "\n        visibility=\"gone\" />"
                + "\n"
                + "\n        <ImageView"
                + "\n        layout_width=\"match_parent\""
                + "\n        layout_height=\"match_parent\""
                + "\n        contentDescription=\"@null\""
                + "\n        function=\"image\""
                + "\n        src=\"new_img_holder_fang\""
                + "\n        visibility=\"gone\""
                + "\n        use=\"thumb\" />"
                + "\n"
                + "\n    "
                + "\n"
                + "\n    </RelativeLayout>"
                + "\n        <ImageView"
                + "\n        id=\"@+id/image_row\""
                + "\n        layout_width=\"15.5dp\""
                + "\n        layout_height=\"15.5dp\""
                + "\n        layout_alignParentRight=\"true\""
                + "\n        layout_centerVertical=\"true\""
                + "\n        contentDescription=\"@null\""
                + "\n        function=\"row\" />"
                + "\n"
                + "\n     <RelativeLayout        "
                + "\n        id=\"@+id/title_frame\""
                + "\n        layout_width=\"wrap_content\""
                + "\n        layout_height=\"wrap_content\""
                + "\n        layout_toLeftOf=\"@id/image_pic\""
                + "\n         >    "
                + "\n          <ImageView"
                + "\n        id=\"@+id/title_pay_logo\""
                + "\n        layout_width=\"18dp\""
                + "\n        layout_height=\"18dp\""
                + "\n         src=\"needmoney_small_pic\""
                + "        "
                + "\n        layout_alignParentRight=\"true\""
                + "\n        function=\"hk_pay_img\""
                + "        "
                + "\n        layout_marginRight=\"10dp\""
                + "\n        visibility=\"gone\" />"
                + "\n"
                + "\n          <TextView"
                + "\n        layout_width=\"match_parent\""
                + "\n        layout_alignParentLeft=\"true\""
                + "\n        layout_marginLeft=\"10dp\""
                + "\n                layout_height=\"wrap_content\""
                + "\n           layout_toLeftOf=\"@id/title_pay_logo\""
                + "\n             ellipsize=\"end\""
                + "\n        function=\"title\""
                + "\n         lines=\"2\""
                + "\n         textColor=\"#FF000000\""
                + "\n        textSize=\"15dp\""
                + "\n        title_default_color=\"#FF000000\""
                + "\n        title_readed_color=\"#ff787878\" />" 
                + "\n"
                + "\n    </RelativeLayout>    "
                + "\n"
                + "\n    <ImageView"
				+ "\n  layout_width=\"14dp\""
				+ "\n  layout_height=\"14dp\""
				+ "\n  layout_alignLeft=\"@+id/title_frame\""
				+ "\n  layout_alignBottom=\"@+id/image_pic\""
				+ "\n  layout_marginTop=\"4dp\""
				+ "\n  layout_marginBottom=\"4dp\""
				+ "\n  layout_marginLeft=\"10dp\""
				+ "\n  function=\"ck_audio_pic\""
				+ "\n  src=\"audio_picture\""
				+ "\n  visibility=\"gone\" />"
                + "\n"
                + "\n     <TextView"
                + "\n        id=\"@+id/desc_text\""
                + "\n        layout_marginLeft=\"10dp\""
                + "\n        layout_width=\"fill_parent\""
                + "\n        layout_height=\"wrap_content\""
                + "\n        layout_alignLeft=\"@+id/title_frame\"" 
                + "\n        layout_alignBottom=\"@+id/image_pic\""
                + "  \n        layout_marginBottom=\"4dp\""
                + "\n        layout_marginRight=\"20dp\""
                + "\n        descCheckScroll=\"true\""
                + "\n        ellipsize=\"end\""
                + "\n        function=\"desc\""
                + "\n        maxLines=\"2\""
                + "\n        textColor=\"#FF787878\""
                + "\n        textSize=\"12dp\" />"
                + "\n"
                + "\n    "
                + "\n"
                + "\n    <ImageView"
                + "\n        id=\"@+id/image_divider\""
                + "\n        layout_width=\"fill_parent\""
                + "\n        layout_height=\"wrap_content\""
                + "\n        layout_below=\"@+id/image_pic\""
                + "\n        layout_marginTop=\"8.5dp\""
                + "\n        contentDescription=\"@null\""
                + "\n        scaleType=\"fitXY\""
                + "\n        src=\"line\" />"
                + "\n"
                + "\n"
                + "</RelativeLayout>";

    }
    
    // @formatter:on
}
