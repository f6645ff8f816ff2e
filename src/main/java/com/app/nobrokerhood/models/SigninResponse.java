package com.app.nobrokerhood.models;

/**
 * Answer of the login calls.
 */
public class SigninResponse extends Response {
    /**
     * Same UserData type as UserDataWrapper.data; null unless filled.
     */
    private UserData data;

    public UserData getData() {
        return data;
    }
}
