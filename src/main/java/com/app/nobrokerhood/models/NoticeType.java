/*
 * Mutable holder for a string-to-string map, stored and returned as is without copying.
 */
package com.app.nobrokerhood.models;

import java.util.Map;

public class NoticeType {
    private Map<String, String> noticeTypeMap;

    public Map<String, String> getNoticeTypeMap() {
        return noticeTypeMap;
    }

    public void setNoticeTypeMap(Map<String, String> noticeTypeMap) {
        this.noticeTypeMap = noticeTypeMap;
    }
}
