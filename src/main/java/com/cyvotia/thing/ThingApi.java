/*
 * Prepares the requests for things against the shared NetworkClient: listing, update, association
 * check and association. Each method returns a builder and sends nothing; the caller executes it.
 */
package com.cyvotia.thing;

import com.cyvotia.core.network.NetworkClient;
import com.cyvotia.core.network.RequestBuilder;
import com.cyvotia.thing.model.CanAssociateModel;
import com.cyvotia.thing.model.ThingModel;
import com.cyvotia.thing.model.enums.AssociateThingError;
import com.cyvotia.thing.model.enums.CanAssociateThingError;
import com.cyvotia.thing.model.enums.FetchThingsError;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Manage.CopilotConnect.Thing: the user's things (devices). */
public class ThingApi {

    private final NetworkClient mClient;

    public ThingApi(NetworkClient client) {
        mClient = client;
    }

    public RequestBuilder<List<ThingModel>, FetchThingsError> fetchThings() {
        // An anonymous TypeToken keeps the List<ThingModel> element type at runtime, which a class
        // literal cannot carry.
        return new RequestBuilder<>(mClient, "GET", "things", null,
                mClient.as(new TypeToken<List<ThingModel>>() { }.getType()), FetchThingsError.ConnectivityError);
    }

    public UpdateThingRequestBuilder updateThing(String physicalId) {
        // A new empty map for each call, so each update builder collects its own fields.
        return new UpdateThingRequestBuilder(mClient, physicalId, new HashMap<String, Object>());
    }

    public RequestBuilder<CanAssociateModel, CanAssociateThingError> checkIfCanAssociate(String physicalId) {
        // physicalId goes straight into the path: "a1" gives things/a1/can-associate.
        return new RequestBuilder<>(mClient, "GET", "things/" + physicalId + "/can-associate", null,
                mClient.as(CanAssociateModel.class), CanAssociateThingError.ConnectivityError);
    }

    public RequestBuilder<ThingModel, AssociateThingError> associateThing(String physicalId, String firmware, String model) {
        // All three keys are always put, e.g. {physicalId: "a1", firmware: "2.0", model: "x"}.
        Map<String, String> body = new HashMap<>();
        body.put("physicalId", physicalId);
        body.put("firmware", firmware);
        body.put("model", model);
        // POST to things associates the thing; the answer is read as the associated ThingModel.
        return new RequestBuilder<>(mClient, "POST", "things", body,
                mClient.as(ThingModel.class), AssociateThingError.ConnectivityError);
    }
}
