/*
 * Immutable pair of status and body; the fields are public and final, so callers read them
 * directly.
 */
package com.pridatra.model;

/**
 * A server answer to a replicate post: the HTTP status (0 when no answer came) and the body.
 */
public class Response {
    public final int status;
    public final String body;

    public Response(int status, String body) {
        this.status = status;
        this.body = body;
    }
}
