/*
 * Scores how sharp a bitmap is, so callers can compare frames of a burst and keep the highest
 * score.
 */
package com.tordevio.sdk.scanning;

import android.graphics.Bitmap;

/**
 * Judges captured images, so the sharpest frame of a burst is kept.
 */
public class ImageManager {

    /** Images are scored at this width at most, which is enough to compare sharpness. */
    protected static final int SCORE_WIDTH = 512;

    /**
     * The sharpness of the image: the variance of the Laplacian of its gray values. A blurred or
     * shaken frame scores lower than a sharp one of the same scene; no image scores below 0.
     */
    public float scoreImageQuality(Bitmap bitmap) {
        Bitmap scaled = bitmap;
        if (bitmap.getWidth() > SCORE_WIDTH) {
            // Integer math keeps the aspect ratio, with at least 1 row. Example: 4000x3000 gives
            // 3000*512/4000 = 384, so the image is scored at 512x384.
            int height = Math.max(1, bitmap.getHeight() * SCORE_WIDTH / bitmap.getWidth());
            scaled = Bitmap.createScaledBitmap(bitmap, SCORE_WIDTH, height, true);
        }
        int width = scaled.getWidth();
        int height = scaled.getHeight();
        // The Laplacian needs a pixel with neighbours on all four sides, which needs at least a
        // 3x3 image; smaller ones score 0.
        if (width < 3 || height < 3) {
            return 0f;
        }
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Weighted luma with the usual 0.299/0.587/0.114 weights, kept in integers by scaling
            // by 1000; alpha is ignored.
            gray[i] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
        }

        double sum = 0;
        double sumOfSquares = 0;
        int count = 0;
        // Border pixels are skipped, so count is (width-2)*(height-2), 510*382 for the example
        // above.
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                // The 4-neighbour Laplacian: a flat area gives 0, while a lone bright pixel of 100
                // on black gives -400, so sharp edges spread the values.
                int laplacian = gray[i - 1] + gray[i + 1] + gray[i - width] + gray[i + width] - 4 * gray[i];
                sum += laplacian;
                sumOfSquares += (double) laplacian * laplacian;
                count++;
            }
        }
        double mean = sum / count;
        // Variance as the mean of squares minus the squared mean; both sums are doubles, so large
        // images do not overflow.
        return (float) (sumOfSquares / count - mean * mean);
    }
}
