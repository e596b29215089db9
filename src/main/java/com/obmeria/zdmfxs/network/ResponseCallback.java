package com.obmeria.zdmfxs.network;

import io.reactivex.disposables.Disposable;

/**
 * What a screen does with one server answer.
 */
public interface ResponseCallback {
    /** The whole JSON text of an answer whose code is 0. */
    void onSuccess(String response);

    /** The server's message for another code, or the failure of the request. */
    void onError(String message);

    void onSubscribe(Disposable d);
}
