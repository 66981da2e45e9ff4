/*
 * Replays a GPX file as live fixes. start() launches a thread that reads every trkpt and rtept
 * coordinate, then delivers one fix per point stamped with the current time, sleeping mInterval
 * between them. stop() interrupts that thread and clears mReplayThread, which doubles as the
 * started flag; a later start() replays from the first point again. Speed and bearing come from
 * the distance and direction to the next point.
 */
package com.pridatra;

import android.util.Xml;

import com.pridatra.internal.Log;
import com.pridatra.model.Location;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Replays the track points of a GPX file as live fixes, one per interval, with speed and bearing
 * taken from the step between points.
 */
public class GpxLocationProvider extends LocationProvider {
    private static final String LOG_TAG = "GpxLocation";

    private final String mGpxFilePath;
    private Thread mReplayThread;

    public GpxLocationProvider(String gpxFilePath) {
        mGpxFilePath = gpxFilePath;
    }

    @Override
    public synchronized void start() {
        if (mReplayThread != null) {
            return;
        }
        // The file is read on the replay thread, so start() returns without waiting for I/O.
        mReplayThread = new Thread(this::replay, "GpxReplay");
        mReplayThread.start();
    }

    @Override
    public synchronized void stop() {
        if (mReplayThread != null) {
            // The interrupt wakes the sleep or fails the loop check, ending this replay for good.
            mReplayThread.interrupt();
            mReplayThread = null;
        }
    }

    @Override
    public synchronized boolean isStarted() {
        return mReplayThread != null;
    }

    private void replay() {
        List<double[]> points = readPoints();
        Log.info(LOG_TAG, "Replaying " + points.size() + " points of " + mGpxFilePath);
        float[] step = new float[2];
        try {
            for (int i = 0; i < points.size() && !Thread.currentThread().isInterrupted(); i++) {
                double[] point = points.get(i);
                // The last point pairs with itself, so its distance and speed are 0.
                double[] next = points.get(Math.min(i + 1, points.size() - 1));
                android.location.Location.distanceBetween(point[0], point[1], next[0], next[1], step);
                // Metres per interval scaled to m/s: 15 m at 1000 ms gives 15 m/s, at 500 ms 30
                // m/s; max(...,1) avoids dividing by zero for an interval of 0.
                float speed = step[0] * 1000f / Math.max(mInterval, 1);
                // distanceBetween's bearing runs from -180 to 180; this maps it to 0..360, e.g.
                // -90 becomes 270.
                deliver(new Location(System.currentTimeMillis(), point[0], point[1], speed, (step[1] + 360f) % 360f, 5f, 1));
                Thread.sleep(mInterval);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /**
     * Reads the latitude and longitude of every trkpt and rtept of the file.
     */
    private List<double[]> readPoints() {
        List<double[]> points = new ArrayList<>();
        try (InputStream in = new FileInputStream(mGpxFilePath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG
                        && ("trkpt".equals(parser.getName()) || "rtept".equals(parser.getName()))) {
                    // A missing lat or lon attribute makes parseDouble throw; the catch below then
                    // keeps the points read so far.
                    points.add(new double[] {
                            Double.parseDouble(parser.getAttributeValue(null, "lat")),
                            Double.parseDouble(parser.getAttributeValue(null, "lon"))});
                }
            }
        } catch (Exception e) {
            // Any read or parse error is logged and the partial list is returned.
            Log.exception(LOG_TAG, "Cannot read " + mGpxFilePath + ": " + e);
        }
        return points;
    }
}
