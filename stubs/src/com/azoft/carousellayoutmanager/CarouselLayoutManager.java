/*
 * Stand-in for the azoft CarouselLayoutManager library, which no registry serves: a small working
 * replacement built on LinearLayoutManager, with only the members the app calls. It keeps every
 * item able to reach the centre, tells the centre-item listeners whenever the centre item changes
 * (also after the first layout) and lets a PostLayoutListener restyle the children. No circular
 * layout.
 */
package com.azoft.carousellayoutmanager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends LinearLayoutManager {

    /** Told the adapter position of the item nearest the centre each time that item changes. */
    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    /** Restyles a child after layout or scroll; offset is its distance from the centre in items. */
    public interface PostLayoutListener {
        void onChildLaidOut(View child, float offset, int orientation);
    }

    private final List<OnCenterItemSelectionListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PostLayoutListener postLayoutListener;
    private int centerItem = RecyclerView.NO_POSITION;
    private int itemSize;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        listeners.add(listener);
    }

    // Half the free space on each side of one item stands as padding, so the first and the last
    // item can be scrolled to the centre too.
    private int side() {
        int space = getOrientation() == HORIZONTAL ? getWidth() : getHeight();
        return itemSize == 0 ? 0 : Math.max(0, (space - itemSize) / 2);
    }

    @Override
    public int getPaddingLeft() {
        return getOrientation() == HORIZONTAL ? side() : super.getPaddingLeft();
    }

    @Override
    public int getPaddingRight() {
        return getOrientation() == HORIZONTAL ? side() : super.getPaddingRight();
    }

    @Override
    public int getPaddingTop() {
        return getOrientation() == VERTICAL ? side() : super.getPaddingTop();
    }

    @Override
    public int getPaddingBottom() {
        return getOrientation() == VERTICAL ? side() : super.getPaddingBottom();
    }

    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        // The neighbours shown in the side padding are laid out and kept too.
        extraLayoutSpace[0] = side();
        extraLayoutSpace[1] = side();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (itemSize == 0 && state.getItemCount() > 0 && !state.isPreLayout()) {
            // The items are taken to be of one size: the first one, measured before the first
            // layout, gives it.
            View view = recycler.getViewForPosition(0);
            measureChildWithMargins(view, 0, 0);
            itemSize = getOrientation() == HORIZONTAL ? getDecoratedMeasuredWidth(view) : getDecoratedMeasuredHeight(view);
            recycler.recycleView(view);
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (getChildCount() == 0) {
            // Nothing is laid out to scroll from yet: the first layout starts on that item.
            scrollToPosition(position);
        } else {
            super.smoothScrollToPosition(recyclerView, state, position);
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        update();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        update();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        update();
        return scrolled;
    }

    /** Distance from the centre of the layout to the centre of the child, along the scroll axis. */
    int offsetFromCenter(View child) {
        if (getOrientation() == HORIZONTAL) {
            return (getDecoratedLeft(child) + getDecoratedRight(child) - getWidth()) / 2;
        }
        return (getDecoratedTop(child) + getDecoratedBottom(child) - getHeight()) / 2;
    }

    /** The child nearest the centre, or null when there is none. */
    View centerChild() {
        View nearest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (nearest == null || Math.abs(offsetFromCenter(child)) < Math.abs(offsetFromCenter(nearest))) {
                nearest = child;
            }
        }
        return nearest;
    }

    private void update() {
        if (postLayoutListener != null && itemSize > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                postLayoutListener.onChildLaidOut(child, offsetFromCenter(child) / (float) itemSize, getOrientation());
            }
        }
        View center = centerChild();
        int position = center == null ? RecyclerView.NO_POSITION : getPosition(center);
        if (position != centerItem) {
            centerItem = position;
            if (position != RecyclerView.NO_POSITION) {
                // Told once the layout or scroll step is over, so that the listeners may change
                // the adapter.
                final int centered = position;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnCenterItemSelectionListener listener : new ArrayList<>(listeners)) {
                            listener.onCenterItemChanged(centered);
                        }
                    }
                });
            }
        }
    }
}
