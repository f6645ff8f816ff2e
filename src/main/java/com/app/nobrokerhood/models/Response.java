package com.app.nobrokerhood.models;

/**
 * Base of the server's JSON answers: sts (1 ok, 0 failed) and msg.
 */
public class Response {
    /**
     * Primitive, so it reads 0, which means failed, when the answer lacks it.
     */
    private int sts;
    private String msg;

    public int getSts() {
        return sts;
    }

    public void setSts(int sts) {
        this.sts = sts;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** Callers that import this class name Volley's listeners through it. */
    public interface Listener<T> extends com.android.volley.Response.Listener<T> {
    }

    /**
     * Same wrapper for Volley's error callback; usable wherever Volley expects one.
     */
    public interface ErrorListener extends com.android.volley.Response.ErrorListener {
    }
}
