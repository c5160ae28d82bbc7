/*
 * Image view that limits drawing to an oval. setEllipse stores the Rect and invalidates, and
 * onDraw clips the canvas before the normal image drawing, so pixels outside the oval are never
 * drawn.
 */
package br.org.galnonix.ici.appcuritiba.kit_ml_detector.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the captured photo clipped to the capture's ellipse. Without an ellipse (or before layout
 * fills it) the whole image is drawn.
 */
public class ImageViewCustom extends AppCompatImageView {

    private final Path path = new Path();
    private final RectF oval = new RectF();
    /**
     * Kept by reference; null or empty means no clip.
     */
    private Rect ellipse;

    public ImageViewCustom(Context context) {
        super(context);
    }

    public ImageViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEllipse(Rect ellipse) {
        this.ellipse = ellipse;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip has to be set before super.onDraw, because a clip set afterwards would not
        // affect an image that has already been drawn.
        if (ellipse != null && !ellipse.isEmpty()) {
            oval.set(ellipse);
            path.reset();
            path.addOval(oval, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
