/* Stand-in for com.tubb.smrv (not served): a row whose content view (id smContentView) slides
 * aside with a horizontal drag to show the menu views laid out behind it. */
package com.tubb.smrv;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeHorizontalMenuLayout extends FrameLayout {
    private final int touchSlop;
    private float downX;
    private float startTranslation;
    private boolean dragging;

    public SwipeHorizontalMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View content() {
        int id = getResources().getIdentifier("smContentView", "id", getContext().getPackageName());
        View view = findViewById(id);
        return view != null ? view : getChildAt(getChildCount() - 1);
    }

    private int menuWidth() {
        int width = 0;
        View content = content();
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) != content)
                width = Math.max(width, getChildAt(i).getWidth());
        return width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            startTranslation = content().getTranslationX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = content.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = startTranslation + event.getX() - downX;
                // The offset stays between minus the widest non-content child and zero, so only
                // leftward drags move the content here, while the library's layout also takes a
                // left menu opened by dragging right.
                content.setTranslationX(Math.max(-menuWidth(), Math.min(0, x)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (-content.getTranslationX() > menuWidth() / 2f)
                    smoothOpenMenu();
                else
                    smoothCloseMenu();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void smoothOpenMenu() {
        ObjectAnimator.ofFloat(content(), "translationX", -menuWidth()).start();
    }

    public void smoothCloseMenu() {
        ObjectAnimator.ofFloat(content(), "translationX", 0f).start();
    }
}
