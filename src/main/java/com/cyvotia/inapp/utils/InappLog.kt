/*
 * Writes debug and warning lines to the Android log under one tag. Warnings start with their
 * source, e.g. "Manager: ...".
 */
package com.cyvotia.inapp.utils

import android.util.Log

internal object InappLog {
    private const val TAG = "InappLog"

    enum class Source {
        Manager
    }

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun w(source: Source, message: String) {
        Log.w(TAG, "$source: $message")
    }
}
