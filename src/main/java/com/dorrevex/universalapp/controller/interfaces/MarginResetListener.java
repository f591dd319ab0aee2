/*
 * Reports whether a margin reset succeeded or failed, through two callbacks.
 */
package com.dorrevex.universalapp.controller.interfaces;

public interface MarginResetListener {
    void onSuccess();

    void onFail();
}
