/*
 * AdapterView that builds one child per adapter item when the adapter is set and lays them out in
 * a single left-to-right row, each child centered vertically. It does no scrolling, recycling or
 * selection, and every item view exists at once, so it suits short lists. A click on a child is
 * routed to the AdapterView item-click listener.
 */
package com.daldeto.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列全部子项的列表(项数少, 不滚动)
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Old children are removed, so a new adapter replaces the row instead of extending it; the
        // adapter's later data changes are not observed here.
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // With a null convertView, every item view is built fresh.
            final View child = adapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performItemClick passes the child, its position and the adapter's id to the
                    // listener set with setOnItemClickListener.
                    performItemClick(child, position, mAdapter.getItemId(position));
                }
            });
            LayoutParams params = child.getLayoutParams();
            // addViewInLayout skips a layout request per child, and index -1 appends; a single
            // requestLayout follows the loop.
            addViewInLayout(child, -1, params == null ? generateDefaultLayoutParams() : params, true);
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
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        // Children are measured without limits, so each takes its preferred size. For example,
        // widths 40 and 60 with padding 8+8 give 116, which resolveSize then fits to the parent's
        // spec.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(unspecified, unspecified);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Centers the child in this view's full height: a 100px view with a 60px child gives y
            // = 20.
            int y = (bottom - top - child.getMeasuredHeight()) / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            // Children sit edge to edge with no spacing between them.
            x += child.getMeasuredWidth();
        }
    }
}
