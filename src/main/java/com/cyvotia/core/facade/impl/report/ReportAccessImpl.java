package com.cyvotia.core.facade.impl.report;

import com.cyvotia.analytics.AbstractAnalyticsEvent;
import com.cyvotia.analytics.AnalyticsEventsManager;
import com.cyvotia.analytics.EventLogProvider;
import com.cyvotia.analytics.GeneralParametersRepository;
import com.cyvotia.core.facade.interfaces.ReportAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands every event, with the general parameters merged in, to each provider, then to the SDK's
 * own listener (in-app messages).
 */
public class ReportAccessImpl implements ReportAccess {

    private final List<EventLogProvider> mEventLogProviders;

    private volatile GeneralParametersRepository mGeneralParametersRepository;

    public ReportAccessImpl(boolean isGdprCompliant, List<EventLogProvider> eventLogProviders) {
        mEventLogProviders = new ArrayList<>(eventLogProviders);
    }

    /** Set by the Manage block, which knows the signed-in user. */
    public void setGeneralParametersRepository(GeneralParametersRepository generalParametersRepository) {
        mGeneralParametersRepository = generalParametersRepository;
    }

    @Override
    public void logEvent(AbstractAnalyticsEvent event) {
        Map<String, String> params = new HashMap<>();
        GeneralParametersRepository repository = mGeneralParametersRepository;
        if (repository != null) {
            params.putAll(repository.getGeneralParameters());
        }
        // The event's own properties win over general parameters of the same key.
        params.putAll(event.getEventProperties());
        for (EventLogProvider provider : mEventLogProviders) {
            provider.logEvent(event.getEventName(), params);
        }
        AnalyticsEventsManager.getInstance().getAnalyticsEventsDispatcher().dispatchEvent(event);
    }
}
