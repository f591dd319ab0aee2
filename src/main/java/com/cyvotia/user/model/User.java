package com.cyvotia.user.model;

public class User {

    private final String mId;

    public User(String id) {
        mId = id;
    }

    public String getID() {
        return mId;
    }
}
