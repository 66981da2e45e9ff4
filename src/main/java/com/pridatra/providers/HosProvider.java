package com.pridatra.providers;

/**
 * Answers the drive core's hours-of-service (ELD mandate) requests for the host app.
 */
public interface HosProvider {
    /**
     * Sends the driver's ELD file to the authorities with the given comment.
     */
    void sendEldFile(String comment);

    /**
     * Returns the host's HOS data of the given type, as text (JSON).
     */
    String getHosData(String dataType);
}
