/*
 * Stand-in for com.sothree.slidinguppanel.SlidingUpPanelLayout (AndroidSlidingUpPanel 3.4.0), that can't be
 * had here: the served AAR is built on the old support library (android.support.v4 ViewCompat,
 * ScrollerCompat, v7 RecyclerView). A small working replacement with the members the app calls: two children
 * (main content, then the panel) with the panel at the bottom; the panel shows panelHeight pixels when
 * COLLAPSED, all of itself when EXPANDED, the anchor fraction of its slide range when ANCHORED, nothing when
 * HIDDEN. A vertical drag that starts on the panel's visible top strip moves it and settles on the nearest
 * state. State changes jump (no animation).
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Draws no shadow above the panel and no fade over the main content, while the library by default
 * draws a 4 dp shadow and fades the content as the panel rises.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    /** The library's default panel height, 68 dp. */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;

    private int panelHeight;
    private float anchorPoint = 1.0f;
    private PanelState panelState = PanelState.COLLAPSED;
    private final int touchSlop;

    private int dragTop;
    private float downX;
    private float downY;
    private int downTop;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 2) {
            throw new IllegalStateException("Sliding up panel layout must have exactly 2 children!");
        }
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        }
        // The library ignores a new state while the panel is being dragged; this stub applies it,
        // and the drag's next move sets DRAGGING again.
        if (state == panelState) return;
        panelState = state;
        requestLayout();
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public void setPanelHeight(int val) {
        if (val == panelHeight) return;
        panelHeight = val;
        requestLayout();
    }

    public float getAnchorPoint() {
        return anchorPoint;
    }

    /** Fraction (0, 1] of the slide range the panel shows when ANCHORED. */
    public void setAnchorPoint(float anchorPoint) {
        if (anchorPoint > 0 && anchorPoint <= 1) {
            this.anchorPoint = anchorPoint;
            requestLayout();
        }
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int collapsedTop() {
        return getMeasuredHeight() - getPaddingBottom() - panelHeight;
    }

    private int expandedTop() {
        View panel = panel();
        int h = panel == null ? 0 : panel.getMeasuredHeight();
        return Math.min(collapsedTop(), getMeasuredHeight() - getPaddingBottom() - h);
    }

    private int topFor(PanelState state) {
        switch (state) {
            case EXPANDED: return expandedTop();
            case ANCHORED: return collapsedTop() - (int) (anchorPoint * (collapsedTop() - expandedTop()));
            case HIDDEN: return getMeasuredHeight();
            case DRAGGING: return dragTop;
            default: return collapsedTop();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken whatever their mode, while the library throws
        // IllegalStateException when the width or height is UNSPECIFIED.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // These are plain ViewGroup.LayoutParams, so child margins and layout_weight are
            // ignored, while the library's own LayoutParams honour margins and a weight for the
            // panel's share of the height.
            LayoutParams lp = child.getLayoutParams();
            int childHeight = innerHeight;
            if (i == 0 && panelState != PanelState.HIDDEN) {
                childHeight -= panelHeight;
            }
            int heightSpec;
            if (lp.height == LayoutParams.WRAP_CONTENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
            } else if (lp.height == LayoutParams.MATCH_PARENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.height, childHeight), MeasureSpec.EXACTLY);
            }
            int widthSpec = lp.width == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(lp.width >= 0 ? Math.min(lp.width, innerWidth) : innerWidth, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int top = i == 0 ? getPaddingTop() : topFor(panelState);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private boolean isOnPanelStrip(float y) {
        View panel = panel();
        return panel != null && panelState != PanelState.HIDDEN
                && y >= panel.getTop() && y <= panel.getTop() + panelHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && isOnPanelStrip(downY) && Math.abs(dy) > touchSlop
                        && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    startDrag();
                    return true;
                }
                return dragging;
            default:
                return false;
        }
    }

    private void startDrag() {
        dragging = true;
        downTop = panel().getTop();
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return isOnPanelStrip(downY);
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (!isOnPanelStrip(downY) || Math.abs(ev.getY() - downY) <= touchSlop) return true;
                    startDrag();
                }
                int top = Math.max(expandedTop(), Math.min(collapsedTop(), downTop + (int) (ev.getY() - downY)));
                View panel = panel();
                panel.offsetTopAndBottom(top - panel.getTop());
                dragTop = top;
                panelState = PanelState.DRAGGING;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle(ev.getY() < downY);
                }
                return true;
            default:
                return true;
        }
    }

    /** Settles a dragged panel on the next state in the drag direction, from where it was dropped. */
    private void settle(boolean upwards) {
        // Only the drag's direction counts here, while the library picks the target from the
        // release velocity and, for a release without speed, from how far the panel has slid
        // compared with the anchor.
        int anchored = topFor(PanelState.ANCHORED);
        boolean hasAnchor = anchorPoint < 1.0f;
        PanelState target;
        if (upwards) {
            target = hasAnchor && dragTop > anchored ? PanelState.ANCHORED : PanelState.EXPANDED;
        } else {
            target = hasAnchor && dragTop < anchored ? PanelState.ANCHORED : PanelState.COLLAPSED;
        }
        panelState = target;
        requestLayout();
    }
}
