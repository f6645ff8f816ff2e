package com.app.nobrokerhood.models;

/**
 * Answer of the user-name lookup by phone: sts 1 for a known user.
 */
public class UserNameResponse extends Response {
    /**
     * Read it only when sts is 1; otherwise it may be null.
     */
    private TruecallerUser data;

    public TruecallerUser getData() {
        return data;
    }
}
