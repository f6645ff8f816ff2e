package com.app.nobrokerhood.models;

/**
 * The user-data answer; also stored as JSON under "user_data".
 */
public class UserDataWrapper extends Response {
    /**
     * Same UserData as SigninResponse; null unless the answer fills it.
     */
    private UserData data;

    public UserData getData() {
        return data;
    }
}
