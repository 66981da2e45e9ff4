/*
 * Runs a JavaScript rules script in an embedded V8 runtime to judge routes for a load. The
 * constructor creates the runtime, executes the script once so its functions exist, and keeps a
 * handle to the runtime's JSON object. Each call to analyze turns the load (through Gson) and the
 * serialized route into JSON strings, parses both inside V8 and passes them to the script's
 * executeRules function. It then copies the returned object into the RouteAnalysisResult. finish
 * releases the JSON handle and then the runtime, so it belongs after the last analyze call.
 */
package com.tordevio.app.routing;

import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.here.android.mpa.routing.Route;

import java.util.ArrayList;
import java.util.List;

public class RouteAnalyzer {

	private final static String LOG_TAG = RouteAnalyzer.class.getName();

	private V8 runtime;
	private String serverScript;
	/**
	 * Obtained once in the constructor and reused for every JSON.parse call; released in finish.
	 */
	V8Object json;

    private Gson mGson;

	public RouteAnalyzer(String serverScript) {

		this.serverScript = serverScript;

		runtime = V8.createV8Runtime();

		if (this.serverScript != null) {
			// A failing script is only logged and the runtime is kept; analyze then fails when it
			// calls executeRules, and the catch there sets allow to false.
			try {
				runtime.executeVoidScript(this.serverScript);
			}
			catch (Exception e) {
				Log.e(LOG_TAG, "Error executing server script: " + e.getMessage());
			}
		}

		json = runtime.getObject("JSON");
	}
	
	public void analyze(RouteAnalysisResult result, String mapVersion) {

		long begin = System.currentTimeMillis();
		// A fresh list is needed because parseOutput appends to it, so maneuvers from an earlier
		// analysis of the same result would otherwise pile up.
		result.difficultManeuvers = new ArrayList<>();

        // load
        String loadJson = createGson().toJson(result.load);

        // route
		StringSerializer serializer = new StringSerializer(result, Route.TrafficPenaltyMode.OPTIMAL, mapVersion);
        String routeJson = null;

		// If serialization throws, routeJson stays null and serializedRoute keeps its old value,
		// but the analysis still goes on.
		try {
            routeJson = serializer.serialize();
			result.serializedRoute = routeJson;
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "Error serializing: " + e.getMessage());
		}

