/*
 * Turns an image uri into an ImageSet. It first streams the bytes into a new uuid-named JPEG file
 * in the app's documents folder. Then it reads only the header to get the size and to reject
 * non-images. Finally it decodes a reduced copy and writes a thumbnail, at most 256 pixels on its
 * longer side, next to the image. The folder is shared with DocumentManager, which deletes
 * everything in it.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Makes the ImageSet of a captured or imported image: copies it into the documents folder and
 * writes its thumbnail.
 */
public class ImageSetFactory {

    private static final String LOG_TAG = ImageSetFactory.class.getName();

    /** The longer side of a thumbnail, in pixels. */
    protected static final int THUMBNAIL_SIZE = 256;

    protected final Context mContext;

    public ImageSetFactory(Context context) {
        mContext = context;
    }

    /** The folder that holds the pages' images; DocumentManager empties it. */
    public static File getDocumentsDir(Context context) {
        // Inside the app's private files dir, so DocumentManager can find and clear it from any
        // Context.
        return new File(context.getFilesDir(), "documents");
    }

    /**
     * Reads the image at the uri (a file or a content uri).
     *
     * @throws IOException when the uri is missing, cannot be read, or is not an image
     */
    public ImageSet fromUri(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No image");
        }
        File dir = getDocumentsDir(mContext);
        // The folder is created on first use; mkdirs failing while it is still no directory is the
        // only error here.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // A random name keeps images from colliding, and the thumbnail reuses it with a "-thumb"
        // suffix.
        String name = UUID.randomUUID().toString();
        File imageFile = new File(dir, name + ".jpg");
        // try-with-resources closes both streams even when the copy throws.
        try (InputStream in = mContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(imageFile)) {
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            byte[] buffer = new byte[16384];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, giving the size without allocating pixel
        // memory for the full image.
        BitmapFactory.decodeFile(imageFile.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            // The copied file is removed before throwing, so a rejected uri leaves no file behind.
            imageFile.delete();
            throw new IOException("Not an image: " + uri);
        }

        // Decode at the smallest power-of-two reduction that still covers the thumbnail.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: a 4000-pixel side. 4000/2=2000, 4000/4=1000 and 4000/8=500 are all at least
        // 256, but 4000/16=250 is not, so inSampleSize stays 8 and decodes about 500x375.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap sampled = BitmapFactory.decodeFile(imageFile.getPath(), options);
        // Continuing the example, 256/500 gives a scale of 0.512. Capping it at 1 means an image
        // already smaller than 256 pixels is never enlarged.
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(sampled.getWidth(), sampled.getHeight()));
        // Gives 256x192 for the example; Math.max keeps each side at least 1 pixel for very thin
        // images.
        Bitmap thumbnail = Bitmap.createScaledBitmap(sampled, Math.max(1, Math.round(sampled.getWidth() * scale)),
                Math.max(1, Math.round(sampled.getHeight() * scale)), true);
        File thumbnailFile = new File(dir, name + "-thumb.jpg");
        try (OutputStream out = new FileOutputStream(thumbnailFile)) {
            // The thumbnail is written as JPEG at quality 85 whatever the source format was.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }

        Log.d(LOG_TAG, "Image " + imageFile + ": " + bounds.outWidth + "x" + bounds.outHeight);
        // The size reported is the full image's from the header, not the sampled bitmap's.
        return new ImageSet(imageFile, thumbnailFile, bounds.outWidth, bounds.outHeight);
    }
}
