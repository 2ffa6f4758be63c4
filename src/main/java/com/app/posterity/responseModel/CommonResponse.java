package com.app.posterity.responseModel;

/**
 * Envelope shared by the server's answers: rstatus 1 means success, anything else a failure
 * described by message. Endpoint-specific responses extend it with their own payload.
 */
public class CommonResponse {


    private int rstatus;
    private String message;

    public int getRstatus() {
        return rstatus;
    }

    public String getMessage() {
        return message;
    }
}
