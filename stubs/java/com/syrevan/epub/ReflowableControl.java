// Stand-in for the SkyEpub reader SDK (com.skytree.epub, obfuscated in the app as com.syrevan.epub), which no public registry serves.
package com.syrevan.epub;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reflowable EPUB reader view. This stand-in does not render HTML: it opens the EPUB given by
 * setBookPath (its container, package and spine), takes the text of each chapter, splits it into
 * pages that fit the view at the current font size and line spacing, and shows one page at a time
 * in the chosen colours. Taps at the side areas (setNavigationAreaWidthRatio) or a horizontal
 * swipe turn the page; other taps go to the ClickListener (a). Page moves, chapter loads and
 * failed moves go to the PageMovedListener. The table of contents comes from the book's NCX or
 * EPUB 3 navigation document, or lists the chapters when it has neither. The obfuscated method
 * names are the ones the app calls; each is documented with its SkyEpub meaning.
 */
public class ReflowableControl extends FrameLayout {
    private static final Pattern TAG = Pattern.compile("<([A-Za-z][\\w:.-]*)\\b([^>]*)>");
    private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

    private final TextView pageView;
    private l0 provider = new l0();
    private String bookPath;
    private double startPosition;
    private boolean loaded;
    private String loadError;

    /** Spine files (paths in the book) and the text and pages of each chapter. */
    private final List<String> chapterFiles = new ArrayList<String>();
    private final List<String> chapterTexts = new ArrayList<String>();
    private final List<List<String>> chapterPages = new ArrayList<List<String>>();
    private final v navPoints = new v();

    private int chapterIndex;
    private int pageIndex;

    private int fontSize = 20;
    private int lineSpacing = 150;
    private int backgroundColor = Color.WHITE;
    private int foregroundColor = Color.BLACK;
    private z pageTransition = z.Slide;
    private float navigationAreaWidthRatio = 0.2f;

    private y pageMovedListener;
    private f_2 clickListener;

    /** Settings the text-only stand-in keeps but that change nothing in its plain text. */
    private boolean drawingHighlightOnFront, doublePagedForLandscape, scrollMode, fullSearch,
            rawTextRequired, sequenceBasedForMediaOverlay, sigilStyleEnabled, bookStyleEnabled,
            customDrawHighlight, customDrawCaret, fingerTractionForSlide, sendingEventsToIFrame,
            sendingEventsToVideo, sendingEventsToAudio, globalOffset, extractText;
    private int maxSizeForBackground;
    private double horizontalGapRatio, verticalGapRatio, curlQuality;
    private String licenseKey, fontUnit = "px";

    private float downX, downY;

