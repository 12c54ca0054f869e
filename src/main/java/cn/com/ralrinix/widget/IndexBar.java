package cn.com.ralrinix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import cn.com.ralrinix.model.BaseIndexPinyinBean;

/**
 * Side bar of index letters beside a list sorted by them: touching a letter shows it in the hint
 * view and scrolls the list to the first row of that letter. The rows are BaseIndexPinyinBeans,
 * prepared (letter, pinyin, order) by the DataHelper.
 */
public class IndexBar extends View {
    private static final String[] DEFAULT_INDEX = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> indexLetters = new ArrayList<String>();
    private List<? extends BaseIndexPinyinBean> sourceDatas;
    private TextView hintTextView;
    private LinearLayoutManager layoutManager;
    private boolean realIndex;
    private int headerViewCount;
    private final DataHelper dataHelper = new DataHelper();

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        indexLetters.addAll(Arrays.asList(DEFAULT_INDEX));
    }

    /** The view that shows the touched letter (hidden when the touch ends). */
    public IndexBar setHintTextView(TextView hintTextView) {
        this.hintTextView = hintTextView;
        return this;
    }

    /** true: only the letters of the rows; false: A to Z and #, after the rows' own tags. */
    public IndexBar setRealIndexEnabled(boolean realIndex) {
        this.realIndex = realIndex;
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /** Rows above the indexed ones in the list. */
    public IndexBar setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
        return this;
    }

    /** The indexed rows, in list order; the letters are taken from them. */
    public IndexBar setIndexDatas(List<? extends BaseIndexPinyinBean> datas) {
        this.sourceDatas = datas;
        indexLetters.clear();
        if (!realIndex) {
            // Tags that are not letters (e.g. the "常" of the frequent-zones header) come first.
            for (BaseIndexPinyinBean bean : datas) {
                String tag = bean.getBaseIndexTag();
                if (tag != null && !indexLetters.contains(tag) && !Arrays.asList(DEFAULT_INDEX).contains(tag)) {
                    indexLetters.add(tag);
                }
            }
            indexLetters.addAll(Arrays.asList(DEFAULT_INDEX));
        } else {
            for (BaseIndexPinyinBean bean : datas) {
                String tag = bean.getBaseIndexTag();
                if (tag != null && !indexLetters.contains(tag)) {
                    indexLetters.add(tag);
                }
            }
        }
        requestLayout();
        return this;
    }

    public DataHelper getDataHelper() {
        return dataHelper;
    }

    private float letterHeight() {
        int count = Math.max(1, indexLetters.size());
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = letterHeight();
        Rect bounds = new Rect();
        for (int i = 0; i < indexLetters.size(); i++) {
            String letter = indexLetters.get(i);
            paint.getTextBounds(letter, 0, letter.length(), bounds);
            float x = (getWidth() - bounds.width()) / 2f;
            float y = getPaddingTop() + height * i + (height + bounds.height()) / 2f;
            canvas.drawText(letter, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) ((event.getY() - getPaddingTop()) / letterHeight());
                if (index >= 0 && index < indexLetters.size()) {
                    selectLetter(indexLetters.get(index));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (hintTextView != null) {
                    hintTextView.setVisibility(GONE);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Shows letter in the hint view and scrolls the list to its first row. */
    private void selectLetter(String letter) {
        if (hintTextView != null) {
            hintTextView.setVisibility(VISIBLE);
            hintTextView.setText(letter);
        }
        if (layoutManager == null || sourceDatas == null) {
            return;
        }
        for (int i = 0; i < sourceDatas.size(); i++) {
            if (letter.equals(sourceDatas.get(i).getBaseIndexTag())) {
                layoutManager.scrollToPositionWithOffset(i + headerViewCount, 0);
                return;
            }
        }
    }

    /**
     * Gives rows their index letter and pinyin (from getTarget(), Chinese through the Han-Latin
     * transliteration) and sorts them by it; rows that are not turned to pinyin keep their tag.
     */
    public static class DataHelper {

        public void prepareData(List<? extends BaseIndexPinyinBean> datas) {
            if (datas == null) {
                return;
            }
            for (BaseIndexPinyinBean bean : datas) {
                if (!bean.isNeedToPinyin()) {
                    continue;
                }
                String pinyin = toPinyin(bean.getTarget());
                bean.setBaseIndexPinyin(pinyin);
                String first = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase(Locale.US);
                bean.setBaseIndexTag(first.matches("[A-Z]") ? first : "#");
            }
            Collections.sort(datas, new Comparator<BaseIndexPinyinBean>() {
                @Override
                public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                    if (a.isNeedToPinyin() != b.isNeedToPinyin()) {
                        return a.isNeedToPinyin() ? 1 : -1;
                    }
                    if (!a.isNeedToPinyin()) {
                        return 0;
                    }
                    // "#" goes last.
                    boolean aOther = "#".equals(a.getBaseIndexTag());
                    boolean bOther = "#".equals(b.getBaseIndexTag());
                    if (aOther != bOther) {
                        return aOther ? 1 : -1;
                    }
                    return a.getBaseIndexPinyin().compareTo(b.getBaseIndexPinyin());
                }
            });
        }

        /** Latin letters of text, lower case; Chinese characters become their pinyin. */
        static String toPinyin(String text) {
            if (TextUtils.isEmpty(text)) {
                return "";
            }
            String latin = text;
            try {
                latin = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII")
                        .transliterate(text);
            } catch (RuntimeException e) {
                // no transliteration data: the text is sorted as it is
            }
            return latin.replaceAll("[^A-Za-z]", "").toLowerCase(Locale.US);
        }
    }
}
