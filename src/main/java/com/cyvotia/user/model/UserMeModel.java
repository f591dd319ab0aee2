package com.cyvotia.user.model;

import com.google.gson.annotations.SerializedName;

/** The signed-in user, as returned by fetchMe. */
public class UserMeModel {

    @SerializedName("user")
    private final User mUser;

    public UserMeModel(User user) {
        mUser = user;
    }

    public User getUser() {
        return mUser;
    }
}
