/*
 * The analysis thread calls add, clear and setImageSourceInfo, while the UI thread draws. Both
 * sides share the graphics list and the image fields under one lock. The image-to-view
 * transformation is computed lazily: a layout change or new source info only raises
 * needUpdateTransformation, and the next onDraw or Graphic.scale does the calculation. Until both
 * the image size and the view size are known, the last factors stay in place, which at first means
 * a scale of 1 and no offset.
 */
package br.org.galnonix.ici.appcuritiba.kit_ml_detector;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View drawn over the camera preview. It holds the graphics of the last analysed frame and maps
 * camera image coordinates to view coordinates: the image is scaled to fill the view, centred (as
 * PreviewView shows it), and mirrored horizontally for the front camera. setImageSourceInfo takes
 * the size of the image already rotated to the screen's orientation.
 */
public class GraphicOverlay extends View {
    /**
     * onDraw holds this lock while drawing, so add, clear and setImageSourceInfo from other
     * threads wait for the frame to finish.
     */
    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();

    /**
     * Zero until setImageSourceInfo; while either size is zero, no transformation is computed.
     */
    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;
    /** Image-to-view scale; recomputed on its next use after a change. */
    private float scaleFactor = 1.0f;
    /** How much of the scaled image falls outside the view on each side. */
    private float postScaleWidthOffset;
    private float postScaleHeightOffset;
    /**
     * Starts true so the first use computes the factors.
     */
    private boolean needUpdateTransformation = true;

    /**
     * An item drawn on the overlay. Subclasses draw in draw(), converting image coordinates with
     * translateX and translateY.
     */
    public abstract static class Graphic {
        /**
         * The outer reference lets graphics read the overlay's private transformation fields.
         */
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** Converts an image length to the view's scale, also outside a draw. */
        public float scale(float imagePixel) {
            // If the sizes are not known yet, the previous factor is used, which is initially 1.
            overlay.updateTransformationIfNeeded();
            return imagePixel * overlay.scaleFactor;
        }

        /** Converts an image x to a view x, mirrored when the image is flipped. */
        public float translateX(float x) {
            if (overlay.isImageFlipped) {
                // The view width minus the unmirrored x. For example, with a view 1080 wide, an
                // unmirrored 100 becomes 980.
                return overlay.getWidth() - (scale(x) - overlay.postScaleWidthOffset);
            } else {
                return scale(x) - overlay.postScaleWidthOffset;
            }
        }

        /** Converts an image y to a view y. */
        public float translateY(float y) {
            // No mirroring is applied vertically.
            return scale(y) - overlay.postScaleHeightOffset;
        }
    }

    public GraphicOverlay(Context context) {
        this(context, null);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view size feeds the factors, so any layout change forces a recomputation on next
        // use.
        addOnLayoutChangeListener(
                (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                        needUpdateTransformation = true);
    }

    /** Removes every graphic and redraws the overlay. */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        // postInvalidate can be called from any thread, unlike invalidate.
        postInvalidate();
    }

    /** Adds a graphic; it is drawn on the next invalidate. */
    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    /**
     * Size of the analysed image (already rotated to the screen's orientation) and whether it is
     * mirrored.
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        // Non-positive sizes are rejected before any state changes; a zero size would also divide
        // by zero in the aspect ratio.
        if (imageWidth <= 0 || imageHeight <= 0) {
            throw new IllegalArgumentException("Invalid image size: " + imageWidth + "x" + imageHeight);
        }
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
            needUpdateTransformation = true;
        }
        postInvalidate();
    }

    private void updateTransformationIfNeeded() {
        // Before layout the view size is 0, so the old factors are kept until both sizes are
        // known.
        if (!needUpdateTransformation || imageWidth <= 0 || imageHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float viewAspectRatio = (float) getWidth() / getHeight();
        float imageAspectRatio = (float) imageWidth / imageHeight;
        postScaleWidthOffset = 0;
        postScaleHeightOffset = 0;
        // Example: view 1080x1920 (ratio 0.5625) and image 480x640 (0.75) take the else branch.
        // scaleFactor = 1920/640 = 3 and postScaleWidthOffset = (1920×0.75 − 1080)/2 = 180, so
        // image x 0 maps to view x −180.
        if (viewAspectRatio > imageAspectRatio) {
            // The image is taller than the view: the extra height is cut equally at top and bottom.
            scaleFactor = (float) getWidth() / imageWidth;
            // Example: image 480x1280 (0.375) in the same view gives scale 1080/480 = 2.25 and
            // offset (1080/0.375 − 1920)/2 = 480.
            postScaleHeightOffset = ((float) getWidth() / imageAspectRatio - getHeight()) / 2;
        } else {
            // The image is wider than the view: the extra width is cut equally on both sides.
            scaleFactor = (float) getHeight() / imageHeight;
            postScaleWidthOffset = ((float) getHeight() * imageAspectRatio - getWidth()) / 2;
        }
        needUpdateTransformation = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // Recomputed before drawing, so every graphic in this pass uses the same current
            // factors.
            updateTransformationIfNeeded();
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
