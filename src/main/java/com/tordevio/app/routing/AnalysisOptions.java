package com.tordevio.app.routing;

/**
 * Options of one route analysis; {@link RouteAnalysisResult#options} holds it (nothing sets any yet).
 */
public class AnalysisOptions {
}