        // There are three outcomes. With no route result there is nothing to judge, so the leg is
        // allowed. With a route but no script, allow keeps whatever value it already had.
        // Otherwise the rules run.
        if (serverScript == null || result.routeResult == null) {
            if (result.routeResult == null) {
                Log.d(LOG_TAG, "route result is null");
                result.allow = true;
            }
        }
        else {
		
		V8Array parameters = null;
        V8Array loadParameters = null;
        V8Object jsonRoute = null;
        V8Array rulesParameters = null;
        V8Object rulesOutput = null;
        V8Object jsonLoad = null;

		try {
            // Both inputs cross into V8 as strings and are parsed there, so the script receives
            // native JavaScript objects.
            parameters = new V8Array(runtime).push(routeJson);
            loadParameters = new V8Array(runtime).push(loadJson);

            jsonRoute = json.executeObjectFunction("parse",parameters);
			jsonLoad = json.executeObjectFunction("parse",loadParameters);
			rulesParameters = new V8Array(runtime).push(jsonRoute);
            rulesParameters.push(jsonLoad);

            // The script is called as executeRules(route, load) and must return an object; any
            // other return value makes the cast throw, which is handled below.
            rulesOutput = (V8Object) runtime.executeFunction("executeRules", rulesParameters);
			parseOutput(result, rulesOutput);
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "Error executing script: " + e.getMessage());
			// Any failure while running the rules blocks the route.
			result.allow = false;
		}
		finally {
			// Every V8 handle created above is released here, even after an exception; the null
			// checks skip handles that were never created because the failure came first.
			if (rulesOutput != null) {
				rulesOutput.release();
			}
			if (rulesParameters != null) {
				rulesParameters.release();
			}
			if (jsonRoute != null) {
				jsonRoute.release();
			}
			if (parameters != null) {
				parameters.release();
			}
			if (loadParameters != null) {
				loadParameters.release();
			}
			if (jsonLoad != null) {
				jsonLoad.release();
			}
		}
        }

		long end = System.currentTimeMillis();
		// For example, 1250 ms elapsed gives 1.25 seconds.
		float seconds = (end-begin)/1000.0f;
		Log.d(LOG_TAG, "Time to analyze: " + seconds);
	}
	
	/**
	 * Releases the JSON handle before the runtime that owns it; any error is only logged.
	 */
	public void finish() {
		try {
			json.release();
			runtime.release();
		}
		catch (Exception e) {
			Log.d(LOG_TAG, "Error finishing: " + e.getMessage());
		}
	}
	
	/**
	 * Only keys present in the script output overwrite fields, so a missing "allow" leaves the
	 * earlier value, false by default. Maneuvers are appended to the list that analyze just reset,
	 * and each element handle is released once it has been converted.
	 */
	private static void parseOutput(RouteAnalysisResult info, V8Object rulesOutput) {
		if (rulesOutput.contains("allow")) {
			info.allow = rulesOutput.getBoolean("allow");
		}
		if (rulesOutput.contains("warningMessage")) {
			info.warningMessage = rulesOutput.getString("warningMessage");
		}
		if (rulesOutput.contains("ttsMessage")) {
			info.ttsMessage = rulesOutput.getString("ttsMessage");
		}
		if (rulesOutput.contains("difficultManeuvers")) {
			V8Array difficultManeuversArray = rulesOutput.getArray("difficultManeuvers");
			for (int i=0; i<difficultManeuversArray.length(); i++) {
				V8Object difficultManeuverObject = (V8Object) difficultManeuversArray.get(i);
				DifficultManeuver difficultManeuver = parseManeuver(difficultManeuverObject);
				info.difficultManeuvers.add(difficultManeuver);
				difficultManeuverObject.release();
			}
			difficultManeuversArray.release();
		}
	}		
	
	/**
	 * Each string stays null when its key is missing. A position is built only when "position" is
	 * a V8 object. bannedPolygons stays null unless the value is an array; an array element that
	 * is not an object adds a null entry, so list indices still match the script's array. A
	 * polygon object is read through its "polygon" array of lat/long points.
	 */
	private static DifficultManeuver parseManeuver(V8Object difficultManeuverObject) {
		
		String id = null;
		if (difficultManeuverObject.contains("id")) {
			id = difficultManeuverObject.getString("id");
		}
		String code = null;
		if (difficultManeuverObject.contains("code")) {
			code = difficultManeuverObject.getString("code");
		}
		String description = null;
		if (difficultManeuverObject.contains("description")) {
			description = difficultManeuverObject.getString("description");
		}
		String streetViewUrl = null;
		if (difficultManeuverObject.contains("streetViewUrl")) {
			streetViewUrl = difficultManeuverObject.getString("streetViewUrl");
		}
		LatLng position = null;
		Object positionObject = difficultManeuverObject.get("position");
		if (positionObject != null && positionObject instanceof V8Object) {
			V8Object pos = (V8Object) positionObject;
			Double lat = pos.getDouble("lat");
			Double lon = pos.getDouble("long");
			position = new LatLng(lat, lon);
			pos.release();
		}
		List<BannedPolygon> bannedPolygons = null;
		Object bannedPolygonsObject = difficultManeuverObject.get("bannedPolygons");
		if (bannedPolygonsObject != null && bannedPolygonsObject instanceof V8Array) {
			V8Array bannedPolygonsArray = (V8Array) bannedPolygonsObject;
			bannedPolygons = new ArrayList<BannedPolygon>();
			for (int j=0; j<bannedPolygonsArray.length(); j++) {
				String bannedPolygonId = null;
				List<LatLng> polygonList = new ArrayList<LatLng>();
				BannedPolygon bannedPolygon = null;
				Object polygonObject = bannedPolygonsArray.get(j);
				if (polygonObject instanceof V8Object) {
					V8Object ob = (V8Object) polygonObject;
					if (ob.contains("id")) {
						bannedPolygonId = ob.getString("id");
					}
					V8Array polygonArray = (V8Array) ob.get("polygon");
					for (int k=0; k<polygonArray.length(); k++) {
						V8Object pos = (V8Object) polygonArray.get(k);
						Double lat = pos.getDouble("lat");
						Double lon = pos.getDouble("long");
						polygonList.add(new LatLng(lat, lon));
						pos.release();
					}
					bannedPolygon = new BannedPolygon(bannedPolygonId, polygonList);
					polygonArray.release();
					ob.release();
					
				}
				bannedPolygons.add(bannedPolygon);
			}
			bannedPolygonsArray.release();
		}
		
		return new DifficultManeuver(id, code, description, position, bannedPolygons, streetViewUrl);		
	}

    /**
     * The Gson instance is built lazily on first use and cached in mGson; dates are written with
     * the fixed pattern below.
     */
    private Gson createGson() {
        if (mGson == null) {
            // Field names are written in lower case with underscores
            GsonBuilder b = new GsonBuilder();
            b.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSZ");
            b.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            mGson = b.create();
        }
        return mGson;
    }
}
