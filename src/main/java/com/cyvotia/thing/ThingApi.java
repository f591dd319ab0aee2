package com.cyvotia.thing;

import com.cyvotia.core.network.RequestBuilder;
import com.cyvotia.thing.model.CanAssociateModel;
import com.cyvotia.thing.model.ThingModel;
import com.cyvotia.thing.model.enums.AssociateThingError;
import com.cyvotia.thing.model.enums.CanAssociateThingError;
import com.cyvotia.thing.model.enums.FetchThingsError;

import java.util.List;

/** Manage.CopilotConnect.Thing: the user's things (devices). */
public class ThingApi {

    public RequestBuilder<List<ThingModel>, FetchThingsError> fetchThings() {
        return new RequestBuilder<>(FetchThingsError.ConnectivityError);
    }

    public UpdateThingRequestBuilder updateThing(String physicalId) {
        return new UpdateThingRequestBuilder();
    }

    public RequestBuilder<CanAssociateModel, CanAssociateThingError> checkIfCanAssociate(String physicalId) {
        return new RequestBuilder<>(CanAssociateThingError.ConnectivityError);
    }

    public RequestBuilder<ThingModel, AssociateThingError> associateThing(String physicalId, String firmware, String model) {
        return new RequestBuilder<>(AssociateThingError.ConnectivityError);
    }
}
