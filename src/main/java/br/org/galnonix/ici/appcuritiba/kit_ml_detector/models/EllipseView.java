/*
 * Draws a capture mask over whatever lies behind the view. The caller passes the ellipse, in this
 * view's coordinates, to setEllipse. onDraw cuts that ellipse out of a dim fill and strokes its
 * border. startColorAnimation and stopColorAnimation only change the colour of the shared outline
 * Paint, and every change ends in invalidate, so all drawing happens in onDraw.
 */
package br.org.galnonix.ici.appcuritiba.kit_ml_detector.models;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Mask of the face capture: darkens the screen outside the ellipse and outlines the ellipse. While
 * a face is being recognised the outline pulses from white to green (startColorAnimation). The
 * ellipse Rect is read on every draw, since the screen fills it only after layout.
 */
public class EllipseView extends View {

    /**
     * Black at alpha 170 of 255, about two-thirds opaque, so what lies outside the ellipse stays
     * faintly visible.
     */
    private static final int COR_FUNDO = Color.argb(170, 0, 0, 0);
    private static final int COR_CONTORNO = Color.WHITE;
    private static final int COR_RECONHECENDO = Color.rgb(0, 200, 83);
    private static final float LARGURA_CONTORNO = 8.0f;

    private final Paint paintFundo = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintContorno = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Path and RectF are reused on every draw, so onDraw allocates nothing per frame.
     */
    private final Path path = new Path();
    private final RectF oval = new RectF();
    /**
     * Held by reference, not copied: if the caller later changes the same Rect, the next draw
     * follows it. A null or empty Rect draws nothing at all.
     */
    private Rect ellipse;
    private ValueAnimator colorAnimation;

    public EllipseView(Context context) {
        this(context, null);
    }

    public EllipseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintFundo.setColor(COR_FUNDO);
        paintFundo.setStyle(Paint.Style.FILL);
        paintContorno.setColor(COR_CONTORNO);
        paintContorno.setStyle(Paint.Style.STROKE);
        paintContorno.setStrokeWidth(LARGURA_CONTORNO);
    }

    public void setEllipse(Rect ellipse) {
        this.ellipse = ellipse;
        invalidate();
    }

    public void startColorAnimation() {
        // Cancels any running animator first, so repeated calls never leave two animators writing
        // the same Paint.
        stopColorAnimation();
        colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), COR_CONTORNO, COR_RECONHECENDO);
        // 500 ms each way with REVERSE and INFINITE goes white to green and back once a second,
        // until stopColorAnimation cancels it.
        colorAnimation.setDuration(500);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimation.addUpdateListener(animator -> {
            // ArgbEvaluator yields an Integer colour; it is put on the shared Paint, and
            // invalidating makes the next onDraw use it.
            paintContorno.setColor((int) animator.getAnimatedValue());
            invalidate();
        });
        colorAnimation.start();
    }

    public void stopColorAnimation() {
        if (colorAnimation != null) {
            colorAnimation.cancel();
            colorAnimation = null;
        }
        // Resets the outline to white even when no animation ran, so a cancelled pulse never
        // leaves a half-green border.
        paintContorno.setColor(COR_CONTORNO);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the infinite animator here so it stops invalidating a view that is no longer
        // attached.
        stopColorAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ellipse == null || ellipse.isEmpty()) {
            return;
        }
        oval.set(ellipse);
        // The view's rectangle minus the ellipse: the dark background covers only the outside.
        path.reset();
        // With EVEN_ODD, points covered by both the rectangle and the oval count as outside, which
        // leaves a hole where the ellipse is.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addOval(oval, Path.Direction.CW);
        canvas.drawPath(path, paintFundo);
        // The outline is drawn after the fill, so the stroke sits on top of the dark edge.
        canvas.drawOval(oval, paintContorno);
    }
}
