/*
 * Thin divider lines between the cells of a grid RecyclerView (the My Network categories). Each
 * cell is given a divider's width of room on its right and bottom, and the lines are drawn into
 * that room. The first item is the list's full-width header; it gets no room and no lines unless
 * the decoration is built with includeHeader set.
 */
package com.pelteza.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelteza.R;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint;
    private final int dividerSize;
    private final boolean includeHeader;

    public GridDividerDecoration(Context context, boolean includeHeader) {
        this.includeHeader = includeHeader;
        dividerSize = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.light_grey));
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean isDivided(View child, RecyclerView parent) {
        return includeHeader || parent.getChildAdapterPosition(child) != 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isDivided(view, parent)) {
            outRect.set(0, 0, dividerSize, dividerSize);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!isDivided(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // bottom line, under the cell and its right-hand line
            canvas.drawRect(left, bottom, right + dividerSize, bottom + dividerSize, paint);
            // right-hand line
            canvas.drawRect(right, top, right + dividerSize, bottom, paint);
        }
    }
}
