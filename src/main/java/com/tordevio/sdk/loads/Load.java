/*
 * Holds a load's server data next to state the device keeps. Every stop helper takes its order
 * from a fresh copy of stops sorted by internal stop number, with unnumbered stops last. The
 * server's list order therefore never matters, and the stored list is never reordered. The setters
 * touch only device state: tracking flag and time, action progress of the load and its stops, and
 * the pending-workflow flag.
 */
package com.tordevio.sdk.loads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A load assigned to the driver, as the server sends it (stops, scripts, tracking settings), plus
 * the state the device keeps for it: action progress, pending workflows, location tracking.
 */
public class Load {

    private String id;
    private String orderNumber;
    private String displayIdentifier;
    private String[] formCodes;
    private List<Stop> stops;
    private String workflowCode;
    private String offlineWorkflowJavascriptUrl;
    private String routeAnalysisJavascriptUrl;
    private String routeBatchUuid;
    private List<String> loadChangesApplied;
    private boolean tripPlannerEnabled;
    private boolean hideTotalMiles;
    private boolean locationUpdatesEnabled;
    private Integer locationUpdatesInterval;
    private String locationUpdatesDisplayName;
    private Boolean allowBackgroundLocationUpdates;
    private TripPolicy tripPolicy;

    // Kept by the device.
    private boolean locationUpdatesActive;
    private Date locationUpdatedAt;
    private Date actionTriggered;
    private boolean hasPendingWorkflows;

    /**
     * The load number, which the server and the stored copies know the load by.
     */
    public String getId() {
        return id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getDisplayIdentifier() {
        return displayIdentifier;
    }

    public String[] getFormCodes() {
        return formCodes;
    }

    /**
     * The list as stored, in server order and possibly null; getSortedStopList is the ordered view
     * that is never null.
     */
    public List<Stop> getStops() {
        return stops;
    }

    /**
     * The stops in order of their internal stop numbers.
     */
    public List<Stop> getSortedStopList() {
        // Copies, so sorting never reorders the stored list. A null list gives an empty one.
        List<Stop> sorted = stops == null ? new ArrayList<>() : new ArrayList<>(stops);
        // Stops without a number go last. Collections.sort is stable, so stops with equal numbers
        // keep their list order.
        Collections.sort(sorted, Comparator.comparing(Stop::getInternalStopNumber,
                Comparator.nullsLast(Comparator.naturalOrder())));
        return sorted;
    }

    /**
     * The stop with this internal stop number, or null.
     */
    public Stop getStop(long internalStopNumber) {
        // Linear search; if several stops share the number, the first in list order wins.
        if (stops != null) {
            for (Stop stop : stops) {
                // The null check must come first: comparing the boxed Long with a long unboxes it,
                // which throws on null.
                if (stop.getInternalStopNumber() != null && stop.getInternalStopNumber() == internalStopNumber) {
                    return stop;
                }
            }
        }
        return null;
    }

    public boolean isFirstStop(Stop stop) {
        List<Stop> sorted = getSortedStopList();
        // Sorts the whole list on every call. With no stops, no stop is first or last.
        return !sorted.isEmpty() && isSameStop(sorted.get(0), stop);
    }

    public boolean isLastStop(Stop stop) {
        List<Stop> sorted = getSortedStopList();
        return !sorted.isEmpty() && isSameStop(sorted.get(sorted.size() - 1), stop);
    }

    private static boolean isSameStop(Stop a, Stop b) {
        // True for the same object, or for two stops with the same non-null number. A stop lacking
        // a number matches only itself.
        return a == b || (b != null && a.getInternalStopNumber() != null
                && a.getInternalStopNumber().equals(b.getInternalStopNumber()));
    }

    /**
     * The via stops that lead up to the stop with this internal number: those after the last
     * regular stop before it, in order.
     */
    public List<Stop> getViasBefore(Long internalStopNumber) {
        List<Stop> vias = new ArrayList<>();
        for (Stop stop : getSortedStopList()) {
            // The walk stops at the first stop at or past the target, or at one with no number. A
            // null target gives an empty list.
            if (internalStopNumber == null || stop.getInternalStopNumber() == null
                    || stop.getInternalStopNumber() >= internalStopNumber) {
                break;
            }
            if (stop.isVia()) {
                vias.add(stop);
            } else {
                // A regular stop clears the run, so only vias after the last regular stop remain.
                // With sorted stops 1 regular, 2 via, 3 regular, 4 via, 5 via: target 6 gives [4,
                // 5], and target 3 gives [2].
                vias.clear();
            }
        }
        return vias;
    }

    public String getWorkflowCode() {
        return workflowCode;
    }

    public String getOfflineWorkflowJavascriptUrl() {
        return offlineWorkflowJavascriptUrl;
    }

    public String getRouteAnalysisJavascriptUrl() {
        return routeAnalysisJavascriptUrl;
    }

    public String getRouteBatchUuid() {
        return routeBatchUuid;
    }

    /**
     * The load changes the offline workflow has applied to this copy, or null.
     */
    public List<String> getLoadChangesApplied() {
        return loadChangesApplied;
    }

    public boolean isTripPlannerEnabled() {
        return tripPlannerEnabled;
    }

    public boolean getHideTotalMiles() {
        return hideTotalMiles;
    }

    public boolean isLocationUpdatesEnabled() {
        return locationUpdatesEnabled;
    }

    /**
     * Minutes between location updates; null or 0 when the load does not say.
     */
    public Integer getLocationUpdatesInterval() {
        return locationUpdatesInterval;
    }

    public String getLocationUpdatesDisplayName() {
        return locationUpdatesDisplayName;
    }

    /**
     * Boxed, so null means the load did not say, which is different from false.
     */
    public Boolean isAllowBackgroundLocationUpdates() {
        return allowBackgroundLocationUpdates;
    }

    /**
     * How the driver may mute the load's trip policy violations, or null.
     */
    public TripPolicy getTripPolicy() {
        return tripPolicy;
    }

    /**
     * Whether the driver has started location tracking for the load.
     */
    public boolean isLocationUpdatesActive() {
        return locationUpdatesActive;
    }

    public void setLocationUpdatesActive(boolean locationUpdatesActive) {
        this.locationUpdatesActive = locationUpdatesActive;
    }

    public Date getLocationUpdatedAt() {
        return locationUpdatedAt;
    }

    public void setLocationUpdatedAt(Date locationUpdatedAt) {
        this.locationUpdatedAt = locationUpdatedAt;
    }

    public Date getActionTriggered() {
        return actionTriggered;
    }

    /**
     * Set while a load action is being sent; null once it is done.
     */
    public void setActionTriggered(Date actionTriggered) {
        this.actionTriggered = actionTriggered;
    }

    /**
     * Clears the action progress of the load and of each stop.
     */
    public void clearWorkflowActions() {
        // Clears the load's marker and each stop's. With no stops, only the load's marker is
        // cleared.
        actionTriggered = null;
        if (stops != null) {
            for (Stop stop : stops) {
                stop.setActionTriggered(null);
            }
        }
    }

    /**
     * Whether workflow actions of the load wait to be sent; this copy then holds their offline
     * result.
     */
    public boolean hasPendingWorkflows() {
        return hasPendingWorkflows;
    }

    public void setHasPendingWorkflows(boolean hasPendingWorkflows) {
        this.hasPendingWorkflows = hasPendingWorkflows;
    }
}
