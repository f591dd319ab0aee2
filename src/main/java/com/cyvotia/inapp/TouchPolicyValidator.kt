package com.cyvotia.inapp

/** Decides whether a message may be shown now, given when the last one was shown. */
internal interface TouchPolicyValidator {
    fun canInteractWithUser(): Boolean

    fun setInteracted()

    fun resolveUpdatedConfiguration(newTouchpointPolicyValidator: TouchPolicyValidator): TouchPolicyValidator
}
