package com.bm.zxjy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ab.view.wheel.AbWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker that draws the items around the selected one and changes the selection when
 * dragged up or down. Every change of the selection is reported to the added listeners.
 */
public class CustomWheelView extends View {

    /** Rows drawn: the selected one in the middle and two on each side. */
    private static final int VISIBLE_ITEMS = 5;

    private AbWheelAdapter adapter;
    private int currentItem = 0;
    private final List<AbOnWheelChangedListener> changingListeners = new ArrayList<AbOnWheelChangedListener>();

    private int itemTextColor = Color.GRAY;
    private int valueTextColor = Color.BLACK;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float lastY;
    /** Distance the rows are drawn off their resting place while dragging. */
    private float scrollOffset;

    public CustomWheelView(Context context) {
        super(context);
        init();
    }

    public CustomWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(30);
    }

    public interface AbOnWheelChangedListener {
        void onChanged(CustomWheelView wheel, int oldValue, int newValue);
    }

    public void addChangingListener(AbOnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Keeps the selection if the new adapter has that many items, otherwise moves it to the last
     * item without notifying.
     */
    public void setAdapter(AbWheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = clamp(currentItem);
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public AbWheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Clamps the index into the adapter's range (so -1 selects the first item) and notifies the
     * listeners when the selection changes.
     */
    public void setCurrentItem(int index) {
        index = clamp(index);
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (AbOnWheelChangedListener listener : new ArrayList<AbOnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    /** Colour of the rows that are not selected. */
    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    /** Colour of the selected row. */
    public void setValueTextColor(int color) {
        valueTextColor = color;
        invalidate();
    }

    /** Text size in pixels, for all rows. */
    public void setValueTextSize(int px) {
        paint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        int max = Math.max(getItemsCount() - 1, 0);
        return Math.max(0, Math.min(index, max));
    }

    private int getItemHeight() {
        return Math.max(1, (int) (paint.getTextSize() * 2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        int width = (int) (Math.max(maxLength, 4) * paint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f + scrollOffset;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            paint.setColor(i == 0 ? valueTextColor : itemTextColor);
            canvas.drawText(text, centerX, centerY + i * itemHeight + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                scrollOffset += y - lastY;
                lastY = y;
                float itemHeight = getItemHeight();
                // Dragging down brings the earlier items to the middle, dragging up the later ones.
                while (scrollOffset > itemHeight / 2 && currentItem > 0) {
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollOffset < -itemHeight / 2 && currentItem < getItemsCount() - 1) {
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                scrollOffset = Math.max(-itemHeight / 2, Math.min(scrollOffset, itemHeight / 2));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
