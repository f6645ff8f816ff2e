package com.app.doorcore.network;

/** The backend's common answer: a status (1 is success) and a message. */
public class ApiResponse {
    /**
     * 1 means success. Any other value is a failure.
     */
    private int sts;
    private String msg;

    public int getSts() {
        return sts;
    }

    public String getMsg() {
        return msg;
    }
}
