package com.cyvotia.inapp

import com.cyvotia.inapp.appNavigation.AppNavigationHandler

/** Drops messages whose navigation command the host app's handler (if any) does not support. */
internal class InAppUnsupportedMessagesFilter {

    fun filter(storedHandler: AppNavigationHandler?, messagesList: List<InAppMessage>): List<InAppMessage> {
        val supported = storedHandler?.getSupportedAppNavigationCommands().orEmpty()
        return messagesList.filter { it.model.appNavigation == null || it.model.appNavigation in supported }
    }
}
