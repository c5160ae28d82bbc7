/*
 * Single callback from the QR Code reader that carries only a code's raw text, so a receiver that
 * must act once has to drop the repeats itself.
 */
package br.org.galnonix.ici.appcuritiba.kit_ml_detector.interfaces;

/**
 * Called by BarcodeGraphic on every draw of a QR Code lying inside the reading area, so the same
 * value may arrive several times in a row.
 */
public interface QrCodeDetectStatus {

    void qrcodeLocated(String rawValue);
}
