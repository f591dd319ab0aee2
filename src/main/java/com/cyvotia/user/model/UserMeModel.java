package com.cyvotia.user.model;

/** The signed-in user, as returned by fetchMe. */
public class UserMeModel {

    private final User mUser;

    public UserMeModel(User user) {
        mUser = user;
    }

    public User getUser() {
        return mUser;
    }
}
