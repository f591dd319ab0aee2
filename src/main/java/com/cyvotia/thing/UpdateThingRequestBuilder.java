package com.cyvotia.thing;

import com.cyvotia.core.network.RequestBuilder;
import com.cyvotia.thing.model.ThingModel;
import com.cyvotia.thing.model.ThingStatusModel;
import com.cyvotia.thing.model.enums.UpdateThingError;

public class UpdateThingRequestBuilder extends RequestBuilder<ThingModel, UpdateThingError> {

    UpdateThingRequestBuilder() {
        super(UpdateThingError.ConnectivityError);
    }

    public UpdateThingRequestBuilder withName(String name) {
        return this;
    }

    public UpdateThingRequestBuilder withFirmware(String firmware) {
        return this;
    }

    public UpdateThingRequestBuilder withStatus(ThingStatusModel status) {
        return this;
    }
}
