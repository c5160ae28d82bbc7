/*
 * Clips the drawn image to a circle centred on the view, with a radius of half the view's larger
 * side.
 */
package br.org.galnonix.ici.icilibrary.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

    }

    @Override
    protected void onDraw(Canvas canvas) {

        Path clipPath = new Path();

        // Example: 200x100 gives w 200 and a circle centred at (100,50) with radius 100, so the
        // top and bottom edges stay whole and only the corners are cut; a square view gets a
        // circle touching all four edges.
        int w = this.getWidth() >= this.getHeight() ? this.getWidth() : this.getHeight();
        int h = w;

        clipPath.addCircle(this.getWidth()/2, this.getHeight()/2 , w/2, Path.Direction.CW);
        RectF rect = new RectF(0, 0, w, h);

        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

}
