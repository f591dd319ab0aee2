package com.cyvotia.inapp

/**
 * One message from the server. It is triggered by the first analytics event named
 * triggerEventName once the message is in the inbox.
 */
internal data class InAppMessage(
    val id: String,
    val triggerEventName: String,
    val ignoreTouchpointPolicy: Boolean,
    val model: InAppMessageModel
)

/**
 * What is shown: a dialog with title, body and at most two buttons. The first button runs
 * appNavigation (if any) through the host app's AppNavigationHandler; the second only closes.
 * report holds the analytics properties sent with the triggered and displayed events.
 */
internal data class InAppMessageModel(
    val title: String,
    val body: String,
    val buttons: List<String>,
    val appNavigation: String?,
    val report: Map<String, String>
)