    public ReflowableControl(Context context) {
        super(context);
        pageView = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        pageView.setPadding(padding, padding, padding, padding);
        addView(pageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        applyTextStyle();
        applyColors();
    }

    // ---------------------------------------------------------------- settings

    /** The EPUB file (or unpacked book folder) to open. */
    public void setBookPath(String path) {
        bookPath = path;
        loaded = false;
    }

    /** The position (0..1 of the book) to open at. */
    public void setStartPositionInBook(double position) {
        startPosition = position;
    }

    public void setContentProvider(l0 contentProvider) {
        if (contentProvider != null) {
            provider = contentProvider;
        }
    }

    public void setPageMovedListener(y listener) {
        pageMovedListener = listener;
    }

    public void setClickListener(f_2 listener) {
        clickListener = listener;
    }

    public void setPageTransition(z transition) {
        pageTransition = transition;
    }

    /** Font size in px (setFontUnit). */
    public void setFontSize(int size) {
        fontSize = size;
        applyTextStyle();
    }

    /** Line spacing in percent of the font size. */
    public void setLineSpacing(int percent) {
        lineSpacing = percent;
        applyTextStyle();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        applyColors();
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
        applyColors();
    }

    /** The share of the width, at each side, where a tap turns the page. */
    public void setNavigationAreaWidthRatio(float ratio) {
        navigationAreaWidthRatio = ratio;
    }

    public void setDrawingHighlightOnFront(boolean value) {
        drawingHighlightOnFront = value;
    }

    public void setMaxSizeForBackground(int size) {
        maxSizeForBackground = size;
    }

    public void setDoublePagedForLandscape(boolean value) {
        doublePagedForLandscape = value;
    }

    public void setHorizontalGapRatio(double ratio) {
        horizontalGapRatio = ratio;
    }

    public void setVerticalGapRatio(double ratio) {
        verticalGapRatio = ratio;
    }

    public void setScrollMode(boolean value) {
        scrollMode = value;
    }

    public void setFullSearch(boolean value) {
        fullSearch = value;
    }

    public void setRawTextRequired(boolean value) {
        rawTextRequired = value;
    }

    public void setSequenceBasedForMediaOverlay(boolean value) {
        sequenceBasedForMediaOverlay = value;
    }

    public void setLicenseKey(String key) {
        licenseKey = key;
    }

    public void setSigilStyleEnabled(boolean value) {
        sigilStyleEnabled = value;
    }

    public void setBookStyleEnabled(boolean value) {
        bookStyleEnabled = value;
    }

    public void setCurlQuality(double quality) {
        curlQuality = quality;
    }

    public void setCustomDrawHighlight(boolean value) {
        customDrawHighlight = value;
    }

    public void setCustomDrawCaret(boolean value) {
        customDrawCaret = value;
    }

    public void setFontUnit(String unit) {
        fontUnit = unit;
    }

    public void setFingerTractionForSlide(boolean value) {
        fingerTractionForSlide = value;
    }

    public void setSendingEventsToIFrameEnabled(boolean value) {
        sendingEventsToIFrame = value;
    }

    public void setSendingEventsToVideoEnabled(boolean value) {
        sendingEventsToVideo = value;
    }

    public void setSendingEventsToAudioEnabled(boolean value) {
        sendingEventsToAudio = value;
    }

    public void setGlobalOffset(boolean value) {
        globalOffset = value;
    }

    public void setExtractText(boolean value) {
        extractText = value;
    }

    /** An SDK option the app switches on while setting up; it has no effect on the plain text shown here. */
    public void n8() {
    }

    // ---------------------------------------------------------------- live changes

    /** changeFontSize: a new font size (px); the pages are laid out again at the same place. */
    public void X2(int size) {
        setFontSize(size);
        relayoutKeepingPosition();
    }

    /** changeLineSpacing: a new line spacing (percent). */
    public void b3(int percent) {
        setLineSpacing(percent);
        relayoutKeepingPosition();
    }

    /** changeBackgroundColor. */
    public void P2(int color) {
        setBackgroundColor(color);
    }

    /** changeForegroundColor. */
    public void Y2(int color) {
        setForegroundColor(color);
    }

    /** repaint: draws the current page again. */
    public void g7() {
        applyColors();
        pageView.invalidate();
    }

    /** recalcLayout: lays the pages out again at the same place. */
    public void n7() {
        relayoutKeepingPosition();
    }

    // ---------------------------------------------------------------- position

    /** isGlobalPagination: the pages are counted per chapter. */
    public boolean B5() {
        return false;
    }

    /** isPaging: the pages are counted at once when the book opens. */
    public boolean H5() {
        return false;
    }

    /** getPageIndexInBookByPagePositionInBook. */
    public int F4(double position) {
        ensureLoaded();
        int[] place = placeOf(position);
        int index = 0;
        for (int i = 0; i < place[0]; i++) {
            index += chapterPages.get(i).size();
        }
        return index + place[1];
    }

    /** getPagePositionInBookByPageIndexInBook. */
    public double J4(int pageIndexInBook) {
        ensureLoaded();
        int left = pageIndexInBook;
        for (int i = 0; i < chapterPages.size(); i++) {
            int pages = chapterPages.get(i).size();
            if (left < pages) {
                return positionOf(i, left);
            }
            left -= pages;
        }
        return chapterPages.isEmpty() ? 0 : 1;
    }

    /** gotoPageByPagePositionInBook (while the bar is dragged). */
    public void G4(double position) {
        J8(position);
    }

    /** gotoPageByPagePositionInBook. */
    public void J8(double position) {
        ensureLoaded();
        int[] place = placeOf(position);
        showPage(place[0], place[1], place[0] >= chapterIndex);
    }

    /** gotoPageByNavPointIndex: opens the chapter of a table-of-contents entry. */
    public void V4(int index) {
        ensureLoaded();
        if (index < 0 || index >= navPoints.c()) {
            return;
        }
        int chapter = navPoints.b(index).chapterIndex;
        showPage(chapter, 0, chapter >= chapterIndex);
    }

    /** The table of contents of the book. */
    public v getNavPoints() {
        ensureLoaded();
        return navPoints;
    }

    // ---------------------------------------------------------------- view

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureLoaded();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (loaded && (w != oldw || h != oldh)) {
            // The first real size: the pages laid out before it were a guess, so the book is
            // placed again at its start position (setStartPositionInBook) rather than kept there.
            final boolean firstSize = oldw == 0 || oldh == 0;
            post(new Runnable() {
                @Override
                public void run() {
                    if (firstSize && !chapterPages.isEmpty()) {
                        paginate();
                        int[] place = placeOf(startPosition);
                        showPage(place[0], place[1], true);
                    } else {
                        relayoutKeepingPosition();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                float swipe = 48 * getResources().getDisplayMetrics().density;
                if (Math.abs(dx) > swipe && Math.abs(dx) > Math.abs(dy)) {
                    if (dx < 0) {
                        nextPage();
                    } else {
                        previousPage();
                    }
                } else {
                    int width = getWidth();
                    if (width > 0 && event.getX() < width * navigationAreaWidthRatio) {
                        previousPage();
                    } else if (width > 0 && event.getX() > width * (1 - navigationAreaWidthRatio)) {
                        nextPage();
                    } else if (clickListener != null) {
                        clickListener.a((int) event.getX(), (int) event.getY());
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void nextPage() {
        ensureLoaded();
        if (chapterPages.isEmpty()) {
            return;
        }
        if (pageIndex + 1 < chapterPages.get(chapterIndex).size()) {
            showPage(chapterIndex, pageIndex + 1, true);
        } else if (chapterIndex + 1 < chapterPages.size()) {
            showPage(chapterIndex + 1, 0, true);
        } else if (pageMovedListener != null) {
            pageMovedListener.b(false);
        }
    }

    private void previousPage() {
        ensureLoaded();
        if (chapterPages.isEmpty()) {
            return;
        }
        if (pageIndex > 0) {
            showPage(chapterIndex, pageIndex - 1, false);
        } else if (chapterIndex > 0) {
            showPage(chapterIndex - 1, chapterPages.get(chapterIndex - 1).size() - 1, false);
        } else if (pageMovedListener != null) {
            pageMovedListener.b(true);
        }
    }

    private void applyTextStyle() {
        // The size is always applied in pixels, whatever setFontUnit was given, unlike SkyEpub,
        // which sizes the text in the unit set there.
        pageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        pageView.setLineSpacing(0, lineSpacing / 100f);
    }

    private void applyColors() {
        super.setBackgroundColor(backgroundColor);
        if (pageView != null) {
            pageView.setTextColor(foregroundColor);
        }
    }

    private void showPage(int chapter, int page, boolean forward) {
        if (chapterPages.isEmpty()) {
            return;
        }
        chapter = Math.max(0, Math.min(chapter, chapterPages.size() - 1));
        page = Math.max(0, Math.min(page, chapterPages.get(chapter).size() - 1));
        boolean chapterChanged = chapter != chapterIndex;
        chapterIndex = chapter;
        pageIndex = page;
        pageView.setText(chapterPages.get(chapter).get(page));
        if (pageTransition != z.None && getWidth() > 0) {
            TranslateAnimation slide = new TranslateAnimation(forward ? getWidth() : -getWidth(), 0, 0, 0);
            // Curl is only a longer slide here (400 ms instead of 250), and setCurlQuality is
            // never read, unlike SkyEpub, which draws a page curl for the Curl transition.
            slide.setDuration(pageTransition == z.Curl ? 400 : 250);
            pageView.startAnimation(slide);
        }
        if (pageMovedListener != null) {
            if (chapterChanged) {
                pageMovedListener.d(chapter);
            }
            pageMovedListener.c(pageInformation());
        }
    }

    private x pageInformation() {
        x info = new x();
        info.c = chapterIndex;
        info.d = chapterPages.size();
        info.e = pageIndex;
        info.f = chapterPages.get(chapterIndex).size();
        info.j = positionOf(chapterIndex, pageIndex);
        int inBook = 0;
        int total = 0;
        for (int i = 0; i < chapterPages.size(); i++) {
            if (i < chapterIndex) {
                inBook += chapterPages.get(i).size();
            }
            total += chapterPages.get(i).size();
        }
        info.q = inBook + pageIndex;
        info.r = total;
        return info;
    }

    /** The place (0..1 of the book) of a page: chapters count equally, pages share their chapter. */
    private double positionOf(int chapter, int page) {
        if (chapterPages.isEmpty()) {
            return 0;
        }
        return (chapter + (double) page / chapterPages.get(chapter).size()) / chapterPages.size();
    }

    /** The chapter and page at a place (0..1 of the book). */
    private int[] placeOf(double position) {
        if (chapterPages.isEmpty()) {
            return new int[]{0, 0};
        }
        double p = Math.max(0, Math.min(position, 1)) * chapterPages.size();
        int chapter = Math.min((int) p, chapterPages.size() - 1);
        int pages = chapterPages.get(chapter).size();
        int page = Math.min((int) Math.round((p - chapter) * pages), pages - 1);
        return new int[]{chapter, Math.max(0, page)};
    }

    private void relayoutKeepingPosition() {
        if (!loaded || chapterPages.isEmpty()) {
            return;
        }
        double position = positionOf(chapterIndex, pageIndex);
        paginate();
        int[] place = placeOf(position);
        showPage(place[0], place[1], true);
    }

    // ---------------------------------------------------------------- the book

    private void ensureLoaded() {
        if (loaded || bookPath == null) {
            return;
        }
        loaded = true;
        try {
            openBook();
        } catch (Exception e) {
            loadError = e.toString();
            chapterFiles.clear();
            chapterTexts.clear();
        }
        if (chapterTexts.isEmpty()) {
            pageView.setText("无法打开此书" + (loadError == null ? "" : "\n" + loadError));
            return;
        }
        paginate();
        int[] place = placeOf(startPosition);
        chapterIndex = -1;
        showPage(place[0], place[1], true);
    }

    private String text(String entry) throws Exception {
        byte[] bytes = provider.read(bookPath, entry);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private void openBook() throws Exception {
        if (!new File(bookPath).exists()) {
            throw new IllegalStateException("no book at " + bookPath);
        }
        String container = text("META-INF/container.xml");
        String opfPath = container == null ? null : attribute(container, "rootfile", "full-path");
        if (opfPath == null) {
            throw new IllegalStateException("no package document");
        }
        String opf = text(opfPath);
        if (opf == null) {
            throw new IllegalStateException("no " + opfPath);
        }
        String opfDir = folderOf(opfPath);
        Map<String, String> hrefs = new HashMap<String, String>();
        String ncxPath = null;
        String navPath = null;
        Matcher tag = TAG.matcher(opf);
        List<String> spine = new ArrayList<String>();
        String tocId = null;
        while (tag.find()) {
            String name = localName(tag.group(1));
            Map<String, String> attrs = attributes(tag.group(2));
            if (name.equals("item") && attrs.get("id") != null && attrs.get("href") != null) {
                String path = resolve(opfDir, attrs.get("href"));
                hrefs.put(attrs.get("id"), path);
                if ("application/x-dtbncx+xml".equals(attrs.get("media-type"))) {
                    ncxPath = path;
                }
                String properties = attrs.get("properties");
                if (properties != null && (" " + properties + " ").contains(" nav ")) {
                    navPath = path;
                }
            } else if (name.equals("spine")) {
                tocId = attrs.get("toc");
            } else if (name.equals("itemref") && attrs.get("idref") != null && !"no".equals(attrs.get("linear"))) {
                spine.add(attrs.get("idref"));
            }
        }
        if (tocId != null && hrefs.get(tocId) != null) {
            ncxPath = hrefs.get(tocId);
        }
        chapterFiles.clear();
        chapterTexts.clear();
        for (String id : spine) {
            String path = hrefs.get(id);
            if (path == null) {
                continue;
            }
            String html = text(path);
            chapterFiles.add(path);
            chapterTexts.add(html == null ? "" : plainText(html));
        }
        navPoints.points.clear();
        if (ncxPath != null && text(ncxPath) != null) {
            String ncx = text(ncxPath);
            Matcher m = Pattern.compile("<navLabel>\\s*<text>(.*?)</text>\\s*</navLabel>\\s*<content\\b([^>]*)>",
                    Pattern.DOTALL).matcher(ncx);
            while (m.find()) {
                addNavPoint(plainText(m.group(1)).trim(), resolve(folderOf(ncxPath), attributes(m.group(2)).get("src")));
            }
        }
        if (navPoints.points.isEmpty() && navPath != null && text(navPath) != null) {
            Matcher nav = Pattern.compile("<nav\\b[^>]*toc[^>]*>(.*?)</nav>", Pattern.DOTALL).matcher(text(navPath));
            if (nav.find()) {
                Matcher a = Pattern.compile("<a\\b([^>]*)>(.*?)</a>", Pattern.DOTALL).matcher(nav.group(1));
                while (a.find()) {
                    addNavPoint(plainText(a.group(2)).trim(), resolve(folderOf(navPath), attributes(a.group(1)).get("href")));
                }
            }
        }
        if (navPoints.points.isEmpty()) {
            // No table of contents: one entry per chapter, titled by its first line.
            for (int i = 0; i < chapterTexts.size(); i++) {
                u point = new u();
                String first = chapterTexts.get(i).trim();
                int end = first.indexOf('\n');
                point.c = end > 0 ? first.substring(0, end) : (first.isEmpty() ? String.valueOf(i + 1) : first);
                point.chapterIndex = i;
                navPoints.points.add(point);
            }
        }
    }

    private void addNavPoint(String title, String target) {
        if (target == null) {
            return;
        }
        int chapter = chapterFiles.indexOf(target);
        if (chapter < 0) {
            return;
        }
        u point = new u();
        point.c = title;
        point.chapterIndex = chapter;
        navPoints.points.add(point);
    }

    /** Splits each chapter into pages of the characters that fit the view. */
    private void paginate() {
        chapterPages.clear();
        int perPage = charactersPerPage();
        for (String text : chapterTexts) {
            List<String> pages = new ArrayList<String>();
            int start = 0;
            while (start < text.length()) {
                int end = Math.min(text.length(), start + perPage);
                if (end < text.length()) {
                    int lineBreak = text.lastIndexOf('\n', end);
                    if (lineBreak > start + perPage / 2) {
                        end = lineBreak + 1;
                    }
                }
                String page = text.substring(start, end).trim();
                if (!page.isEmpty()) {
                    pages.add(page);
                }
                start = end;
            }
            if (pages.isEmpty()) {
                pages.add("");
            }
            chapterPages.add(pages);
        }
    }

    private int charactersPerPage() {
        int width = getWidth() - pageView.getPaddingLeft() - pageView.getPaddingRight();
        int height = getHeight() - pageView.getPaddingTop() - pageView.getPaddingBottom();
        float lineHeight = fontSize * lineSpacing / 100f;
        if (width <= 0 || height <= 0 || fontSize <= 0) {
            // Not laid out yet: a phone page of 27 px type holds about 600 characters.
            return Math.max(100, (int) (600 * 27f * 27f / Math.max(1, fontSize * fontSize) * 150f / Math.max(50, lineSpacing)));
        }
        // Each character is taken as fontSize wide and each line as fontSize times lineSpacing
        // percent high, so a page's size comes from a count and not from measured text, unlike
        // SkyEpub, whose pages follow the rendered chapter.
        int columns = Math.max(8, (int) (width / (float) fontSize));
        int lines = Math.max(4, (int) (height / lineHeight));
        return columns * lines;
    }

    // ---------------------------------------------------------------- markup

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> map = new HashMap<String, String>();
        Matcher m = ATTR.matcher(text);
        while (m.find()) {
            map.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
        }
        return map;
    }

    private static String attribute(String xml, String tagName, String attr) {
        Matcher tag = TAG.matcher(xml);
        while (tag.find()) {
            if (localName(tag.group(1)).equals(tagName)) {
                return attributes(tag.group(2)).get(attr);
            }
        }
        return null;
    }

    private static String folderOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(0, slash + 1) : "";
    }

    /** A link of a book file (relative to folder, maybe with "#fragment") as a path in the book. */
    private static String resolve(String folder, String href) {
        if (href == null) {
            return null;
        }
        int hash = href.indexOf('#');
        if (hash >= 0) {
            href = href.substring(0, hash);
        }
        try {
            href = URLDecoder.decode(href, "UTF-8");
        } catch (Exception ignored) {
        }
        List<String> parts = new ArrayList<String>();
        for (String part : (folder + href).split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /** The readable text of an XHTML chapter: block ends become line breaks, markup is dropped. */
    static String plainText(String html) {
        String s = html;
        Matcher body = Pattern.compile("<body\\b[^>]*>(.*)</body>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(s);
        if (body.find()) {
            s = body.group(1);
        }
        s = s.replaceAll("(?is)<(script|style|head)\\b.*?</\\1>", "");
        s = s.replaceAll("(?s)<!--.*?-->", "");
        s = s.replaceAll("(?i)<br\\s*/?>", "\n");
        s = s.replaceAll("(?i)</(p|div|h[1-6]|li|tr|blockquote|section|title|dt|dd)>", "\n\n");
        s = s.replaceAll("<[^>]*>", "");
        s = s.replaceAll("[ \\t\\x0B\\f\\r]+", " ");
        s = decodeEntities(s);
        s = s.replaceAll(" *\n *", "\n").replaceAll("\n{3,}", "\n\n");
        return s.trim();
    }

    private static String decodeEntities(String s) {
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos|nbsp);").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            if (e.startsWith("#x")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
            } else if (e.startsWith("#")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
            } else if (e.equals("amp")) {
                r = "&";
            } else if (e.equals("lt")) {
                r = "<";
            } else if (e.equals("gt")) {
                r = ">";
            } else if (e.equals("quot")) {
                r = "\"";
            } else if (e.equals("apos")) {
                r = "'";
            } else {
                r = " ";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
