/*
 * An OkHttp interceptor that sets a fixed SDK version header on each request before passing it
 * down the chain.
 */
package com.cyvotia.authentication.communication.networkLayer.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Adds the SDK version header to every request. */
public class SdkVersionHeaderInterceptor implements Interceptor {

    private static final String HEADER_SDK_VERSION = "X-Sdk-Version";

    private final String mSdkVersion;

    public SdkVersionHeaderInterceptor(String sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any earlier value of the same name rather than adding a second one.
        return chain.proceed(chain.request().newBuilder()
                .header(HEADER_SDK_VERSION, mSdkVersion)
                .build());
    }
}
