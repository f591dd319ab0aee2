package com.cyvotia.core.network;

import com.cyvotia.authentication.communication.networkLayer.interceptors.SdkVersionHeaderInterceptor;
import com.cyvotia.core.BuildConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * A static time out 35 seconds is initialized
 * Clients can set interceptors for added authentication , logging etc.
 *
 */

public class RetroFitOkHttpClientCreator {
    /**
     * Shared by every client built here. The lists are read only while a client is being built, so
     * a later add affects only clients created afterwards.
     */
    private static List< Interceptor > msNetworkInterceptors = new ArrayList<> ( );
    private static List< Interceptor > msInterceptors = new ArrayList<> ( );

    private static final int TIME_OUT_SECONDS = 35;

    static {
        // Every client from this class sends the SDK version header, e.g. 5.2.1.
        msInterceptors.add (  new SdkVersionHeaderInterceptor ( BuildConfig.COPILOT_SDK_VERSION ) );
    }

    public static void addNetworkInterceptor(Interceptor networkInterceptor){
        msNetworkInterceptors.add ( networkInterceptor );
    }

    public static void addInterceptor( Interceptor interceptor ){
        msInterceptors.add ( interceptor );
    }

    /**
     * Creates new client
     * @param networkInterceptors any network interceptors other than the common msInterceptors.
     *                            Might contain conditional interceptors.
     * @param interceptors any interceptors other than the common msInterceptors.
     *                     Might contain conditional interceptors.
     * @param authenticator - authenticator used to add authentication to requests.
     * @return the new http client.
     */
    public static OkHttpClient createNewHttpClient ( List< Interceptor > networkInterceptors,
                                                     List< Interceptor > interceptors,
                                                     Authenticator authenticator ){
        // Asynchronous calls go to the executor given to the Dispatcher. Synchronous execute()
        // calls still run on the caller's thread.
        return createNewHttpClient (networkInterceptors,
                                    interceptors,
                                    authenticator,
                                    TIME_OUT_SECONDS,
                                    DefaultExecutorSupplier.getInstance ().forSignleThreadNetworkExecutionCalls ());
    }

    /**
     * Creates new client
     * @param networkInterceptors any network interceptors other than the common msInterceptors.
     *                            Might contain conditional interceptors.
     * @param interceptors any interceptors other than the common msInterceptors.
     *                     Might contain conditional interceptors.
     * @param authenticator - authenticator used to add authentication to requests.
     * @return the new http client.
     */
    public static OkHttpClient createNewGetOnlyHttpClient ( List< Interceptor > networkInterceptors,
                                                     List< Interceptor > interceptors,
                                                     Authenticator authenticator ){
        // Same as createNewHttpClient except for the executor given to the Dispatcher.
        return createNewHttpClient (networkInterceptors,
                                    interceptors,
                                    authenticator,
                                    TIME_OUT_SECONDS,
                                    DefaultExecutorSupplier.getInstance ().forParallelNetworkExecutionCalls ());
    }

    private static OkHttpClient createNewHttpClient ( List< Interceptor > networkInterceptors,
            List< Interceptor > interceptors,
            Authenticator authenticator,
            int timeOutSeconds,
            final ExecutorService executorService ){
        // The one value is used for connect, write and read alike: 35 seconds each.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder ( )
                .dispatcher ( new Dispatcher ( executorService ) )
                .connectTimeout ( timeOutSeconds, TimeUnit.SECONDS )
                .writeTimeout ( timeOutSeconds, TimeUnit.SECONDS )
                .readTimeout ( timeOutSeconds, TimeUnit.SECONDS );

        // Without an authenticator, 401 responses are returned to the caller unchanged.
        if( authenticator != null ) {
            okHttpClientBuilder.authenticator (authenticator);
        }

        // OkHttp runs application interceptors in the order they are added. Caller-supplied ones
        // therefore wrap the common ones, and the common ones see the request after the caller's
        // changes.
        if( interceptors != null ) {
            for ( Interceptor interceptor : interceptors ) {
                okHttpClientBuilder.addInterceptor ( interceptor );
            }
        }

        if( msInterceptors != null ) {
            for ( Interceptor interceptor : msInterceptors ) {
                okHttpClientBuilder.addInterceptor ( interceptor );
            }
        }

        // Network interceptors run once for each network request, including redirects and retries.
        // They are skipped for cached responses. Caller-supplied ones again come before the common
        // ones.
        if( networkInterceptors != null ) {
            for ( Interceptor interceptor : networkInterceptors ) {
                okHttpClientBuilder.addNetworkInterceptor ( interceptor );
            }
        }

        if ( msNetworkInterceptors != null ) {
            for (Interceptor networkInterceptor : msNetworkInterceptors) {
                okHttpClientBuilder.addNetworkInterceptor ( networkInterceptor );
            }
        }

        return okHttpClientBuilder.build ();
    }
}
