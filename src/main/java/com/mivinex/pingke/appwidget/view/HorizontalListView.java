/*
 * Shows the adapter's views in one row that the user can drag or fling sideways. setAdapter builds
 * every child once and adds them in position order. onMeasure gives each child its own width and
 * the parent's height, and onLayout places them edge to edge from x = 0 and records the total
 * width in contentWidth. Every scroll goes through the clamping scrollTo, whether from a drag, a
 * fling frame or setAdapter. The gesture listener turns touches into those scrolls and into item
 * clicks.
 */
package com.mivinex.pingke.appwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Lays its adapter's views left to right and scrolls them sideways by drag and fling.
 * Each position's view is asked for once per setAdapter.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private final Scroller scroller;
    private final GestureDetector gestures;
    private int contentWidth;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling, so a finger can catch a moving row;
                // returning true lets the detector go on to deliver scroll, fling and tap events.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the distance moved since the last event, positive when the finger moves
                // left, so adding it moves the content along with the finger.
                scrollTo(getScrollX() + (int) dx, 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The velocity is negated because a leftward fling (negative vx) must raise
                // scrollX; the fling is bounded to 0..maxScroll(), and flingStep then applies it
                // frame by frame.
                scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
                postOnAnimation(flingStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts to content coordinates, which is what child bounds use: a tap at x 100
                // while scrolled by 300 hits content x 400.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index serves as the adapter position because setAdapter adds
                        // exactly one child per position, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // A null adapter throws at getCount below; old children are dropped without a layout pass,
        // since one layout is requested at the end.
        removeAllViewsInLayout();
        // Resets to the start; maxScroll still uses the old contentWidth here, but 0 is always
        // within range.
        scrollTo(0, 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            // Index -1 appends; the final true suppresses a layout request per child.
            addViewInLayout(child, -1, child.getLayoutParams(), true);
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An unspecified width lets each child take as much width as it wants, so the row can be
        // wider than the view.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(getChildMeasureSpec(unspecified, 0, child.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With widths 120 and 80, the children span 0-120 and 120-200, and contentWidth
            // becomes 200.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps x and pins y to 0: with contentWidth 200 and width 150, any x is held to 0..50.
        super.scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
    }

    private int maxScroll() {
        // Zero when the content fits, so a short row cannot scroll at all.
        return Math.max(0, contentWidth - getWidth());
    }

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // Returns false once the fling ends or onDown force-finishes it, which stops the
            // reposting.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling is done by the gesture detector.
        return gestures.onTouchEvent(event);
    }
}
