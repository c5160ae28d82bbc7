/*
 * Paints the icn_prateleira drawable at the bottom of each visible RecyclerView child. onDraw
 * always uses drawVertical, whatever orientation the constructor received. When clipToPadding is
 * set, drawing is clipped to the parent's padded area.
 */
package br.org.galnonix.ici.appcuritiba;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class PrateleiraDivider extends DividerItemDecoration {
    public Context context;

    public PrateleiraDivider(Context context, int orientation) {
        super(context, orientation);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        drawVertical(canvas, parent);
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The save here is restored at the end, so the padding clip does not affect later drawing
        // on the same canvas.
        canvas.save();
        final int left;
        final int right;

        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        Rect bounds = new Rect();
        Drawable mDivider = context.getResources().getDrawable(R.drawable.icn_prateleira);

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            parent.getDecoratedBoundsWithMargins(child, bounds);

            // Adding translationY keeps the drawable attached to children that are moving or
            // animating.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            // Example: bottom 400 and intrinsic height 150 give top 400 - 150 + 110 = 360, so the
            // drawable is stretched into 40 pixels.
            final int top = bottom - mDivider.getIntrinsicHeight() + 110;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }

        canvas.restore();

    }
}
