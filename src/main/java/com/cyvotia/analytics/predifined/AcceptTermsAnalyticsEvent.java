/*
 * Builds the accept_terms event, with the given terms version as its only terms_version property.
 */
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public class AcceptTermsAnalyticsEvent extends AbstractAnalyticsEvent {

    public AcceptTermsAnalyticsEvent(String termsVersion) {
        super("accept_terms", "terms_version", termsVersion);
    }
}
