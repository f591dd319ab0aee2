/*
 * Gson model of a user; getID returns the JSON id field.
 */
package com.cyvotia.user.model;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("id")
    private final String mId;

    public User(String id) {
        mId = id;
    }

    public String getID() {
        return mId;
    }
}
