package com.tordevio.app.pridatra;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for extracting bundled assets, such as the GPX track file, to internal storage.
 */
public class ExtractAndroidAsset {
    static final String GPX_ASSET_FILE = "master.gpx";
    static final String GPX_FILE_PATH = "master.gpx";

    /**
     * Copies an asset to toPath in 1024-byte chunks. It returns false on the first I/O failure,
     * which may leave an empty or partial file. The streams are closed once the copy ends.
     */
    private static boolean copyAsset(AssetManager assetManager,
                                     String fromAssetPath, String toPath) {

        try {
            // Its result is ignored: an existing file is simply overwritten by the stream below.
            new File(toPath).createNewFile();
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }

        InputStream in;
        try {
            in = assetManager.open(fromAssetPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        OutputStream out;
        try {
            out = new FileOutputStream(toPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        byte[] buffer = new byte[1024];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Copies the GPX asset only when no extracted file exists yet, so an earlier copy is reused.
     * The path is returned whether or not the copy succeeded; a failed copy is deleted, so the
     * next call copies again.
     */
    String extractGpxFile(Context context) {
        AssetManager assetManager = context.getAssets();
        // For example, <filesDir>/master.gpx.
        String destination = context.getFilesDir() + File.separator + GPX_FILE_PATH;
        File destinationFile = new File(destination);
        if (!destinationFile.exists()) {
            if (!copyAsset(assetManager, GPX_ASSET_FILE, destination)) {
                destinationFile.delete();
            }
        }
        return destination;
    }

    /**
     * Reads a whole asset as UTF-8 text. It returns null if opening or reading throws.
     */
    String loadJSONFromAsset(Context context, String filePath) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(filePath);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);


        } catch (Exception ex) {
            return null;
        }
        return json;

    }
}
