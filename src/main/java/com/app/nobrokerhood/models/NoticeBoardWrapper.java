/*
 * Extends Response with a list of NoticeBoard items. The constructor stores the given list
 * directly, replacing the empty default, and toString prints only data.
 */
package com.app.nobrokerhood.models;

import java.util.ArrayList;
import java.util.List;

public class NoticeBoardWrapper extends Response {


    private List<NoticeBoard> data = new ArrayList<>();

    public NoticeBoardWrapper(List<NoticeBoard> data) {
        this.data = data;
    }

    public List<NoticeBoard> getData() {
        return data;
    }

    public void setData(List<NoticeBoard> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "NoticeBoardWrapper{" +
                "data=" + data +
                '}';
    }
}
