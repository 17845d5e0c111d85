// Stand-in for SpringView 1.x (com.liaoinstan.springview): a FrameLayout around one scrolling child. Pulling down while
// the child is at its top (needs a header) or up while it is at its bottom (needs a footer), released past the
// handler's limit, calls OnFreshListener.onRefresh / onLoadmore; onFinishFreshAndLoad springs back.
package com.liaoinstan.springview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.liaoinstan.springview.container.BaseDragHandler;

public class SpringView extends FrameLayout {

    public enum Type {
        /** The header slides over the content. */
        OVERLAP,
        /** The content moves with the pull. */
        FOLLOW
    }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private static final float DRAG_RATE = 0.5f;

    private Type type = Type.OVERLAP;
    private OnFreshListener listener;
    private BaseDragHandler header;
    private BaseDragHandler footer;
    private View headerView;
    private View footerView;
    private View contentView;
    private final int touchSlop;
    private float downY;
    /** 1 pulling down, -1 pulling up, 0 not dragging. */
    private int dragging;
    private boolean pastLimit;
    /** 1 refreshing, -1 loading more, 0 idle. */
    private int working;
    private float offset;
    private ValueAnimator animator;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringView(Context context, AttributeSet attrs, int defStyleAttr) {
        // attrs reach only FrameLayout: SpringView's own XML attributes such as type are not read,
        // so type, header and footer must be set in code.
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    public void setType(Type type) {
        this.type = type;
        applyOffset(offset);
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(BaseDragHandler header) {
        if (headerView != null) removeView(headerView);
        content();
        this.header = header;
        headerView = header.getView(LayoutInflater.from(getContext()), this);
        addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        applyOffset(offset);
    }

    public void setFooter(BaseDragHandler footer) {
        if (footerView != null) removeView(footerView);
        content();
        this.footer = footer;
        footerView = footer.getView(LayoutInflater.from(getContext()), this);
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        applyOffset(offset);
    }

    /** Starts a refresh as a pull released past the limit would: shows the header and calls onRefresh. */
    public void callFresh() {
        start(1);
    }

    /** Starts a load-more as a pull released past the limit would: shows the footer and calls onLoadmore. */
    public void callLoadmore() {
        start(-1);
    }

    /** Ends a refresh or load-more and springs the content back. */
    public void onFinishFreshAndLoad() {
        if (working == 1 && header != null) header.onFinishAnim();
        if (working == -1 && footer != null) footer.onFinishAnim();
        working = 0;
        animateTo(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content() == null || working != 0 || !isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfPossible(ev.getY() - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (working != 0 || content() == null) return true;
                float dy = ev.getY() - downY;
                if (dragging == 0 && !startDragIfPossible(dy)) return true;
                float pulled = dragging == 1 ? Math.max(0, dy) : Math.min(0, dy);
                applyOffset(pulled * DRAG_RATE);
                BaseDragHandler handler = dragging == 1 ? header : footer;
                View handlerView = dragging == 1 ? headerView : footerView;
                boolean past = Math.abs(offset) >= handler.getDragLimitHeight(handlerView);
                if (past != pastLimit) {
                    pastLimit = past;
                    handler.onLimitDes(handlerView, past);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    int direction = dragging;
                    boolean release = pastLimit && ev.getActionMasked() == MotionEvent.ACTION_UP;
                    dragging = 0;
                    pastLimit = false;
                    if (release) {
                        start(direction);
                    } else {
                        animateTo(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset(offset);
    }

    private boolean startDragIfPossible(float dy) {
        View content = content();
        if (dy > touchSlop && header != null && !content.canScrollVertically(-1)) {
            dragging = 1;
        } else if (dy < -touchSlop && footer != null && !content.canScrollVertically(1)) {
            dragging = -1;
        } else {
            return false;
        }
        pastLimit = false;
        return true;
    }

    private void start(int direction) {
        if (working != 0) return;
        working = direction;
        BaseDragHandler handler = direction == 1 ? header : footer;
        if (handler != null) {
            View handlerView = direction == 1 ? headerView : footerView;
            animateTo(direction * handler.getDragLimitHeight(handlerView));
            handler.onStartAnim();
        }
        if (listener != null) {
            if (direction == 1) {
                listener.onRefresh();
            } else {
                listener.onLoadmore();
            }
        }
    }

    private View content() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child != footerView) {
                    contentView = child;
                    break;
                }
            }
        }
        return contentView;
    }

    private void animateTo(float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void applyOffset(float value) {
        offset = value;
        View content = content();
        if (content != null) {
            content.setTranslationY(type == Type.FOLLOW ? value : 0);
        }
        if (headerView != null) {
            headerView.setTranslationY(Math.max(0, value) - headerView.getHeight());
            headerView.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        }
        if (footerView != null) {
            footerView.setTranslationY(footerView.getHeight() + Math.min(0, value));
            footerView.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
        }
    }
}
