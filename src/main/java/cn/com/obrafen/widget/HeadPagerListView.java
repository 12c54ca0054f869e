/*
 * A ListView that lets registered child views receive touches instead of the list taking them.
 * Children are added with setScrollView, and onInterceptTouchEvent declines to intercept when the
 * touch lies inside one of them. With angle checking on, moves within 30 degrees of vertical are
 * still left to the ListView's normal interception. Only more sideways moves inside a registered
 * child are given up.
 */
package cn.com.obrafen.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.com.drararel.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class HeadPagerListView extends ListView {
	private boolean checkAngle;
	private static final double ANGLE_THRESHOLD = 30.0;
	private double angle;
	private float lastRawY, lastRawX;
	private List<View> scrollViews = new ArrayList<View>();

	public HeadPagerListView(Context context) {
		this(context, null);
	}

	public HeadPagerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 计算滑动方向与竖直方向的夹角，小于阈值时返回true
	 */
	private boolean isHorizontalScroll(MotionEvent ev) {
		double ANGLE = 0.0;
		float rawY = ev.getRawY();
		float rawX = ev.getRawX();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 记录按下的时候的坐标
			lastRawX = rawX;
			lastRawY = rawY;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// 根据移动过程中记录的坐标计算角度
			ANGLE = Math.atan(Math.abs(rawX - lastRawX) / Math.abs(rawY - lastRawY));
			ANGLE = ANGLE / Math.PI * 180;
			angle = ANGLE;
			// 更新上一次坐标
			lastRawX = rawX;
			lastRawY = rawY;

			if (ANGLE < ANGLE_THRESHOLD)
				return true;
		}
		return false;
	}

	/**
	 * 触摸点是否在scroller上
	 */
	private boolean isTouchInScrollView(MotionEvent e) {
		if (ListUtils.isNotEmpty(scrollViews)) {
			for (View view : scrollViews) {
				Rect rect = new Rect();
				// Compared against the event's raw coordinates; a touch inside any one registered
				// child is enough.
				view.getGlobalVisibleRect(rect);
				if (rect.contains((int) e.getRawX(), (int) e.getRawY()))
					return true;
			}
		}
		return false;
	}

	/**
	 * 拦截事件
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (checkAngle) {
			// 角度小于阈值时交给ListView处理
			// 否则在scroller上移动时不拦截
			if (isHorizontalScroll(ev)) {
				return super.onInterceptTouchEvent(ev);
			} else if (isTouchInScrollView(ev)
					&& ev.getAction() == MotionEvent.ACTION_MOVE) {
				return false;
			}
		} else {
			// Without angle checking, every event inside a registered child, including
			// ACTION_DOWN, is left to the child.
			if (isTouchInScrollView(ev)) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 是否考虑横向角度
	 */
	public void setCheck_angle(boolean check_angle) {
		this.checkAngle = check_angle;
	}

	/**
	 * 
	 * @param header
	 *            为true时去掉分割线
	 * @param footerEable
	 *            尾部是否需要分割线
	 * @param headerEable
	 *            头部是否需要分割线
	 */
	public void setParam(boolean header, boolean footerEable,
			boolean headerEable) {
		if (header) {
			setDivider(null);
		}
		setCacheColorHint(0);
		setFadingEdgeLength(0);
		setFooterDividersEnabled(footerEable);
		setHeaderDividersEnabled(headerEable);
	}

	public void setScrollView(View scrollView) {
		if (scrollViews == null) {
			scrollViews = new ArrayList<View>();
		}
		scrollViews.add(scrollView);
	}

}
