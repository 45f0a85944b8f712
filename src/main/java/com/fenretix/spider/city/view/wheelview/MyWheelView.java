/*
 * Draws a vertical picker whose middle row is the current item and turns touches into moves of a
 * single scroll position. The state is currentItem plus scrollingOffset, combined as position =
 * currentItem * itemHeight - scrollingOffset. setPosition clamps a new position, rounds it to the
 * nearest item, keeps the remainder as offset and fires change listeners when the item changes.
 * Drags set the position directly, while flings and taps run the Scroller, whose steps
 * computeScroll feeds to setPosition. justify snaps the leftover offset to zero before scroll
 * listeners hear the end.
 */
package com.fenretix.spider.city.view.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 类说明：竖直滚轮；中间一行为当前项，拖动或快速滑动后停在最近的一项上
 */
public class MyWheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int LINE_COLOR = Color.parseColor("#E0E0E0");

    private MyWheelViewAdapter viewAdapter;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private int currentItem = 0;
    /**
     * 当前项中心相对滚轮中心的像素偏移（向下为正）
     */
    private int scrollingOffset = 0;
    private int itemHeight = 0;
    private boolean isScrolling;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Views drawn or measured are put back here and polled again by getItemView, so the adapter
     * can reuse them as convertView.
     */
    private final LinkedList<View> recycledItems = new LinkedList<>();

    private final List<MyOnWheelChangedListener> changingListeners = new LinkedList<>();
    private final List<MyOnWheelScrollListener> scrollingListeners = new LinkedList<>();
    private final List<MyOnWheelClickedListener> clickingListeners = new LinkedList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Re-clamping the old position keeps currentItem inside the new item count, and
            // clearing itemHeight makes the next measure or draw size the rows again.
            setPosition(getPosition());
            itemHeight = 0;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public MyWheelView(Context context) {
        this(context, null);
    }

    public MyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling or snap, so the finger takes over at the current
                // position.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, which raises the position and
                // brings later items toward the center.
                setPosition(getPosition() + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                // Velocity is negated because an upward fling has negative velocityY but must
                // raise the position; the fling is bounded to 0..getMaxPosition.
                scroller.fling(0, getPosition(), 0, (int) -velocityY, 0, 0, 0, getMaxPosition());
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemHeight <= 0 || getItemsCount() == 0) {
                    return false;
                }
                // Finds the tapped item, e.g. itemHeight 100, position 200, view height 500 and a
                // tap at y 350 give round((200 + 350 - 250) / 100) = 3, which then scrolls from
                // 200 to 300.
                int index = Math.round((getPosition() + e.getY() - getHeight() / 2f) / itemHeight);
                if (index >= 0 && index < getItemsCount()) {
                    // Click listeners are told before the scroll toward that item starts.
                    for (MyOnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
                        listener.onItemClicked(MyWheelView.this, index);
                    }
                    startScrolling();
                    scroller.startScroll(0, getPosition(), 0, index * itemHeight - getPosition());
                    invalidate();
                }
                return true;
            }
        });
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(MyWheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Views and scroll state from the old adapter are dropped, and the item returns to 0
        // without calling change listeners, so callers that depend on the selection must update
        // themselves.
        recycledItems.clear();
        scroller.forceFinished(true);
        currentItem = 0;
        scrollingOffset = 0;
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 不触发动画，直接选中；选中项改变时通知MyOnWheelChangedListener
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // The index is clamped to the items, e.g. 7 with 3 items selects item 2, and any partial
        // scroll is discarded.
        index = Math.max(0, Math.min(index, count - 1));
        scroller.forceFinished(true);
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(MyOnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(MyOnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(MyOnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (MyOnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * 滚动位置：列表顶端到滚轮中心的像素数，第i项居中时为 i * itemHeight
     */
    private int getPosition() {
        return currentItem * itemHeight - scrollingOffset;
    }

    private int getMaxPosition() {
        return Math.max(0, getItemsCount() - 1) * itemHeight;
    }

    private void setPosition(int position) {
        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            scrollingOffset = 0;
            // Without items or a measured height no position math is possible, so only currentItem
            // is kept in range.
            currentItem = count == 0 ? 0 : Math.max(0, Math.min(currentItem, count - 1));
            return;
        }
        position = Math.max(0, Math.min(position, getMaxPosition()));
        // Nearest item and remainder: with itemHeight 100, position 260 gives item 3 and offset
        // 300 - 260 = 40, so item 3 is drawn 40 px below the center.
        int newItem = Math.round(position / (float) itemHeight);
        scrollingOffset = newItem * itemHeight - position;
        if (newItem != currentItem) {
            int old = currentItem;
            currentItem = newItem;
            notifyChangingListeners(old, newItem);
        }
        invalidate();
    }

    private void startScrolling() {
        // isScrolling makes the started event fire once per scroll, and finishScrolling below
        // fires the finished event once.
        if (!isScrolling) {
            isScrolling = true;
            for (MyOnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrolling) {
            isScrolling = false;
            for (MyOnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a parent such as a scroll container from taking over a vertical drag that
            // began on the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A lifted finger with no fling running snaps to the nearest item; after a fling,
        // computeScroll does this when the Scroller ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return handled || action == MotionEvent.ACTION_UP;
    }

    /**
     * 停在最近的一项上
     */
    private void justify() {
        // A non-zero offset starts a short scroll back to currentItem * itemHeight. Its end brings
        // computeScroll back here with offset 0, which then reports the scroll as finished.
        if (scrollingOffset != 0) {
            scroller.startScroll(0, getPosition(), 0, currentItem * itemHeight - getPosition());
            invalidate();
        } else {
            finishScrolling();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each Scroller step goes through setPosition, so change listeners fire as a fling
            // passes items.
            setPosition(scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (isScrolling) {
            justify();
        }
    }

    private View getItemView(int index) {
        View convertView = recycledItems.poll();
        // The adapter gets no parent; rows are sized by the measure calls in measureItemHeight and
        // onDraw.
        View view = viewAdapter.getItem(index, convertView, null);
        if (view == null) {
            view = viewAdapter.getEmptyItem(convertView, null);
        }
        return view;
    }

    private int measureItemHeight(int width) {
        if (itemHeight > 0) {
            return itemHeight;
        }
        if (viewAdapter == null) {
            return 0;
        }
        // The first item, or a blank item when there is no data, sets the row height; onDraw later
        // forces every row to that height.
        View item = getItemsCount() == 0 ? viewAdapter.getEmptyItem(recycledItems.poll(), null) : getItemView(0);
        if (item == null) {
            return 0;
        }
        item.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        recycledItems.add(item);
        itemHeight = item.getMeasuredHeight();
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        // Height is visibleItems rows plus padding, e.g. 5 rows of 80 px with 10 px padding top
        // and bottom give 420, which resolveSize then fits to the parent's limit.
        int height = measureItemHeight(contentWidth) * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (count == 0 || measureItemHeight(width) <= 0) {
            return;
        }
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // One row beyond the visible half is drawn on each side, e.g. 5 visible items draw up to 3
        // on each side, so rows sliding in during a scroll are not missing.
        int half = visibleItems / 2 + 1;
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (int i = Math.max(0, currentItem - half); i <= Math.min(count - 1, currentItem + half); i++) {
            View item = getItemView(i);
            if (item == null) {
                continue;
            }
            item.measure(widthSpec, heightSpec);
            item.layout(0, 0, width, itemHeight);
            canvas.save();
            // Row i's top sits (i - currentItem) rows from the center row's top, shifted by
            // scrollingOffset, which is how a partial scroll shows.
            canvas.translate(getPaddingLeft(), centerY - itemHeight / 2f + (i - currentItem) * itemHeight + scrollingOffset);
            item.draw(canvas);
            canvas.restore();
            recycledItems.add(item);
        }
        canvas.restore();
        // The two lines frame the center band that holds the current item.
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, linePaint);
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, linePaint);
    }
}
