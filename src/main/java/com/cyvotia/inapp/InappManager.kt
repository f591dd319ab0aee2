package com.cyvotia.inapp

/** The in-app messages block the host app sees as Copilot.InAppMessages. */
interface InappManager {
    fun enable()

    fun disable()
}
