package com.cyvotia.inapp

/** Used until a configuration arrives: nothing may be shown. */
internal object InactiveTouchPolicyValidator : TouchPolicyValidator {
    override fun canInteractWithUser(): Boolean = false

    override fun setInteracted() {}

    override fun resolveUpdatedConfiguration(newTouchpointPolicyValidator: TouchPolicyValidator): TouchPolicyValidator =
        newTouchpointPolicyValidator
}
