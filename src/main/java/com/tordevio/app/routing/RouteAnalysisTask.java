/*
 * On a background thread, builds one RouteAnalyzer from the script and runs it over every result
 * in the map, passing the map version each time. Results are analyzed in the map's iteration
 * order, and a cancel takes effect before the next result starts.
 */
package com.tordevio.app.routing;

import android.os.AsyncTask;

import java.util.Map;

/**
 * Runs the load's route rule script over each leg's result off the main thread.
 */
public class RouteAnalysisTask extends AsyncTask<Void, Void, Void> {

    private final Map<Integer, RouteAnalysisResult> mResults;
    private final String mScript;
    private final String mMapVersion;

    public RouteAnalysisTask(Map<Integer, RouteAnalysisResult> results, String script, String mapVersion) {
        mResults = results;
        mScript = script;
        mMapVersion = mapVersion;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        RouteAnalyzer analyzer = new RouteAnalyzer(mScript);
        try {
            for (RouteAnalysisResult result : mResults.values()) {
                if (isCancelled()) {
                    break;
                }
                analyzer.analyze(result, mMapVersion);
            }
        } finally {
            // finish() runs even when analyze throws or the loop breaks on cancel.
            analyzer.finish();
        }
        return null;
    }
}
