/*
 * A PUT builder for things/<physicalId>. Its body map is filled by chained with* calls before the
 * request is built.
 */
package com.cyvotia.thing;

import com.cyvotia.core.network.NetworkClient;
import com.cyvotia.core.network.RequestBuilder;
import com.cyvotia.thing.model.ThingModel;
import com.cyvotia.thing.model.ThingStatusModel;
import com.cyvotia.thing.model.enums.UpdateThingError;

import java.util.Map;

/** Sends only the values given: {"name", "firmware", "status"}. */
public class UpdateThingRequestBuilder extends RequestBuilder<ThingModel, UpdateThingError> {

    private final Map<String, Object> mBody;

    UpdateThingRequestBuilder(NetworkClient client, String physicalId, Map<String, Object> body) {
        super(client, "PUT", "things/" + physicalId, body, client.as(ThingModel.class),
                UpdateThingError.ConnectivityError);
        // Keeps the same map that was handed to super, so each with* call writes into that map.
        mBody = body;
    }

    /**
     * Each with* puts one key and returns this: withName("Kitchen").withFirmware("1.2") sets name
     * and firmware. Calling one twice overwrites its key.
     */
    public UpdateThingRequestBuilder withName(String name) {
        mBody.put("name", name);
        return this;
    }

    public UpdateThingRequestBuilder withFirmware(String firmware) {
        mBody.put("firmware", firmware);
        return this;
    }

    public UpdateThingRequestBuilder withStatus(ThingStatusModel status) {
        // The status goes in as a ThingStatusModel object, not as a string.
        mBody.put("status", status);
        return this;
    }
}
