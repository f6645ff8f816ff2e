/*
 * Mutable holder for three string parameters, each with a plain getter and setter and no checks on
 * the values.
 */
package com.app.nobrokerhood.models;

/**
 * The three sign-in codes of an install referrer or magic link.
 */
public class AutoLoginModel {
    /**
     * All three fields start null and stay null until their own setters are called.
     */
    private String param1;
    private String param2;
    private String param3;

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public String getParam3() {
        return param3;
    }

    public void setParam3(String param3) {
        this.param3 = param3;
    }
}
