/*
 * Runs barcode detection on one encoded image off the main thread and can also write the raw image
 * bytes to a new file. doInBackground first saves the bytes when the flag given at construction is
 * set. It then decodes the bytes to a Bitmap, wraps that in a vision Frame and asks the detector
 * for barcodes. The result is the raw value of the single barcode found, null when none or several
 * are found, or the DETECTOR_NOT_OPERATIONAL marker when the detector is null or not operational.
 */
package com.tordevio.sdk.messaging.forms.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process barcodes in the background. Additionally save the image to the gallery
 * if the mWriteToFile flag is set.
 */
public class BarcodeTask extends AsyncTask<Void, Void, String> {
  /**
   * Returned in place of a barcode value so callers can tell a missing or unready detector apart
   * from an image with no usable barcode, which yields null.
   */
  public static final String DETECTOR_NOT_OPERATIONAL = "DETECTOR_NOT_OPERATIONAL";
  private static final String LOG_TAG = BarcodeTask.class.getName();
  protected byte[] mData;
  protected BarcodeDetector mDetector;
  protected boolean mWriteToFile;

  public BarcodeTask(byte[] data, BarcodeDetector detector, boolean writeToFile) {
    mData = data;
    mDetector = detector;
    mWriteToFile = writeToFile;
  }

  @Override protected String doInBackground(Void... params) {
    String barcode = null;

    // The save happens before the detector check, so the image is written even when detection is
    // skipped.
    if (mWriteToFile) {
      saveImageToMedia(mData);
    }

    if (mDetector != null && mDetector.isOperational()) {
      Bitmap bitmap = BitmapFactory.decodeByteArray(mData, 0, mData.length);

      Log.d(LOG_TAG, "Bitmap: " + bitmap.getWidth() + ", " + bitmap.getHeight());
      Frame imageFrame = new Frame.Builder().setBitmap(bitmap).build();

      SparseArray<Barcode> barcodes = mDetector.detect(imageFrame);

      // The bitmap is recycled as soon as detect returns and must not be used after this point.
      bitmap.recycle();

      // Exactly one match is required; with two or more barcodes the task returns null rather than
      // picking one.
      if (barcodes != null && barcodes.size() == 1) {
        Barcode thisCode = barcodes.valueAt(0);
        Log.d(LOG_TAG, "Bounding box: " + thisCode.getBoundingBox());
        barcode = thisCode.rawValue;
      } else if (barcodes != null && barcodes.size() == 0) {
        Log.d(LOG_TAG, "No barcodes found.");
      } else if (barcodes != null && barcodes.size() > 1) {
        Log.d(LOG_TAG, "Multiple barcodes found.");
      } else {
        Log.d(LOG_TAG, "Barcodes result null");
      }
    } else {
      Log.w(LOG_TAG, "BarcodeDetector is not operational.");
      barcode = DETECTOR_NOT_OPERATIONAL;
    }

    return barcode;
  }

  private void saveImageToMedia(byte[] data) {
    File pictureFile = getOutputMediaFile();

    // A null file means the target folder could not be created; the image is then skipped and
    // detection still goes ahead.
    if (pictureFile == null){
      Log.d(LOG_TAG, "Error creating media file, check storage permissions: ");
      return;
    }

    try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
      fos.write(data);
    } catch (FileNotFoundException e) {
      Log.d(LOG_TAG, "File not found: " + e.getMessage());
    } catch (IOException e) {
      Log.d(LOG_TAG, "Error accessing file: " + e.getMessage());
    }
  }

  /** Create a File for saving an image */
  private static File getOutputMediaFile() {
    File mediaStorageDir = new File(
        Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Eleos");

    // Create the storage directory if it does not exist
    if (!mediaStorageDir.exists()) {
      if (!mediaStorageDir.mkdirs()) {
        Log.d("Eleos", "failed to create directory");
        return null;
      }
    }

    // Create a media file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    // Names use the current time down to the second, so two saves within the same second get the
    // same path, and the later write replaces the earlier file.
    return new File(mediaStorageDir.getPath() + File.separator +
        "IMG_"+ timeStamp + ".jpg");
  }
}
