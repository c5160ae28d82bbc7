/*
 * Checks, each time the overlay draws it, whether a detected barcode lies inside a reading
 * rectangle, and if so passes the barcode's raw value to a QrCodeDetectStatus callback. The
 * constructor stores the barcode, callback and area and sets up three paints. draw maps the
 * barcode's bounding box into view coordinates through the base class's translateX and translateY
 * and compares it with the stored area. Reporting happens only as a side effect of drawing.
 */
package br.org.galnonix.ici.appcuritiba.kit_ml_detector.qrcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import br.org.galnonix.ici.appcuritiba.kit_ml_detector.GraphicOverlay;
import br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces.QrCodeDetectStatus;

import com.google.mlkit.vision.barcode.common.Barcode;

/**
 * Graphic that reports a detected barcode's raw value when its bounding box lies inside the
 * reading area of the associated graphic overlay view.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private static final int MARKER_COLOR = Color.WHITE;
    private static final float STROKE_WIDTH = 4.0f;
    private static final float TEXT_SIZE = 54.0f;
    private static final int TEXT_COLOR = Color.BLACK;

    private final Paint rectPaint;

    private final Paint labelPaint;

    private final Barcode barcode;
    private final Paint barcodePaint;
    private QrCodeDetectStatus qrCodeDetectStatus;
    /**
     * Compared against the translated box, so it is expected in the same view coordinates as that
     * box.
     */
    private Rect areaDeLeitura;

    BarcodeGraphic(GraphicOverlay overlay, Barcode barcode, QrCodeDetectStatus qrCodeDetectStatus, Rect areaDeLeitura) {
        super(overlay);

        this.barcode = barcode;
        this.qrCodeDetectStatus = qrCodeDetectStatus;
        this.areaDeLeitura = areaDeLeitura;

        rectPaint = new Paint();
        rectPaint.setColor(MARKER_COLOR);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(STROKE_WIDTH);

        barcodePaint = new Paint();
        barcodePaint.setColor(TEXT_COLOR);
        barcodePaint.setTextSize(TEXT_SIZE);

        labelPaint = new Paint();
        labelPaint.setColor(MARKER_COLOR);
        labelPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        // A graphic built with a null barcode fails here on its first draw.
        if (barcode == null) {
            throw new IllegalStateException("Attempting to draw a null barcode.");
        }

        // Maps the barcode bounding box to view coordinates.
        RectF rect = new RectF(barcode.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.right = translateX(rect.right);
        // The min and max below keep left no greater than right, even if the translated x values
        // come out in reverse order.
        float left = rect.left;
        float right = rect.right;
        rect.left = Math.min(left, right);
        rect.right = Math.max(left, right);
        rect.top = translateY(rect.top);
        rect.bottom = translateY(rect.bottom);
        boolean qrCodeEntrou = true;

        // All four bounds are strict, so a box touching an edge counts as outside: with an area
        // from left 100 to right 500, a box whose left is 100 is rejected.
        if (rect.top > this.areaDeLeitura.top && rect.bottom < this.areaDeLeitura.bottom) {
            if (rect.right >= this.areaDeLeitura.right) {
                qrCodeEntrou = false;
            }
            if (rect.left <= this.areaDeLeitura.left) {
                qrCodeEntrou = false;
            }
        } else {
            qrCodeEntrou = false;
        }

        // Runs on every draw where the box is inside, so the same raw value can be reported many
        // times.
        if (qrCodeEntrou)
            this.qrCodeDetectStatus.qrcodeLocated(barcode.getRawValue());
    }
}
