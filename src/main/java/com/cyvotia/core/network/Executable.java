/*
 * Wraps one OkHttp call. execute enqueues it, and the callback turns the outcome into either a
 * handled result or a constant of the caller's error enum. On success the body is parsed as JSON
 * and passed to the response handler. Failures go through errorFor, which maps a status to
 * candidate constant names and picks the first one the enum declares. finish runs the optional
 * done step and then tells the listener exactly once.
 */
package com.cyvotia.core.network;

import com.cyvotia.core.network.interfaces.RequestListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A built request. execute() returns at once; the request goes out on the SDK's network thread
 * and the listener is told from there. No answer gives the connectivity error; an HTTP error
 * status gives the constant of the listener's error enum that matches it, else GeneralError.
 */
public class Executable<S, E extends Enum<E>> {

    /** Turns the JSON of a successful answer into the result, keeping what it must. */
    public interface ResponseHandler<S> {
        S handle(JsonElement json) throws Exception;
    }

    private final OkHttpClient mHttpClient;
    private final Request mRequest;
    private final ResponseHandler<S> mHandler;
    private final E mConnectivityError;
    private final Runnable mOnDone;

    Executable(OkHttpClient httpClient, Request request, ResponseHandler<S> handler,
               E connectivityError, Runnable onDone) {
        mHttpClient = httpClient;
        mRequest = request;
        mHandler = handler;
        mConnectivityError = connectivityError;
        mOnDone = onDone;
    }

    public void execute(final RequestListener<S, E> listener) {
        // Each execute builds a new call from the same Request, so one Executable can be run more
        // than once.
        mHttpClient.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(listener, null, mConnectivityError);
            }

            @Override
            public void onResponse(Call call, Response response) {
                S result = null;
                E error = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        // If the handler throws, for example on a missing JSON field, the generic
                        // catch turns it into GeneralError through errorFor(0).
                        result = mHandler.handle(JsonParser.parseString(body.string()));
                    } else {
                        // Only the status code is used; the error body is never read.
                        error = errorFor(response.code());
                    }
                } catch (IOException e) {
                    // Reading the body can fail after a status has arrived. That is reported the
                    // same way as no answer at all.
                    error = mConnectivityError;
                } catch (Exception e) {
                    // an answer the SDK cannot read
                    error = errorFor(0);
                }
                // Only one of result and error reaches the listener. A successful answer whose
                // handler returns null still counts as success.
                finish(listener, result, error);
            }
        });
    }

    private void finish(RequestListener<S, E> listener, S result, E error) {
        if (mOnDone != null) {
            // For logout, this clears the stored session before its listener is told.
            mOnDone.run();
        }
        if (error == null) {
            listener.success(result);
        } else {
            listener.error(error);
        }
    }

    /**
     * Example: for LoginSilentlyError, a 403 tries ThingIsNotAssociated, ThingNotAllowed,
     * EmailIsNotVerified, UnauthorizedToken and InvalidApplicationId, finds none of them, and
     * returns GeneralError. A 401 returns RequiresRelogin.
     */
    private E errorFor(int status) {
        String[] names;
        switch (status) {
            case 400:
                names = new String[]{"InvalidParameters"};
                break;
            case 401:
                names = new String[]{"RequiresRelogin", "UnauthenticatedUser"};
                break;
            case 403:
                names = new String[]{"ThingIsNotAssociated", "ThingNotAllowed", "EmailIsNotVerified",
                        "UnauthorizedToken", "InvalidApplicationId"};
                break;
            case 404:
                names = new String[]{"ThingNotFound"};
                break;
            case 409:
                names = new String[]{"ThingAlreadyAssociated"};
                break;
            default:
                names = new String[0];
        }
        // The enum class comes from the connectivity constant, so every request needs a non-null
        // one here.
        Class<E> type = mConnectivityError.getDeclaringClass();
        for (String name : names) {
            try {
                return Enum.valueOf(type, name);
            } catch (IllegalArgumentException notInThisEnum) {
                // try the next one
            }
        }
        // Each error enum used with this class needs a GeneralError constant, or valueOf throws
        // IllegalArgumentException.
        return Enum.valueOf(type, "GeneralError");
    }
}
