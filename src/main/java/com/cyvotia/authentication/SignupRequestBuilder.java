package com.cyvotia.authentication;

import com.cyvotia.authentication.model.enums.SignupAnonymouslyError;
import com.cyvotia.core.network.RequestBuilder;

public class SignupRequestBuilder {

    public SignupRequestBuilder withNoGdprConsentRequired() {
        return this;
    }

    public RequestBuilder<Void, SignupAnonymouslyError> anonymously() {
        return new RequestBuilder<>(SignupAnonymouslyError.ConnectivityError);
    }
}
