/*
 * Gson target for a class-listing reply: the "data" array becomes a list of ClassDetails, and msg
 * and sts are read from keys of the same names.
 */
package com.app.nobrokerhood.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClassListingResponse {
    @SerializedName("data")
    private List<ClassDetails> classDetailsList;

    private String msg;
    /**
     * Stays 0 when the key is absent, since the primitive keeps its default.
     */
    private int sts;

    public List<ClassDetails> getClassDetailsList() {
        return classDetailsList;
    }

    public String getMsg() {
        return msg;
    }

    public int getSts() {
        return sts;
    }

    public void setClassDetailsList(List<ClassDetails> classDetailsList) {
        this.classDetailsList = classDetailsList;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSts(int sts) {
        this.sts = sts;
    }
}
