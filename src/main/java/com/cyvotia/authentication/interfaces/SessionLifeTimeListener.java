/*
 * Told when a logged-in session starts, with its user id, and when it ends.
 */
package com.cyvotia.authentication.interfaces;

public interface SessionLifeTimeListener {
    void onLoggedInSessionStarted(String userId);

    void onLoggedInSessionEnded();
}
