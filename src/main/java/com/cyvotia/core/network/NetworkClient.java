package com.cyvotia.core.network;

import com.cyvotia.core.TokenProviderContainer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The SDK's connection to the backend: paths are relative to the configured base URL, bodies and
 * answers are JSON (Gson), and every request carries the session's access token when there is one.
 */
public class NetworkClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String mBaseUrl;
    private final OkHttpClient mHttpClient;
    private final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    public NetworkClient(String baseUrl, final TokenProviderContainer tokenProviderContainer) {
        mBaseUrl = baseUrl;
        Interceptor bearer = chain -> {
            String token = tokenProviderContainer.getAuthTokenProvider().getAccessToken();
            Request request = chain.request();
            return chain.proceed(token == null ? request
                    : request.newBuilder().header("Authorization", "Bearer " + token).build());
        };
        mHttpClient = RetroFitOkHttpClientCreator.createNewHttpClient(null, Collections.singletonList(bearer), null);
    }

    OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    /** GET requests have no body; others send the given object, or {}, as JSON. */
    Request newRequest(String method, String path, Object body) {
        RequestBody requestBody = method.equals("GET") ? null
                : RequestBody.create(JSON, mGson.toJson(body != null ? body : new HashMap<>()));
        return new Request.Builder().url(mBaseUrl + path).method(method, requestBody).build();
    }

    /** A handler that reads the answer as the given type. */
    public <T> Executable.ResponseHandler<T> as(final Type type) {
        return json -> mGson.fromJson(json, type);
    }
}
