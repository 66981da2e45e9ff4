/*
 * Replacement for Google Play services vision's BarcodeDetector (play-services-vision): the real
 * package only forwards to Google Play services, which no machine here has; this one decodes with
 * ZXing (com.google.zxing:core). Only the members the app calls, and its builder, are written.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Finds the barcodes (all formats ZXing reads) in a frame's bitmap.
 */
public class BarcodeDetector {

    private BarcodeDetector() {
    }

    /** The decoder runs in-process, so the detector is always ready. */
    public boolean isOperational() {
        return true;
    }

    /** The barcodes found, keyed 0, 1, ...; empty when there are none. */
    public SparseArray<Barcode> detect(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        SparseArray<Barcode> barcodes = new SparseArray<>();
        try {
            Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(image, hints);
            for (Result result : results) {
                barcodes.append(barcodes.size(), new Barcode(result.getText(), bounds(result)));
            }
        } catch (NotFoundException e) {
            // No barcode in the frame.
        }
        return barcodes;
    }

    /**
     * The box spans ZXing's result points, not the code's corners as in Play services: for a QR
     * code these are finder pattern centres, so the box is smaller than the symbol, two points on
     * a line for a 1D code give a box of no height, and with no points the box is null.
     */
    private static Rect bounds(Result result) {
        Rect box = null;
        ResultPoint[] points = result.getResultPoints();
        if (points != null) {
            for (ResultPoint point : points) {
                if (point == null) {
                    continue;
                }
                int x = Math.round(point.getX());
                int y = Math.round(point.getY());
                if (box == null) {
                    box = new Rect(x, y, x, y);
                } else {
                    box.union(x, y);
                }
            }
        }
        return box;
    }

    /** Builds a detector. */
    public static class Builder {

        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
