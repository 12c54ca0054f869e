/*
 * Turns a layout XML string into a View tree with a pull parser, handing each tag to a builder
 * chosen by its simple name. The builders call back into the public parse* methods for shared
 * attributes, and applyCustomAttributes records the engine's own attributes. Results collect in
 * viewMap, clickViews, ninePatchViews and checkSelectViews, while ids gives each template id name
 * one generated view id so relative rules can name views declared later. The set*Data methods each
 * create their binder on first use over these same collections and reuse it afterwards.
 * parseLayout resets only root, so the collections, ids and cached binders carry over between
 * calls on one instance.
 */
package cn.com.obrafen.views.article;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.obrafen.CommonArticleActivity.ListType;
import cn.com.obrafen.model.ArticleItem;
import cn.com.obrafen.model.TagInfoList.TagInfo;
import cn.com.obrafen.views.R;
import cn.com.obrafen.views.adapter.ArticleAdapter;
import cn.com.obrafen.views.article.atlas.AtlasPagerView;
import cn.com.obrafen.views.attr.ButtonBuilder;
import cn.com.obrafen.views.attr.CircularPagerBuilder;
import cn.com.obrafen.views.attr.GifViewBuilder;
import cn.com.obrafen.views.attr.ImageViewBuilder;
import cn.com.obrafen.views.attr.JianBianIndexItemBuilder;
import cn.com.obrafen.views.attr.LinearLayoutBuilder;
import cn.com.obrafen.views.attr.LoadingImageBuilder;
import cn.com.obrafen.views.attr.PlainViewParser;
import cn.com.obrafen.views.attr.RelativeLayoutBuilder;
import cn.com.obrafen.views.attr.RoundAngleImageParser;
import cn.com.obrafen.views.attr.TextBaseBuilder;
import cn.com.obrafen.views.attr.VideoViewBuilder;
import cn.com.obrafen.views.column.ColumnAdapter;
import cn.com.obrafen.views.config.ViewConfig;
import cn.com.obrafen.views.favorite.FavoriteArticleView;
import cn.com.obrafen.views.index.list.ArticleListAdapter;
import cn.com.obrafen.views.util.ImageHelper;
import cn.com.drararel.SlateApplication;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板引擎：把服务器/本地模板里的布局xml(属性不带 android: 前缀)解析成 View 树。
 * 每个标签交给对应的 builder 生成 View；自定义属性 function 把 View 记到 viewMap(绑定类按 key 取)，
 * click 记到点击列表，远程背景图(uri:// 或 http)记到 ninePatch 列表，select_/unselect_ 样式记到选中列表。
 * 解析后由 setArticleData / setFocusData / setTagInfo 等交给对应的绑定类填数据。
 */
public class LayoutXmlParser {
    private final Context context;
    private String host;
    private View root;
    /**
     * Function key to view. A key used twice keeps the later view, because put replaces the
     * earlier one.
     */
    private final HashMap<String, View> viewMap = new HashMap<String, View>();
    private final List<View> clickViews = new ArrayList<View>();
    private final List<View> ninePatchViews = new ArrayList<View>();
    /**
     * Views with select_ or unselect_ styles; only the column binder receives this list.
     */
    private final List<View> checkSelectViews = new ArrayList<View>();
    /** 模板中 @+id/name 到生成的 view id */
    private final Map<String, Integer> ids = new HashMap<String, Integer>();

    /**
     * The binders are created lazily, one per kind, and reused for every later bind call.
     */
    private IndexHeadBinder headBinder;
    private ArticleViewBinder articleBinder;
    private ArticleMediaView focusBinder;
    private TagView tagBinder;
    private CategoryTagViewBinder categoryBinder;
    private FavoriteArticleView favoriteBinder;
    private List<ArticleViewBinder> gridBinders;

    /**
     * @param host 模板中 uri:// 资源的地址前缀；parseLayout 给出的 host 优先
     */
    public LayoutXmlParser(Context context, String host) {
        this.context = context;
        // A null host becomes "", so resolveUri then strips the prefix and adds nothing.
        this.host = host == null ? "" : host;
    }

    /**
     * 解析模板。parent 为 ViewGroup 时，根 View 按其布局类型设置参数并加入其中。
     * 模板为空或无法解析时返回一个空的 View。
     */
    public View parseLayout(String xml, View parent, String host) {
        // A non-empty host given here replaces the constructor's and stays in force for later
        // calls.
        if (!TextUtils.isEmpty(host)) {
            this.host = host;
        }
        root = null;
        if (!TextUtils.isEmpty(xml)) {
            try {
                XmlPullParser parser = Xml.newPullParser();
                // Trimming matters because any text before an XML declaration makes the pull
                // parser fail.
                parser.setInput(new StringReader(xml.trim()));
                root = build(parser, parent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (root == null) {
            root = new View(context);
        }
        // Skips a root that already has a parent, since addView throws on a child that has one.
        if (parent instanceof ViewGroup && root.getParent() == null) {
            ((ViewGroup) parent).addView(root);
        }
        return root;
    }

    /**
     * The stack mirrors the open tags: each START_TAG pushes one view and each END_TAG pops one.
     * Seeding it with parent lets the root's builder see the real parent. For
     * <LinearLayout><TextView/></LinearLayout> under P, the LinearLayout is built against P and
     * becomes top. The TextView is built against the LinearLayout and added to it.
     */
    private View build(XmlPullParser parser, View parent) throws Exception {
        View top = null;
        List<View> stack = new ArrayList<View>();
        if (parent != null) {
            stack.add(parent);
        }
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                // A child of a non-ViewGroup is still built and recorded, but it is not attached
                // to anything.
                View current = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                View view = createView(parser, current);
                // Custom attributes are applied after the builder returns, so viewMap and the
                // lists hold the finished view.
                applyCustomAttributes(parser, view);
                if (top == null) {
                    // 根控件，由 parseLayout 加入 parent
                    top = view;
                } else if (current instanceof ViewGroup) {
                    ((ViewGroup) current).addView(view);
                }
                stack.add(view);
            } else if (event == XmlPullParser.END_TAG) {
                if (!stack.isEmpty()) {
                    stack.remove(stack.size() - 1);
                }
            }
            event = parser.next();
        }
        return top;
    }

    /**
     * 按标签名选 builder。未知标签得到一个普通 View，使模板的其余部分仍能显示。
     */
    private View createView(XmlPullParser xml, View parent) {
        String tag = xml.getName();
        // A qualified name such as "a.b.GifView" is reduced to "GifView". A new builder is created
        // for every tag.
        if (tag.contains(".")) {
            tag = tag.substring(tag.lastIndexOf('.') + 1);
        }
        if (tag.equals("RelativeLayout")) {
            return new RelativeLayoutBuilder(context, this).createRelativeLayout(xml, parent);
        } else if (tag.equals("LinearLayout")) {
            return new LinearLayoutBuilder(context, this).createLinearLayout(xml, parent);
        } else if (tag.equals("TextView")) {
            return new TextBaseBuilder(context, this).createTextView(xml, parent);
        } else if (tag.equals("Button")) {
            return new ButtonBuilder(context, this).createButton(xml, parent);
        } else if (tag.equals("ImageView")) {
            return new ImageViewBuilder(context, this).createImageView(xml, parent);
        } else if (tag.equals("GifView")) {
            return new GifViewBuilder(context, this).createGifView(xml, parent);
        } else if (tag.equals("FullVideoView")) {
            return new VideoViewBuilder(context, this).createVideoView(xml, parent);
        } else if (tag.equals("IndexHeadCircularViewPager")) {
            return new CircularPagerBuilder(context, this).createCircularPager(xml, parent);
        } else if (tag.equals("LoadingImage")) {
            return new LoadingImageBuilder(context, this).createLoadingImage(xml, parent);
        } else if (tag.equals("JianBianIndexItem")) {
            return new JianBianIndexItemBuilder(context, this).createIndexItem(xml, parent);
        } else if (tag.equals("RoundAngleImageView")) {
            return new RoundAngleImageParser(context, this).createView(xml, parent);
        } else if (tag.equals("AtlasViewPager")) {
            return new AtlasPagerView(context, this).inflateView(xml, parent);
        }
        // PlainViewParser is the fallback for any tag name not matched above.
        return new PlainViewParser(context, this).createView(xml, parent);
    }

    /**
     * 引擎自己的属性：function, click, src, select_bg/unselect_bg/select_color/unselect_color,
     * img_placeholder, dot_size
     */
    private void applyCustomAttributes(XmlPullParser xml, View view) {
        int count = xml.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = plainName(xml.getAttributeName(i));
            String value = xml.getAttributeValue(i);
            if (value == null) {
                continue;
            }
            // Values are trimmed, so function=" title " is stored under "title"; a null value is
            // skipped.
            value = value.trim();
            if (name.equals("function")) {
                viewMap.put(value, view);
            } else if (name.equals("click")) {
                view.setTag(R.id.click, value);
                // The contains check keeps a view in clickViews once even if the attribute
                // repeats.
                if (!clickViews.contains(view)) {
                    clickViews.add(view);
                }
            } else if (name.equals("src")) {
                if (view instanceof ImageView) {
                    String src = resolveUri(value);
                    if (isRemote(src)) {
                        ImageHelper.loadImage((ImageView) view, src);
                    } else {
                        ImageHelper.setPlaceholder((ImageView) view, src);
                    }
                }
            } else if (name.equals("select_bg") || name.equals("unselect_bg")
                    || name.equals("select_color") || name.equals("unselect_color")) {
                // Maps the attribute to its tag id. Background values go through resolveUri;
                // colour values are stored as written.
                int key = name.equals("select_bg") ? R.id.select_bg : name.equals("unselect_bg")
                        ? R.id.unselect_bg : name.equals("select_color") ? R.id.select_color
                        : R.id.unselect_color;
                view.setTag(key, name.endsWith("_bg") ? resolveUri(value) : value);
                if (!checkSelectViews.contains(view)) {
                    checkSelectViews.add(view);
                }
            } else if (name.equals("img_placeholder")) {
                view.setTag(R.id.img_placeholder, value);
            } else if (name.equals("dot_size")) {
                // dot_size is stored already converted to pixels.
                view.setTag(R.id.dot_size, parseDimension(value));
            }
        }
    }

    /** 去掉属性名的命名空间前缀，如 android:layout_toLeftOf */
    public static String plainName(String atts) {
        // "android:layout_width" gives "layout_width"; a name without a colon is returned
        // unchanged, and null gives "".
        if (atts == null)
            return "";
        int index = atts.indexOf(':');
        return index >= 0 ? atts.substring(index + 1) : atts;
    }

    private static boolean isRemote(String value) {
        return value.startsWith("http://") || value.startsWith("https://");
    }

    /** uri://x 换成 host + x */
    public String resolveUri(String value) {
        // The result is host followed by the text after the prefix. No separator is added, so host
        // must end with one if the path needs it.
        if (value != null && value.startsWith(ViewConfig.URI_PREFIX)) {
            return host + value.substring(ViewConfig.URI_PREFIX.length());
        }
        return value;
    }

    private int idOf(String value) {
        String name = value;
        if (name.startsWith("@+id/")) {
            name = name.substring(5);
        } else if (name.startsWith("@id/")) {
            name = name.substring(4);
        }
        Integer id = ids.get(name);
        if (id == null) {
            id = View.generateViewId();
            ids.put(name, id);
        }
        return id;
    }

    /*********************** builder 调用的属性解析 ***********************/

    public void parseId(String atts, String value, View view) {
        if (plainName(atts).equals("id") && !TextUtils.isEmpty(value)) {
            view.setId(idOf(value.trim()));
        }
    }

    /** layout_width / layout_height 写入 size[0] / size[1] */
    public void parseSize(String atts, String value, int[] size) {
        // size[0] receives the width and size[1] the height; other attributes leave size
        // untouched.
        String name = plainName(atts);
        if (name.equals("layout_width")) {
            size[0] = parseDimension(value);
        } else if (name.equals("layout_height")) {
            size[1] = parseDimension(value);
        }
    }

    /** padding 系列写入 left, top, right, bottom */
    public void parsePadding(String atts, String value, int[] padding) {
        fillBox(plainName(atts), "padding", value, padding);
    }

    /** layout_margin 系列写入 left, top, right, bottom */
    public void parseMargin(String atts, String value, int[] margins) {
        fillBox(plainName(atts), "layout_margin", value, margins);
    }

    /**
     * The side is whatever follows the prefix: "paddingTop" fills box[1], and "layout_margin"
     * alone fills all four. Start and End are treated as left and right whatever the layout
     * direction; an unknown suffix changes nothing.
     */
    private void fillBox(String name, String prefix, String value, int[] box) {
        if (!name.startsWith(prefix))
            return;
        String side = name.substring(prefix.length());
        int px = parseDimension(value);
        if (side.isEmpty()) {
            box[0] = box[1] = box[2] = box[3] = px;
        } else if (side.equals("Left") || side.equals("Start")) {
            box[0] = px;
        } else if (side.equals("Top")) {
            box[1] = px;
        } else if (side.equals("Right") || side.equals("End")) {
            box[2] = px;
        } else if (side.equals("Bottom")) {
            box[3] = px;
        }
    }

    /**
     * background: #颜色、uri:// 或 http 图片(远程图片记到 ninePatch 列表，由绑定类加载)、或 drawable 名
     */
    public void parseBackground(String atts, String value, View view) {
        if (!plainName(atts).equals("background") || TextUtils.isEmpty(value))
            return;
        String bg = resolveUri(value.trim());
        if (bg.startsWith("#")) {
            try {
                view.setBackgroundColor(Color.parseColor(bg));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (isRemote(bg)) {
            view.setTag(R.id.bg_url, bg);
            if (!ninePatchViews.contains(view)) {
                ninePatchViews.add(view);
            }
        } else {
            ImageHelper.setBackgroundByName(view, bg);
        }
    }

    public void parseVisibility(String atts, String value, View view) {
        if (!plainName(atts).equals("visibility"))
            return;
        // Any value other than gone or invisible, including null, makes the view visible.
        if ("gone".equalsIgnoreCase(value)) {
            view.setVisibility(View.GONE);
        } else if ("invisible".equalsIgnoreCase(value)) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void parseAlpha(String atts, String value, View view) {
        if (!plainName(atts).equals("alpha"))
            return;
        try {
            view.setAlpha(Float.parseFloat(value.trim()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void parseClickable(String atts, String value, View view) {
        if (plainName(atts).equals("clickable")) {
            // Boolean.parseBoolean gives true only for "true", ignoring case; anything else makes
            // the view non-clickable.
            view.setClickable(Boolean.parseBoolean(value.trim()));
        }
    }

    public void parseMinWidth(String atts, String value, View view) {
        if (plainName(atts).equals("minWidth")) {
            view.setMinimumWidth(parseDimension(value));
        }
    }

    public void parseMinHeight(String atts, String value, View view) {
        if (plainName(atts).equals("minHeight")) {
            view.setMinimumHeight(parseDimension(value));
        }
    }

    public void parseContentDescription(String atts, String value, View view) {
        if (plainName(atts).equals("contentDescription")) {
            // "@null" clears the description; any other value is used as written.
            view.setContentDescription("@null".equals(value) ? null : value);
        }
    }

    /** center|left|right|top|bottom|center_vertical|center_horizontal|fill...；未知值得到 -1 */
    public int parseGravity(String value) {
        // Parts are OR-ed together: "center_vertical|right" gives CENTER_VERTICAL|RIGHT. Unknown
        // parts are skipped, so "foo|top" gives TOP, but "foo" alone gives -1, which callers must
        // treat as no gravity.
        if (TextUtils.isEmpty(value))
            return -1;
        int gravity = 0;
        boolean found = false;
        for (String part : value.split("\\|")) {
            int g = -1;
            String p = part.trim();
            if (p.equals("center")) g = Gravity.CENTER;
            else if (p.equals("center_vertical")) g = Gravity.CENTER_VERTICAL;
            else if (p.equals("center_horizontal")) g = Gravity.CENTER_HORIZONTAL;
            else if (p.equals("left") || p.equals("start")) g = Gravity.LEFT;
            else if (p.equals("right") || p.equals("end")) g = Gravity.RIGHT;
            else if (p.equals("top")) g = Gravity.TOP;
            else if (p.equals("bottom")) g = Gravity.BOTTOM;
            else if (p.equals("fill")) g = Gravity.FILL;
            else if (p.equals("fill_vertical")) g = Gravity.FILL_VERTICAL;
            else if (p.equals("fill_horizontal")) g = Gravity.FILL_HORIZONTAL;
            if (g != -1) {
                gravity |= g;
                found = true;
            }
        }
        return found ? gravity : -1;
    }

    /**
     * 尺寸：fill_parent/match_parent = -1，wrap_content = -2，Ndp/Ndip/Nsp/Npx，
     * 不带单位按 dp，width*0.5 / height*0.5 按屏幕宽高计算。
     */
    public int parseDimension(String value) {
        // Worked values at density 2: "10dp" gives 20 and "12" gives 24; "3px" gives 3;
        // "width*0.5" on a 1080-pixel screen gives 540. Empty or unparsable input gives 0. Since
        // MATCH_PARENT is -1 and WRAP_CONTENT is -2, "-1px" also means match_parent.
        if (TextUtils.isEmpty(value))
            return 0;
        String v = value.trim();
        if (v.equals("fill_parent") || v.equals("match_parent"))
            return ViewGroup.LayoutParams.MATCH_PARENT;
        if (v.equals("wrap_content"))
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        float density = context.getResources().getDisplayMetrics().density;
        try {
            if (v.startsWith("width*") || v.startsWith("height*")) {
                int base = v.startsWith("width") ? screenWidth() : screenHeight();
                return Math.round(base * Float.parseFloat(v.substring(v.indexOf('*') + 1)));
            }
            if (v.endsWith("dip"))
                return Math.round(Float.parseFloat(v.substring(0, v.length() - 3)) * density);
            if (v.endsWith("dp"))
                return Math.round(Float.parseFloat(v.substring(0, v.length() - 2)) * density);
            // sp uses scaledDensity, so these sizes follow the user's font scale.
            if (v.endsWith("sp"))
                return Math.round(Float.parseFloat(v.substring(0, v.length() - 2))
                        * context.getResources().getDisplayMetrics().scaledDensity);
            if (v.endsWith("px"))
                return Math.round(Float.parseFloat(v.substring(0, v.length() - 2)));
            return Math.round(Float.parseFloat(v) * density);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The app's stored width is used when positive; otherwise the display metrics are.
     */
    private int screenWidth() {
        return SlateApplication.screenWidth > 0 ? SlateApplication.screenWidth
                : context.getResources().getDisplayMetrics().widthPixels;
    }

    private int screenHeight() {
        return SlateApplication.screenHeight > 0 ? SlateApplication.screenHeight
                : context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 父控件是否按线性布局处理(不是 RelativeLayout 即是)。根控件(parent 为空)用线性参数。
     */
    public boolean checkLinearParent(LinearLayout.LayoutParams linearParams,
                                     RelativeLayout.LayoutParams relativeParams, View parent) {
        // Only the parent's type decides: null, LinearLayout or FrameLayout give true, and only a
        // RelativeLayout gives false.
        return !(parent instanceof RelativeLayout);
    }

    /** 相对其他控件的规则：layout_below, layout_toLeftOf, layout_alignBottom ... */
    public void parseRelativeRule(String atts, String value, RelativeLayout.LayoutParams params) {
        // The value goes through idOf, so it may name a view declared later in the template.
        String name = plainName(atts);
        int verb = -1;
        if (name.equals("layout_below")) verb = RelativeLayout.BELOW;
        else if (name.equals("layout_above")) verb = RelativeLayout.ABOVE;
        else if (name.equals("layout_toLeftOf")) verb = RelativeLayout.LEFT_OF;
        else if (name.equals("layout_toRightOf")) verb = RelativeLayout.RIGHT_OF;
        else if (name.equals("layout_alignLeft")) verb = RelativeLayout.ALIGN_LEFT;
        else if (name.equals("layout_alignRight")) verb = RelativeLayout.ALIGN_RIGHT;
        else if (name.equals("layout_alignTop")) verb = RelativeLayout.ALIGN_TOP;
        else if (name.equals("layout_alignBottom")) verb = RelativeLayout.ALIGN_BOTTOM;
        else if (name.equals("layout_alignBaseline")) verb = RelativeLayout.ALIGN_BASELINE;
        if (verb != -1 && !TextUtils.isEmpty(value)) {
            params.addRule(verb, idOf(value.trim()));
        }
    }

    /** 相对父控件的规则：layout_alignParentRight="true", layout_centerVertical="true" ... */
    public void parseRelativeAlign(String atts, String value, RelativeLayout.LayoutParams params) {
        // Only a value of "true", ignoring case, adds a rule; "false" or null add nothing.
        if (!"true".equalsIgnoreCase(value == null ? "" : value.trim()))
            return;
        String name = plainName(atts);
        int verb = -1;
        if (name.equals("layout_alignParentLeft")) verb = RelativeLayout.ALIGN_PARENT_LEFT;
        else if (name.equals("layout_alignParentRight")) verb = RelativeLayout.ALIGN_PARENT_RIGHT;
        else if (name.equals("layout_alignParentTop")) verb = RelativeLayout.ALIGN_PARENT_TOP;
        else if (name.equals("layout_alignParentBottom")) verb = RelativeLayout.ALIGN_PARENT_BOTTOM;
        else if (name.equals("layout_centerInParent")) verb = RelativeLayout.CENTER_IN_PARENT;
        else if (name.equals("layout_centerVertical")) verb = RelativeLayout.CENTER_VERTICAL;
        else if (name.equals("layout_centerHorizontal")) verb = RelativeLayout.CENTER_HORIZONTAL;
        if (verb != -1) {
            params.addRule(verb);
        }
    }

    /*********************** 解析结果与数据绑定 ***********************/

    public HashMap<String, View> getViewMap() {
        return viewMap;
    }

    public List<View> getClickViews() {
        return clickViews;
    }

    public List<View> getNinePatchViews() {
        return ninePatchViews;
    }

    public View getRootView() {
        return root;
    }

    /** 栏目头部轮播(head_view_pager, head_dot, head_anim, title)的绑定类 */
    public IndexHeadBinder getHeadBinder() {
        // Built on first use over the parser's shared collections; later calls return the same
        // binder.
        if (headBinder == null) {
            headBinder = new IndexHeadBinder(context, viewMap, clickViews, ninePatchViews);
        }
        return headBinder;
    }

    /** 列表的一行 */
    public void setArticleData(ArticleItem item, int position, ArticleListAdapter adapter, ListType type) {
        // The binder is created with the adapter of the first call, and adapters passed later are
        // not given to it.
        if (articleBinder == null) {
            articleBinder = new ArticleViewBinder(context, viewMap, clickViews, ninePatchViews, adapter);
        }
        articleBinder.bindItem(item, position, type);
    }

    /**
     * 宫格的一行：一行 size 个单元，第 row 行显示 list 中 row*size 起的文章。单元 i 的控件在模板中以
     * function="key@i" 命名(第一个单元也可不带 @0)；没有文章的单元隐藏。
     */
    public void setGridData(List<ArticleItem> list, int row, int size, ArticleListAdapter adapter, ListType type) {
        // Example: size 3 and row 2 show items 6, 7 and 8. With a list of 7, cell 0 shows item 6
        // and cells 1 and 2 are hidden. Sizes below 1 are treated as 1.
        if (size < 1)
            size = 1;
        // The number of cell binders is fixed by the first call's size, while the item index uses
        // the size given on each call.
        if (gridBinders == null) {
            gridBinders = new ArrayList<ArticleViewBinder>();
            for (int i = 0; i < size; i++) {
                HashMap<String, View> cellMap = new HashMap<String, View>();
                List<View> cellClicks = new ArrayList<View>();
                List<View> cellNinePatch = new ArrayList<View>();
                String suffix = "@" + i;
                // "title@1" goes to cell 1 as "title". A key without "@" goes only to cell 0, and
                // a suffix beyond the cell count is used by no cell.
                for (Map.Entry<String, View> e : viewMap.entrySet()) {
                    String key = e.getKey();
                    if (key.endsWith(suffix)) {
                        cellMap.put(key.substring(0, key.length() - suffix.length()), e.getValue());
                    } else if (i == 0 && !key.contains("@")) {
                        cellMap.put(key, e.getValue());
                    }
                }
                // A cell's click and nine-patch lists keep only that cell's views, so its
                // listeners and backgrounds stay within the cell.
                for (View v : cellMap.values()) {
                    if (clickViews.contains(v))
                        cellClicks.add(v);
                    if (ninePatchViews.contains(v))
                        cellNinePatch.add(v);
                }
                gridBinders.add(new ArticleViewBinder(context, cellMap, cellClicks, cellNinePatch, adapter));
            }
        }
        for (int i = 0; i < gridBinders.size(); i++) {
            int index = row * size + i;
            ArticleItem item = list != null && index < list.size() ? list.get(index) : null;
            View cell = cellFrame(i);
            if (cell != null) {
                // INVISIBLE keeps the empty cell's space, so the cells of a short last row stay
                // aligned with those above.
                cell.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
            }
            if (item != null) {
                gridBinders.get(i).bindItem(item, index, type);
            }
        }
    }

    private View cellFrame(int i) {
        // Cell 0 may also use the plain "frame_content" key, as in the method comment above.
        View cell = viewMap.get("frame_content@" + i);
        if (cell == null && i == 0) {
            cell = viewMap.get("frame_content");
        }
        return cell;
    }

    /** 栏目列表的一行 */
    public void setColumnData(TagInfo tag, int position, ColumnAdapter adapter) {
        if (categoryBinder == null) {
            categoryBinder = new CategoryTagViewBinder(context, viewMap, checkSelectViews, ninePatchViews);
        }
        // Receives checkSelectViews in place of clickViews. The select state follows the adapter's
        // selected position after each bind.
        categoryBinder.bindTagInfo(tag, position, adapter.getCount());
        categoryBinder.updateSelectState(position == adapter.getSelectedPosition());
    }

    /** 收藏等文章列表的一行 */
    public void setArticleAdapterData(ArticleItem item, int position, ArticleAdapter adapter) {
        if (favoriteBinder == null) {
            favoriteBinder = new FavoriteArticleView(context, viewMap, clickViews, ninePatchViews, adapter);
        }
        favoriteBinder.bindItem(item, position);
    }

    /** 头部轮播的一页 */
    public void setFocusData(ArticleItem item, int position, ListType type) {
        if (focusBinder == null) {
            focusBinder = new ArticleMediaView(context, viewMap, clickViews, ninePatchViews);
        }
        focusBinder.bindArticle(item, position, type);
    }

    /** 栏目自定义头部 */
    public void setTagInfo(TagInfo tag) {
        if (tagBinder == null) {
            tagBinder = new TagView(context, viewMap, clickViews, ninePatchViews);
        }
        tagBinder.bindTag(tag);
    }
}
