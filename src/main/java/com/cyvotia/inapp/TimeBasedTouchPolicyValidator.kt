/*
 * Allows interaction only when at least the configured number of seconds has passed since the last
 * recorded interaction, measured in whole epoch seconds.
 */
package com.cyvotia.inapp

internal open class TimeBasedTouchPolicyValidator(
    private var minTimeFromPreviousInteractionInSeconds: Int
) : TouchPolicyValidator {

    @Volatile
    private var previousInteractionInSeconds: Int = 0

    override fun canInteractWithUser(): Boolean {
        // For example, with a minimum of 30 and a last interaction at 1000, interaction is refused
        // at 1029 and allowed from 1030.
        return nowInSeconds() - previousInteractionInSeconds >= minTimeFromPreviousInteractionInSeconds
    }

    override fun setInteracted() {
        previousInteractionInSeconds = nowInSeconds()
    }

    @Suppress("MagicNumber")
    private fun nowInSeconds(): Int = (System.currentTimeMillis() / 1000).toInt()

    override fun resolveUpdatedConfiguration(newTouchpointPolicyValidator: TouchPolicyValidator): TouchPolicyValidator {
        // Keep this instance (and its last interaction time) when only the interval changes
        if (newTouchpointPolicyValidator is TimeBasedTouchPolicyValidator) {
            this.minTimeFromPreviousInteractionInSeconds =
                newTouchpointPolicyValidator.minTimeFromPreviousInteractionInSeconds
            return this
        }
        return newTouchpointPolicyValidator
    }
}
