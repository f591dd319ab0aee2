/*
 * Coordinates in-app messages for a logged-in session. Starting a session starts the configuration
 * manager. Each configuration it retrieves either swaps the fetcher, inbox, reporter, renderer and
 * touch policy to their active implementations, or resets them to inactive ones. Fetched messages
 * are filtered and handed to the inbox. Foreground changes and analytics events ask the inbox to
 * trigger messages, which come back through onInappMessageTriggered. There they are gated by user
 * enablement and touch policy, then rendered on the current activity. The flags isInSession,
 * inAppIsServerActivated and inAppUserActivated gate each of these steps.
 */
package com.cyvotia.inapp

import android.app.Application
import com.cyvotia.analytics.AbstractAnalyticsEvent
import com.cyvotia.analytics.AnalyticsEventsManager
import com.cyvotia.authentication.model.BasicAuthModel
import com.cyvotia.core.TokenProviderContainer
import com.cyvotia.core.facade.interfaces.ReportAccess
import com.cyvotia.core.utils.DeviceInfoUtil
import com.cyvotia.inapp.appNavigation.AppNavigationHandler
import com.cyvotia.inapp.appNavigation.AppNavigationReporter
import com.cyvotia.inapp.events.CopilotSystemEvent
import com.cyvotia.inapp.network.mappers.AuthorizationType
import com.cyvotia.inapp.network.mappers.BasicAuthorizationType
import com.cyvotia.inapp.network.mappers.InAppConfiguration
import com.cyvotia.inapp.utils.InappLog
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class InappManagerImpl(
    application: Application,
    private val reportAccess: ReportAccess,
    baseUrl: String,
    tokenProviderContainer: TokenProviderContainer
) : InappManager, InappManagerPrivateApi, EventsLogListener {

    companion object {
        /**
         * Held in the companion, so the lock is shared by every instance and serializes message
         * dispatch across all of them.
         */
        private val LOCK = Any()
    }

    private var appNavigationHandler: AppNavigationHandler? = null

    private var userId: String? = null
    private var inAppIsServerActivated: InAppStatus = InAppStatus.Disabled
    private var inAppUserActivated: InAppStatus = InAppStatus.Enabled

    /**
     * Atomic because it is read on the analytics executor thread and set from session callbacks;
     * getAndSet makes starting a session a one-time transition.
     */
    private var isInSession: AtomicBoolean = AtomicBoolean(false)

    private var inbox: IamInbox = IamInboxInactive()
    internal var fetcher: InappFetcher = InappFetcherInactive()
    private var renderingManager: IamRenderingManager = IamRenderingManagerInactive()
    private var reporter: InappReporter = InappReporterInactive()
    private val appEventsNotifier: AppEventsNotifier = AppEventsNotifierImpl(application)
    /**
     * Replaced through resolveUpdatedConfiguration rather than assignment, so a time-based
     * validator can survive a configuration refresh along with its last interaction time.
     */
    private var touchPolicyValidator: TouchPolicyValidator = InactiveTouchPolicyValidator
    /**
     * A single worker thread handles analytics events one at a time, in the order they were
     * submitted.
     */
    private val eventsLoggingThread: ExecutorService = Executors.newSingleThreadExecutor()

    init {
        InappLog.log("Initialized")
    }

    internal var serverHandler: IamServerHandler = IamServerHandler(baseUrl, tokenProviderContainer)

    init {
        // Property initializers and init blocks run in declaration order, so this runs after
        // serverHandler exists but before configurationManager is built; it also detaches any
        // events listener left on the shared analytics dispatcher.
        applyInactiveState()
    }

    /**
     * Must stay declared after serverHandler, which it receives; moving it above would pass an
     * uninitialized handler.
     */
    private val configurationManager: InappConfigurationManager = InappConfigurationManagerImpl(
        iamServerHandler = serverHandler,
        sdkVersion = DeviceInfoUtil.getApplicationVersionName(application),
        onConfigurationRetrieved = ::onConfigurationRetrieved
    )

    private fun applyInactiveState() {
        // The listener is detached first so no analytics event reaches an inbox that is being
        // cleared.
        AnalyticsEventsManager.getInstance().analyticsEventsDispatcher.setEventsLogListener(null)
        inbox.clear()
        inbox = IamInboxInactive()
        // The old fetcher is stopped before being dropped, otherwise its polling would keep
        // running unreferenced.
        fetcher.stop()
        fetcher = InappFetcherInactive()
        appEventsNotifier.clear()
        renderingManager = IamRenderingManagerInactive()
        reporter = InappReporterInactive()
    }

    private fun applyActiveState(
        authorizationType: AuthorizationType,
        newTouchPolicyValidator: TouchPolicyValidator,
        messagesPollingIntervalMillis: Long
    ) {
        // The user id comes from onLoggedInSessionStarted; without one, the authorization type is
        // passed on unchanged.
        if (authorizationType is BasicAuthorizationType && userId != null) {
            authorizationType.basicAuthModel =
                BasicAuthModel(userConnectionId = userId!!, ownerToken = null)
        }
        serverHandler.setAuthorizationType(authorizationType)
        // Stopping first means a repeated activated configuration replaces the poller instead of
        // adding a second one.
        fetcher.stop()
        fetcher = InappFetcherImpl(
            iamServerHandler = serverHandler,
            onIamRetrieved = ::onIamRetrieved
        ).apply {
            pollingInterval = messagesPollingIntervalMillis
            start()
        }
        inbox = IamInboxImpl(
            serverHandler = serverHandler,
            onMessageDispatchedCallback = ::onInappMessageTriggered
        )
        appEventsNotifier.onActivityInForeground = { onForegroundActivityChanged() }
        appEventsNotifier.onAppForegroundEvent = { onAppForegroundEvent(it) }
        reporter = InappReporterImpl(reportAccess)
        renderingManager = IamRenderingManagerImpl(appNavigationHandler)
        // For example, if both validators are time-based, the existing instance is kept with only
        // its interval updated, so a recent interaction still blocks new messages.
        touchPolicyValidator = touchPolicyValidator.resolveUpdatedConfiguration(newTouchPolicyValidator)

        // Attached last, so analytics events arrive only once the active inbox and collaborators
        // are in place.
        AnalyticsEventsManager.getInstance().analyticsEventsDispatcher.setEventsLogListener(this)
    }

    private fun onForegroundActivityChanged() {
        readyToTrigger()
    }

    private fun onAppForegroundEvent(isAppInForeground: Boolean) {
        InappLog.log("App in isAppInForeground = $isAppInForeground")
        // Returning to the foreground inside a session restarts configuration and polling and
        // tries to trigger; going to background, or having no session, only stops polling.
        if (isAppInForeground && isInSession.get()) {
            configurationManager.start()
            fetcher.start()
            readyToTrigger()
        } else {
            fetcher.stop()
        }
    }

    private fun readyToTrigger() {
        // User enablement is not checked here; it is checked per message in
        // onInappMessageTriggered.
        if (isInSession.get() && inAppIsServerActivated == InAppStatus.Enabled) {
            inbox.onReadyToTrigger()
        } else {
            InappLog.log("Activity in foreground - but there is no active session")
        }
    }

    override fun registerAppNavigationHandler(appNavigationHandler: AppNavigationHandler?) {
        this.appNavigationHandler = appNavigationHandler
        // Supported actions are reported on every registration, including when the handler is
        // null.
        AppNavigationReporter(reportAccess, appNavigationHandler).reportSupportedActions()
    }

    override fun onLoggedInSessionStarted(userId: String?) {
        // Only the first call after a session end stores the user id and starts configuration;
        // later calls keep the original id and just warn.
        if (!isInSession.getAndSet(true)) {
            InappLog.log("Logged in session started")
            this.userId = userId
            configurationManager.start()
        } else {
            InappLog.w(InappLog.Source.Manager, "Already in session")
        }
    }

    override fun onLoggedInSessionEnded() {
        InappLog.log("Logged in session ended")
        // The flag is cleared first, so events already queued on the executor see no session while
        // teardown runs.
        isInSession.set(false)
        configurationManager.clear()
        applyInactiveState()
        userId = null
    }

    private fun onIamRetrieved(inAppMessages: List<InAppMessage>) {
        // Messages the registered navigation handler cannot support are dropped before they reach
        // the inbox.
        val filteredMessages = InAppUnsupportedMessagesFilter().filter(
            storedHandler = appNavigationHandler,
            messagesList = inAppMessages
        )
        InappLog.log(
            "Retrieved in app message list with size = ${inAppMessages.size}, after filtering messages list size is ${filteredMessages.size}"
        )
        inbox.populateMessages(filteredMessages)
    }

    private fun onInappMessageTriggered(message: InAppMessage) {
        InappLog.log("In app message was triggered $message")
        // Triggering is reported before any gate, so it is counted even when the message is never
        // shown.
        reporter.reportMessageTriggered(message.model.report)
        // Keeps the touch-policy check and setInteracted together, so two concurrent triggers
        // cannot both pass canInteractWithUser.
        synchronized(LOCK) {
            when (inAppUserActivated) {
                InAppStatus.Enabled -> {
                    // Messages flagged ignoreTouchpointPolicy skip the validator entirely.
                    if (!message.ignoreTouchpointPolicy && !touchPolicyValidator.canInteractWithUser()) {
                        InappLog.w(
                            InappLog.Source.Manager,
                            "User cannot be interacted now due to touch policy, message with id${message.id} wont be dispatched"
                        )
                    } else {
                        InappLog.log("Touch point policy validated")
                        val activity = appEventsNotifier.activeActivity

                        if (activity != null) {
                            val rendered = renderingManager.render(
                                message,
                                activity,
                                appEventsNotifier,
                                reporter
                            )

                            // Only a successful render records the interaction, reports display
                            // and evicts the message from the inbox.
                            if (rendered) {
                                touchPolicyValidator.setInteracted()
                                reporter.reportMessageDisplayed(message.model.report)
                                inbox.markMessageAsEvicted(message)
                                // The server update and refetch run on the IO dispatcher, so
                                // network work happens outside the lock.
                                CoroutineScope(Dispatchers.IO).launch {
                                    serverHandler.setMessageDisplayed(message.id)
                                    fetcher.forceFetch()
                                }
                            } else {
                                InappLog.w(
                                    InappLog.Source.Manager,
                                    "User cannot be interacted now due to activity limitations, message with id ${message.id} wont be dispatched"
                                )
                            }
                        } else {
                            InappLog.w(
                                InappLog.Source.Manager,
                                "User cannot be interacted now. No foreground activity found, message with id${message.id} wont be dispatched"
                            )
                        }
                    }
                }

                else -> {
                    InappLog.log("In app disabled")
                }
            }
        }
    }

    override fun enable() {
        InappLog.log("In app enabled")
        // Re-enabling immediately asks the inbox to trigger. Disabling only flips the flag, and
        // messages triggered while disabled are logged and not rendered.
        inAppUserActivated = InAppStatus.Enabled
        readyToTrigger()
    }

    override fun disable() {
        InappLog.log("In app disabled")
        inAppUserActivated = InAppStatus.Disabled
    }

    override fun onEventLogged(event: AbstractAnalyticsEvent?) {
        InappLog.log("Analytics event retrieved with name : ${event?.eventName}")

        // Logging happens on the caller's thread; a null event is submitted but does nothing.
        eventsLoggingThread.submit {
            event?.let {
                // System events never reach the inbox.
                if (event is CopilotSystemEvent) {
                    InappLog.log("Analytics event ignored - system event with name ${event.eventName}")
                } else {
                    // Session state is checked when the task runs, not when the event was
                    // submitted.
                    if (isInSession.get()) {
                        inbox.onAnalyticsEvent(event)
                    } else {
                        InappLog.log("Analytics event logged, but the user is not in session - will be ignored")
                    }
                }
            }
        }
    }

    private fun onConfigurationRetrieved(configuration: InAppConfiguration) {
        InappLog.log("Updating configuration")
        // Only server activation is updated here; isInSession is untouched, so a deactivated
        // configuration keeps the session but tears down all message handling.
        if (configuration.activated) {
            inAppIsServerActivated = InAppStatus.Enabled
            applyActiveState(
                authorizationType = configuration.authorizationType,
                newTouchPolicyValidator = configuration.touchPolicyValidator,
                messagesPollingIntervalMillis = configuration.messagesPollingIntervalMillis
            )
        } else {
            inAppIsServerActivated = InAppStatus.Disabled
            applyInactiveState()
        }
    }
}
